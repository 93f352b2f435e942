package app.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackMethad;

import cn.sy233.sdk.usercenter.controller.UserController;
import util.ResourceUtil;

/**
 * Base of the SDK's dialogs on a phone number with an SMS code (register, bind or unbind a phone,
 * forgotten passwords): the phone, the code with its send button, a password when one is asked
 * for, and the commit button. The code is sent with the verify type of the subclass; commit checks
 * the phone and the password and hands over to submit.
 */
public abstract class BaseResetPwdDialog extends BaseDialogFragment implements View.OnClickListener {

    /** Seconds before another code may be asked for. */
    public static final int RESEND_SECONDS = 60;

    protected EditText phoneInput;
    protected EditText verifyCodeInput;
    /** The code field, as the register dialog names it. */
    protected EditText codeInput;
    protected EditText passwordInput;
    protected TextView sendCodeButton;
    protected Button commitButton;
    protected View passwordLayout;
    protected View agreementLayout;
    protected TextView agreementText;
    protected TextView agreementLabel;
    protected TextView agreementLink;
    protected TextView bindUserNameText;
    /** Whether the password is asked for (and checked). */
    protected boolean passwordRequired = true;
    /** The phone number of the last valid input, under the names the subclasses use. */
    protected String accountName;
    protected String userName;
    protected String account;
    private CountDownTimer countDown;
    private boolean sendCodeEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233input_by_phone"), null);
        setContentView(view);
        initViews();
        return view;
    }

    protected void initViews() {
        phoneInput = (EditText) findViewByName("ed_phone");
        verifyCodeInput = (EditText) findViewByName("ed_msgcode");
        codeInput = verifyCodeInput;
        passwordInput = (EditText) findViewByName("ed_pwd");
        sendCodeButton = (TextView) findViewByName("bt_msgcode");
        commitButton = (Button) findViewByName("bt_commit");
        passwordLayout = findViewByName("sy233ll_pwd_layout");
        agreementLayout = findViewByName("sy233ll_clause");
        agreementText = (TextView) findViewByName("tv_agreement");
        agreementLabel = (TextView) findViewByName("tv_about");
        agreementLink = (TextView) findViewByName("tv_about_private");
        bindUserNameText = (TextView) findViewByName("sy233bt_bind_username");

        findViewByName("bt_regster_by_username").setVisibility("1".equals(getRegisterType()) ? View.VISIBLE : View.GONE);
        sendCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        commitButton.setText(getButtonText());
        applyInputFilter(passwordInput, false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSendCodeEnabled(isPhone(s.toString().trim()));
            }
        });
        setupViews();
    }

    /** The subclass's own texts and views, after the common ones are found. */
    protected void setupViews() {
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            sendCode();
        } else if (v == commitButton) {
            submit();
        }
    }

    private void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!isPhone(phone)) {
            phoneInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_phone"));
            return;
        }
        sendCodeButton.setEnabled(false);
        UserController.getInstance(activity).sendVerifyCode(getDialogTag(), phone, getVerifyType(),
                "sendCodeSuccess", "sendCodeError");
    }

    @CallbackMethad(id = "sendCodeSuccess")
    private void onCodeSent(Object... args) {
        showToast(ResourceUtil.getString(activity, "sy233success_verify_code"));
        countDown = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                countDown = null;
                sendCodeButton.setText(ResourceUtil.getString(activity, "sy233input_get_msgcode"));
                sendCodeButton.setEnabled(sendCodeEnabled);
            }
        }.start();
    }

    @CallbackMethad(id = "sendCodeError")
    private void onCodeError(Object... args) {
        sendCodeButton.setEnabled(sendCodeEnabled);
        showToast(String.valueOf(args[1]));
    }

    /** Lets the code be asked for (shows the send button) or not; a running countdown keeps it off. */
    protected void setSendCodeEnabled(boolean enabled) {
        sendCodeEnabled = enabled;
        sendCodeButton.setEnabled(enabled && countDown == null);
        if (enabled) {
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setPasswordLayoutVisible(boolean visible) {
        passwordRequired = visible;
        passwordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setAgreementVisible(boolean visible) {
        agreementLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The phone must be a mainland mobile number (11 digits from 1) and, when asked for, the
     * password 6 to 16 characters. Keeps the phone as the account on success.
     */
    protected boolean isInputValid() {
        String phone = phoneInput.getText().toString().trim();
        if (!isPhone(phone)) {
            phoneInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_phone"));
            return false;
        }
        if (passwordRequired) {
            String password = passwordInput.getText().toString().trim();
            if (password.length() < 6 || password.length() > 16) {
                passwordInput.requestFocus();
                showToast(ResourceUtil.getString(activity, "sy233alert_pwd"));
                return false;
            }
        }
        accountName = phone;
        userName = phone;
        account = phone;
        return true;
    }

    protected boolean validateInput() {
        return isInputValid();
    }

    protected boolean validateInputs() {
        return isInputValid();
    }

    static boolean isPhone(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** Commit: the register dialog names its action submitRegister. */
    protected void submit() {
        submitRegister();
    }

    protected void submitRegister() {
    }

    /** The verify type the code is sent for (the server's: 1 register, 2 and 4 reset, 5 bind, 6 unbind). */
    protected String getVerifyType() {
        return getActionCode();
    }

    protected String getActionCode() {
        return getRegisterType();
    }

    protected String getRegisterType() {
        return "";
    }

    protected String getButtonText() {
        return getTitle();
    }

    protected String getTitle() {
        return "确定";
    }

    @Override
    public void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        super.onDestroy();
    }
}
