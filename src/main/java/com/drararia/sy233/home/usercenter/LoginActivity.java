/*
 * Runs the login page. It first hides its content and, once the application has finished
 * initialising, starts a one-key login through OneKeyLogin; the form appears only when that flow
 * fails or hands over to QQ, registration or account switching. The form supports typed
 * credentials, a drop-down of saved accounts from PublicCache whose stored encrypted password
 * replaces the masked field, a two-step QQ login, and a registration screen whose returned phone
 * and password are logged in at once. Network results come back through CallbackManager to methods
 * tagged with ids such as "loginSuccess", "qqAuthSuccess" and "error", so the activity registers
 * in onCreate and unregisters in onDestroy. Every successful path broadcasts "updateLoginState"
 * and leaves the page.
 */
package com.drararia.sy233.home.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.app.CustomApplication;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.accountmanager.ForgetPwdActivity;
import com.drararia.sy233.home.usercenter.model.SpinnerUserInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.tencent.tauth.Tencent;

import app.account.AccountManager;
import app.account.PointsApi;
import app.account.QqLoginHelper;

import util.PasswordEncoder;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Field tags passed to LoginTextWatcher, so one watcher class can serve both edit texts.
     */
    private static final int PHONE_FIELD = 0;
    private static final int PASSWORD_FIELD = 1;

    private CheckBox pwdShowCheck;/**密码显示框*/
    private LinearLayout registerLayout, forgetPwdLayout;/**注册、忘记密码布局*/
    private ImageView qqLoginView,/**qq登录按钮*/
            arrowDownView;/**下拉按钮*/
    private boolean phoneValid,/**用户名是否有效*/
 pwdValid;/**密码是否有效*/
    private ListPopupWindow accountPopup;/*账号下拉弹窗*/
    private LinkedList<SpinnerUserInfo> spinnerUsers;/*下拉的历史用户*/
    private SpinnerUserInfo selectedUser;/*下拉选择的用户*/
    private String phoneInput, pwdInput;
    /**
     * While true, the next text change in either field drops selectedUser and clears the password.
     * fillAccount turns it on only after filling, so its own setText calls do not trigger the
     * reset.
     */
    private boolean autoFilling;
    private SavedUserAdapter userAdapter;/*用户账号下拉框*/

    private OneKeyLogin loginPresenter;/*一键登录presenter*/
    /**
     * Set in onDestroy and checked by the polling runnable in onCreate, so the runnable stops
     * re-posting once the page is gone.
     */
    private boolean destroyed;/*页面是否已销毁*/

    private View contentView;/*实际展示布局 隐藏起来跟随可见性加载*/
    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView loginButton;
    private ImageView phoneCleanView;// 手机号码输入框旁的X号(用于清空输入框文本)
    private ImageView pwdCleanView;// 密码输入框旁的X号(用于清空输入框文本)

    /**
     * Request code that ties registration results in onActivityResult to the register screen,
     * whether it was opened by the register button or by the presenter's switch-account path.
     */
    private static final int REQUEST_REGISTER = 0x111;/*启动注册界面回传*/
    private boolean autoRegister;/*是否一键注册过来*/
    /*是否使用用户名注册中*/
    private boolean usernameReg;

    private QqLoginHelper qqAuthHelper;/*使用QQ登录的时候赋值 回传的时候需要设置 否则QQ登录无法接收回调*/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CallbackManager.getInstance().register(this);
        // Views must be looked up and listeners bound here, before the autoRegister click below,
        // which relies on registerLayout's listener.
        onDragStart();
        showStatus("", 1);
        // When true, the register screen opens immediately, and the flag is forwarded to it.
        autoRegister = getIntent().getBooleanExtra("autoRegister", false);

        if (autoRegister) {
            registerLayout.performClick();
        }

        contentView = findViewById(android.R.id.content);
        // android.R.id.content is the whole content root, so the form stays invisible until a
        // presenter callback other than success shows it.
        contentView.setVisibility(View.GONE);//先隐藏 一键登录完成或者出错后再显示

        loginPresenter = new OneKeyLogin(this, new OneKeyLogin.OneKeyLoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo pUserInfo) {
                CallbackManager.getInstance().invoke("updateLoginState", true);
                PointsApi.getInstance(LoginActivity.this).refreshUserPoints();
                // One-key success refreshes points and closes the page without ever showing the
                // form.
                onBackPressed();
            }

            @Override
            public void onLoginFailed(String pPhone) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onQqLogin() {
                contentView.setVisibility(View.VISIBLE);
                showLoadingDialog("正在唤起QQ授权");
                qqAuthHelper = QqLoginHelper.getInstance(LoginActivity.this);
                // Same two-step QQ flow as the qq_login button; the result comes back to
                // onQqAuthSuccess or onLoginError.
                qqAuthHelper.loginFromActivity(LoginActivity.this, "qqAuthSuccess", "error");
            }

            @Override
            public void onSwitchAccount() {
                // Switching accounts opens the register screen with the same request code, so its
                // result is handled like the register button's.
                contentView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("autoRegister", autoRegister);
                startActivityForResult(intent, REQUEST_REGISTER);
            }

            @Override
            public void onRegister() {
                contentView.setVisibility(View.VISIBLE);
            }
        });

        //启动免登录流程
        final CustomApplication app = (CustomApplication) getApplication();
        // Polls every 50 ms until the application's init status is no longer INITING, then starts
        // one-key login once. If the page is destroyed in between, the loop ends without starting
        // it.
        CallbackManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (app.getInitStatus() == CustomApplication.InitStatus.INITING) {
                    CallbackManager.getInstance().postDelayed(this, 50L);
                } else {
                    loginPresenter.startOneKeyLogin();
                }
            }
        }, 50L);
    }

    @Override
    public String getPageTitle() {
        return "登录页面";
    }

    private void onDragStart() {
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        pwdEdit = (EditText) findViewById(R.id.ed_pwd);
        loginButton = (TextView) findViewById(R.id.tv_login);
        pwdShowCheck = (CheckBox) findViewById(R.id.cb_pwd_show);

        phoneCleanView = (ImageView) findViewById(R.id.iv_phone_clean);
        arrowDownView = (ImageView) findViewById(R.id.iv_arrow_down);
        pwdCleanView = (ImageView) findViewById(R.id.iv_pwd_clean);
        registerLayout = (LinearLayout) findViewById(R.id.ll_register);
        forgetPwdLayout = (LinearLayout) findViewById(R.id.ll_forget_pwd);
        qqLoginView = (ImageView) findViewById(R.id.qq_login);


        forgetPwdLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneCleanView.setOnClickListener(this);
        pwdCleanView.setOnClickListener(this);
        arrowDownView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        pwdShowCheck.setOnCheckedChangeListener(this);

        phoneEdit.addTextChangedListener(new LoginTextWatcher(PHONE_FIELD));
        pwdEdit.addTextChangedListener(new LoginTextWatcher(PASSWORD_FIELD));

        // 密码输入框限制条件
        pwdEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    // Accepts an insertion only when all its characters are ASCII; anything else
                    // is dropped with a toast.
                    Pattern pattern = Pattern.compile("\\p{ASCII}*");

                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {
                        Matcher matcher = pattern.matcher(source);
                        if (matcher.matches()) {
                            // matches() needs the whole inserted text to be one whitespace
                            // character, so typing a single space is rejected while a pasted "a b"
                            // passes.
                            if (Pattern.compile("\\s").matcher(source).matches()) {
                                showToast("不能输入空格");
                                // 不能输入空格
                                return "";
                            } else {
                                return source;
                            }
                        } else {// 输入的不是英文就提示错误
                            showToast("不能输入中文");
                            return "";
                        }
                    }
                },
                new InputFilter.LengthFilter(16)// 最多输入16个字符
        });
        // The account field follows the same ASCII, single-whitespace and 16-character rules as
        // the password field.
        phoneEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    Pattern pattern = Pattern.compile("\\p{ASCII}*");

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher matcher = pattern.matcher(source);
                        if (matcher.matches()) {
                            if (Pattern.compile("\\s").matcher(source).matches()) {
                                showToast("不能输入空格");// 不能输入空格
                                return "";
                            } else {
                                return source;
                            }
                        } else {// 输入的不是英文就提示错误
                            showToast("不能输入中文");
                            return "";
                        }
                    }
                },
                new InputFilter.LengthFilter(16)// 最多输入16个字符
        });

        // Runs after the watchers are attached, so prefilling the first saved account also updates
        // the clear buttons and the login button state.
        onDragEnd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads saved accounts each time the page becomes visible. userAdapter already exists
        // because onCreate builds it, and a null from the cache is treated as zero rows by
        // getCount.
        spinnerUsers = (LinkedList<SpinnerUserInfo>) PublicCache.getInstance().get("SpinnerUser");
        userAdapter.notifyDataSetChanged();
    }

    private void onDragEnd() {
        spinnerUsers = (LinkedList<SpinnerUserInfo>) PublicCache.getInstance().get("SpinnerUser");
        // With no history, the arrow is hidden and an empty list stands in; otherwise the first
        // saved account is prefilled.
        if (spinnerUsers == null || spinnerUsers.size() == 0) {
            arrowDownView.setVisibility(View.GONE);
            spinnerUsers = new LinkedList<>();
        } else {
            arrowDownView.setVisibility(View.VISIBLE);
            fillAccount(0);
        }

        // The popup is modal and anchored under the account field; dismissing it resets the arrow
        // icon that onClick switched to arrow_up.
        accountPopup = new ListPopupWindow(this);
        userAdapter = new SavedUserAdapter();
        accountPopup.setAdapter(userAdapter);
        accountPopup.setAnchorView(phoneEdit);
        accountPopup.setModal(true);
        accountPopup.setOnItemClickListener(this);
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowDownView.setImageResource(R.mipmap.arrow_down);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_forget_pwd://点击进入忘记密码界面
                Intent forgetPwdIntent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(forgetPwdIntent);
                break;
            case R.id.ll_register://点击进入注册页面
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                registerIntent.putExtra("autoRegister", autoRegister);
                startActivityForResult(registerIntent, REQUEST_REGISTER);
                break;
            case R.id.tv_login://点击登录按钮
                hideKeyboard(pwdEdit);
                attemptLogin();// 尝试登录
                break;
            case R.id.iv_arrow_down://下拉按钮
                accountPopup.show();
                arrowDownView.setImageResource(R.mipmap.arrow_up);
                break;
            case R.id.iv_phone_clean:
                phoneEdit.setText("");
                // 清空账号时同时清空密码
            case R.id.iv_pwd_clean:
                pwdEdit.setText("");
                break;
            case R.id.qq_login:
                // QQ login has two steps: authorisation here returns to onQqAuthSuccess, which
                // then logs in with the server.
                showLoadingDialog("正在唤起QQ授权");
                qqAuthHelper = QqLoginHelper.getInstance(LoginActivity.this);
                qqAuthHelper.loginFromActivity(LoginActivity.this,"qqAuthSuccess","error");
                break;
        }
    }

    @CallbackMethad(id = "qqAuthSuccess")
    private void onQqAuthSuccess(String pOpenId, String pAccessToken, String pExpiresIn) {
        dismissLoadingDialog();
        showLoadingDialog("正在执行QQ快捷登录");
        // Passes the open id, access token and expiry from authorisation to the server login;
        // success arrives at onQqLoginSuccess.
        AccountManager.getInstance(LoginActivity.this).loginQQ(LoginActivity.this, pOpenId, pAccessToken, pExpiresIn, "qqLoginSuccess", "error");
    }

    @CallbackMethad(id = "qqLoginSuccess")
    private void onQqLoginSuccess(Object... data) {
        dismissLoadingDialog();
        CallbackManager.getInstance().invoke("updateLoginState", true);
        // Unlike password and one-key login, this path does not refresh user points.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration returns a phone, a password and whether a username was used. The fields are
        // filled and login is attempted at once, and usernameReg later decides whether the
        // bind-phone dialog appears.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {//从注册界面回传
            if (data != null) {
                String phone = data.getStringExtra("phone");
                String pwd = data.getStringExtra("pwd");
                usernameReg = data.getBooleanExtra("isUsernameReg", false);
                phoneEdit.setText(phone);
                pwdEdit.setText(pwd);
                phoneEdit.setSelection(phone.length());//光标移动到最后
                pwdShowCheck.setChecked(false);//关闭密码显示
                attemptLogin();
            }
        } else if (resultCode == -2) {
            onBackPressed();
        }

        if (requestCode == 11101) {
            // Results for this request code go to the Tencent SDK with qqAuthHelper as listener,
            // which is why the helper is kept in a field.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthHelper);
        }
    }

    /**
     * 尝试登录操作，提取输入的账号、密码进行校验。
     * 如果验证失败，就提示错误信息；
     * 如果验证成功，就发送用户信息到服务器进行验证。
     */
    private void attemptLogin() {
        phoneInput = phoneEdit.getText().toString().trim();
        pwdInput = pwdEdit.getText().toString().trim();
        // Both checks use trimmed lengths with a minimum of six; e.g. "12345" in the account field
        // moves focus there and stops before any request.
        if (phoneInput.length() < 6) {
            phoneEdit.requestFocus();
            Toast.makeText(this, "用户名或手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (pwdInput.length() < 6) {
            pwdEdit.requestFocus();
            Toast.makeText(this, "密码最低6位，最高16位", Toast.LENGTH_SHORT).show();
        } else {
            // A selected saved account sends its stored phone and encrypted password and ignores
            // the "******" placeholder; otherwise the typed password is encoded with
            // PasswordEncoder first.
            if (selectedUser != null) {//自动填写或者选择的账号，取保存的密码(密码原本是脱敏显示的)
                String savedPwd = selectedUser.getPwdEncrypt();
                doLogin(selectedUser.getPhone(), savedPwd);
            } else {
                doLogin(phoneInput, PasswordEncoder.encode(pwdInput));
            }
        }
    }

    private void doLogin(String phone, String pwd) {
        showLoadingDialog(getString(R.string.logining));//显示一个加载框
        // The result comes back to onLoginSuccess or onLoginError through the ids given here.
        AccountManager.getInstance(this).login(this, phone, pwd, "loginSuccess", "error");
    }

    /**
     * 检查手机号是否有效
     *
     * @param phone 要检查的手机号
     * @return 如果有效返回true，否则返回false
     */
    public boolean isValidPhone(String phone) {
        // Requires eleven digits starting with 1 and a second digit from 2 to 9: "13800000000"
        // matches, while "11800000000" fails on its second digit.
        Pattern phonePattern = Pattern.compile("^1[2-9][0-9]\\d{8}$");
        Matcher m = phonePattern.matcher(phone);
        return m.matches();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {// 如果选中，显示密码
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {// 否则隐藏密码
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
        // Changing the input type moves the cursor, so it is put back at the end.
        pwdEdit.setSelection(pwdEdit.getEditableText().length());// 保持输入框的光标在编辑框文本末尾
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... data) {
        dismissLoadingDialog();
        CallbackManager.getInstance().invoke("updateLoginState", true);
        PointsApi.getInstance(this).refreshUserPoints();
        // Only after a username registration. The page closes when the dialog is dismissed, and
        // button index 0 also opens BindPhoneActivity with type 21.
        if (usernameReg) {
            Dialog dialog = DialogUtils.createDialog(this,
                    "您当前的账号尚未绑定手机，将无法使用找回密码功能，是否立即绑定？",
                    "",
                    "稍后绑定",
                    "立即绑定",
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(LoginActivity.this,BindPhoneActivity.class);
                                intent.putExtra("type",21);
                                startActivity(intent);
                            }
                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            dialog.show();
        } else {
            onBackPressed();
        }
    }

    @CallbackMethad(id = "error")
    private void onLoginError(int errorCode, String errorMsg) {
        dismissLoadingDialog();
        // Shared by password login, QQ authorisation and QQ server login, since all of them pass
        // "error" as their failure id.
        showToast(errorMsg);
    }

    /**
     * 账号下拉框
     */
    private class SavedUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 for a null list, because onStart may reassign spinnerUsers straight from
            // the cache.
            return spinnerUsers == null ? 0 : spinnerUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public SpinnerUserInfo getUser(int position) {
            return spinnerUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call; convertView is not reused.
            View view = View.inflate(LoginActivity.this, R.layout.item_spinner, null);
            TextView phone = (TextView) view.findViewById(R.id.tv_user_phone);
            ImageView clean = (ImageView) view.findViewById(R.id.iv_clean);
            final String phoneStr = getUser(position).getPhone();
            phone.setText(phoneStr);
            if (!TextUtils.isEmpty(phoneStr)) {
                clean.setVisibility(View.VISIBLE);
            } else {
                clean.setVisibility(View.GONE);
            }
            clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the saved account at this row. When none remain, it closes the popup
                    // and hides the arrow, and in every case it writes the shortened list back to
                    // the cache under "SpinnerUser".
                    spinnerUsers.remove(position);
                    if (getCount() == 0) {
                        accountPopup.dismiss();
                        arrowDownView.setVisibility(View.GONE);
                    } else {
                        notifyDataSetChanged();
                    }
                    PublicCache.getInstance().put("SpinnerUser", spinnerUsers);
                }
            });
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a saved account fills it in, just as fillAccount(0) does at startup, and closes
        // the popup.
        fillAccount(position);
        accountPopup.dismiss();
    }

    /**
     * 填充账号，并将光标移动到输入框
     *
     * @param position 下拉选择的元素
     */
    private void fillAccount(int position) {
        autoFilling = false;//填充期间不清空选择的用户
        selectedUser = spinnerUsers.get(position);
        String phone = selectedUser.getPhone();
        phoneEdit.setText(phone);
        // Placeholder only: while selectedUser is set, attemptLogin uses that user's stored
        // encrypted password instead.
        pwdEdit.setText("******");//模拟密码输入框
        phoneEdit.requestFocus();
        phoneEdit.setSelection(phone.length());
        pwdShowCheck.setChecked(false);
        onCheckedChanged(pwdShowCheck, false);//隐藏密码框
        // Hides the show-password box that the placeholder text just made visible; the password
        // watcher shows it again on the next non-empty edit.
        pwdShowCheck.setVisibility(View.GONE);
        autoFilling = true;//恢复 用户手动修改密码的时候 选择用户为空
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class LoginTextWatcher implements TextWatcher {
        private int fieldType;

        public LoginTextWatcher(int type) {
            this.fieldType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) { // 监听输入框字符串切换，控制X号是否显示
            // Emptiness is judged on trimmed text, so a field of only spaces counts as empty.
            String input = s.toString().trim();
            switch (fieldType) {
                case PHONE_FIELD:
                    if (TextUtils.isEmpty(input)) {
                        phoneCleanView.setVisibility(View.GONE);
                        phoneValid = false;
                    } else {
                        phoneCleanView.setVisibility(View.VISIBLE);
                        phoneValid = true;
                    }
                    break;
                case PASSWORD_FIELD:
                    if (TextUtils.isEmpty(input)) {
                        pwdCleanView.setVisibility(View.GONE);
                        pwdShowCheck.setVisibility(View.GONE);
                        pwdValid = false;
                    } else {
                        pwdCleanView.setVisibility(View.VISIBLE);
                        pwdShowCheck.setVisibility(View.VISIBLE);
                        pwdValid = true;
                    }
                    break;
            }

            // Login is enabled only when both fields hold non-blank text.
            if (phoneValid && pwdValid) {
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            } else {
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.enable_radius_5dp);
            }

            // Runs once per fill because autoFilling is reset first, so the nested change from
            // setText("") does not repeat it. Example: after choosing a saved account, typing one
            // more digit in the account field drops the saved selection and empties the password.
            if (autoFilling) {
                autoFilling = false;
                selectedUser = null;
                pwdEdit.setText("");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        CallbackManager.getInstance().unregister(this);
        // Stops a pending startup poll from starting one-key login after the page is gone.
        destroyed = true;
        loginPresenter.release();
    }
}
