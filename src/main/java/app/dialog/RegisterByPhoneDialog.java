/*
 * Registers an account by phone number on top of the form that BaseResetPwdDialog provides.
 * setupViews sets the title, the hint, the agreement link and a button that opens username
 * registration instead. submitRegister checks the inputs and the verification code, encodes the
 * password and asks UserController to register, with the reply arriving under "registerSuccess" or
 * "registerError". After a phone registration or a username registration succeeds, the caller's
 * callbackKey is dispatched and the dialog closes; after a failure it stays open.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import util.PasswordEncoder;
import util.ResourceUtil;

public class RegisterByPhoneDialog extends BaseResetPwdDialog {
    private String callbackKey;
    private static final String ARG_DATA = "data1";

    /**
     * The caller's callback id travels in the arguments, so it survives fragment recreation.
     */
    public static RegisterByPhoneDialog newInstance(String callbackKey) {
        RegisterByPhoneDialog registerByPhoneDialog = new RegisterByPhoneDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_DATA, callbackKey);
        registerByPhoneDialog.setArguments(arguments);
        return registerByPhoneDialog;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        setAgreementVisible(false);
        setTitle("手机号注册");

        phoneInput.setHint("请输入手机号");
        // A missing key becomes "", and in that case nothing is dispatched on success.
        callbackKey = getArguments().getString(ARG_DATA, "");
        findViewByName("bt_regster_by_username").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username registration reports back under "onRegisterUserName", which is handled
                // by onRegisterByUserName below.
                RegisterByUserNameDialog.newInstance("onRegisterUserName").show(getFragmentManager(), "RegisterByUserName");
            }
        });

        agreementLabel.setVisibility(View.VISIBLE);
        agreementLink.setVisibility(View.VISIBLE);

        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialog.newInstance("服务条款", "http://d.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");
            }
        });
    }

    @Override
    protected String getTitle() {
        return "注册";
    }

    @Override
    protected void submitRegister() {
        // Base-class validation runs first, then the verification code must be non-empty after
        // trimming; either failure returns before any request is sent.
        if (!validateInputs()) {
            return;
        }

        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            this.showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
            return;
        }

        // The trimmed password is encoded before it is passed to register.
        String password = PasswordEncoder.encode(passwordInput.getText().toString().trim());

        showLoading(ResourceUtil.getString(activity, "sy233registing"));

        UserController.getInstance(activity).register(getDialogTag(), true, this.account, password, code, "registerSuccess", "registerError");
    }

    @CallbackMethad(id = "onRegisterUserName")
    private void onRegisterByUserName() {
        if (!TextUtils.isEmpty(callbackKey)) {
            CallbackManager.getInstance().dispatch(callbackKey, true);
        }
        this.dismiss();
    }

    @CallbackMethad(id = "registerSuccess")
    private void onRegisterSuccess(LoginModel loginModel) {
        dismissLoadingDelayed();
        Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(callbackKey)) {
            CallbackManager.getInstance().dispatch(callbackKey, true);
        }
        dismiss();
    }

    @CallbackMethad(id = "registerError")
    private void onRegisterError(Object... args) {
        dismissLoadingDelayed();
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getRegisterType() {
        return "1";
    }

    protected String getActionTitle() {
        return "注册";
    }

    protected String getPositiveText() {
        return "确定";
    }

    protected String getHintText() {
        return "亲，请输入您的手机号";
    }

    @Override
    public String getDialogTag() {
        return "RegisterByPhone";
    }

    public interface UserInfoCallback {
        public void onSuccess(UserInfo userInfo);
    }
}
