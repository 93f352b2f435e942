/*
 * Configures the shared phone verification dialog either to bind a new phone or to unbind the
 * current one, depending on the isUnbinding argument. newInstance stores the callback tag and two
 * flags in the arguments, onCreate reads them back, and initViews, getVerifyType and getButtonText
 * adapt the inherited form to the mode. submit sends bindAccount under this dialog's tag, and the
 * reply arrives at bindSuccess or bindError. On success the shared user info is updated and saved,
 * the caller's tag is notified with 1 and the dialog closes; a back or close dismissal notifies
 * the caller with -1 instead.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import util.PasswordEncoder;
import util.ResourceUtil;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

public class BindPhoneDialog extends BaseResetPwdDialog {
    /**
     * Holds the callback tag.
     */
    private static final String ARG_USERNAME_KEY = "data1";
    private static final String ARG_UNBIND_KEY = "data2";
    private static final String ARG_SHOW_AGREEMENT_KEY = "data3";
    private String callbackTag;
    private boolean isUnbinding;
    private boolean showAgreement;

    public static BindPhoneDialog newInstance(String callbackTag, boolean isUnbinding, boolean showAgreement) {

        BindPhoneDialog fragment = new BindPhoneDialog();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME_KEY, callbackTag);
        args.putBoolean(ARG_UNBIND_KEY, isUnbinding);
        args.putBoolean(ARG_SHOW_AGREEMENT_KEY, showAgreement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when a key is missing, which gives bind mode with no callback tag and no
        // agreement row.
        callbackTag = getArguments().getString(ARG_USERNAME_KEY, "");
        isUnbinding = getArguments().getBoolean(ARG_UNBIND_KEY, false);
        showAgreement = getArguments().getBoolean(ARG_SHOW_AGREEMENT_KEY, false);

    }

    @Override
    protected void initViews() {
        super.initViews();

        UserInfo userInfo = getUserInfo();

        // Unbind mode locks the phone field to the bound number and hides the password fields and
        // the send-code button.
        if (isUnbinding) {
            setPasswordLayoutVisible(false);
            setTitle("解除手机绑定");
            sendCodeButton.setEnabled(false);
            phoneInput.setText(userInfo.phone);
            phoneInput.setEnabled(false);
            sendCodeButton.setVisibility(View.GONE);
        } else {
            setTitle("绑定手机");
            if (showAgreement) {
                bindUserNameText.setText("绑定用户");
                agreementText.setText("绑定即同意");
                bindUserNameText.setVisibility(View.VISIBLE);
                agreementLayout.setVisibility(View.VISIBLE);

                agreementLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");
                    }
                });

                bindUserNameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BindUserNameDialog.newInstance(callbackTag).show(getFragmentManager(), "BindUserNameDialog");
                    }
                });
            }

            // Password fields appear only when the account has no login password yet; submit reads
            // passwordRequired from the base class.
            setPasswordLayoutVisible(!userInfo.isLoginPwd);
        }


    }

    @Override
    protected String getVerifyType() {
        // Verification type codes passed to the base class: 6 when unbinding, 5 when binding.
        return isUnbinding ? "6" : "5";
    }

    @Override
    protected String getButtonText() {
        return isUnbinding ? "解绑" : "绑定";
    }

    @Override
    protected void submit() {
        // validateInput comes from the base class; the code check below runs only when it passes.
        if (validateInput()) {
            final String verifyCode = verifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeInput.requestFocus();
                showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
            } else {
                if (isUnbinding) {
                    // Unbinding asks for confirmation first and sends the request only when the
                    // alert reports which as 0.
                    DialogFactory.createAlertDialog(activity, "解绑手机后,支付密码将被清空,确认要解绑吗?", "取消", "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showLoading("正在解绑");
                                // Inside this branch isUnbinding is true, so the type code is 22
                                // and no password is sent.
                                UserController.getInstance(activity).bindAccount(getDialogTag(), accountName, isUnbinding ? 22 : 21, accountName, null, getUserInfo().isGuest(), null, verifyCode, "bindSuccess", "bindError");
                            }
                        }
                    }).show();
                } else {
                    showLoading(ResourceUtil.getString(activity, "sy233binding"));
                    // The password is encoded only when the base class marks it as required;
                    // otherwise an empty string is sent.
                    String password = passwordRequired ? PasswordEncoder.encode(passwordInput.getText().toString().trim()) : "";
                    UserController.getInstance(activity).bindAccount(getDialogTag(), accountName, isUnbinding ? 22 : 21, accountName, null, getUserInfo().isGuest(), password, verifyCode, "bindSuccess", "bindError");
                }
            }
        }
    }

    @Override
    public String getDialogTag() {
        return "BindOrUnbindPhoneDialog";
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(String phone) {
        // The phone argument is the number returned with the success reply.
        dismissLoadingDelayed();
        if (isUnbinding) {
            // Clears the phone and points the stored login entry at the username; for login type 1
            // that entry is then removed from login history.
            getUserInfo().phone = "";
            getUserInfo().loginModel.uName = getUserInfo().uName;
            saveUserInfo(getUserInfo());
            showToast("解绑成功");

            if (getUserInfo().getLoginType() == 1) {
                UserController.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
            }
        } else {
            UserInfo userInfo = getUserInfo();
            LoginModel loginModels = userInfo.loginModel;
            // For login type 4, the saved login switches to the new phone and auto login is turned
            // off.
            if (userInfo.getLoginType() == 4) {
                loginModels.isAutoLogin = false;
                loginModels.uName = phone;
            }
            userInfo.phone = phone;
            // After a bind the account is marked as having a login password, so a later open of
            // this dialog hides the password fields.
            userInfo.isLoginPwd = true;
            saveUserInfo(userInfo);
            showToast("绑定成功");
        }

        // 1 tells the opener that a bind or unbind finished; onDismissRequested sends -1 for a
        // cancelled one. An empty tag skips both.
        if (!TextUtils.isEmpty(callbackTag)) {
            CallbackManager.getInstance().notifyCallback(callbackTag, true, 1);
        }

        dismiss();
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... params) {
        dismissLoadingDelayed();
        // The second callback argument is the error message.
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "onBind")
    private void dismissOnBind(int id) {
        // Closes this dialog when an onBind callback reaches its tag.
        dismiss();
    }

    @Override
    public void onDismissRequested(boolean isBackPressed) {
        if (!TextUtils.isEmpty(callbackTag)) {
            CallbackManager.getInstance().notifyCallback(callbackTag, true, -1);
        }
    }

}
