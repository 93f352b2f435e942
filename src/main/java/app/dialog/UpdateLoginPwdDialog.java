/*
 * Sets or changes a password in three checked steps: the old password when hasPassword is true,
 * then the new one against isValidPassword, then the repeat. Both passwords are encoded with
 * PasswordEncoder and sent through update. The "updateSuccess" callback marks the user info, saves
 * it, optionally fires the callback key, and dismisses the dialog. The overridable hooks (name,
 * hasPassword, isValidPassword, passwordRule, accountName, update, openForgotten, markSet) let
 * UpdatePayPwdDialog run the same flow for the pay password.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import util.PasswordEncoder;
import util.ResourceUtil;

/**
 * Sets or changes the login password: the old one while the account has one, the new one twice.
 * "Forgot" opens the reset by SMS code.
 */
public class UpdateLoginPwdDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Bundle key for the callback key; withArguments stores it the same way for the subclass.
     */
    private static final String ARG_KEY = "data1";
    protected EditText oldPasswordInput;
    protected EditText newPasswordInput;
    protected EditText againPasswordInput;
    private String callbackKey;

    public static UpdateLoginPwdDialog newInstance(String callbackKey) {
        return withArguments(new UpdateLoginPwdDialog(), callbackKey);
    }

    /**
     * Generic, so each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends UpdateLoginPwdDialog> T withArguments(T dialog, String callbackKey) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, callbackKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_pwd"), null);
        setContentView(view);
        // Defaults to "", which onUpdated treats as having no one to notify.
        callbackKey = getArguments().getString(ARG_KEY, "");
        oldPasswordInput = (EditText) findViewByName("ed_old_pwd");
        newPasswordInput = (EditText) findViewByName("ed_new_pwd");
        againPasswordInput = (EditText) findViewByName("ed_again_pwd");
        applyInputFilter(oldPasswordInput, false);
        applyInputFilter(newPasswordInput, false);
        applyInputFilter(againPasswordInput, false);
        // hasPassword decides both whether the old-password row shows and whether the title says
        // "修改" or "设置".
        findViewByName("sy233rl_pwd_layout").setVisibility(hasPassword(getUserInfo()) ? View.VISIBLE : View.GONE);
        findViewByName("bt_commit").setOnClickListener(this);
        findViewByName("bt_forget_pwd").setOnClickListener(this);
        setTitle(hasPassword(getUserInfo()) ? "修改" + name() : "设置" + name());
        return view;
    }

    /** What this dialog sets. */
    protected String name() {
        return "登录密码";
    }

    protected boolean hasPassword(UserInfo userInfo) {
        return userInfo.isLoginPwd;
    }

    /** The new password's rule: 6 to 16 characters. */
    protected boolean isValidPassword(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    protected String passwordRule() {
        return ResourceUtil.getString(activity, "sy233alert_pwd");
    }

    /** The name the account logs in with: the phone when bound, else the user name. */
    protected String accountName(UserInfo userInfo) {
        // A bound phone takes precedence over the user name.
        return userInfo.isBindPhone() ? userInfo.phone : userInfo.uName;
    }

    @Override
    public void onClick(View v) {
        // The forget button is matched by id because it is not kept in a field.
        if (v.getId() == getResId("bt_forget_pwd")) {
            openForgotten();
            return;
        }
        UserInfo userInfo = getUserInfo();
        String old = oldPasswordInput.getText().toString().trim();
        String fresh = newPasswordInput.getText().toString().trim();
        String again = againPasswordInput.getText().toString().trim();
        // The first failing check focuses its field and shows a toast; for example, a new password
        // of "abc" stops at isValidPassword with passwordRule's text.
        if (hasPassword(userInfo) && old.isEmpty()) {
            oldPasswordInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233input_oldpwd"));
        } else if (!isValidPassword(fresh)) {
            newPasswordInput.requestFocus();
            showToast(passwordRule());
        } else if (!fresh.equals(again)) {
            againPasswordInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_two_pwd"));
        } else {
            showLoading(ResourceUtil.getString(activity, "sy233updating"));
            // The old password is sent as null when none is set; UpdatePayPwdDialog uses that null
            // to choose its type.
            update(userInfo, hasPassword(userInfo) ? PasswordEncoder.encode(old) : null, PasswordEncoder.encode(fresh));
        }
    }

    protected void update(UserInfo userInfo, String oldPassword, String newPassword) {
        UserController.getInstance(activity).updatePassword(getDialogTag(), accountName(userInfo), oldPassword,
                newPassword, null, "updateSuccess", "updateError");
    }

    protected void openForgotten() {
        ForgetLoginPwdDialog.newInstance("").show(getFragmentManager(), "ForgetLoginPwdDialog");
    }

    @CallbackMethad(id = "updateSuccess")
    private void onUpdated(Object... args) {
        dismissLoadingDelayed();
        UserInfo userInfo = getUserInfo();
        // Must be read before markSet: afterwards hasPassword is true, and a first setting would
        // be reported as a change.
        String done = hasPassword(userInfo) ? "修改成功" : "设置成功";
        markSet(userInfo);
        saveUserInfo(userInfo);
        showToast(done);
        if (!callbackKey.isEmpty()) {
            CallbackManager.getInstance().invoke(callbackKey, true);
        }
        dismiss();
    }

    /**
     * Each subclass overrides this to set its own flag in the user info.
     */
    protected void markSet(UserInfo userInfo) {
        userInfo.isLoginPwd = true;
    }

    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... args) {
        dismissLoadingDelayed();
        // args[1] carries the server's message; the dialog stays open so the input can be
        // corrected.
        showToast(String.valueOf(args[1]));
    }

    @Override
    public String getDialogTag() {
        return "UpdateLoginPwd";
    }
}
