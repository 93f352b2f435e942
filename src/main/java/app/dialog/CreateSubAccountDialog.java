/*
 * One dialog either creates a sub-account or renames an existing one, depending on a boolean
 * argument. The sub-account to rename is not put in the Bundle. newInstance stores it in
 * PublicCache under a fixed key, onCreateView reads it back in edit mode, and onDismissRequested
 * removes it. The commit button checks the name, then calls UserController's register or update
 * method, and the result comes back to the "getSuccess" and "getError" handlers. A text watcher
 * shows the clear button only while the field has text.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

public class CreateSubAccountDialog extends BaseDialogFragment implements TextWatcher, android.view.View.OnClickListener {
    
    /**
     * Bundle key for the create-or-edit flag.
     */
    private static final String ARG_FLAG = "data1";
    /**
     * PublicCache key for the sub-account passed to newInstance. Every instance uses this same
     * key.
     */
    private static final String KEY_NICK_NAME = "nickName";
    
    /**
     * Defaults to true, so a dialog without arguments creates a sub-account.
     */
    private boolean createMode = true;
    protected EditText nameInput;
    private ImageButton cleanButton;
    protected Button commitButton;
    
    private UserInfo.SubAccount subAccount;
    
    public static CreateSubAccountDialog newInstance(boolean create, UserInfo.SubAccount subAccount) {
        CreateSubAccountDialog fragment = new CreateSubAccountDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FLAG, create);
        fragment.setArguments(args);
        // The sub-account is cached in create mode too, where it may be null and is not read.
        PublicCache.getInstance().put(KEY_NICK_NAME, subAccount);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233activity_create_subaccount"), null);
        setContentView(view);
        
        if(getArguments() != null) {
            createMode = getArguments().getBoolean(ARG_FLAG);
        }
        
        initViews();
        
        if(createMode){
            setTitle("创建小号");
            commitButton.setText("创建");
        }else{
            setTitle("修改小号昵称");
            commitButton.setText("提交");
            // Edit mode expects the cached sub-account to be present. Its nickname fills the
            // field, with the cursor placed at the end.
            subAccount = (UserInfo.SubAccount) PublicCache.getInstance().get(KEY_NICK_NAME);
            nameInput.setText(subAccount.nickname);
            nameInput.setSelection(subAccount.nickname.length());
        }
        
        return view;
    }
    
    @Override
    public String getDialogTag() {
        return "CreateSubAccount";
    }
    
    public void initViews() {
        nameInput = (EditText) findViewById(ResourceUtil.getViewId(activity, "et_name"));
        nameInput.addTextChangedListener(this);
        commitButton = (Button) findViewById(ResourceUtil.getViewId(activity, "bt_commit"));
        cleanButton = (ImageButton) findViewById(ResourceUtil.getViewId(activity, "ib_clean"));
        cleanButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // View ids are resolved by name on each click, the same way initViews looks them up.
        if (v.getId() == ResourceUtil.getViewId(activity, "ib_clean")) {
            nameInput.setText("");
        } else if (v.getId() == ResourceUtil.getViewId(activity, "bt_commit")) {
            String name = nameInput.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces is rejected before any request.
            if(TextUtils.isEmpty(name)){
                showToast("请输入小号名称");
            }else{
                UserInfo userInfo = getUserInfo();
                // Without stored user info, no request is sent and the user is asked to log in
                // again.
                if(userInfo != null){
                    if(createMode){
                        showLoading("创建中...");
                        UserController.getInstance(activity).registerSubAccount(
                                userInfo.uid, name, getDialogTag(), "getSuccess", "getError");
                    }else{
                        showLoading("提交中...");
                        UserController.getInstance(activity).updateSubAccount(
                                subAccount, name, getDialogTag(), "getSuccess", "getError");
                    }
                }else{
                    showToast("请重新登录");
                }
            }
        }
    }
    
    @CallbackMethad(id = "getSuccess")
    private void dismissOnCloseAll(Object... params) {
        dismissLoadingDelayed();
        // One success handler serves both modes, and createMode picks the message.
        if(createMode){
            showToast("恭喜！创建小号成功");
        }else{
            showToast("修改成功");
        }
        dismiss();
    }
    
    @CallbackMethad(id = "getError")
    private void onCreateError(Object... params) {
        dismissLoadingDelayed();
        // The error message is read from params[1] through toString.
        showToast(params[1].toString());
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Checks the whole field text, not only the edit. INVISIBLE keeps the button's space in
        // the layout.
        boolean isEmpty = TextUtils.isEmpty(nameInput.getText().toString());
        cleanButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }
    
    @Override
    public void onDismissRequested(boolean animation) {
        super.onDismissRequested(animation);
        // Removes the cached sub-account after the base class has handled the dismiss request.
        PublicCache.getInstance().remove(KEY_NICK_NAME);
    }
    
}
