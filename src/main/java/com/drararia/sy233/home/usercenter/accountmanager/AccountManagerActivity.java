/*
 * Shows the cached account's ID, username, phone, QQ link and password state. It lets the user
 * copy the ID, bind login methods, unbind phone or QQ, set passwords and log out. updateAccountUI
 * reads UserInfo from PublicCache and refreshes every row and both password flags. onViewClick
 * sends each tap to another activity, a dialog or an AccountManager or QqLoginHelper call. Those
 * calls pass string ids that match the @CallbackMethad handlers below, which are registered with
 * CallbackManager from onCreate to onDestroy. Phone or QQ can be unlinked only while another login
 * method remains.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomDialog;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.tencent.tauth.Tencent;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

import app.account.AccountManager;
import app.account.QqLoginHelper;

@ContentView(value = R.layout.activity_account_manager)
public class AccountManagerActivity extends BaseActivity {

    @ViewInject(value = R.id.tv_user_id)
    private TextView userIdView;

    @ViewInject(value = R.id.iv_username)
    private ImageView usernameIcon;
    @ViewInject(value = R.id.tv_username)
    private TextView usernameView;
    @ViewInject(value = R.id.tv_username_bind)
    private TextView usernameBindView;

    @ViewInject(value = R.id.iv_phone)
    private ImageView phoneIcon;
    @ViewInject(value = R.id.tv_phone)
    private TextView phoneView;
    @ViewInject(value = R.id.tv_phone_bind)
    private TextView phoneBindView;

    @ViewInject(value = R.id.iv_qq)
    private ImageView qqIcon;
    @ViewInject(value = R.id.tv_qq_nickname)
    private TextView qqNicknameView;
    @ViewInject(value = R.id.tv_qq_bind)
    private TextView qqBindView;

    @ViewInject(value = R.id.iv_login_pwd)
    private ImageView loginPwdIcon;
    @ViewInject(value = R.id.iv_pay_pwd)
    private ImageView payPwdIcon;

    /**
     * This is kept in a field because onActivityResult passes it to the Tencent SDK as the
     * listener for the QQ result. It is set on the same tap that starts authorization.
     */
    private QqLoginHelper qqAuthHelper;
    /**
     * Each dialog is built on first need and then reused, so its text and listener stay as they
     * were at that first creation.
     */
    private Dialog qqBindDialog;
    private Dialog qqUnbindDialog;
    private Dialog phoneBindDialog;
    private Dialog payPwdDialog;
    private Dialog loginPwdDialog;
    private Dialog logoutDialog;

    /**
     * updateAccountUI fills these. The click handlers read them directly, and the two flags decide
     * the login-password and pay-password rows.
     */
    private UserInfo userInfo;
    private boolean hasPayPwd;
    private boolean hasLoginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the first refresh lets this activity receive the callback ids used
        // below; onDestroy removes the registration.
        CallbackManager.getInstance().register(this);

        showStatus("", 1);
        updateAccountUI();
    }

    @ViewClick(values = {R.id.tv_id_copy, R.id.tv_username_bind, R.id.tv_phone_bind, R.id.tv_qq_bind, R.id.ll_login_pwd, R.id.ll_pay_pwd, R.id.rl_logout})
    private void onViewClick(View view) {
        switch (view.getId()) {
            // Copies outUserId to the clipboard as plain text with the label outUserId, then shows
            // a toast.
            case R.id.tv_id_copy: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("outUserId", userInfo.outUserId);
                clipboard.setPrimaryClip(clip);
                showToast("");
            }
            break;
            // This acts only while the username is empty, since this row offers no unbinding. The
            // action extra is 0 when the account has a login password and 1 when it does not.
            case R.id.tv_username_bind: {
                if (TextUtils.isEmpty(userInfo.getuName())) {
                    Intent intent = new Intent(this, BindUsernameActivity.class);
                    intent.putExtra("type", 11);
                    intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                    startActivity(intent);
                }
            }
            break;
            // There are three cases. No phone opens binding with type 21. A phone plus a username
            // or QQ link opens BindPhoneActivity with type 22. A phone that is the only link shows
            // a dialog saying a username or QQ must be bound first.
            case R.id.tv_phone_bind: {
                if (TextUtils.isEmpty(userInfo.getPhone())) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("type", 21);
                    intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(userInfo.getuName()) || !TextUtils.isEmpty(userInfo.getOpenIdQQ())) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("type", 22);
                    startActivity(intent);
                } else {
                    if (phoneBindDialog == null) {
                        phoneBindDialog = CustomDialog.createDialog(this, "需要绑定用户名或QQ后，才能解绑手机哦！", "", "", "", true, null);
                    }
                    phoneBindDialog.show();
                }
            }
            break;
            case R.id.tv_qq_bind: {
                // With no QQ link, this starts QQ authorization. The result returns through
                // onActivityResult and then reaches the qqAuthSuccess or error handler.
                if (TextUtils.isEmpty(userInfo.getOpenIdQQ())) {
                    showLoadingDialog("正在唤起QQ授权");
                    qqAuthHelper = QqLoginHelper.getInstance(this);
                    qqAuthHelper.loginFromActivity(this, "qqAuthSuccess", "error");
                } else {
                    // Unlinking QQ is offered only if a username or phone would remain, and the
                    // confirm listener calls unbindQq only for choice 0.
                    if (!TextUtils.isEmpty(userInfo.getuName()) || !TextUtils.isEmpty(userInfo.getPhone())) {
                        if (qqUnbindDialog == null) {
                            qqUnbindDialog = CustomDialog.createConfirmDialog(this, "", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        unbindQq();
                                    }
                                }
                            });
                        }
                        qqUnbindDialog.show();
                    } else {
                        if (qqBindDialog == null) {
                            qqBindDialog = CustomDialog.createDialog(this, "需要绑定用户名或手机号后，才能解绑QQ哦！", "", "", "", true, null);
                        }
                        qqBindDialog.show();
                    }
                }
            }
            break;
            // With a login password, EditPwdActivity opens with no action extra; without one, a
            // dialog with no listener is shown.
            case R.id.ll_login_pwd: {
                if (hasLoginPwd) {
                    startActivity(new Intent(this, EditPwdActivity.class));
                }else {
                    if (loginPwdDialog == null) {
                        loginPwdDialog = CustomDialog.createDialog(this, "", "", "", "", true, null);
                    }
                    loginPwdDialog.show();
                }
            }
            break;
            case R.id.ll_pay_pwd: {
                // Here EditPwdActivity gets action 1, while the login-password row sends no action
                // extra.
                if (hasPayPwd) {
                    Intent intent = new Intent(this, EditPwdActivity.class);
                    intent.putExtra("action", 1);
                    startActivity(intent);
                }else {
                    // With no pay password, an account without a phone is sent to bind one first,
                    // and an account with a phone opens InitPayPwdActivity.
                    if (TextUtils.isEmpty(userInfo.getPhone())) {
                        if (payPwdDialog == null) {
                            // 没有绑定手机时，先去绑定手机
                            payPwdDialog = CustomDialog.createDialog(this, "", "", "", "", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choice 0 replays the phone-row tap. While the phone is still
                                    // empty, that takes the first branch and opens
                                    // BindPhoneActivity with type 21.
                                    if (which == 0) {
                                        onViewClick(phoneBindView);
                                    }
                                }
                            });
                        }
                        payPwdDialog.show();
                    }else {
                        startActivity(new Intent(this, InitPayPwdActivity.class));
                    }
                }
            }
            break;
            // Logout goes through a confirm dialog and runs only for choice 0.
            case R.id.rl_logout: {
                if (logoutDialog == null) {
                    logoutDialog = CustomDialog.createConfirmDialog(this, "确定要退出当前账号吗？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startLogout();
                            }
                        }
                    });
                }
                logoutDialog.show();
            }
            break;
            default:
                break;
        }
    }

    private void startLogout() {
        showLoadingDialog("正在退出登录");
        // The same id is passed for both outcomes, so onLogoutSuccess handles the result whether
        // the call succeeds or fails.
        AccountManager.getInstance(this).logout(this, "logoutSuccess", "logoutSuccess");
    }

    @CallbackMethad(id = "logoutSuccess")
    private void onLogoutSuccess(Object... objects) {
        dismissLoadingDialog();
        // Clears the cached user and token, posts updateLoginState with true, then leaves this
        // screen.
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        CallbackManager.getInstance().post("updateLoginState", true);
        onBackPressed();
    }

    /**
     * Sends the stored QQ nickname and openId with 32, while onQqAuthSuccess sends 31 on the bind
     * path.
     */
    private void unbindQq() {
        showLoadingDialog("");
        AccountManager.getInstance(this).bindAccount(this, userInfo.getNicknameQQ(), "", "", "", userInfo.getOpenIdQQ(), 32, "successUnbindQQ", "error");
    }

    /**
     * These handlers only close the loading dialog and show a toast. They do not reread the cache,
     * so the rows change only when updateAccountUI runs again.
     */
    @CallbackMethad(id = "successBindQQ")
    private void onBindQqSuccess() {
        dismissLoadingDialog();
        showToast("");
    }

    @CallbackMethad(id = "successUnbindQQ")
    private void onUnbindQqSuccess() {
        dismissLoadingDialog();
        showToast("");
    }

    @CallbackMethad(id = "qqAuthSuccess")
    private void onQqAuthSuccess(String openId, String nickname, String iconUrl) {
        // Swaps the authorization loading dialog for a new one that covers the bind request made
        // with the returned openId and nickname.
        dismissLoadingDialog();
        showLoadingDialog("");
        AccountManager.getInstance(this).bindAccount(this, nickname, "", "", "", openId, 31, "successBindQQ", "error");
    }

    /**
     * This failure handler is shared by the QQ authorization, bind and unbind calls, and it shows
     * only msg.
     */
    @CallbackMethad(id = "error")
    private void onError(int code, String msg) {
        dismissLoadingDialog();
        showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ授权的回调
        if (requestCode == 11101) {
            // Passes the result to the helper created on the QQ bind tap, so the helper can turn
            // it into the qqAuthSuccess or error callback.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthHelper);
        }
    }

    /**
     * Runs once from onCreate and again whenever the updateAccountUI callback id is delivered.
     */
    @CallbackMethad(id = "updateAccountUI")
    private void updateAccountUI() {
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // If no user is cached, the screen closes without filling any row.
        if (userInfo == null) {
            onBackPressed();
        } else {
            hasPayPwd = userInfo.isPayPwd();
            hasLoginPwd = userInfo.isLoginPwd();

            userIdView.setText(userInfo.outUserId);
            usernameView.setText(userInfo.getuName());
            phoneView.setText(userInfo.getPhone());
            qqNicknameView.setText(userInfo.getNicknameQQ());

            // For each login method, a set value shows its text and the _l icon, and an empty
            // value hides the text and shows the _d icon. The username bind button is visible only
            // while the username is empty.
            usernameView.setVisibility(!TextUtils.isEmpty(userInfo.getuName()) ? View.VISIBLE : View.GONE);
            usernameIcon.setImageResource(!TextUtils.isEmpty(userInfo.getuName()) ? R.mipmap.username_l : R.mipmap.username_d);
            usernameBindView.setVisibility(TextUtils.isEmpty(userInfo.getuName()) ? View.VISIBLE : View.GONE);

            phoneView.setVisibility(!TextUtils.isEmpty(userInfo.getPhone()) ? View.VISIBLE : View.GONE);
            phoneIcon.setImageResource(!TextUtils.isEmpty(userInfo.getPhone()) ? R.mipmap.phone_l : R.mipmap.phone_d);
            // The phone and QQ bind buttons stay visible and only change style, because the same
            // button handles both binding and unbinding.
            setBindState(phoneBindView, TextUtils.isEmpty(userInfo.getPhone()));

            // Whether the QQ nickname shows depends on openId, not on the nickname itself.
            qqNicknameView.setVisibility(TextUtils.isEmpty(userInfo.getOpenIdQQ()) ? View.GONE : View.VISIBLE);
            qqIcon.setImageResource(!TextUtils.isEmpty(userInfo.getOpenIdQQ()) ? R.mipmap.qq_l : R.mipmap.qq_d);
            setBindState(qqBindView, TextUtils.isEmpty(userInfo.getOpenIdQQ()));

            loginPwdIcon.setImageResource(hasLoginPwd ? R.mipmap.login_pwd_l : R.mipmap.login_pwd_d);
            payPwdIcon.setImageResource(hasPayPwd ? R.mipmap.pay_pwd_l : R.mipmap.pay_pwd_d);
        }

    }

    /**
     * isBind is true when the value is empty. For example, an empty phone gives white text on
     * bt_login_bg_ripple, and a bound phone gives colorPrimary text on bt_game_tag_bg.
     */
    private void setBindState(TextView bindView, boolean isBind) {
        if (isBind) {
            bindView.setTextColor(getResources().getColor(R.color.white));
            bindView.setText("");
            bindView.setBackgroundResource(R.drawable.bt_login_bg_ripple);
        } else {
            bindView.setTextColor(getResources().getColor(R.color.colorPrimary));
            bindView.setText("");
            bindView.setBackgroundResource(R.drawable.bt_game_tag_bg);
        }
    }

    @Override
    public String getPageTitle() {
        return "账号管理页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
}
