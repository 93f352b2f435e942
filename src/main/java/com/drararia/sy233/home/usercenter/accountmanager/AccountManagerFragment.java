/*
 * Shows the signed-in user's account page and routes each security action to its screen.
 * onCreateView injects the views, registers with CallbackManager and fills the page from the
 * UserInfo held in PublicCache. refreshAccountUI runs again whenever the updateAccountUI callback
 * fires, as RealNameAuthActivity does after a successful verification. onActionClick reads the
 * cached userInfo to decide, row by row, whether to open an edit, bind or verify screen or a tip
 * dialog. QQ binding is asynchronous: QqLoginHelper and AccountManager reply through callback ids
 * handled here, onActivityResult forwards the QQ result and the phone-verification result, and
 * registration is undone in onDestroyView.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.points.pointsshop.VerifyPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.tencent.tauth.Tencent;

import app.account.AccountManager;
import app.account.QqLoginHelper;

/**
 * 账号管理
 */
public class AccountManagerFragment extends BaseFragment {

    /**
     * Bundle key for the int passed to newInstance.
     */
    private static final String ARG_DATA_KEY = "data";
    @ViewInject(R.id.tv_user_id)
    private TextView tv_user_id;
    @ViewInject(R.id.iv_username)
    private ImageView iv_username;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_username_bind)
    private TextView tv_username_bind;
    @ViewInject(R.id.iv_phone)
    private ImageView iv_phone;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_phone_bind)
    private TextView tv_phone_bind;
    @ViewInject(R.id.iv_qq)
    private ImageView iv_qq;
    @ViewInject(R.id.tv_qq_nickname)
    private TextView tv_qq_nickname;
    @ViewInject(R.id.tv_qq_bind)
    private TextView tv_qq_bind;
    @ViewInject(R.id.iv_login_pwd)
    private ImageView iv_login_pwd;
    @ViewInject(R.id.iv_pay_pwd)
    private ImageView iv_pay_pwd;
    @ViewInject(R.id.iv_real_name_auth)
    private ImageView iv_real_name_auth;
    @ViewInject(R.id.tv_auth_status)
    private TextView tv_auth_status;

    /**
     * Snapshot of the cached UserInfo, replaced on every refreshAccountUI; every click branch and
     * the QQ unbind read from it, so it has to be set before any click arrives.
     */
    private UserInfo userInfo;
    /**
     * Copies of the password and verification flags taken at the last refresh; the pay-password
     * row branches on isPayPwd, while the bind screens read isLoginPwd straight from userInfo.
     */
    private boolean isPayPwd,isLoginPwd,isAuth;
    /**
     * Each tip dialog is built on first use and kept, so later clicks show the same instance
     * again.
     */
    private Dialog loginPwdTip;//提示展示本页面初始化登录密码

    private Dialog bPhoneTip;//提示展示本页面绑定手机
    private Dialog bUserTip;//提示展示本页绑定账号
    private Dialog bQQTip;//提示展示本页绑定QQ
    /**
     * Shown instead of the unbind confirmation when QQ is bound but neither a username nor a phone
     * is, and it carries no click action, so the QQ binding cannot be removed from this page in
     * that state.
     */
    private Dialog bThreeTip;//提示展示本页面绑定账号或手机

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.activity_account_manager, null);
        // The pager's own title bar is the page's; the layout's one is not shown inside it.
        root.findViewById(R.id.toolbar).setVisibility(View.GONE);
        // Injection has to come before refreshAccountUI, which writes to the injected views.
        ViewInjector.inject(this, root);
        // Registering here lets updateAccountUI, qqAuthSuccess, successBindQQ, successUnbindQQ and
        // error reach the annotated methods of this fragment.
        CallbackManager.getInstance().register(this);//注册回调监听
        // If no UserInfo is cached, this backs out of the host activity, but the inflated root is
        // still returned.
        refreshAccountUI();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView so callbacks stop reaching this fragment once
        // its injected views are torn down.
        CallbackManager.getInstance().unregister(this);//取消回调监听
    }

    /**
     * Builds the fragment with the int stored in its arguments under ARG_DATA_KEY.
     */
    public static AccountManagerFragment newInstance(int data, String f) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_KEY, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles clicks from all seven listed views, branching on the clicked view's id.
     */
    @ViewClick(values = {R.id.ll_login_pwd, //登录密码
            R.id.ll_pay_pwd, //支付密码
            R.id.ll_real_name_auth, //实名认证
            R.id.tv_username_bind, //绑定用户名
            R.id.tv_phone_bind, //绑定手机
            R.id.tv_qq_bind, //绑定QQ
            R.id.tv_id_copy //复制ID
    })
    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.ll_login_pwd:
                // With neither a phone nor a username, only the tip is shown; if either is set,
                // EditPwdActivity opens without an action extra, unlike the pay-password row,
                // which sends action 1.
                if (TextUtils.isEmpty(userInfo.getPhone()) && TextUtils.isEmpty(userInfo.getuName())) {

                    if (loginPwdTip == null) {
                        loginPwdTip = DialogUtils.createTipDialog(getActivity(),
                                "",
                                "",
                                "",
                                "",
                                true,
                                null);
                    }
                    loginPwdTip.show();
                } else {
                    startActivity(new Intent(getActivity(), EditPwdActivity.class));
                }
                break;
            case R.id.ll_pay_pwd:
                // isPayPwd comes from the last refresh; when a pay password exists, the same
                // EditPwdActivity is opened with action 1.
                if (isPayPwd) {
                    Intent intent = new Intent(getActivity(), EditPwdActivity.class);
                    intent.putExtra("action", 1);
                    startActivity(intent);
                } else {
                    // A first pay password goes through InitPayPwdActivity only when a phone is
                    // bound; otherwise the tip offers the phone-binding flow.
                    if (TextUtils.isEmpty(userInfo.getPhone())) {

                        if (bPhoneTip == null) {
                            bPhoneTip = DialogUtils.createTipDialog(getActivity(),
                                    "",
                                    "",
                                    "",
                                    "",
                                    true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming re-enters onActionClick as if
                                            // tv_phone_bind were clicked, which opens
                                            // BindPhoneActivity because the phone is still empty.
                                            if (which == 0) {
                                                onActionClick(tv_phone_bind);
                                            }
                                        }
                                    });
                        }
                        bPhoneTip.show();

                    } else {
                        startActivity(new Intent(getActivity(), InitPayPwdActivity.class));
                    }
                }
                break;
            case R.id.ll_real_name_auth:
                startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                break;
            case R.id.tv_id_copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies outUserId, the same value shown in tv_user_id, to the clipboard as plain
                // text labelled outUserId.
                ClipData clip = ClipData.newPlainText("outUserId", userInfo.outUserId);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_username_bind:
                // Does nothing once a username exists; otherwise the action extra is 0 when
                // userInfo reports a login password and 1 when it does not, the same rule the
                // phone branch uses.
                if (TextUtils.isEmpty(userInfo.getuName())) {
                    Intent intent = new Intent(getActivity(), BindUsernameActivity.class);
                    intent.putExtra("type", 11);
                    intent.putExtra("action", userInfo.isLoginPwd?0:1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_phone_bind:
                // With no phone, BindPhoneActivity opens directly with type 21; with one, the
                // current phone is first checked in VerifyPhoneActivity, and onActivityResult
                // continues under request code 0x123.
                if (TextUtils.isEmpty(userInfo.getPhone())) {
                    Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                    intent.putExtra("type",21);
                    intent.putExtra("action", userInfo.isLoginPwd?0:1);
                    startActivity(intent);
                } else {
                    startActivityForResult(new Intent(getActivity(), VerifyPhoneActivity.class), 0x123);
                }
                break;
            case R.id.tv_qq_bind:
                // No QQ openId means bind: the progress dialog stays up until qqAuthSuccess or
                // error arrives, and qqHelper is kept so onActivityResult can hand the QQ result
                // to it.
                if (TextUtils.isEmpty(userInfo.getOpenIdQQ())) {
                    showProgressDialog("");
                    qqHelper = QqLoginHelper.getInstance(getActivity());
                    qqHelper.loginFromFragment(this,"qqAuthSuccess","error");
                } else {
                    // Already bound: unbinding is offered only while a username or a phone
                    // remains; otherwise bThreeTip is shown.
                    if (TextUtils.isEmpty(userInfo.getuName()) && TextUtils.isEmpty(userInfo.getPhone())) {

                        if (bThreeTip == null) {
                            bThreeTip = DialogUtils.createTipDialog(getActivity(),
                                    "",
                                    "",
                                    "",
                                    "",
                                    true,
                                    null);
                        }
                        bThreeTip.show();

                    } else {
                        if (bQQTip == null) {
                            bQQTip = DialogUtils.createConfirmDialog(getActivity(),
                                    "",
                                    true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only which == 0 from the confirm dialog starts the
                                            // unbind; any other value does nothing here.
                                            if (which == 0) {
                                                unbindQq();
                                            }
                                        }
                                    });
                        }
                        bQQTip.show();
                    }
                }
                break;

        }
    }

    private void unbindQq(){
        showProgressDialog("");
        // The unbind goes through bindAccount with the stored QQ nickname and openId and the value
        // 32; the reply comes back as successUnbindQQ or error, both handled in this fragment.
        AccountManager.getInstance(getActivity()).bindAccount(this, userInfo.getNicknameQQ(),"","","",userInfo.getOpenIdQQ(),32,"successUnbindQQ","error");
    }

    @CallbackMethad(id = "successBindQQ")
    private void onBindQqSuccess() {
        // Only closes the progress dialog and toasts; neither userInfo nor the page is changed
        // here.
        dismissProgressDialog();
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
    }
    @CallbackMethad(id = "successUnbindQQ")
    private void onUnbindQqSuccess() {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
    }

    /**
     * Set on each bind attempt and handed to the Tencent SDK in onActivityResult.
     */
    private QqLoginHelper qqHelper;//qq授权助手

    @CallbackMethad(id = "qqAuthSuccess")
    private void onQqAuthSuccess(String openId, String nickName, String iconUrl) {
        // The login progress dialog is swapped for a new one covering the bind request, which
        // sends the returned nickname and openId with 31 and replies on successBindQQ or error.
        dismissProgressDialog();
        showProgressDialog("");
        AccountManager.getInstance(getActivity()).bindAccount(this, nickName,"","","",openId,31,"successBindQQ","error");
    }

    @CallbackMethad(id = "error")
    private void onQqError(int errorCode, String error) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request 11101 are passed to the Tencent SDK with qqHelper as the listener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqHelper);
        } else if (requestCode == 0x123) {
            // On a successful verification the returned securitCode is forwarded to
            // BindPhoneActivity with type 22; any other result code does nothing.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("securitCode", data.getStringExtra("securitCode"));
                intent.putExtra("type", 22);
                startActivity(intent);
            }
        }
    }

    @CallbackMethad(id = "updateAccountUI")
    private void refreshAccountUI() {
        // Re-reads the shared UserInfo each time, so any screen that updates the cache and fires
        // updateAccountUI, as RealNameAuthActivity does, is reflected here.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // With no cached user there is nothing to show, so the page backs out and the views keep
        // their layout defaults.
        if (userInfo == null) {
            getActivity().onBackPressed();
            return;
        }
        //初始化用户数据
        isPayPwd = userInfo.isPayPwd();
        isLoginPwd = userInfo.isLoginPwd();
        isAuth = userInfo.isAuth;

        tv_user_id.setText(userInfo.outUserId);

        tv_username.setText(userInfo.getuName());
        tv_phone.setText(userInfo.getPhone());
        tv_qq_nickname.setText(userInfo.getNicknameQQ());
        // The username, phone and QQ rows follow one pattern: the _l or _d icon depending on
        // whether the value is empty, and the value text shown only when present. The username
        // bind button is hidden once bound, while the phone and QQ buttons stay visible and change
        // style through setBindState.
        tv_username.setVisibility(!TextUtils.isEmpty(userInfo.getuName()) ? View.VISIBLE : View.GONE);
        iv_username.setImageResource(!TextUtils.isEmpty(userInfo.getuName()) ? R.mipmap.username_l : R.mipmap.username_d);
        tv_username_bind.setVisibility(TextUtils.isEmpty(userInfo.getuName()) ? View.VISIBLE : View.GONE);
        tv_phone.setVisibility(!TextUtils.isEmpty(userInfo.getPhone()) ? View.VISIBLE : View.GONE);
        iv_phone.setImageResource(!TextUtils.isEmpty(userInfo.getPhone()) ? R.mipmap.phone_l : R.mipmap.phone_d);
        setBindState(tv_phone_bind, TextUtils.isEmpty(userInfo.getPhone()));
        // Runs after setBindState, so this text, not the one setBindState wrote, ends up on the
        // phone button.
        tv_phone_bind.setText(TextUtils.isEmpty(userInfo.getPhone()) ? "" : "");

        tv_qq_nickname.setVisibility(TextUtils.isEmpty(userInfo.getOpenIdQQ()) ? View.GONE : View.VISIBLE);
        iv_qq.setImageResource(!TextUtils.isEmpty(userInfo.getOpenIdQQ()) ? R.mipmap.qq_l : R.mipmap.qq_d);
        setBindState(tv_qq_bind, TextUtils.isEmpty(userInfo.getOpenIdQQ()));
        iv_login_pwd.setImageResource(isLoginPwd ? R.mipmap.login_pwd_l : R.mipmap.login_pwd_d);
        iv_pay_pwd.setImageResource(isPayPwd ? R.mipmap.pay_pwd_l : R.mipmap.pay_pwd_d);
        iv_real_name_auth.setImageResource(isAuth ? R.mipmap.real_name_auth_l : R.mipmap.real_name_auth_d);
        tv_auth_status.setText(isAuth ? "" : "");

    }

    /**
     * 设置绑定按钮状态
     */
    private void setBindState(TextView button, boolean isBind) {
        // Called with true when the matching value is empty: an unbound row gets white text on the
        // ripple background, and a bound one gets colorPrimary text on bt_game_tag_bg.
        if (isBind) {
            button.setTextColor(getResources().getColor(R.color.white));
            button.setText("");
            button.setBackgroundResource(R.drawable.bt_login_bg_ripple);
        } else {
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
            button.setText("");
            button.setBackgroundResource(R.drawable.bt_game_tag_bg);
        }
    }
}
