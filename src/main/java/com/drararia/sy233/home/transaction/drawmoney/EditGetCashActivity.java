/*
 * Screen for adding, editing or deleting a cash-withdrawal account, made of an account number and
 * a name. The usual flow sends an SMS code to the cached user's phone and stores the returned
 * token in smsToken. On commit it checks the input and then verifies the code with that token.
 * Once the code is verified it calls AccountManager.withdraw with the current action. The toolbar
 * confirm dialog calls withdraw directly with action 3. Every network step reports back through
 * CallbackManager to a @CallbackMethad handler, selected by the id strings passed in each request.
 */
package com.drararia.sy233.home.transaction.drawmoney;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_edit_get_cash)
public class EditGetCashActivity extends BaseActivity {

    private String title;
    /**
     * originalAction keeps the value from the intent so that the error handler can undo the
     * temporary switch to 3 that a delete makes.
     */
    private int action,originalAction;//1 添加 2 编辑  3,删除

    /**
     * Token returned when an SMS code is sent; it stays null until onSmsCodeSent runs, and
     * verifySmsCode passes it as it is.
     */
    private String smsToken;

    private GetCashAccountModel accountModel;

    private UserInfo userInfo;

    @ViewInject(R.id.et_input_cash_account)
    private EditText accountInput;
    @ViewInject(R.id.et_input_cash_name)
    private EditText nameInput;
    @ViewInject(R.id.et_input_phone)
    private TextView phoneText;
    @ViewInject(R.id.et_input_sms_code)
    private EditText smsCodeInput;
    @ViewInject(R.id.tv_sms_code)
    private TextView sendCodeButton;
    @ViewInject(R.id.tv_time)
    private TextView countdownText;//倒计时
    @ViewInject(R.id.tv_commit)
    private TextView commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes first so that the handlers below can receive the callbacks from any
        // request this screen starts; onDestroy unregisters.
        CallbackManager.getInstance().register(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing extra gives -1, which matches neither branch in fillAccountViews, so the
        // fields stay empty.
        action = intent.getIntExtra("action",-1);
        originalAction = action;
        accountModel = (GetCashAccountModel) intent.getSerializableExtra("accountModel");
        // The user must already be in PublicCache under "UserInfo"; fillAccountViews and every SMS
        // request read the phone from it without a null check.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        showStatusFull(title, "", "", 65);
        initStateHelper();
        fillAccountViews();
        initInputListeners();

        //账号输入框首先获取焦点
        focusAndShowKeyboard(accountInput);
        // The cursor goes to the end of the trimmed text, which in edit mode is the prefilled
        // account number.
        accountInput.setSelection(accountInput.getText().toString().trim().length());
    }

    private void fillAccountViews() {
        phoneText.setText(userInfo.getPhone());
        // Edit mode needs accountModel from the intent, because its account and realName prefill
        // the fields here and are compared again before a code is sent.
        if (action == 2) {//编辑
            getStateHelper().commitText.setText("");
            accountInput.setText(accountModel.account);
            nameInput.setText(accountModel.realName);
            commitButton.setText("");
        } else if (action == 1) {//添加
            commitButton.setText("");
        }
    }

    /**
     * Tests the character's Unicode block; besides the CJK ideograph blocks it also accepts
     * general punctuation, CJK symbols and punctuation, and half-width and full-width forms.
     */
    public static boolean isCjkChar(char c){
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;

    }

    private void initInputListeners() {
        // One watcher is shared by the account, name and SMS-code fields, so any edit in them
        // recomputes both button states.
        TextWatcher w = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonStates();
            }
        };
        accountInput.addTextChangedListener(w);
        nameInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
                        // 只允许输入中文字符
                        for (int i = start; i < end; i++) {
                            // A single unaccepted character rejects the whole inserted run. For
                            // example, pasting "A" followed by an ideograph inserts nothing, while
                            // returning null keeps the input unchanged.
                            if (!isCjkChar(s.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                },
                new InputFilter.LengthFilter(10)
        });
        nameInput.addTextChangedListener(w);
        smsCodeInput.addTextChangedListener(w);
    }


    private void updateButtonStates() {
        // Sending a code needs a non-blank account and name. Committing also needs a trimmed code
        // of exactly 6 characters, so a 5- or 7-character code keeps the commit button disabled.
        sendCodeButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim())
                && !TextUtils.isEmpty(nameInput.getText().toString().trim()));
        commitButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim())
                && !TextUtils.isEmpty(nameInput.getText().toString().trim())
                && !TextUtils.isEmpty(smsCodeInput.getText().toString().trim())
                && smsCodeInput.getText().toString().trim().length() == 6);
    }


    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        if (v.getId() == R.id.toolbar_commit) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only choice index 0 from the dialog starts the delete; any other index does
                    // nothing.
                    switch (which) {
                        case 0:
                            submitAccount();
                            break;
                        default:
                            break;
                    }
                }
            };
            DialogUtils.createDialog(this,
                    "", true, clickListener).show();
        }
    }

    /**
     * 提交删除账户
     */
    private void submitAccount() {
        // The trimmed name must be 2 to 25 characters long. The input filter already caps typed
        // text at 10 characters, so only the lower bound can fail here.
        if (nameInput.getText().toString().trim().length() <= 1
                || nameInput.getText().toString().trim().length() >= 26) {
            showToast("\u59d3\u540d\u4e3a2-25\u4f4d\u4e2d\u6587");
            return;
        }
        Pattern pat = Pattern.compile("");
        Matcher mat = pat.matcher(nameInput.getText().toString().trim());
        boolean rs = mat.matches();
        if (!rs) {
            showToast("\u59d3\u540d\u4e3a2-25\u4f4d\u4e2d\u6587");
            return;
        }
        // The action becomes 3 before the request so that the success handler picks the delete
        // toast; onSaveError restores originalAction if the request fails.
        action = 3;
        showLoadingDialog("\u6b63\u5728\u5220\u9664\u8d26\u6237");
        AccountManager.getInstance(this).withdraw(this, smsCodeInput.getText().toString().trim(),
                accountInput.getText().toString().trim(), nameInput.getText().toString().trim()
                , 1, action, "success", "error");
    }

    @ViewClick(values = {R.id.tv_commit, R.id.tv_sms_code})
    private void onActionClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sms_code://发送验证码
                String account = accountInput.getText().toString().trim();
                String name = nameInput.getText().toString().trim();
                // In edit mode no code is sent while the account and name both equal the saved
                // values.
                if (action == 2) {
                    if (account.equals(accountModel.account)
                            && name.equals(accountModel.realName)
                            ) {
                        showToast("");
                        return;
                    } else {
                        sendSmsCode();
                    }
                } else {
                    sendSmsCode();
                }
                break;
            case R.id.tv_commit://提交
                // The commit checks run in order: code length, then name length, then the name
                // pattern. The first one that fails shows its toast and stops.
                if (smsCodeInput.getText().toString().trim().length() < 6) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nameInput.getText().toString().trim().length() <= 1
                        || nameInput.getText().toString().trim().length() >= 26) {
                    showToast("\u59d3\u540d\u4e3a2-25\u4f4d\u4e2d\u6587");
                    return;
                }
                Pattern pat = Pattern.compile("");
                Matcher mat = pat.matcher(nameInput.getText().toString().trim());
                boolean rs = mat.matches();
                if (!rs) {
                    showToast("\u59d3\u540d\u4e3a2-25\u4f4d\u4e2d\u6587");
                    return;
                }
                // The loading dialog stays open through both the code check and the withdraw call.
                // It is closed by onAccountSaved, onSaveError or onSmsVerifyError.
                showLoadingDialog("");
                verifySmsCode();
                break;
            default:
                break;
        }
    }

    @CallbackMethad(id = "success")
    private void onAccountSaved(GetCashAccountModel model) {
        dismissLoadingDialog();
        //保存成功，下个页面更新data
        CallbackManager.getInstance().post("upDataAccount", Boolean.valueOf(true));
        // The toast is chosen by the current action: 1 for add, 2 for edit and 3 for delete.
        switch (action) {
            case 1:
                showToast("");
                break;
            case 2:
                showToast("");
                break;
            case 3:
                showToast("");
                break;
            default:
                break;
        }
        setResult(RESULT_OK);
        finish();
    }

    @CallbackMethad(id = "error")
    private void onSaveError(Object... args) {
        dismissLoadingDialog();
        action = originalAction;
        // The callback must supply at least two arguments, and the second must be a String
        // message, or the cast or the index fails.
        showToast((String) args[1]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }


    @Override
    public String getPageTitle() {
        // Appending "" turns a null title into the text "null".
        return title + "";
    }

    private void sendSmsCode() {
        // The code always goes to the phone stored in userInfo, not to any value taken from the
        // screen.
        requestSmsCode(userInfo.getPhone());
    }

    private void requestSmsCode(String phone) {
        showLoadingDialog("");
        AccountManager.getInstance(this).sendSmsCode(this, phone, "app_user_withdrawCash", "successSmsCode", "errorSmsCode");
    }


    /**
     * 发送验证码成功
     */
    @CallbackMethad(id = "successSmsCode")
    private void onSmsCodeSent(String token) {
        dismissLoadingDialog();
        // Saving the token here is required, because verifySmsCode sends it together with the code
        // the user types.
        smsToken = token;
        Toast.makeText(EditGetCashActivity.this, "\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
        // The send button stays hidden for as long as the countdown runs, which stops repeated
        // requests until SmsCountDownTimer.onFinish shows it again.
        sendCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        startCountdown();
    }

    /**
     * 发送验证码失败
     */
    @CallbackMethad(id = "errorSmsCode")
    private void onSmsCodeError(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(EditGetCashActivity.this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始验证验证码
     */
    private void verifySmsCode() {
        // Verifies the trimmed typed code against the saved token and phone. The result arrives in
        // onSmsCodeVerified or onSmsVerifyError.
        AccountManager.getInstance(this).checkSmsCode(this, userInfo.getPhone(), smsToken,
                smsCodeInput.getText().toString().trim(), "checkSuccessSmsCode", "checkErrorSmsCode");
    }

    /**
     * 短信验证码验证成功
     */
    @CallbackMethad(id = "checkSuccessSmsCode")
    private void onSmsCodeVerified(Object... args) {
        //验证成功，提交数据
        AccountManager.getInstance(this).withdraw(this, smsCodeInput.getText().toString().trim(),
                accountInput.getText().toString().trim(), nameInput.getText().toString().trim()
                , 1, action, "success", "error");
    }

    @CallbackMethad(id = "checkErrorSmsCode")
    private void onSmsVerifyError(Object... args) {
        // Only this failure path closes the loading dialog opened on commit; after a success, the
        // dialog stays open until the withdraw result arrives.
        dismissLoadingDialog();
        Toast.makeText(EditGetCashActivity.this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }


    /**
     * 倒计时
     */
    private SmsCountDownTimer countDownTimer;

    private void startCountdown() {
        // Any running timer is cancelled first, so two timers never update the same views at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The countdown runs for 60 seconds and ticks once per second.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
    }

    public class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            countdownText.setVisibility(View.GONE);
            // Swaps the views back so that a new code can be requested.
            sendCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            long second = millisUntilFinished / 1000;
            countdownText.setText("" + second + ")");
        }

    }
}
