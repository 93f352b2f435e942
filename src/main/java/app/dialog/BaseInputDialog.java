package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackMethad;

import cn.sy233.sdk.usercenter.controller.UserController;
import util.ResourceUtil;

/**
 * Base of the SDK's dialogs on a user name and password (register or bind a user name). The
 * option box asks the server for a free user name with a password. Commit checks the input and
 * goes through showConfirmDialog to doRegister.
 */
public abstract class BaseInputDialog extends BaseDialogFragment implements View.OnClickListener {

    protected EditText userNameInput;
    /** The user name field, as the register dialog names it. */
    protected EditText userNameEdit;
    protected EditText passwordInput;
    protected EditText passwordEdit;
    protected CheckBox optionCheckBox;
    protected TextView agreementView;
    protected Button commitButton;
    protected View passwordLayout;
    private boolean passwordVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233input_by_username"), null);
        setContentView(view);
        initViews();
        return view;
    }

    protected void initViews() {
        userNameInput = (EditText) findViewByName("ed_username");
        userNameEdit = userNameInput;
        passwordInput = (EditText) findViewByName("ed_pwd");
        passwordEdit = passwordInput;
        optionCheckBox = (CheckBox) findViewByName("sy233cb_auto_account");
        agreementView = (TextView) findViewByName("tv_agreement");
        commitButton = (Button) findViewByName("bt_commit");
        passwordLayout = findViewByName("sy233rl_pwd_layout");

        // A field keeps tag 1 while it holds what the server generated, 0 once typed in.
        userNameInput.setTag(0);
        passwordInput.setTag(0);
        userNameInput.addTextChangedListener(new TypedWatcher(userNameInput));
        passwordInput.addTextChangedListener(new TypedWatcher(passwordInput));
        applyInputFilter(userNameInput, true);
        applyInputFilter(passwordInput, false);
        commitButton.setText(getTitle());
        commitButton.setOnClickListener(this);
        optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && buttonView.isEnabled()) {
                    UserController.getInstance(activity).getRandomAccount(getDialogTag(), "onGenUserName", "onGenError");
                }
            }
        });
        setupViews();
    }

    /** The subclass's own texts and views, after the common ones are found. */
    protected void setupViews() {
    }

    protected void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        passwordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == commitButton && isInputValid()) {
            hideKeyboard(commitButton);
            showConfirmDialog();
        }
    }

    /**
     * The user name must start with a letter and have 6 to 16 characters; the password, when
     * asked for, 6 to 16.
     */
    protected boolean isInputValid() {
        String name = userNameInput.getText().toString().trim();
        if (!name.matches("[A-Za-z][\\x21-\\x7e]{5,15}")) {
            userNameInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233name_hnit"));
            return false;
        }
        if (passwordVisible) {
            String password = passwordInput.getText().toString().trim();
            if (password.length() < 6 || password.length() > 16) {
                passwordInput.requestFocus();
                showToast(ResourceUtil.getString(activity, "sy233alert_pwd"));
                return false;
            }
        }
        return true;
    }

    /** Asks before committing where the subclass wants it; goes straight on otherwise. */
    protected void showConfirmDialog() {
        doRegister();
    }

    protected void doRegister() {
    }

    protected String getTitle() {
        return "确定";
    }

    @CallbackMethad(id = "onGenError")
    private void onGenerateError(Object... args) {
        optionCheckBox.setChecked(false);
        showToast(String.valueOf(args[1]));
    }

    private static class TypedWatcher implements TextWatcher {
        private final EditText field;

        TypedWatcher(EditText field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            field.setTag(0);
        }
    }
}
