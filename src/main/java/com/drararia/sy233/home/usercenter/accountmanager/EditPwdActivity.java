/*
 * Screen that changes or sets either the login password or the payment password for the cached
 * user, chosen by the "action" extra (0 login, 1 pay). onCreate binds views through onDragStart,
 * reads the UserInfo from PublicCache and reshapes the form: it hides the old-password row when no
 * password exists yet and installs per-mode input filters. InputTextWatcher enables the submit
 * button only when the visible fields hold at least 6 characters. onDragEnd validates, encodes and
 * sends the request through AccountManager, whose result comes back by the string ids
 * "successUpdate" and "errorUpdate" to the @CallbackMethad handlers. The CallbackManager
 * registration in onCreate and unregistration in onDestroy bracket that exchange.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;
import util.PasswordEncoder;

import java.util.regex.Pattern;

@ContentView(R.layout.activity_edit_pwd)
public class EditPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final int ACTION_LOGIN = 0;//修改登录密码
    private static final int ACTION_PAY = 1;//修改支付密码

    private ImageView cleanOldIcon;//清除旧密码
    private ImageView cleanNewIcon;//清除新密码

    private CheckBox toggleOldIcon;//显示隐藏旧密码
    private CheckBox toggleNewIcon;//显示隐藏新密码

    private EditText oldPwdInput;//旧密码
    private EditText newPwdInput;//新密码

    private String oldPwd;
    private String newPwd;


    private TextView submitButton
            , forgetPwdView, cleanPwdView;


    /**
     * Mode taken from the intent: ACTION_LOGIN or ACTION_PAY; it picks hints, filters, validation
     * messages and which AccountManager call is made.
     */
    private int action;

    /**
     * Shared user record; its isLoginPwd / isPayPwd flags decide between "change" and "set" mode
     * and are flipped to true after a successful update.
     */
    private UserInfo userInfo;

    private boolean pendingRequest;

    private boolean submitting;

    private String pageTitle;

    /**
     * Request code shared by both child screens (forgot payment password and reset payment
     * password), so either returning RESULT_OK closes this page.
     */
    private static final int REQUEST_CODE = 1929;

    /**
     * False when the account has no password of the current kind yet; then the old-password row is
     * hidden and skipped by both validation paths.
     */
    private boolean needOldPwd = true;//是否需要旧密码

    private LinearLayout payLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the "successUpdate"/"errorUpdate" callbacks to reach this
        // instance; it is undone in onDestroy.
        CallbackManager.getInstance().register(this);//注册监听
        // Must run before anything below, since payLayout, oldPwdInput and the other view fields
        // are assigned there and are null until then.
        onDragStart();
        // A missing extra defaults to 0, so the screen falls back to login-password mode.
        action = getIntent().getIntExtra("action", 0);
        pageTitle = action == ACTION_LOGIN ? "修改登录密码" : "修改支付密码";
        // The cache must already hold a UserInfo under this key, because its flags are read right
        // below.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (action == ACTION_LOGIN) {
            payLayout.setVisibility(View.GONE);
            configureInputs(false);
            // No login password yet: the page becomes "set login password" (设置登录密码) and only the
            // new password is asked for.
            if (!userInfo.isLoginPwd) {
                pageTitle = "设置登录密码";
                needOldPwd = false;
                findViewById(R.id.ll_old_pwd).setVisibility(View.GONE);
            }
        } else {
            payLayout.setVisibility(View.VISIBLE);
            // Same switch for the payment password; the title becomes "set payment password"
            // (设置支付密码).
            if (!userInfo.isPayPwd) {
                pageTitle = "设置支付密码";

                needOldPwd = false;
                findViewById(R.id.ll_old_pwd).setVisibility(View.GONE);
            }
            configureInputs(true);
        }
        showStatus(pageTitle, 1);
        focusAndShowKeyboard(oldPwdInput);//自动弹出键盘
    }

    @Override
    public String getPageTitle() {
        // Appends "页面" (page) to the current title, e.g. "修改支付密码页面".
        return pageTitle + "页面";
    }

    /**
     * 根据当前需要修改的类型，设置hint、输入类型和输入过滤
     *
     * @param isPay 是否为支付密码
     */
    private void configureInputs(boolean isPay) {
        // Pay mode uses a numeric keypad capped at 6 characters, and login mode uses a text
        // keyboard capped at 16. Together with the 6-character minimum checked on submit, a
        // payment password is exactly 6 long and a login password 6 to 16.
        if (isPay) {
            oldPwdInput.setHint("请输入旧的支付密码");
            oldPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The whole inserted chunk must be ASCII, so typing or pasting any non-ASCII
                    // character (e.g. Chinese) drops the entire insertion and shows "不能输入中文".
                    if (Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        // matches() needs the whole chunk to be one whitespace character, so a
                        // single typed space is refused; returning "" cancels the insertion and
                        // returning source keeps it unchanged.
                        if (Pattern.compile("\\s").matcher(source).matches()) {
                            showToast("不能输入空格");
                            return "";
                        }
                        return source;
                    } else {
                        showToast("不能输入中文");
                        return "";
                    }
                }
            }, new InputFilter.LengthFilter(6)});

            newPwdInput.setHint("请设置6位数字支付密码");
            newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            newPwdInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        if (Pattern.compile("\\s").matcher(source).matches()) {
                            showToast("不能输入空格");
                            return "";
                        }
                        return source;
                    } else {
                        showToast("不能输入中文");
                        return "";
                    }
                }
            }, new InputFilter.LengthFilter(6)});
        } else {
            oldPwdInput.setHint("请输入旧的登录密码");
            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        if (Pattern.compile("\\s").matcher(source).matches()) {
                            showToast("不能输入空格");
                            return "";
                        }
                        return source;
                    } else {
                        showToast("不能输入中文");
                        return "";
                    }
                }
            }, new InputFilter.LengthFilter(16)});

            // The login filters repeat the pay ones with the same ASCII and space rules; only the
            // hint, the text input type and the 16-character cap differ.
            newPwdInput.setHint("请设置6-16位登录密码");
            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPwdInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        if (Pattern.compile("\\s").matcher(source).matches()) {
                            showToast("不能输入空格");
                            return "";
                        }
                        return source;
                    } else {
                        showToast("不能输入中文");
                        return "";
                    }
                }
            }, new InputFilter.LengthFilter(16)});
        }
    }

    /**
     * Binds every view field and attaches listeners. Clear icons and the submit, forgot and reset
     * links go to onClick, the eye checkboxes toggle masking, and each field gets a watcher tied
     * to its own clear and toggle icons.
     */
    private void onDragStart() {

        oldPwdInput = (EditText) findViewById(R.id.et_input1);
        newPwdInput = (EditText) findViewById(R.id.et_input2);

        cleanOldIcon = (ImageView) findViewById(R.id.iv_clean1);
        cleanNewIcon = (ImageView) findViewById(R.id.iv_clean2);
        toggleOldIcon = (CheckBox) findViewById(R.id.iv_hide1);
        toggleNewIcon = (CheckBox) findViewById(R.id.iv_hide2);

        submitButton = (TextView) findViewById(R.id.tv_sure);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        cleanPwdView = (TextView) findViewById(R.id.tv_clean_pwd);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay_layout);

        //清除密码监听
        cleanOldIcon.setOnClickListener(this);
        cleanNewIcon.setOnClickListener(this);

        //显示隐藏密码监听
        toggleOldIcon.setOnCheckedChangeListener(new PasswordToggleListener(oldPwdInput));
        toggleNewIcon.setOnCheckedChangeListener(new PasswordToggleListener(newPwdInput));

        //提交修改监听
        submitButton.setOnClickListener(this);
        //忘记密码清除密码
        forgetPwdView.setOnClickListener(this);
        cleanPwdView.setOnClickListener(this);

        //输入框的监听
        oldPwdInput.addTextChangedListener(new InputTextWatcher(oldPwdInput, cleanOldIcon, toggleOldIcon));
        newPwdInput.addTextChangedListener(new InputTextWatcher(newPwdInput, cleanNewIcon, toggleNewIcon));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean1:
                //清除旧密码
                oldPwdInput.setText("");
                break;
            case R.id.iv_clean2:
                //清除新密码
                newPwdInput.setText("");
                break;
            // Both links launch with ACTION_PAY regardless of the current mode, and their result
            // is handled in onActivityResult.
            case R.id.tv_forget_pwd:
                //忘记支付密码
                Intent forgetPwd = new Intent(this, ForgetPwdActivity.class);
                forgetPwd.putExtra("action", ACTION_PAY);
                startActivityForResult(forgetPwd, REQUEST_CODE);
                break;
            case R.id.tv_clean_pwd:
                Intent cleanPwd = new Intent(this, InitPayPwdActivity.class);
                cleanPwd.putExtra("action", ACTION_PAY);
                startActivityForResult(cleanPwd, REQUEST_CODE);
                break;
            // The keyboard is hidden before validation so any error toast is not covered.
            case R.id.tv_sure:
                hideKeyboard(newPwdInput);
                //确定修改
                onDragEnd();
                break;
            default:
                break;
        }
    }

    /**
     * 确定修改密码
     */
    private void onDragEnd() {
        // When the old password is not needed, the oldPwd field is not read here and keeps its
        // previous value (null on a first submit), which is what gets encoded below.
        if (needOldPwd) {
            oldPwd = oldPwdInput.getText().toString().trim();
            // Only length is checked here; character rules were enforced as the user typed.
            // Example: "12345" (5 characters) stops with the mode-specific format error and
            // focuses the field.
            if (oldPwd.length() < 6) {
                oldPwdInput.requestFocus();
                Toast.makeText(this, action == ACTION_LOGIN ? "登录密码格式不正确，请重新输入" : "支付密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Trimmed like the old password, so the length check counts only the characters that are
        // sent.
        newPwd = newPwdInput.getText().toString().trim();
        if (newPwd.length() < 6) {
            newPwdInput.requestFocus();
            Toast.makeText(this, "新密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both passwords are passed through PasswordEncoder before leaving the screen; the
        // parameters of the update methods shadow the raw oldPwd/newPwd fields.
        if (action == ACTION_LOGIN) {
            updateLoginPwd(PasswordEncoder.encode(oldPwd), PasswordEncoder.encode(newPwd));
        } else {
            updatePayPwd(PasswordEncoder.encode(oldPwd), PasswordEncoder.encode(newPwd));
        }
    }


    /**
     * The dialog text says "changing" or "setting" from isLoginPwd. The account is identified by
     * user name when present, otherwise by phone; if both are empty no request is made.
     */
    private void updateLoginPwd(String oldPwd, String newPwd) {
        showLoadingDialog(userInfo.isLoginPwd ? "正在修改登录密码" : "正在设置登录密码");
        if (!TextUtils.isEmpty(userInfo.getuName())) {
            AccountManager.getInstance(this).changePassword(this, userInfo.getuName(), oldPwd, newPwd,
                    "", "successUpdate", "errorUpdate");
        } else if (!TextUtils.isEmpty(userInfo.getPhone())) {
            AccountManager.getInstance(this).changePassword(this, userInfo.getPhone(), oldPwd, newPwd,
                    "", "successUpdate", "errorUpdate");
        }
    }

    private void updatePayPwd(String oldPwd, String newPwd) {

        showLoadingDialog("正在修改支付密码");
        // The payment password is always addressed by phone number; the reply arrives
        // asynchronously through the callback ids, not as a return value.
        AccountManager.getInstance(this).changePayPassword(this, userInfo.getPhone(), oldPwd, newPwd,
                "", 1, "successUpdate", "errorUpdate");
    }

    /**
     * Invoked through CallbackManager for the "successUpdate" id passed to AccountManager. It
     * marks the matching password kind as set on the shared UserInfo before closing, so a reopened
     * screen shows "change" mode.
     */
    @CallbackMethad(id = "successUpdate")
    private void onUpdateSuccess(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
        //标记已设置密码
        if (action == ACTION_LOGIN) {
            userInfo.setLoginPwd(true);
        } else {
            userInfo.isPayPwd = true;
        }
        onBackPressed();//成功后关闭

    }

    /**
     * Invoked for "errorUpdate"; the toast text comes from the second callback argument, so the
     * caller must supply at least two arguments.
     */
    @CallbackMethad(id = "errorUpdate")
    private void onUpdateError(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from one of this screen's own child requests closes the page; a
        // cancelled child leaves the form open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            onBackPressed();//直接返回
        }
    }

    /**
     * <p>
     * Description:输入框的监听<br/>
     * </p>
     */
    class InputTextWatcher implements TextWatcher {

        /**
         * The field this watcher observes; its emptiness alone drives the two icons below.
         */
        private EditText editText;

        private View clearIcon;

        private View toggleIcon;

        public InputTextWatcher(EditText editText, View clearIcon, View toggleIcon) {
            this.editText = editText;
            this.clearIcon = clearIcon;
            this.toggleIcon = toggleIcon;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 根据输入内容显示或隐藏清除和显示密码按钮，并更新确定按钮状态
         *
         * @param s 文本框内文字
         */
        @Override
        public void afterTextChanged(Editable s) {
            /*输入框内容判断显示是否清理按钮*/
            boolean isEmpty = TextUtils.isEmpty(editText.getText().toString());

            // INVISIBLE rather than GONE keeps the icons' space, so the row does not shift as the
            // first character is typed or the last removed.
            clearIcon.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            toggleIcon.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);

            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            // Example in pay mode with both rows shown: old "123456", new "12345" disables the
            // button, and one more new digit enables it. In set mode only the new field counts.
            if ((needOldPwd && oldPwd.length() < 6) || newPwd.length() < 6) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.enable_radius_5dp);
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            }
        }
    }

    /**
     * <p>
     * Description:显示和隐藏密码<br/>
     * </p>
     */
    class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * The field whose masking this checkbox controls; checked shows plain text, unchecked
         * masks it.
         */
        private EditText editText;

        public PasswordToggleListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back after the last character once the text is redrawn with the new
            // transformation.
            editText.setSelection(editText.getEditableText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the callback manager stops delivering
        // results to a destroyed activity.
        CallbackManager.getInstance().unregister(this);
    }
}
