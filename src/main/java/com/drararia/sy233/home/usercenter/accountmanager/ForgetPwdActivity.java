/*
 * Resets either the login password or the pay password through an SMS-verified form, picked by the
 * "action" intent extra: 0 selects the login flow, and any other value selects the pay flow with
 * the phone taken from the cached user. onCreate registers the activity with CallbackManager,
 * attaches the field watchers and configures the password field to suit the flow. AccountManager
 * requests name callback ids, and the results arrive at the matching @CallbackMethad methods. A
 * successful code request swaps the request button for a 60-second countdown. The confirm button
 * is enabled only while all three fields are non-empty. Its click re-validates every field before
 * sending the encoded password.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;
import util.PasswordEncoder;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.et_input_phone)
    private EditText etInputPhone;
    @ViewInject(R.id.iv_phone_clean)
    private ImageView ivPhoneClean;
    @ViewInject(R.id.et_input_sms_code)
    private EditText etInputSmsCode;
    @ViewInject(R.id.tv_sms_code)
    private TextView tvSmsCode;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.et_new_pwd)
    private EditText etNewPwd;
    @ViewInject(R.id.iv_pwd_clean)
    private ImageView ivPwdClean;
    @ViewInject(R.id.cb_pwd_show)
    private CheckBox cbPwdShow;
    @ViewInject(R.id.tv_sure)
    private TextView tvSure;
    @ViewInject(R.id.tv_pwd_name)
    private TextView tvPwdName;
    /**
     * Created on the first successful code send and reused for later sends; onDestroy cancels it.
     */
    private SmsCountDownTimer countDownTimer;
    private String pageTitle;
    /**
     * Stays at 0 when the extra is absent, so the activity then runs the login-password flow.
     */
    private int action;
    /**
     * These three flags only record whether each field is non-empty, and together they gate
     * tvSure; format and length checks happen later in onDragEnd.
     */
    private boolean phoneValid;
    private boolean smsValid;
    private boolean passwordValid;
    private String phone;
    private String newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any request, so that the "success…" and "error…" ids handed to
        // AccountManager can reach the annotated methods on this instance.
        CallbackManager.getInstance().register(this);
        // Watchers are attached before the pay flow sets the phone text below, so that setText
        // runs the phone watcher and marks phoneValid true without user typing.
        onDragStart();
        action = getIntent().getIntExtra("action", 0);

        if (action == 0) {
            pageTitle = "";
        } else {
            pageTitle = "";
        }

        showStatus(pageTitle, 1);

        if (action == 0) {
            tvPwdName.setText("");
            configurePasswordField(false);
            focusAndShowKeyboard(etInputPhone);
        } else {
            // If the cache returns null for "UserInfo", the getPhone call below throws a
            // NullPointerException.
            UserInfo user = (UserInfo) PublicCache.getInstance().get("UserInfo");
            etInputPhone.setText(user.getPhone());
            etInputPhone.setEnabled(false);
            // Must follow setText: the phone watcher has just made the clean icon visible, so it
            // is hidden again because the phone is locked.
            ivPhoneClean.setVisibility(View.GONE);
            tvPwdName.setText("");
            configurePasswordField(true);
            etInputSmsCode.requestFocus();
            focusAndShowKeyboard(etInputSmsCode);
        }
    }

    /**
     * setFilters replaces the whole filter array, so each branch supplies both the character
     * filter and its length cap. The pay branch allows digits only, up to 6 characters; the login
     * branch allows text, up to 16 characters.
     */
    private void configurePasswordField(boolean isPayPassword) {
        if (isPayPassword) {
            etNewPwd.setHint("");
            etNewPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            etNewPwd.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned spanned, int i2, int i3) {
                    // Both patterns are compiled again on every edit. Any insertion containing a
                    // non-ASCII character is dropped as a whole. For example, pasting "ab中" keeps
                    // none of it, not even "ab". ASCII input is also dropped, with the space
                    // toast, when it matches pattern2. Returning src unchanged keeps the typed
                    // text.
                    Pattern pattern = Pattern.compile("\\p{ASCII}*");
                    Pattern pattern2 = Pattern.compile("");
                    Matcher matcher = pattern.matcher(src);
                    if (matcher.matches()) {
                        Matcher matcher2 = pattern2.matcher(src);
                        if (matcher2.matches()) {
                            showToast("不能输入空格");
                            src = "";
                        }
                    } else {
                        showToast("不能输入中文");
                        src = "";
                    }
                    return src;
                }
            }, new InputFilter.LengthFilter(6)});
        } else {
            etNewPwd.setHint("");
            etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etNewPwd.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned spanned, int i2, int i3) {
                    // Same character check as the pay branch; only the input type and the
                    // 16-character cap differ.
                    Pattern pattern = Pattern.compile("\\p{ASCII}*");
                    Pattern pattern2 = Pattern.compile("");
                    Matcher matcher = pattern.matcher(src);
                    if (matcher.matches()) {
                        Matcher matcher2 = pattern2.matcher(src);
                        if (matcher2.matches()) {
                            showToast("不能输入空格");
                            src = "";
                        }
                    } else {
                        showToast("不能输入中文");
                        src = "";
                    }
                    return src;
                }
            }, new InputFilter.LengthFilter(16)});
        }
    }

    @Override
    public String getPageTitle() {
        return pageTitle + "";
    }

    private void requestSmsCode(String phone) {
        showLoadingDialog("");
        // The type code depends on the flow ("2" for login, "4" otherwise). The reply goes to
        // onSmsCodeSent or onSmsCodeError through the ids passed here.
        AccountManager.getInstance(this).verifyCode(this, phone, action == 0 ? "2" : "4", "successSmsCode", "errorSmsCode");
    }

    private void updatePassword(String phone, String smsCode, String password) {
        showLoadingDialog("正在修改登录密码");
        // Receives the password already encoded by onDragEnd. The third argument is passed as an
        // empty string.
        AccountManager.getInstance(this).changePassword(this, phone, "", password, smsCode, "successUpdatePwd", "errorUpdatePwd");
    }

    private void updatePayPassword(String phone, String smsCode, String password) {
        showLoadingDialog("正在修改支付密码");
        // Uses the same callback ids as the login reset, so onPasswordUpdated and
        // onPasswordUpdateError serve both flows.
        AccountManager.getInstance(this).changePayPassword(this, phone, "", password, smsCode, 2, "successUpdatePwd", "errorUpdatePwd");
    }

    @CallbackMethad(id = "successSmsCode")
    private void onSmsCodeSent(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(ForgetPwdActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
        tvSmsCode.setVisibility(View.GONE);
        tvTime.setVisibility(View.VISIBLE);
        startCountDown();
    }

    @CallbackMethad(id = "errorSmsCode")
    private void onSmsCodeError(Object... params) {
        dismissLoadingDialog();
        // Takes the message from the second callback argument; a callback carrying fewer than two
        // params would throw here.
        Toast.makeText(ForgetPwdActivity.this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successUpdatePwd")
    private void onPasswordUpdated(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
        // Reports success to the starting activity before onBackPressed closes this one.
        setResult(RESULT_OK);
        onBackPressed();
    }

    @CallbackMethad(id = "errorUpdatePwd")
    private void onPasswordUpdateError(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(ForgetPwdActivity.this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Despite its name, it only attaches listeners. Each FormTextWatcher's type number selects
     * which field's flag it maintains.
     */
    private void onDragStart() {
        cbPwdShow.setOnCheckedChangeListener(this);
        etNewPwd.addTextChangedListener(new FormTextWatcher(2));
        etInputPhone.addTextChangedListener(new FormTextWatcher(0));
        etInputSmsCode.addTextChangedListener(new FormTextWatcher(1));
    }

    @ViewClick(values = {R.id.iv_phone_clean, R.id.tv_sms_code, R.id.iv_pwd_clean, R.id.tv_sure})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_clean:
                etInputPhone.setText("");
                break;

            case R.id.iv_pwd_clean:
                etNewPwd.setText("");
                break;

            case R.id.tv_sms_code:
                sendSmsCode();
                break;

            case R.id.tv_sure:
                // The keyboard is hidden first; onDragEnd then validates and submits.
                hideKeyboard(etNewPwd);
                onDragEnd();
                break;
        }
    }

    /**
     * Checks the phone, then the code, then the password, and returns at the first failure, so at
     * most one toast appears. The code and the password only need at least 6 trimmed characters.
     * For example, a 5-digit code stops here with no request sent.
     */
    private void onDragEnd() {
        phone = etInputPhone.getText().toString().trim();
        if (phone.length() != 11 || !isValidPhone(phone)) {
            Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        String smsCode = etInputSmsCode.getText().toString().trim();
        if (smsCode.length() < 6) {
            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
            return;
        }

        newPassword = etNewPwd.getText().toString().trim();
        if (newPassword.length() < 6) {
            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
            return;
        }

        if (action == 0) {
            // Encoding happens only here, so neither update method ever receives the raw password.
            updatePassword(phone, smsCode, PasswordEncoder.encode(newPassword));
        } else {
            updatePayPassword(phone, smsCode, PasswordEncoder.encode(newPassword));
        }
    }

    /**
     * An empty phone gets its own message. Otherwise the number must be exactly 11 characters and
     * pass isValidPhone; the length test short-circuits before the regex runs.
     */
    private void sendSmsCode() {
        String phone = etInputPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() != 11 || !isValidPhone(phone)) {
            Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        requestSmsCode(phone);
    }

    private void startCountDown() {
        if (countDownTimer == null){
            // 60000 ms in total with a tick every 1000 ms; later sends restart this same instance.
            countDownTimer = new SmsCountDownTimer(60000,1000);
        }
        countDownTimer.start();

    }

    /**
     * matches() requires the whole string to fit the pattern, not just a substring. Callers
     * additionally require exactly 11 characters.
     */
    public boolean isValidPhone(String str) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After swapping between plain and masked display, this moves the cursor back to the end
        // of the text.
        etNewPwd.setSelection(etNewPwd.getEditableText().length());
    }

    public class SmsCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 59999 ms left displays 59.
            long l = millisUntilFinished / 1000;
            tvTime.setText("" + l + ")");
        }

        @Override
        public void onFinish() {
            // Restores the request button so the user can ask for another code.
            tvTime.setVisibility(View.GONE);
            tvSmsCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the callback ids from reaching this destroyed instance. Cancelling the timer stops
        // further ticks from writing to tvTime.
        CallbackManager.getInstance().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private class FormTextWatcher implements TextWatcher {

        /**
         * 0 means the phone field, 1 the SMS code field and 2 the new-password field; any other
         * value updates no flag.
         */
        private int type;

        public FormTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimmed, so a field holding only spaces counts as empty.
            String content = editable.toString().trim();
            switch (type) {
                case 0:
                    if (TextUtils.isEmpty(content)) {
                        ivPhoneClean.setVisibility(View.GONE);
                        phoneValid = false;
                    } else {
                        ivPhoneClean.setVisibility(View.VISIBLE);
                        phoneValid = true;
                    }
                    break;

                case 1:
                    if (TextUtils.isEmpty(content)) {
                        smsValid = false;
                    } else {
                        smsValid = true;
                    }
                    break;

                case 2:
                    if (TextUtils.isEmpty(content)) {
                        cbPwdShow.setVisibility(View.GONE);
                        ivPwdClean.setVisibility(View.GONE);
                        passwordValid = false;
                    } else {
                        cbPwdShow.setVisibility(View.VISIBLE);
                        ivPwdClean.setVisibility(View.VISIBLE);
                        passwordValid = true;
                    }
                    break;
            }

            // Recomputed after every edit from all three flags. The flags start false, so the
            // button stays disabled until each field has received text at least once.
            if (phoneValid && smsValid && passwordValid) {
                tvSure.setEnabled(true);
                tvSure.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            } else {
                tvSure.setEnabled(false);
                tvSure.setBackgroundResource(R.drawable.enable_radius_5dp);
            }
        }
    }
}
