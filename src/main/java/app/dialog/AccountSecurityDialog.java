/*
 * Builds an account settings dialog that shows the user's ID, username, phone and QQ binding
 * state, and routes each row to the dialog or request that changes it. User info comes from the
 * shared UserController through the base class and is redrawn by refreshBindInfo when the view is
 * built and on every resume. Binding state is checked before child dialogs open, so an unbind is
 * only offered while another login method stays bound. Support-contact data is read from
 * PublicCache first, then refreshed by an async query whose result reaches the getCinfoSuccess
 * handler, which writes it back to the cache. The QQ unbind request answers through the
 * onUnBindQQSuccess and onUnBindQQError handlers in the same way.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import util.ResourceUtil;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

public class AccountSecurityDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Cache key shared by the read in initViews and the write in onCustomServerInfoSuccess.
     */
    public static final String CUSTOM_SERVER_KEY = "customserver";
    private View payPwdLayout;

    private TextView copyIdButton;
    private TextView bindUserNameButton;
    private TextView bindPhoneButton;
    private TextView bindQqButton;
    private TextView userIdText;
    private TextView userNameText;
    private TextView phoneText;
    private TextView qqText;
    private UserInfo userInfo;
    private View loginPwdLayout;
    private View customServerLayout;
    /**
     * Null until the cache holds a model or the query succeeds; the support click handles the null
     * case in its catch block.
     */
    private CustomServerModel customServerModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads user info on every resume, so the rows pick up changes saved to the shared user
        // info since the last draw.
        refreshBindInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setContentView must run before initViews, because findViewByName searches rootView and
        // setContentView is what assigns it.
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "sy233activity_account_securityr"), null);
        setContentView(view);
        initViews();
        setTitle("设置");
        return view;
    }

    @Override
    public String getDialogTag() {
        return "AccountSecurityDialog";
    }

    private void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);

        copyIdButton = (TextView) findViewByName("sy233bt_copy_id");
        bindUserNameButton = (TextView) findViewByName("sy233bt_bind_username");
        bindPhoneButton = (TextView) findViewByName("sy233bt_bind_phone");
        bindQqButton = (TextView) findViewByName("sy233bt_bindqq");
        userIdText = (TextView) findViewByName("sy233tv_userid");
        userNameText = (TextView) findViewByName("sy233tv_username");
        phoneText = (TextView) findViewByName("sy233tv_phone");
        qqText = (TextView) findViewByName("sy233tv_qq");
        loginPwdLayout = findViewByName("sy233ll_login_pwd");
        payPwdLayout = findViewByName("sy233ll_pay_pwd");
        customServerLayout = findViewByName("sy233ll_c_server");

        copyIdButton.setOnClickListener(this);
        bindUserNameButton.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        bindQqButton.setOnClickListener(this);
        loginPwdLayout.setOnClickListener(this);
        payPwdLayout.setOnClickListener(this);
        customServerLayout.setOnClickListener(this);

        // Seeds the model from the cache so the support row can work at once, then asks for fresh
        // data; the reply goes to the handler ids given here under this dialog's tag.
        customServerModel = (CustomServerModel) PublicCache.getInstance().get(CUSTOM_SERVER_KEY);
        UserController.getInstance(activity).queryCustomServer(getDialogTag(), "getCinfoSuccess", "getCinfoError");
        refreshBindInfo();
    }

    private void refreshBindInfo() {
        userInfo = getUserInfo();
        userIdText.setText(userInfo.outUserId);
        // There is no else branch, so with no username bound the row keeps its layout text and the
        // bind button stays visible.
        if (userInfo.isBindUser()) {
            userNameText.setText(userInfo.uName);
            bindUserNameButton.setVisibility(View.GONE);
        }
        if (userInfo.isBindPhone()) {
            // Masks the middle four digits of an 11-digit run, so 13812345678 becomes 138****5678;
            // a value with no 11-digit run is shown unchanged.
            phoneText.setText(userInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            // The label only changes the text; onBindPhoneClick decides between bind and unbind
            // from isBindPhone, not from this label.
            bindPhoneButton.setText("解除");
        } else {
            phoneText.setText("(未绑定)");
            bindPhoneButton.setText("绑定");
        }
        if (userInfo.isBindQQ()) {
            qqText.setText("QQ(" + userInfo.nicknameQQ + ")");
            bindQqButton.setText("解除");
        } else {
            qqText.setText("(未绑定)");
            bindQqButton.setText("绑定");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at click time through ResourceUtil, so each branch compares
        // against a lookup rather than a constant.
        if (id == getResId("sy233bt_copy_id")) {

            // Copies the same external user ID that is shown in the ID row.
            copyToClipboard(activity, userInfo.outUserId);
        } else if (id == getResId("sy233bt_bind_username")) {
            // 绑定账号
            BindUserNameDialog bindUserNameDialog = BindUserNameDialog.newInstance("");
            bindUserNameDialog.show(getFragmentManager(), "BindUserNameDialog");
        } else if (id == getResId("sy233bt_bind_phone")) {
            // 绑定手机
            onBindPhoneClick();
        } else if (id == getResId("sy233bt_bindqq")) {
            // 绑定QQ
            unbindQq();
        } else if (id == getResId("sy233ll_login_pwd")) {
            // 设置登录密码
            if (userInfo.isBindPhone() || userInfo.isBindUser()) {
                UpdateLoginPwdDialog newPwdDialog = UpdateLoginPwdDialog.newInstance("");
                newPwdDialog.show(getFragmentManager(), "UpdateLoginPwd");
            } else {
                DialogFactory.createAlertDialog(activity, "需要绑定用户名或手机后，才能设置登录密码", "", "我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }

        } else if (id == getResId("sy233ll_pay_pwd")) {
            // 设置支付密码
            onPayPwdClick();
        } else if (id == getResId("sy233ll_c_server")) {
            // 客服服务
            try {
                // If customServerModel is null this concatenation throws NullPointerException; if
                // no app handles the mqqwpa URI, startActivity throws. The catch block handles
                // both cases.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customServerModel.cQQ;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // Separates the missing-data case (retry toast) from the missing-app case, which
                // shows the support QQ number in an alert instead.
                if (customServerModel == null) {
                    showToast("请稍后再试");
                    return;
                }
                DialogFactory.createAlertDialog(activity, "客服QQ:" + customServerModel.cQQ, "", "确定", null).show();
                showToast("没有安装QQ");
            }
        }
    }

    /**
     * Static so it works with any Context; it labels the clip and confirms with a toast.
     */
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("用户ID", content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "复制ID成功", Toast.LENGTH_SHORT).show();
    }


    /**
     * Handles both directions: with QQ unbound it opens QQAuthDialog, and with QQ bound, unbinding
     * is allowed only while a phone or username is also bound.
     */
    private void unbindQq() {
        if (userInfo.isBindQQ()) {
            if (userInfo.isBindPhone() || userInfo.isBindUser()) {
                DialogFactory.createAlertDialog(activity, "确定解除QQ绑定吗?", "取消", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the request only when the alert reports which as 0; the
                        // showLoading here is matched by dismissLoadingDelayed in both result
                        // handlers.
                        if (which == 0) {
                            showLoading("");
                            // Uses type code 32, with the QQ openId passed as both account
                            // arguments; the result returns to onUnBindQQSuccess or
                            // onUnBindQQError under this dialog's tag.
                            UserController.getInstance(activity).bindAccount(getDialogTag(), userInfo.openIdQQ, 32, userInfo.openIdQQ, null, userInfo.isGuest(), null, null, "onUnBindQQSuccess", "onUnBindQQError");
                        }
                    }
                }).show();
            } else {
                DialogFactory.createAlertDialog(activity, "需要绑定用户名或手机后，才能解绑QQ哦!", "", "我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        } else {
            QQAuthDialog.newInstance(null, false, true).show(activity.getFragmentManager(), "QQAuthDialog");
        }
    }

    /**
     * A bound phone can be unbound only while QQ or a username is also bound; with no phone bound,
     * BindPhoneDialog opens in bind mode. Both modes share one fragment tag.
     */
    private void onBindPhoneClick() {
        if (userInfo.isBindPhone()) {
            if (userInfo.isBindQQ() || userInfo.isBindUser()) {
                BindPhoneDialog unbindPhoneDialog = BindPhoneDialog.newInstance("", true, false);
                unbindPhoneDialog.show(getFragmentManager(), "BindOrUnbindPhoneDialog");
            } else {
                DialogFactory.createAlertDialog(activity, "需要绑定用户名或QQ后，才能解绑手机哦!", "", "我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        } else {
            BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance("", false, false);
            bindPhoneDialog.show(getFragmentManager(), "BindOrUnbindPhoneDialog");
        }
    }

    private void onPayPwdClick() {
        // A pay password requires a bound phone; otherwise the alert's which == 0 path opens
        // BindPhoneDialog in bind mode.
        if (userInfo.isBindPhone()) {
            UpdatePayPwdDialog updatePayPwdDialog = UpdatePayPwdDialog.newInstance("");
            updatePayPwdDialog.show(getFragmentManager(), "UpdatePayPwd");
        } else {
            DialogFactory.createAlertDialog(activity, "请绑定手机后再设置支付密码", "取消", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        BindPhoneDialog setPayPwdDialog = BindPhoneDialog.newInstance("", false, false);
                        setPayPwdDialog.show(getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }
                }
            }).show();
        }
    }

    @CallbackMethad(id = "getCinfoSuccess")
    private void onCustomServerInfoSuccess(Object... params) {
        // Takes the model from the first argument, keeps it for the support click and caches it so
        // later instances start with it.
        customServerModel = (CustomServerModel) params[0];
        PublicCache.getInstance().put(CUSTOM_SERVER_KEY, customServerModel);
    }

    @CallbackMethad(id = "getCinfoError")
    private void onCustomServerInfoError(Object... params) {
    }

    @CallbackMethad(id = "onUnBindQQSuccess")
    private void onUnbindQqSuccess(String param) {
        dismissLoadingDelayed();
        showToast("解绑成功");
        // Clears QQ on the shared user info before the redraw, so refreshBindInfo shows the
        // unbound state; for login type 3 the saved login history entry is also removed.
        getUserInfo().unBindQQ();
        refreshBindInfo();
        if (getUserInfo().getLoginType() == 3) {
            UserController.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
        }
    }

    @CallbackMethad(id = "onUnBindQQError")
    private void onUnbindQqError(int errorCode, String errorMessage) {
        // Balances the showLoading from unbindQq and shows the server's message.
        dismissLoadingDelayed();
        showToast(errorMessage);
    }
}
