/*
 * Collects a phone number, an SMS code and, when the "action" extra is non-zero, a new password,
 * then asks AccountManager to bind the phone to the account. onCreate reads the "type" extra (21
 * bind, 22 change binding) and the "action" extra, wires three PhoneFormWatcher instances whose
 * shared filled flags decide whether the confirm button is enabled, and registers the activity
 * with CallbackManager. Requesting a code and binding are both asynchronous: each AccountManager
 * call names a success id and an error id that match the @CallbackMethad handlers here, which
 * close the loading dialog and report the result. A successful code request starts a 60-second
 * countdown that hides the code button until it finishes.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;
import util.PasswordEncoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机号/更换绑定手机号
 *
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{


    @ViewInject(R.id.et_input_phone)
    private EditText phoneInput;
    @ViewInject(R.id.iv_phone_clean)
    private ImageView phoneCleanIcon;
    @ViewInject(R.id.et_input_sms_code)
    private EditText smsCodeInput;
    @ViewInject(R.id.tv_sms_code)
    private TextView smsCodeButton;
    @ViewInject(R.id.tv_time)
    private TextView countDownText;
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

    private Dialog waitDialog;
    private Dialog confirmDialog;

    /**
     * Created on the first successful code request and reused for later ones; cancelled in
     * onDestroy.
     */
    private SmsCodeCountDownTimer countDownTimer;

    /**
     * Set by the watchers while the phone, SMS code and password fields hold non-blank text; read
     * together to enable the confirm button.
     */
    private boolean phoneFilled;
    private boolean codeFilled;
    private boolean pwdFilled;

    /**
     * Selects which field a PhoneFormWatcher tracks: phone, SMS code or new password.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_FIRST = 1;
    private static final int MODE_SECOND = 2;

    /**
     * Read from the "securitCode" extra only when type is 22; it stays null for type 21 and is
     * passed as-is to bindAccount.
     */
    private String securityCode;
    private UserInfo userInfo;
    /**
     * Non-zero means the new-password field is shown and required; 0 hides it and leaves password
     * null.
     */
    private int action;
    private String pageTitleKey;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request lets the annotated handlers below receive AccountManager
        // results; onDestroy unregisters.
        CallbackManager.getInstance().register(this);
        onDragStart();
        Intent intent=getIntent();
        action=intent.getIntExtra("action",0);
        type=intent.getIntExtra("type",-1);
        // Only types 21 and 22 get a title; any other value, such as the default -1, gives an
        // empty title and skips focusing the phone field.
        pageTitleKey=type==21?"绑定手机号":type==22?"更换绑定手机":"";
        showStatus(pageTitleKey,1);
        pwdLayout.setVisibility(action==0?View.GONE:View.VISIBLE);
        if (type==21){
          focusAndShowKeyboard(phoneInput);
        }else if (type==22){
            securityCode= getIntent().getStringExtra("securitCode");
            focusAndShowKeyboard(phoneInput);
        }

    }

    @Override
    public String getPageTitle() {
        return pageTitleKey+"页面";
    }

    private void requestSmsCode(String phone) {
        showLoadingDialog("正在获取");
        // The two ids name onSmsCodeSent and onSmsCodeError, which receive the outcome of this
        // request.
        AccountManager.getInstance(this).verifyCode(
                this,phone,"5","successSmsCode","errorSmsCode");
    }

    @CallbackMethad(id = "successSmsCode")
    private void onSmsCodeSent(Object... objects) {
        dismissLoadingDialog();
        Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
        // Swapping the button for the countdown text prevents another request until
        // SmsCodeCountDownTimer.onFinish swaps them back.
        smsCodeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        startCountDown();
    }

    @CallbackMethad(id = "errorSmsCode")
    private void onSmsCodeError(Object... objects) {
        dismissLoadingDialog();
        // Expects the error message at index 1 of the callback arguments.
        Toast.makeText(this, objects[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each watcher updates one flag and then re-evaluates all three, so typing in any field can
     * enable or disable the confirm button.
     */
    private void onDragStart() {
        phoneInput.addTextChangedListener(new PhoneFormWatcher(MODE_NONE));
        smsCodeInput.addTextChangedListener(new PhoneFormWatcher(MODE_FIRST));
        newPwdInput.addTextChangedListener(new PhoneFormWatcher(MODE_SECOND));
        pwdShowCheckBox.setOnCheckedChangeListener(this);
    }

    @ViewClick(values = { R.id.tv_sure, R.id.tv_sms_code,
            R.id.iv_pwd_clean, R.id.iv_phone_clean})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_clean:
                phoneInput.setText("");
                break;
            case R.id.tv_sms_code:
                sendSmsCode();
                break;
            case R.id.iv_pwd_clean:
                newPwdInput.setText("");
                break;
            case R.id.tv_sure:
                hideKeyboard(smsCodeInput);
                onDragEnd();
                break;
        }
    }

    /**
     * Assigned by onDragEnd; password is only set when action is non-zero, so it can stay null.
     */
    private String phone;
    private String password;
    /**
     * Validates phone, then code, then password, showing a toast and stopping at the first failure
     * before calling bindPhone for types 21 and 22. Example: "13812345678" passes the phone check,
     * a 5-character code is rejected, and with action 0 the password check is skipped.
     */
    private void onDragEnd() {
        phone = phoneInput.getText().toString().trim();
        if (phone.length()!=11 || !isPhoneValid(phone)){
            Toast.makeText(this,"手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String smsCode = smsCodeInput.getText().toString().trim();
        // Only a minimum of 6 characters is enforced here; longer codes pass through.
        if (smsCode.length()<6){
            Toast.makeText(this,"短信验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (action!=0){
            password = newPwdInput.getText().toString().trim();
            // Only the minimum length of 6 is checked here.
            if (password.length()<6){
                Toast.makeText(this,"请输入6-16位密码",Toast.LENGTH_SHORT).show();
                return;
            }

        }
            if(type== 21){
               bindPhone(phone,smsCode,password);
           }else if (type==22){
               bindPhone(phone,smsCode,password);
           }
        }


    /**
     * Both types show the same loading text and make the same call. An empty or null password is
     * sent as an empty string, otherwise as the PasswordEncoder.encode output, and the kind
     * argument is always 21.
     */
    private void bindPhone(String phone, String smsCode, String newPwd) {
        if (type==21){
            showLoadingDialog("正在绑定手机号");
        }else if (type==22){
            showLoadingDialog("正在绑定手机号");
        }
            AccountManager.getInstance(this).bindAccount(this, phone,
                    TextUtils.isEmpty(newPwd)?"":PasswordEncoder.encode(newPwd), smsCode, securityCode, "", 21,   "bindSuccess", "errorBind");
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess() {
  dismissLoadingDialog();
        if (type==21){
            showToast("绑定成功");
        }else if (type==22){
            showToast("绑定成功");

        }
        // Closes the page after a successful bind and returns to the previous screen.
        onBackPressed();

    }

    @CallbackMethad(id = "errorBind")
    private void onBindError(Object... objects) {
        dismissLoadingDialog();
        showToast(objects[1].toString());
    }


    /**
     * Checks the phone first so no request goes out for an empty or malformed number; a valid
     * number goes to requestSmsCode.
     */
    private void sendSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length()!=11 ||!isPhoneValid(phone)) {
            Toast.makeText(this,"手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        requestSmsCode(phone);
    }

    /**
     * 手机号验证码计数器
     */
    public class SmsCodeCountDownTimer extends CountDownTimer{
        public SmsCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms remaining shows 59.
            long second = millisUntilFinished/1000;
            countDownText.setText("重新获取(" + second + ")");
        }

        @Override
        public void onFinish() {
            countDownText.setVisibility(View.GONE);
            smsCodeButton.setVisibility(View.VISIBLE);
        }
    }

    private void startCountDown() {
        // Because the single timer is reused, start() restarts the 60-second count from the top.
        if (countDownTimer==null){
            countDownTimer = new SmsCodeCountDownTimer(
                    60000L, 1000L);
        }
        countDownTimer.start();
    }

    /**
     * 验证手机号是否合法
     */
    public boolean isPhoneValid(String phone) {
        // Matches exactly 11 digits starting with 1 whose second digit is 2 to 9: "13812345678"
        // matches, "10812345678" and "1381234567" do not. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^1[2-9][0-9]\\d{8}$");
        Matcher m = p.matcher(phone);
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
        // Moves the cursor back to the end of the text after the transformation changes.
        newPwdInput.setSelection(newPwdInput.getEditableText().length());

    }

    /**
     * Tracks one field chosen by mode and writes that field's filled flag in the enclosing
     * activity.
     */
    private class PhoneFormWatcher implements TextWatcher {

        private int mode;

        public PhoneFormWatcher(int mode) {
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
            // Trimming means text made only of spaces counts as empty.
            String txt = editable.toString().trim();
            switch (mode) {
                case MODE_FIRST:
                    if (TextUtils.isEmpty(txt)) {
                        codeFilled = false;
                    } else {
                        codeFilled = true;
                    }
                    break;
                case MODE_SECOND:
                    if (TextUtils.isEmpty(txt)) {
                        // The show-password box and the clear icon appear only while the password
                        // field has text.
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
                        phoneCleanIcon.setVisibility(View.GONE);
                        phoneFilled = false;
                    } else {
                        phoneCleanIcon.setVisibility(View.VISIBLE);
                        phoneFilled = true;
                    }
                    break;
            }

            // Enabled only when phone and code are filled and the password is either not required
            // (action 0) or filled; the background drawable follows the state.
            if (phoneFilled && codeFilled&&(action==0||pwdFilled)){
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
        // Stops callback delivery to the destroyed activity and cancels the countdown so onTick no
        // longer updates its views.
        CallbackManager.getInstance().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
