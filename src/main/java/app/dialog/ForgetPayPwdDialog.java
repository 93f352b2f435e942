/*
 * Resets the payment password using a verification code for the phone stored in the user's info.
 * setupViews reads an optional callback key and fills in the stored phone. It then locks the phone
 * field and hides the send-code button. submit runs the base checks, requires a code, rejects a
 * password made of one repeated character, encodes it and sends updatePayPassword. On success the
 * caller's callback, if any, is invoked with true.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import util.PasswordEncoder;
import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

/**
 * 忘记支付密码
 */
public class ForgetPayPwdDialog extends BaseResetPwdDialog {
    
    private static final String ARG_KEY = "data1";
    
    private String callbackKey;
    private UserInfo userInfo;
    
    public static ForgetPayPwdDialog newInstance(String data) {
        ForgetPayPwdDialog dialog = new ForgetPayPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, data);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setTitle("忘记支付密码");
        
        // May be null or empty; onUpdateSuccess invokes the callback only when it has text.
        callbackKey = getArguments().getString(ARG_KEY);
        userInfo = getUserInfo();
        
        phoneInput.setHint("请输入已邦定手机号");
        passwordInput.setHint("请输入6位数字新密码");
        sendCodeButton.setEnabled(false);
        // The phone comes from stored user info, and the field is disabled so it cannot be
        // changed.
        phoneInput.setText(userInfo.phone);
        phoneInput.setEnabled(false);
        sendCodeButton.setVisibility(View.GONE);
        setSendCodeEnabled(true);
    }
    
    @Override
    protected String getActionCode() {
        return "4";
    }
    
    @Override
    protected String getButtonText() {
        return "重置";
    }
    
    @Override
    protected void submit() {
        if (!isInputValid()) {
            return;
        }
        
        // 获取验证码
        String ver = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(ver)) {
            verifyCodeInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
            return;
        }
        
        // The hint asks for six digits, but the only format check here is the repeated-character
        // test; anything else depends on isInputValid.
        String password = passwordInput.getText().toString().trim();
        
        // 验证密码不能全为相同数字
        if (!isNotAllSameChar(password)) {
            passwordInput.requestFocus();
            showToast("密码不能设置重复数字");
            return;
        }
        
        password = PasswordEncoder.encode(password);
        
        // Sent with a fixed 2, no old password, and the verification code in its place.
        UserController.getInstance(activity).updatePayPassword(
                getDialogTag(), 2, userName, null, password, ver, "updateSuccess", "updateError");
        
        showLoading("");
    }
    
    private boolean isNotAllSameChar(String string) {
        // charAt(0) throws on an empty string, so this needs non-empty text from the caller.
        char checkChar = string.charAt(0);
        char[] charArray = string.toCharArray();
        int len = 0;
        for (char ch : charArray) {
            if (checkChar == ch) {
                len += 1;
            }
        }
        // Example: "000000" matches the first character 6 times out of 6 and returns false, so
        // submit rejects it.
        return (len != string.length());
    }
    
    @CallbackMethad(id = "updateSuccess")
    private void onUpdateSuccess(Object... params) {
        dismissLoadingDelayed();
        showToast("重置成功");
        // Tells the opener that the reset succeeded, before this dialog closes.
        if(!TextUtils.isEmpty(callbackKey)){
            CallbackManager.getInstance().invoke(callbackKey, true);
        }
        dismiss();
    }
    
    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... params) {
        dismissLoadingDelayed();
        // The error handler expects the message string at params[1].
        String msg = (String) params[1];
        showToast(msg);
    }
    
    @Override
    public String getDialogTag() {
        return "ForgetPayPwdDialog";
    }
}
