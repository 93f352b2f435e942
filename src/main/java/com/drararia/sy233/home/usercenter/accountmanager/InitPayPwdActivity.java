/*
 * Sets a six-digit pay password when the "action" extra is 0, and otherwise sends an entered pay
 * password under a different request mode. A single field is filtered against non-ASCII input and
 * capped at 6 characters. A watcher enables the confirm button only at exactly 6 trimmed
 * characters. The click encodes the password and calls changePayPassword, whose result returns
 * through the "successUpdate" and "errorUpdate" callback ids. On success the activity broadcasts
 * "updateAccountUI" and closes with RESULT_OK.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_init_pay_pwd)
public class InitPayPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.et_input)
    private EditText etPassword;
    @ViewInject(R.id.iv_clean)
    private ImageView ivClean;
    @ViewInject(R.id.iv_hide)
    private CheckBox cbHide;
    @ViewInject(R.id.tv_sure)
    private TextView tvSure;
    private String password;
    private String pageTitle;
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request, so that AccountManager's replies can reach the annotated
        // methods below.
        CallbackManager.getInstance().register(this);

        action = getIntent().getIntExtra("action", 0);
        pageTitle = action == 0 ? "" : "";

        showStatus(pageTitle, 1);

        // Listeners and filters are installed before the keyboard opens on the field.
        onDragStart();
        focusAndShowKeyboard(etPassword);
    }

    private void onDragStart() {
        cbHide.setOnCheckedChangeListener(this);
        etPassword.addTextChangedListener(new PayPwdTextWatcher());
        // Any insertion containing a non-ASCII character is dropped as a whole. ASCII input
        // matching pattern2 is dropped with the space toast. LengthFilter then caps the field at 6
        // characters.
        etPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned spanned, int i2, int i3) {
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

        etPassword.setHint(action == 0 ? "" :"");
    }

    @ViewClick(values = {R.id.iv_clean, R.id.tv_sure})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clean:
                etPassword.setText("");
                break;

            case R.id.tv_sure:
                hideKeyboard(etPassword);
                onDragEnd();
                break;
        }
    }

    private void onDragEnd() {
        password = etPassword.getText().toString().trim();
        // Guard for short input. The watcher already keeps tvSure disabled below 6 characters, so
        // this branch mainly keeps focus on the field.
        if (password.length() < 6) {
            etPassword.requestFocus();
            Toast.makeText(this,"", Toast.LENGTH_SHORT).show();
        } else {
            // The request method receives only the encoded form of the password.
            sendPasswordRequest(PasswordEncoder.encode(password));
        }
    }

    private void sendPasswordRequest(String password) {
        if (action == 0) {
            showLoadingDialog("正在设置支付密码");
            // Mode 0 places the encoded password in the fourth argument.
            AccountManager.getInstance(this).changePayPassword(this, "", "", password,"", 0, "successUpdate", "errorUpdate");
        } else {
            showLoadingDialog("正在清除支付密码");
            // Mode 3 places the same encoded value one position earlier, in the third argument.
            AccountManager.getInstance(this).changePayPassword(this, "", password, "", "", 3, "successUpdate", "errorUpdate");
        }
    }

    @CallbackMethad(id = "successUpdate")
    private void onUpdateSuccess(Object... params){
        dismissLoadingDialog();

        Toast.makeText(InitPayPwdActivity.this, action == 0 ? "" : "", Toast.LENGTH_SHORT).show();
        // Tells other registered listeners to refresh their account display before this screen
        // closes.
        CallbackManager.getInstance().dispatch("updateAccountUI", true);
        setResult(RESULT_OK);
        onBackPressed();
    }

    @CallbackMethad(id = "errorUpdate")
    private void onUpdateError(Object... params){
        dismissLoadingDialog();
        // Reads the error text from the second callback argument, as ForgetPwdActivity does.
        Toast.makeText(InitPayPwdActivity.this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getPageTitle() {
        return pageTitle+"";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end after the display swap.
        etPassword.setSelection(etPassword.getEditableText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, "successUpdate" and "errorUpdate" no longer reach this instance.
        CallbackManager.getInstance().unregister(this);
    }

    private class PayPwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content = editable.toString().trim();
            if (TextUtils.isEmpty(content)) {
                ivClean.setVisibility(View.GONE);
                cbHide.setVisibility(View.GONE);
            } else {
                ivClean.setVisibility(View.VISIBLE);
                cbHide.setVisibility(View.VISIBLE);
            }

            // The LengthFilter caps input at 6, so equality means the field is full. For example,
            // 5 digits leave the button disabled.
            if (content.trim().length() == 6) {
                tvSure.setEnabled(true);
                tvSure.setBackgroundResource(R.drawable.bt_login_bg_ripple);
            } else {
                tvSure.setEnabled(false);
                tvSure.setBackgroundResource(R.drawable.enable_radius_5dp);
            }
        }
    }
}
