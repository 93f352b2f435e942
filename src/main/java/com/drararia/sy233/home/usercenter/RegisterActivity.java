/*
 * Registers a new account either by phone number with an SMS code (registerMode 0) or by user name
 * (registerMode 1). The mode comes from the "action" extra, both at creation and in onNewIntent.
 * onDragStart then sets the title, shows or hides the SMS row and swaps the first field's input
 * rules, which clears all inputs. Text watchers track which fields are filled and enable the
 * register button once the fields required by the mode have text. submitRegister validates the
 * inputs and calls AccountManager. Replies come back through CallbackManager to the methods tagged
 * with matching ids, and a successful registration returns the credentials to the caller and
 * closes the screen. After an SMS is sent, a 60 second countdown replaces the code button.
 */
package com.drararia.sy233.home.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;

import app.account.AccountManager;
import util.PasswordEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Field kinds used by InputTextWatcher; TYPE_PHONE is also compared with registerMode, where 0
     * means phone registration.
     */
    private static final int TYPE_PHONE = 0;
    private static final int TYPE_SMS_CODE = 1;
    private static final int TYPE_PASSWORD = 2;

    @ViewInject(R.id.tv_time)
    private TextView countdownText;

    @ViewInject(R.id.tv_register)
    private TextView registerButton;

    @ViewInject(R.id.ll_sms_code)
    private LinearLayout smsCodeLayout;

    @ViewInject(R.id.line_sms)
    private View smsCodeDivider;

    @ViewInject(R.id.tv_go_register)
    private TextView switchModeText;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    /**
     * Created on first use, reused for later countdowns and cancelled in onDestroy.
     */
    private RegisterActivity.SmsCountDownTimer countDownTimer;
    /**
     * Set by the text watchers; all three feed the register button's enabled state.
     */
    private boolean phoneFilled;
    private boolean smsCodeFilled;
    private boolean passwordFilled;
    /**
     * Filled by submitRegister and returned to the caller. password holds the trimmed text as
     * typed, while only the encoded form is sent to the server.
     */
    private String phoneNumber;
    private String password;
    /**
     * When true, pressing back returns result code -2.
     */
    private boolean autoRegister;
    // 0: register by phone number, 1: register by user name
    private int registerMode;
    /**
     * Set by onDragStart from registerMode.
     */
    private String title;

    @ViewInject(R.id.et_input_phone)
    private EditText phoneInput;

    @ViewInject(R.id.et_input_sms_code)
    private EditText smsCodeInput;

    @ViewInject(R.id.et_new_pwd)
    private EditText passwordInput;

    @ViewInject(R.id.iv_phone_clean)
    private ImageView phoneClearIcon;

    @ViewInject(R.id.iv_pwd_clean)
    private ImageView passwordClearIcon;

    @ViewInject(R.id.cb_pwd_show)
    private CheckBox passwordToggle;

    @ViewInject(R.id.tv_sms_code)
    private TextView smsCodeButton;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras; only the
        // mode is re-read here.
        setIntent(intent);
        registerMode = intent.getIntExtra("action", 0);
        onDragStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        // The watchers and password filter are attached before onDragStart, so the field clearing
        // in applyInputMode passes through the watchers and resets the filled flags and the
        // button.
        this.onDragEnd();
        Intent intent = this.getIntent();
        this.autoRegister = intent.getBooleanExtra("autoRegister", false);
        this.registerMode = intent.getIntExtra("action", 0);
        this.onDragStart();
    }

    private void onDragStart() {
        this.title = 0 == this.registerMode ? "手机号注册" : "用户名注册";
        this.titleText.setText(this.title);
        if(this.registerMode == 0) {
            // 0 and 8 are View.VISIBLE and View.GONE; the SMS row is shown only in phone mode.
            this.smsCodeLayout.setVisibility(0);
            this.smsCodeDivider.setVisibility(0);
            this.switchModeText.setText("用户名注册");
            this.applyInputMode(true);
        } else {
            this.smsCodeLayout.setVisibility(8);
            this.smsCodeDivider.setVisibility(8);
            this.switchModeText.setText("手机号注册");
            this.applyInputMode(false);
        }

    }

    /**
     * Phone mode uses a phone keypad and an 11 character cap; user name mode uses plain text and a
     * 16 character cap. Both reject non-ASCII input and a lone whitespace character, and all three
     * fields are emptied afterwards.
     */
    private void applyInputMode(boolean phoneMode) {
        if(phoneMode) {
            this.phoneInput.setHint("手机号");
            this.phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            this.phoneInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Each inserted chunk is checked as a whole. Returning "" drops the chunk and
                    // returning source keeps it, so a single typed space is refused with a toast.
                    if(Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        if(Pattern.compile("\\s").matcher(source).matches()) {
                            RegisterActivity.this.showToast("不能输入空格");
                            source = "";
                        }
                    } else {
                        RegisterActivity.this.showToast("不能输入中文");
                        source = "";
                    }

                    return source;
                }
            }, new InputFilter.LengthFilter(11)});
        } else {
            this.phoneInput.setHint("用户名");
            this.phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
            this.phoneInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if(Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                        if(Pattern.compile("\\s").matcher(source).matches()) {
                            RegisterActivity.this.showToast("不能输入空格");
                            source = "";
                        }
                    } else {
                        RegisterActivity.this.showToast("不能输入中文");
                        source = "";
                    }

                    return source;
                }
            }, new InputFilter.LengthFilter(16)});
        }

        // Clearing all fields also clears anything typed under the previous mode's rules.
        this.phoneInput.setText("");
        this.passwordInput.setText("");
        this.smsCodeInput.setText("");
    }

    @Override
    public String getPageTitle() {
        return "注册页面";
    }

    private void onDragEnd() {
        this.passwordToggle.setOnCheckedChangeListener(this);
        this.passwordInput.addTextChangedListener(new RegisterActivity.InputTextWatcher(2));
        this.phoneInput.addTextChangedListener(new RegisterActivity.InputTextWatcher(0));
        this.smsCodeInput.addTextChangedListener(new RegisterActivity.InputTextWatcher(1));
        // Same character rules as the first field. The 16 character cap here, together with the 6
        // character minimum in submitRegister, gives passwords of 6 to 16 characters.
        this.passwordInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(Pattern.compile("\\p{ASCII}*").matcher(source).matches()) {
                    if(Pattern.compile("\\s").matcher(source).matches()) {
                        RegisterActivity.this.showToast("不能输入空格");
                        source = "";
                    }
                } else {
                    RegisterActivity.this.showToast("不能输入中文");
                    source = "";
                }

                return source;
            }
        }, new InputFilter.LengthFilter(16)});
    }

    private void requestSmsCode(String number) {
        this.showLoadingDialog("正在获取");
        // The outcome arrives at "successSmsCode" or "errorSmsCode".
        AccountManager.getInstance(this).verifyCode(this, number, "1", "successSmsCode", "errorSmsCode");
    }

    private void registerWithSms(String number, String smsCode, String password) {
        this.showLoadingDialog("正在注册");
        // Shares its result ids with registerUser, so both registration paths end in the same two
        // handlers.
        AccountManager.getInstance(this).register(this, number, password, smsCode, "successRegister", "errorRegister");
    }

    @CallbackMethad(
            id = "successSmsCode"
    )
    private void onSmsSent(Object... params) {
        this.dismissLoadingDialog();
        Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
        this.smsCodeButton.setVisibility(View.GONE);
        this.countdownText.setVisibility(View.VISIBLE);
        this.startCountDown();
    }

    @CallbackMethad(
            id = "errorSmsCode"
    )
    private void onSmsError(Object... error) {
        // error[1] is shown as the message, so the callback must pass at least two values.
        this.dismissLoadingDialog();
        Toast.makeText(this, error[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(
            id = "successRegister"
    )
    private void onRegisterSuccess(Object... param) {
        this.dismissLoadingDialog();
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("phone", this.phoneNumber);
        intent.putExtra("pwd", this.password);
        intent.putExtra("isUsernameReg",this.registerMode == 1);
        this.setResult(-1, intent);
        this.finish();
    }

    @CallbackMethad(
            id = "errorRegister"
    )
    private void onRegisterError(Object... params) {
        this.dismissLoadingDialog();
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders the view into a bitmap and writes it as a PNG named after phoneNum to the root of
     * external storage. It then adds the image to MediaStore and broadcasts a scan request.
     * Exceptions are printed and swallowed.
     */
    public void saveCaptureToGallery(View viewImg, String phoneNum) {
        viewImg.setDrawingCacheEnabled(true);
        viewImg.setDrawingCacheQuality(1048576);
        viewImg.setDrawingCacheBackgroundColor(-1);
        Bitmap finalBitmap = this.captureView(viewImg);

        try {
            // Continues only when the storage state reads "mounted"; otherwise it returns without
            // writing anything.
            boolean fileName = Environment.getExternalStorageState().equals("mounted");
            String imageName = phoneNum + "自动注册账号.png";
            if(!fileName) {
                return;
            } else {
                File filePath = Environment.getExternalStorageDirectory();
                File file = new File(filePath, imageName);
                FileOutputStream outStream = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
                // Registers the written file in the image gallery under the same name.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), imageName, (String)null);
                this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                this.showToast("账号已自动保存到sd卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases the drawing cache that was enabled at the start.
        viewImg.destroyDrawingCache();
    }

    /**
     * Draws the view onto a new bitmap of the view's current size. The view must already have been
     * laid out with a nonzero width and height, because createBitmap rejects a zero dimension.
     */
    private Bitmap captureView(View mView) {
        int specWidth = mView.getWidth();
        int specHeigth = mView.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(specWidth, specHeigth, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(-1);
        // Placing the view at the origin makes draw fill the bitmap from its top-left corner.
        mView.layout(0, 0, specWidth, specHeigth);
        mView.draw(mCanvas);
        return mBitmap;
    }

    /**
     * For an auto registration, the result code -2 is set before the default back handling
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if(this.autoRegister) {
            this.setResult(-2);
        }

        super.onBackPressed();
    }

    @ViewClick(
            values = {R.id.iv_phone_clean, R.id.iv_pwd_clean, R.id.ll_go_register, R.id.tv_sms_code, R.id.tv_service_terms, R.id.tv_register}
    )
    public void onclick(View v) {
        switch(v.getId()) {
            // Switches mode by starting this activity again. "action" 1 is added only from phone
            // mode; without it the mode defaults to 0, so each tap toggles between the two modes.
            case R.id.ll_go_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                if (registerMode == 0) {
                    intent.putExtra("action", 1);
                }
                this.startActivity(intent);
                break;
            case R.id.iv_phone_clean:
                this.phoneInput.setText("");
                break;
            case R.id.iv_pwd_clean:
                this.passwordInput.setText("");
                break;
            case R.id.tv_sms_code:
                this.sendSmsCode();
                break;
            case R.id.tv_register:
                // The keyboard is hidden before validation so the toasts are not covered.
                this.hideKeyboard(this.passwordInput);
                this.submitRegister();
                break;
            case R.id.tv_service_terms:
                Intent serviceIntent = new Intent(this, ShowH5Activity.class);
                serviceIntent.putExtra("urlPosition", 273);
                serviceIntent.putExtra("activityName", "服务条款");
                this.startActivity(serviceIntent);
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. First the password must
     * be at least 6 characters. Then the phone number must have 11 characters, pass isValidPhone
     * and have an SMS code of at least 6 characters. A user name must instead have at least 6
     * characters and start with a letter. "abc123" passes as a user name, while "1abcde" fails.
     */
    private void submitRegister() {
        this.password = this.passwordInput.getText().toString().trim();
        if(this.password.length() < 6) {
            Toast.makeText(this, "请输入6-16位密码", Toast.LENGTH_SHORT).show();
        } else {
            this.phoneNumber = this.phoneInput.getText().toString().trim();
            if(TYPE_PHONE == this.registerMode) {
                if(this.phoneNumber.length() == 11 && this.isValidPhone(this.phoneNumber)) {
                    String smsCode = this.smsCodeInput.getText().toString().trim();
                    if(smsCode.length() < 6) {
                        Toast.makeText(this, "短信验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        // The password is encoded with PasswordEncoder before it leaves the
                        // screen.
                        this.registerWithSms(this.phoneNumber, smsCode, PasswordEncoder.encode(this.password));
                    }
                } else {
                    Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                }
            } else if(this.phoneNumber.length() >= 6 && this.isValidUsername(this.phoneNumber)) {
                this.registerUser(this.phoneNumber, PasswordEncoder.encode(this.password));
            } else {
                Toast.makeText(this, "用户名格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Registers by user name without an SMS code.
     */
    private void registerUser(String username, String password) {
        this.showLoadingDialog("正在注册");
        AccountManager.getInstance(this).registerThirdParty(this, username, password, "successRegister", "errorRegister");
    }

    /**
     * An empty field gets its own prompt; any other text must be 11 characters and pass
     * isValidPhone.
     */
    private void sendSmsCode() {
        String phone = this.phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if(phone.length() == 11 && this.isValidPhone(phone)) {
            this.requestSmsCode(phone);
        } else {
            Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs 60 seconds with a tick each second; calling start on the reused timer restarts the
     * count.
     */
    private void startCountDown() {
        if(this.countDownTimer == null) {
            this.countDownTimer = new RegisterActivity.SmsCountDownTimer(60000L, 1000L);
        }

        this.countDownTimer.start();
    }

    public boolean isValidPhone(String phone) {
        // Accepts 11 digits starting with 1 whose second digit is 2 to 9: "15000000000" passes,
        // while "10000000000" fails at the second digit.
        Pattern p = Pattern.compile("^1[2-9][0-9]\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    // only the first character is checked: it must be a letter
    public boolean isValidUsername(String username) {
        // substring(0, 1) throws on an empty string; submitRegister checks for at least 6
        // characters before calling this.
        Pattern p = Pattern.compile("^[A-Za-z]$");
        Matcher m2 = p.matcher(username.substring(0, 1));
        return m2.matches();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Moves the cursor back to the end of the text after the input type changes.
        this.passwordInput.setSelection(this.passwordInput.getEditableText().length());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callbacks, and cancels the timer so it stops updating views after the
        // activity is destroyed.
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * One watcher per field. Its mode picks the filled flag and the clear icons it updates, and
     * after each edit it recomputes whether the register button is enabled.
     */
    public class InputTextWatcher implements TextWatcher {
        private int mode;

        public InputTextWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes whitespace-only text count as empty.
            String editString = s.toString().trim();
            switch(this.mode) {
                case TYPE_PHONE:
                    if(TextUtils.isEmpty(editString)) {
                        RegisterActivity.this.phoneClearIcon.setVisibility(View.GONE);
                        RegisterActivity.this.phoneFilled = false;
                    } else {
                        RegisterActivity.this.phoneClearIcon.setVisibility(View.VISIBLE);
                        RegisterActivity.this.phoneFilled = true;
                    }
                    break;
                case TYPE_SMS_CODE:
                    if(TextUtils.isEmpty(editString)) {
                        RegisterActivity.this.smsCodeFilled = false;
                    } else {
                        RegisterActivity.this.smsCodeFilled = true;
                    }
                    break;
                case TYPE_PASSWORD:
                    if(TextUtils.isEmpty(editString)) {
                        RegisterActivity.this.passwordToggle.setVisibility(View.GONE);
                        RegisterActivity.this.passwordClearIcon.setVisibility(View.GONE);
                        RegisterActivity.this.passwordFilled = false;
                    } else {
                        RegisterActivity.this.passwordToggle.setVisibility(View.VISIBLE);
                        RegisterActivity.this.passwordClearIcon.setVisibility(View.VISIBLE);
                        RegisterActivity.this.passwordFilled = true;
                    }
            }

            // the SMS code is only required when registering by phone number
            if(RegisterActivity.this.phoneFilled && RegisterActivity.this.passwordFilled && (RegisterActivity.this.registerMode != TYPE_PHONE || RegisterActivity.this.smsCodeFilled)) {
                // The button's enabled state and its background are always switched together.
                RegisterActivity.this.registerButton.setEnabled(true);
                RegisterActivity.this.registerButton.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            } else {
                RegisterActivity.this.registerButton.setEnabled(false);
                RegisterActivity.this.registerButton.setBackgroundResource(R.drawable.enable_radius_5dp);
            }

        }
    }

    public class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 42700 ms left shows "42s".
            long time = millisUntilFinished / 1000L;
            RegisterActivity.this.countdownText.setText(time + "s");
        }

        /**
         * Brings back the code button so another SMS can be requested.
         */
        @Override
        public void onFinish() {
            RegisterActivity.this.countdownText.setVisibility(View.GONE);
            RegisterActivity.this.smsCodeButton.setVisibility(View.VISIBLE);
        }
    }
}
