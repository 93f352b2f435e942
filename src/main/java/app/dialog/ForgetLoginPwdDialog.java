/*
 * Resets the login password using a verification code, building on BaseResetPwdDialog, which
 * provides the inputs, isInputValid and userName. This class supplies action code "2" and the
 * button text to the base. submit runs the base checks, requires a code, and rejects a password
 * made of one repeated character. It then encodes the password and sends it through
 * updatePassword. The result comes back to the "updateSuccess" and "updateError" handlers.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import util.PasswordEncoder;
import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackMethad;

/**
 * 忘记登录密码
 */
public class ForgetLoginPwdDialog extends BaseResetPwdDialog {
    
    private static final String ARG_KEY = "data1";
    
    private UserInfo userInfo;
    
    public static ForgetLoginPwdDialog newInstance(String data) {
        ForgetLoginPwdDialog dialog = new ForgetLoginPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, data);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setTitle("忘记密码");
        phoneInput.setHint("请输入已邦定手机号");
        this.setSendCodeEnabled(false);
    }
    
    @Override
    protected String getActionCode() {
        return "2";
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
        // A verification code is required even after isInputValid passes.
        if (TextUtils.isEmpty(ver)) {
            verifyCodeInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
            return;
        }
        
        String password = passwordInput.getText().toString().trim();
        
        // 验证密码不能全为相同数字
        if (!isNotAllSameChar(password)) {
            passwordInput.requestFocus();
            showToast("密码不能设置重复数字");
            return;
        }
        
        password = PasswordEncoder.encode(password);
        
        // The old password is sent as an empty string, since the verification code authorizes the
        // reset.
        UserController.getInstance(activity).updatePassword(
                getDialogTag(), userName, "", password, ver, "updateSuccess", "updateError");
        
        // The loading indicator shows after the request has been issued.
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
        // Counts characters equal to the first one. For example, "111111" gives 6 of 6 and returns
        // false, "111112" gives 5 of 6 and returns true, and a single character returns false.
        return (len != string.length());
    }
    
    @CallbackMethad(id = "updateSuccess")
    private void onUpdateSuccess(Object... params) {
        dismissLoadingDelayed();
        showToast("重置成功");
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
        return "ForgetLoginPwdDialog";
    }
}
