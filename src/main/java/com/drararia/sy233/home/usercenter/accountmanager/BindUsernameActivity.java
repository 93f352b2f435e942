/*
 * Collects a username and, when the "action" extra is non-zero, a new password, then asks for
 * confirmation before having AccountManager bind the username to the account. Input filters on
 * both fields drop non-ASCII text and a typed single whitespace character, and cap length at 16.
 * Two UsernameFormWatcher instances share filled flags that enable the confirm button. onDragEnd
 * validates the input and, only for type 11, shows the confirmation dialog. Its positive result
 * calls bindUsername, whose outcome arrives through CallbackManager at the bindSuccess or
 * errorBind handler.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;

import app.account.AccountManager;
import util.PasswordEncoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定用户名
 *
 */
@ContentView(R.layout.activity_bind_username)
public class BindUsernameActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    @ViewInject(R.id.et_input_phone)
    private EditText usernameInput;
    @ViewInject(R.id.iv_phone_clean)
    private ImageView usernameCleanIcon;
    @ViewInject(R.id.rl_pwd_layout)
    private RelativeLayout pwdLayout;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwdInput;
    @ViewInject(R.id.iv_pwd_clean)
    private ImageView pwdCleanIcon;
    @ViewInject(R.id.cb_pwd_show)
    private CheckBox pwdShowCheckBox;
    @ViewInject(R.id.tv_sure)
    private TextView sureButton;

    /**
     * Built on the first confirm with type 11 and reused afterwards; its listener calls
     * bindUsername, which reads the username and password fields at that moment, so the latest
     * validated input is sent.
     */
    private Dialog confirmDialog;

    /**
     * Set true while the username field has non-blank text.
     */
    private boolean phoneFilled;
    private boolean pwdFilled;

    private static final int MODE_NONE = 0;
    private static final int MODE_SECOND = 2;

    /**
     * Non-zero shows and requires the password field; 0 hides it and leaves password null.
     */
    private int action;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the bindSuccess and errorBind handlers receive the AccountManager
        // result; onDestroy unregisters.
        CallbackManager.getInstance().register(this);
        onDragStart();
        Intent intent=getIntent();
        action=intent.getIntExtra("action",0);
        type=intent.getIntExtra("type",-1);
        showStatus("绑定用户名",1);
        pwdLayout.setVisibility(action==0?View.GONE:View.VISIBLE);
        focusAndShowKeyboard(usernameInput);
    }

    @Override
    public String getPageTitle() {
        return "绑定用户名页面";
    }

    private void onDragStart() {

        pwdShowCheckBox.setOnCheckedChangeListener(this);
        newPwdInput.addTextChangedListener(new UsernameFormWatcher(MODE_SECOND));

        usernameInput.addTextChangedListener(new UsernameFormWatcher(MODE_NONE));

        // Filters run in array order on each inserted chunk: the custom filter may replace it with
        // "", then LengthFilter keeps the field at no more than 16 characters.
        newPwdInput.setFilters(new InputFilter[]{
              new InputFilter() {
                  @Override
                  public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                      // If the inserted text contains any non-ASCII character, the whole insertion
                      // is dropped with a toast, so typing a Chinese character adds nothing.
                      String regex = "\\p{ASCII}*";
                      Pattern pattern = Pattern.compile(regex);
                      Matcher matcher = pattern.matcher(charSequence);
                      if (matcher.matches()){
                          // matches() needs the entire chunk to be a single whitespace character,
                          // so a typed space is dropped while a pasted "a b" is kept.
                          Pattern pattern2 = Pattern.compile("\\s");
                          Matcher matcher2 =pattern2.matcher(charSequence);
                          if (matcher2.matches()){
                              showToast("不能输入空格");
                              charSequence="";
                          }
                      }else
                      {
                          showToast("不能输入中文");
                          charSequence="";

                      }

                      // Returning the source unchanged accepts the insertion as typed.
                      return charSequence;
                  }
              },new InputFilter.LengthFilter(16)
        });
        // Applies the same rules as the password filter to the username field.
        usernameInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                        String regex = "\\p{ASCII}*";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(charSequence);
                        if (matcher.matches()){
                            Pattern pattern2 = Pattern.compile("\\s");
                            Matcher matcher2 =pattern2.matcher(charSequence);
                            if (matcher2.matches()){
                                showToast("不能输入空格");
                                charSequence="";
                            }
                        }else
                        {
                            showToast("不能输入中文");
                            charSequence="";

                        }

                        return charSequence;
                    }
                },new InputFilter.LengthFilter(16)
        });
    }

    @ViewClick(values = { R.id.tv_sure,
            R.id.iv_pwd_clean, R.id.iv_phone_clean})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_clean:
                usernameInput.setText("");
                break;
            case R.id.iv_pwd_clean:
                newPwdInput.setText("");
                break;
            case R.id.tv_sure:
                hideKeyboard(newPwdInput);
                onDragEnd();
                break;
        }
    }

    private String username;
    private String password;
    /**
     * Rejects usernames shorter than 6 characters, then names not starting with a letter, then
     * (when action is non-zero) passwords shorter than 6; any failure shows a toast and returns.
     * Types other than 11 pass validation but send nothing.
     */
    private void onDragEnd() {
        username = usernameInput.getText().toString().trim();
        // The length check runs first so isUsernameValid never receives an empty string.
        if (username.length()<6){
            Toast.makeText(this,"用户名格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }else {
            if (!isUsernameValid(username)){
                Toast.makeText(this,"用户名必须以字母开头", Toast.LENGTH_SHORT).show();
               return;
            }
        }

        if (action!=0){
            password = newPwdInput.getText().toString().trim();
            if (password.length()<6){
                Toast.makeText(this,"请输入6-16位密码",Toast.LENGTH_SHORT).show();
                return;
            }

        }
        if(type== 11){
            if (confirmDialog==null){
                confirmDialog= DialogUtils.createConfirmDialog(this,"用户名绑定成功后不能修改，确定要绑定吗？",true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only callback index 0 starts the bind; any other index does nothing
                        // here.
                        if (i==0){
                          bindUsername();
                        }
                    }
                });
            }
            confirmDialog.show();
        }
    }

    /**
     * An unset or empty password is sent as an empty string, otherwise as the
     * PasswordEncoder.encode output; the three code arguments are empty and type is passed as the
     * bind kind.
     */
    private void bindUsername() {
        showLoadingDialog("正在绑定用户名");
        AccountManager.getInstance(this).bindAccount(
                this,username,
                TextUtils.isEmpty(password)? "":PasswordEncoder.encode(password),
                "","","",type, "bindSuccess", "errorBind");

    }
    @CallbackMethad(id = "bindSuccess")
         private void onBindSuccess() {
           dismissLoadingDialog();
        if (type==11){
            showToast("绑定成功");

        }
        // Leaves the page after a successful bind.
        onBackPressed();
    }

    @CallbackMethad(id = "errorBind")
    private void onBindError(Object... objects) {
        dismissLoadingDialog();
        // Expects the error message at index 1 of the callback arguments.
        showToast(objects[1].toString());
    }


    /**
     * 验证用户名是否合法
     */
    public boolean isUsernameValid(String name) {
        // Checks only the first character against a single ASCII letter: "a12345" passes and
        // "1abcde" fails. The name must be non-empty, because substring(0,1) throws otherwise.
        Pattern p = Pattern.compile("^[A-Za-z]$");
        Matcher m = p.matcher(name.substring(0,1));
        return m.matches();
    }

    /*显示/隐藏密码*/
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked shows the password as plain text; unchecked masks it.
        if (b){
            newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else
        {
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end after the transformation changes.
        newPwdInput.setSelection(newPwdInput.getEditableText().length());

    }

    /**
     * Each instance tracks one field chosen by mode and updates that field's filled flag in the
     * activity.
     */
    private class UsernameFormWatcher implements TextWatcher {

        private int mode;

        public UsernameFormWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimmed, so text made only of whitespace counts as empty.
            String txt = editable.toString().trim();
            switch (mode) {
                case MODE_SECOND:
                    if (TextUtils.isEmpty(txt)) {
                        // The show-password box and the clear icon are visible only while the
                        // password field has text.
                        pwdShowCheckBox.setVisibility(View.GONE);
                        pwdCleanIcon.setVisibility(View.GONE);
                        pwdFilled = false;
                    } else {
                        pwdShowCheckBox.setVisibility(View.VISIBLE);
                        pwdCleanIcon.setVisibility(View.VISIBLE);
                        pwdFilled = true;
                    }
                    break;
                case MODE_NONE:
                    if (TextUtils.isEmpty(txt)) {
                        usernameCleanIcon.setVisibility(View.GONE);
                        phoneFilled = false;
                    } else {
                        usernameCleanIcon.setVisibility(View.VISIBLE);
                        phoneFilled = true;
                    }
                    break;
            }

            // Enabled when the username is filled and the password is either not required (action
            // 0) or filled; the background drawable follows the state.
            if (phoneFilled&&(action==0||pwdFilled)){
                sureButton.setEnabled(true);
                sureButton.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            }else {
                sureButton.setEnabled(false);
                sureButton.setBackgroundResource(R.drawable.enable_radius_5dp);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of AccountManager callbacks to the destroyed activity.
        CallbackManager.getInstance().unregister(this);
    }
}
