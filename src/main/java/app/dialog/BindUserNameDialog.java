/*
 * Lets the user bind a user name to the current account, with a new password when the account does
 * not yet log in with one, and then reports the result. setupViews reads the caller's callback id
 * and shows or hides the password field. The confirmation prompt starts bindAccount, which sends
 * the request to UserController and names "bindSuccess" and "bindError" as the result handlers. On
 * success the stored UserInfo is updated, the dialog closes and the caller's callback fires
 * shortly afterwards.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import util.PasswordEncoder;
import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

/**
 * 绑定用户名（设置密码）
 */
public class BindUserNameDialog extends BaseInputDialog {
    
    /**
     * Bundle key under which newInstance stores the callback id and setupViews reads it back.
     */
    private static final String ARG_KEY = "data1";
    
    private String callbackId;
    
    public static BindUserNameDialog newInstance(String callbackId) {
        BindUserNameDialog dialog = new BindUserNameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, callbackId);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        
        // 获取参数
        Bundle args = getArguments();
        // A missing argument becomes "", and onBindSuccess then skips the caller callback.
        callbackId = args.getString(ARG_KEY, "");
        
        // 设置用户名输入提示
        userNameInput.setHint(ResourceUtil.getString(activity, "sy233input_username"));
        setTitle("绑定用户名");
        
        // 如果原密码登录，隐藏密码输入框
        UserInfo userInfo = getUserInfo();
        // The password field shows only while the account has no login password, and bindAccount
        // checks the same flag to decide whether to send one.
        setPasswordVisible(!userInfo.isLoginPwd);
    }
    
    @Override
    protected String getTitle() {
        return "绑定";
    }
    
    @Override
    protected void showConfirmDialog() {
        DialogFactory.createConfirmDialog(activity, 
                "用户名绑定成功后不能修改， 确定要绑定吗？", 
                "取消", 
                "确定", 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a click reported with which equal to 0 starts the bind; any other
                        // button closes the prompt without a request.
                        if(which == 0) {
                            bindAccount();
                        }
                    }
                }
        ).show();
    }
    
    private void bindAccount() {
        showLoading(ResourceUtil.getString(activity, "sy233binding"));
        
        String pName = userNameInput.getText().toString().trim();
        UserInfo userInfo = getUserInfo();
        // Stays empty when the account already has a login password, so no new password is sent;
        // otherwise the trimmed input is encoded before sending.
        String pPwd = "";
        if(!userInfo.isLoginPwd){
            pPwd = PasswordEncoder.encode(passwordInput.getText().toString().trim());
        }
        // The dialog tag and the two event names route the server result back to the methods of
        // this class annotated with those ids.
        UserController.getInstance(activity).bindAccount(
                getDialogTag(), pName, 11, pName, null, getUserInfo().isGuest(), pPwd, null,
                "bindSuccess", "bindError");
    }
    
    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(String pName) {
        UserInfo userInfo = getUserInfo();
        LoginModel model = userInfo.loginModel;
        // For login type 4, the saved login model takes the new name and has auto-login turned
        // off.
        if(userInfo.getLoginType() == 4){
            model.isAutoLogin = false;
            model.uName = pName;
        }
        
        userInfo.uName = pName;
        // Setting this flag hides the password field the next time this dialog opens for the
        // account.
        userInfo.isLoginPwd = true;
        saveUserInfo(userInfo);
        
        dismissLoadingDelayed();
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
        
        // The caller callback is posted 100 ms later on the input view and fires only for a
        // non-empty id, passing true and 1.
        userNameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(callbackId)) {
                    CallbackManager.getInstance().invoke(callbackId, true, 1);
                }
            }
        }, 100);
        
        dismiss();
    }
    
    @CallbackMethad(id = "bindError")
    private void onBindError(Object... params) {
        dismissLoadingDelayed();
        // The error handler expects the message string at params[1].
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public String getDialogTag() {
        return "BindUserNameDialog";
    }
}
