/*
 * Verifies the logged-in user's phone by SMS before handing a result back to the activity that
 * started it. Tapping the retry text asks AccountManager to send a code. A successful send stores
 * the returned smsCode, opens InputCodeDialog and starts a 60-second resend countdown. The dialog
 * reports each edit through onCodeChanged, which mirrors the input into six boxes and checks the
 * code with the server once six characters are in. A successful check stores "VerifyTime" in
 * PublicCache and finishes with RESULT_OK, with smsCode under "securitCode". Without a cached user
 * who has a phone number, the activity finishes at once.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ClickUtils;

import app.account.AccountManager;

import popup.InputCodeDialog;

/**
 * 身份验证
 */
@ContentView(R.layout.activity_verify_phone)
public class VerifyPhoneActivity extends BaseActivity implements InputCodeDialog.InputCodeListener {

    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_code_1)
    private TextView tv_code_1;
    @ViewInject(R.id.tv_code_2)
    private TextView tv_code_2;
    @ViewInject(R.id.tv_code_3)
    private TextView tv_code_3;
    @ViewInject(R.id.tv_code_4)
    private TextView tv_code_4;
    @ViewInject(R.id.tv_code_5)
    private TextView tv_code_5;
    @ViewInject(R.id.tv_code_6)
    private TextView tv_code_6;
    @ViewInject(R.id.tv_go_retry)
    private TextView tv_go_retry;

    private UserInfo userInfo;
    private InputCodeDialog smsCodeManager;
    /**
     * Holds the value from a successful sendSmsCode callback. It is sent with the typed code
     * during the check and returned in the result intent.
     */
    private String smsCode;
    /**
     * The six code boxes in display order, indexed by character position in showCode.
     */
    private TextView[] codeArray;
    private ResendTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("安全验证", 1);

        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // Finishes without calling initViews, so codeArray and the views' text stay unset.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getPhone())) {
            showToast("非法操作");
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        tv_phone.setText(userInfo.getPhone() + "");
        codeArray = new TextView[]{tv_code_1, tv_code_2, tv_code_3, tv_code_4, tv_code_5, tv_code_6};
    }

    private void showCodeInput() {
        if (smsCodeManager == null) {
            smsCodeManager = new InputCodeDialog(this, this);
        }
        smsCodeManager.show();
    }

    private void requestSmsCode() {
        // Sends the SMS request for the cached phone with "commonCode". The outcome arrives at
        // successSmsCode or errorSmsCode.
        AccountManager.getInstance(this).sendSmsCode(this, userInfo.getPhone(), "commonCode", "successSmsCode", "errorSmsCode");
    }

    @CallbackMethad(id = "successSmsCode")
    private void onSmsCodeSent(String smsCode) {
        this.smsCode = smsCode;
        showToast("验证码发送成功");
        showCodeInput();
        startCountdown();
    }

    @CallbackMethad(id = "errorSmsCode")
    private void onSmsCodeError(int errCode, String errMsg) {
        // Re-enables the retry text after a failed send so the user can try again. After a
        // successful send, it stays disabled until the countdown ends.
        tv_go_retry.setEnabled(true);
        showToast(errMsg);
    }

    @ViewClick(values = {R.id.ll_code_layout, R.id.tv_go_retry})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_retry:
                if (ClickUtils.canClick()) {
                    // Disables the retry text before sending, so repeated taps cannot send more
                    // requests while one is pending.
                    tv_go_retry.setEnabled(false);
                    requestSmsCode();
                }
                break;
            case R.id.ll_code_layout:
                // Reopens the input dialog, which is created on first use and then reused.
                showCodeInput();
                break;
        }
    }

    @Override
    public void onCodeChanged(String code) {
        showCode(code);
        // Once six characters are in, the dialog is closed and the code is sent for checking.
        if (code.length() == 6) {
            //停止输入
            smsCodeManager.dismiss();
            //校验验证码
            showLoadingDialog("正在校验验证码");
            checkSmsCode(code);
        }
    }

    private void checkSmsCode(String code) {
        AccountManager.getInstance(this).checkSmsCode(this, userInfo.getPhone(), smsCode, code, "checkSuccessSmsCode", "checkErrorSmsCode");
    }

    @CallbackMethad(id = "checkSuccessSmsCode")
    private void onCheckSuccess(Object... args) {
        dismissLoadingDialog();
        // Records when verification succeeded, in milliseconds.
        PublicCache.getInstance().put("VerifyTime", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.putExtra("securitCode", smsCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @CallbackMethad(id = "checkErrorSmsCode")
    private void onCheckError(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
        // Refills the boxes with whatever clearInput returns, so the display follows the reset
        // input.
        showCode(smsCodeManager.clearInput());
    }

    private void showCode(String code) {
        // Always fills all six boxes. For example, input "382" fills boxes 0 to 2 with digits and
        // the finished background, and resets boxes 3 to 5 to empty.
        for (int i = 0; i < 6; i++) {
            if (i < code.length()) {
                String ch = String.valueOf(code.charAt(i));
                codeArray[i].setText(ch);
                codeArray[i].setBackgroundResource(R.drawable.tv_code_finish_bg);
            } else {
                codeArray[i].setText("");
                codeArray[i].setBackgroundResource(R.drawable.tv_code_bg);
            }
        }
    }

    private void startCountdown() {
        // A single 60-second timer with one-second ticks, created once and restarted on each
        // successful send.
        if (resendTimer == null)
            resendTimer = new ResendTimer(60 * 1000, 1000);
        resendTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating tv_go_retry after the activity is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "安全验证页面";
    }

    public class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down; for example, 59500 ms shows as "59s".
            long time = millisUntilFinished / 1000;
            tv_go_retry.setText(time + "s 后重新获取");
            tv_go_retry.setTextColor(getResources().getColor(R.color.graytextcolor));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the retry text is enabled again and gets back its primary
            // colour.
            tv_go_retry.setEnabled(true);
            tv_go_retry.setText("重新获取");
            tv_go_retry.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
