/*
 * Phone-and-password login dialog that also opens the auth, register, forgotten-password and
 * first-game flows. The dialog registers with CallbackManager under its tag; UserController
 * reports results to loginSuccess or loginError, which pass them on to loginCallback. An account
 * from login history can be filled in with a masked placeholder. While it is shown, the password
 * field's tag holds savedPasswordMarker and doLogin sends the stored password instead of encoding
 * the text. Watchers on both fields clear that placeholder on any edit and enable the login button
 * once both inputs are long enough.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import util.PasswordEncoder;
import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

/**
 * 登录界面
 */
public class LoginDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountHistoryPopup.OnAccountSelectListener {
    // region Static Fields
    public static final String DIALOG_NAME = "LoginDialog";
    // endregion

    // region Fields
    private boolean visible = true;
    /**
     * Receives the outcome: onSuccess after login and onError(-2, …) when dismissal is requested.
     * It is also handed to the other login dialogs this one opens.
     */
    private UserController.LoginCallback loginCallback;
    private boolean autoLogin;
    private EditText phoneEdit, passwordEdit;
    private CheckBox rememberCheck;
    // endregion

    // region Constructors
    public LoginDialog(UserController.LoginCallback loginCallback, boolean autoLogin) {
        this.loginCallback = loginCallback;
        this.autoLogin = autoLogin;
    }

    // endregion

    // region Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before the views are built so callbacks addressed to this tag reach this
        // instance; onResume and setLoginCallback register again.
        CallbackManager.getInstance().register(getDialogTag(), this);
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(activity, ""), null);
        this.setContentView(contentView);

        // 进行登录界面控件的初始化
        initViews();

        autoLogin = false;

        findViewByName("").setVisibility(View.VISIBLE);
        findViewByName("").setVisibility(View.GONE);

        return contentView;
    }

    @Override
    public String getDialogTag() {
        return DIALOG_NAME;
    }

    // endregion

    // region Methods

    public void initViews() {
        phoneEdit = (EditText) findViewById(ResourceUtil.getId(activity, "ed_phone"));
        phoneEdit.addTextChangedListener(this);
        passwordEdit = (EditText) findViewById(ResourceUtil.getId(activity, ""));
        passwordEdit.addTextChangedListener(this);

        phoneEdit.addTextChangedListener(new LoginInputWatcher());
        passwordEdit.addTextChangedListener(new LoginInputWatcher());
        loginButton = (Button) findViewById(ResourceUtil.getId(activity, "bt_login"));
        rememberCheck = (CheckBox) findViewById(ResourceUtil.getId(activity, ""));
        rememberCheck.setOnCheckedChangeListener(this);
        // The listener is attached first, so checking and then unchecking runs onCheckedChanged
        // for both states and ends with the unchecked handling applied.
        rememberCheck.setChecked(true);
        rememberCheck.setChecked(false);
        historyCheck = (CheckBox) findViewById(ResourceUtil.getId(activity, "ib_acco_history"));
        historyCheck.setOnCheckedChangeListener(this);
        historyCheck.setChecked(false);
        clearPhoneButton = (ImageButton) findViewById(ResourceUtil.getId(activity, "ib_phone_clean"));
        registerText = (TextView) findViewById(ResourceUtil.getId(activity, "bt_regster"));
        registerText.setOnClickListener(this);
        firstGameView = findViewById(ResourceUtil.getId(activity, "bt_first_game"));
        firstGameView.setOnClickListener(this);
        forgetPwdText = (TextView) findViewById(ResourceUtil.getId(activity, ""));
        forgetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "")).setOnClickListener(this);

        super.applyInputFilter(phoneEdit, false);
        super.applyInputFilter(passwordEdit, false);

        // Runs the resume logic during view creation, so history toggle visibility and the last
        // used account are applied straight away.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no login history the history toggle is hidden; otherwise the last account, if any,
        // is filled in with its stored password.
        if (UserController.getInstance(activity).isLoginHistoryEmpty()) {
            historyCheck.setVisibility(View.GONE);
        } else {
            historyCheck.setVisibility(View.VISIBLE);
            LoginModel loginModel = UserController.getInstance(activity).getLastLoginModel();
            if (loginModel != null) {
                fillAccount(loginModel);
            }
        }

        CallbackManager.getInstance().register(getDialogTag(), this);
    }

    public void setLoginCallback(UserController.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        CallbackManager.getInstance().register(getDialogTag(), this);
    }

    private AccountHistoryPopup accountHistory;
    private String savedPassword;
    /**
     * Tag put on passwordEdit while it shows the placeholder for a stored password; any other tag,
     * or none, means the user typed the password.
     */
    private int savedPasswordMarker = 11111;
    private CheckBox historyCheck;
    private ImageButton clearPhoneButton;
    private Button loginButton;
    private TextView registerText;
    private View firstGameView;
    private TextView forgetPwdText;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == ResourceUtil.getId(activity, "")) {
            // 密码明文checkbox
            int tag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
            if (tag == savedPasswordMarker) {
                compoundButton.setChecked(false);
                showToast("\u4e0d\u53ef\u67e5\u770b\u5bc6\u7801");
            } else {
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getEditableText().length());
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getEditableText().length());
                }
            }
        } else if (compoundButton.getId() == ResourceUtil.getId(activity, "ib_acco_history")) {
            // 账号点选框，判断是否要打开或隐藏历史登录界面
            if (accountHistory == null) {
                ListView accountHistoryList = (ListView) findViewById(ResourceUtil.getId(activity, "lv_acco_history"));
                accountHistory = new AccountHistoryPopup(activity, accountHistoryList);
                accountHistory.setOnAccountSelectListener(this);
            }
            if (isChecked) {
                accountHistory.show();
            } else {
                accountHistory.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(activity, "bt_login")) {
            doLogin();
        } else if (v.getId() == ResourceUtil.getId(activity, "")) {// QQ登录
            QQAuthDialog.newInstance(loginCallback, false, false).show(activity.getFragmentManager(), "QQAuthDialog");
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(activity, "ib_phone_clean")) {// 清空用户名文字
            // Clearing the text triggers afterTextChanged, which hides this button and the history
            // popup.
            phoneEdit.setText("");

        } else if (v.getId() == ResourceUtil.getId(activity, "bt_regster")) {
            RegisterByPhoneDialog.newInstance("onRegisterByPhone").show(activity.getFragmentManager(), "RegisterByPhone");
        } else if (v.getId() == ResourceUtil.getId(activity, "")) {
            // 忘记密码
            ForgetLoginPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");
        } else if (v.getId() == ResourceUtil.getId(activity, "bt_first_game")) {
            // The first-game path has no account name or password: it builds a UserInfo with
            // loginType 4 and hands it to PrepareLoginDialog.
            UserInfo userInfo = new UserInfo();
            userInfo.loginType = 4;
            LoginModel loginModel = new LoginModel();
            loginModel.loginType = 4;
            userInfo.loginModel = loginModel;

            PrepareLoginDialog tipsDialog = new PrepareLoginDialog(loginCallback, userInfo);

            tipsDialog.show(activity.getFragmentManager(), "PrepareLoginDialog");
            dismiss();
        }
    }

    /**
     * An empty password gets focus and a toast. A typed password must have at least 6 characters
     * after trimming ("12345" is rejected) and is sent encoded by PasswordEncoder. With the
     * placeholder still in place, the stored password is sent as it is. The result arrives at
     * loginSuccess or loginError.
     */
    private void doLogin() {
        int tag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
        String uName = phoneEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            passwordEdit.requestFocus();
            showToast(ResourceUtil.getString(activity, ""));
        } else {
            LoginModel loginModel = new LoginModel();
            loginModel.uName = uName;
            if (tag != savedPasswordMarker) {
                // 密码可能修改过
                if (pwd.length() < 6) {
                    passwordEdit.requestFocus();
                    showToast("\u5bc6\u7801\u957f\u5ea6\u4e0d\u591f");
                    return;
                } else {
                    loginModel.setPwd(PasswordEncoder.encode(pwd), false);
                }
            } else {
                // 密码未修改，直接使用之前存储的密码
                loginModel.setPwd(savedPassword, false);
            }
            UserController.getInstance(activity).login(getDialogTag(), loginModel, "loginSuccess", "loginError");

            //隐藏键盘
            hideKeyboard(passwordEdit);
            showLoading(ResourceUtil.getString(activity, ""));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int tag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
        if (tag == savedPasswordMarker) {
            // 密码输入框不再显示保存的密码
            passwordEdit.setTag(0);
            passwordEdit.setText("");
        }
        if (s == phoneEdit.getText()) {
            boolean isEmpty = TextUtils.isEmpty(phoneEdit.getText().toString());
            clearPhoneButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            if (this.accountHistory != null) {
                this.accountHistory.hide();
                this.historyCheck.setChecked(false);
            }
        } else if (s == passwordEdit.getText()) {
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void dismissOnCloseAll(Object... params) {
        dismissLoadingDelayed();
        phoneEdit.setText("");
        passwordEdit.setText("");

        if (loginCallback != null) {
            loginCallback.onSuccess(getUserInfo());
        }
        dismiss();

    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(Object... params) {
        dismissLoadingDelayed();
        // params[1] is the error message shown to the user; the dialog stays open for another try.
        Toast.makeText(activity, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismissRequested(boolean shouldIntercept) {
        super.onDismissRequested(shouldIntercept);
        if (loginCallback != null) {
            loginCallback.onError(-2, "");
        }
    }

    @Override
    public void onHistorySelected(LoginModel account) {
        // 选中某条登录历史记录
        this.fillAccount(account);
    }

    /**
     * Order matters. Setting the phone text first runs afterTextChanged, which clears any earlier
     * placeholder. The placeholder text is then set while the tag is not yet the marker, so the
     * watcher leaves it alone, and only then is the tag set. Unchecking historyCheck closes the
     * popup.
     */
    private void fillAccount(LoginModel account) {
        // 账号处于选中状态
        this.phoneEdit.setText(account.uName);
        this.historyCheck.setChecked(false);
        this.savedPassword = account.getPwd();
        this.passwordEdit.setText("**********");
        this.passwordEdit.setTag(savedPasswordMarker);
    }

    // endregion

    class LoginInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String uName = phoneEdit.getText().toString().trim();
            String pwd = passwordEdit.getText().toString().trim();

            // Login is enabled only when both trimmed inputs have at least 6 characters, such as
            // "abc123" and "secret"; the 10-character placeholder meets this for a stored account.
            if (uName.length() < 6 || pwd.length() < 6) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    }

}
