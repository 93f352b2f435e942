/*
 * Runs the UpdateLoginPwdDialog flow for the pay password: six-digit validation, the isPayPwd
 * flag, a type chosen by whether an old password was sent, and the pay-password reset dialog for
 * "Forgot".
 */
package app.dialog;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * Sets (type 1) or changes (type 3, with the old one) the pay password, six digits. "Forgot"
 * resets it by SMS code.
 */
public class UpdatePayPwdDialog extends UpdateLoginPwdDialog {

    public static UpdatePayPwdDialog newInstance(String callbackKey) {
        return withArguments(new UpdatePayPwdDialog(), callbackKey);
    }

    @Override
    protected String name() {
        return "支付密码";
    }

    @Override
    protected boolean hasPassword(UserInfo userInfo) {
        return userInfo.isPayPwd;
    }

    @Override
    protected boolean isValidPassword(String password) {
        // Java's \d matches ASCII digits only, so "123456" passes while "12345a" and "1234567"
        // fail.
        return password.matches("\\d{6}");
    }

    @Override
    protected String passwordRule() {
        return "请输入6位数字密码";
    }

    @Override
    protected void update(UserInfo userInfo, String oldPassword, String newPassword) {
        // A null old password (none set yet) gives type 1; otherwise type 3.
        UserController.getInstance(activity).updatePayPassword(getDialogTag(), oldPassword == null ? 1 : 3,
                accountName(userInfo), oldPassword, newPassword, null, "updateSuccess", "updateError");
    }

    @Override
    protected void openForgotten() {
        ForgetPayPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");
    }

    @Override
    protected void markSet(UserInfo userInfo) {
        // After this, the next opening shows the old-password row and a "修改" title.
        userInfo.isPayPwd = true;
    }

    @Override
    public String getDialogTag() {
        return "UpdatePayPwd";
    }
}
