/*
 * Collects a six-digit pay password on an on-screen keypad, copies each entered digit into six
 * display slots, and reports through PayPasswordListener. Every add or delete redraws all slots;
 * once six digits are present, the joined string goes to onPasswordComplete, and further keys are
 * ignored until a digit is deleted. setCallback must be called before any input, because
 * completion, the forget link and cancel all call the listener without a null check. None of the
 * handlers here dismiss the popup.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

import java.util.LinkedList;
import java.util.List;

public class PayPasswordDialog extends PopupWindowBase implements View.OnClickListener {

    private PayPasswordListener callback;
    private TextView pwdDigit1;
    private TextView pwdDigit2;
    private TextView pwdDigit3;
    private TextView pwdDigit4;
    private TextView pwdDigit5;
    private TextView pwdDigit6;
    /**
     * Entered digits in order, never more than six.
     */
    private LinkedList<String> digits = new LinkedList<>();

    public PayPasswordDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.popu_edit_pay_pwd);
        setAnimStyle(R.style.dialog_anim_style);

        pwdDigit1 = (TextView) findView(R.id.tv_pwd1);
        pwdDigit2 = (TextView) findView(R.id.tv_pwd2);
        pwdDigit3 = (TextView) findView(R.id.tv_pwd3);
        pwdDigit4 = (TextView) findView(R.id.tv_pwd4);
        pwdDigit5 = (TextView) findView(R.id.tv_pwd5);
        pwdDigit6 = (TextView) findView(R.id.tv_pwd6);

        findView(R.id.tv_keyboard_0).setOnClickListener(this);
        findView(R.id.tv_keyboard_1).setOnClickListener(this);
        findView(R.id.tv_keyboard_2).setOnClickListener(this);
        findView(R.id.tv_keyboard_3).setOnClickListener(this);
        findView(R.id.tv_keyboard_4).setOnClickListener(this);
        findView(R.id.tv_keyboard_5).setOnClickListener(this);
        findView(R.id.tv_keyboard_6).setOnClickListener(this);
        findView(R.id.tv_keyboard_7).setOnClickListener(this);
        findView(R.id.tv_keyboard_8).setOnClickListener(this);
        findView(R.id.tv_keyboard_9).setOnClickListener(this);
        findView(R.id.rl_keyboard_delete).setOnClickListener(this);
        findView(R.id.tv_content_tip2).setOnClickListener(this);
        findView(R.id.cancle).setOnClickListener(this);
        // Taps on the edit row reach onClick but match no case, so they have no effect.
        findView(R.id.ll_edit).setOnClickListener(this);
    }

    /**
     * Redraws only when a digit was removed; delete on an empty list does nothing and fires no
     * callback.
     */
    private void deleteDigit() {
        if (digits.size() > 0) {
            digits.removeLast();
            refresh();
        }
    }

    private void addDigit(String pwdDigit) {
        // The cap of six keeps every index read in refresh within the list.
        if (digits.size() < 6) {
            digits.add(pwdDigit);
            refresh();
        }
    }

    private String joinDigits(List<String> digits) {
        StringBuffer stringBuffer = new StringBuffer();
        for(String string : digits) {
            stringBuffer.append(string);
        }
        return stringBuffer.toString();
    }

    private void refresh() {
        clearDisplay();
        // Each case falls through to the cases below it. With 3 digits, cases 3, 2 and 1 run and
        // fill slots 3, 2 and 1, while slots 4 to 6 stay blank from clearDisplay; with 0 digits no
        // case matches.
        switch (digits.size()) {
            case 6:
                pwdDigit6.setText(digits.get(5));
            case 5:
                pwdDigit5.setText(digits.get(4));
            case 4:
                pwdDigit4.setText(digits.get(3));
            case 3:
                pwdDigit3.setText(digits.get(2));
            case 2:
                pwdDigit2.setText(digits.get(1));
            case 1:
                pwdDigit1.setText(digits.get(0));
                break;
        }
        // Fires on the redraw that reaches six digits. Deleting one digit and entering another
        // reports the new password again.
        if (digits.size() >= 6) {
            callback.onPasswordComplete(joinDigits(digits));
        }
    }

    /**
     * Blanks only the slots and leaves the digit list as it is, so the next key press redraws
     * every stored digit.
     */
    public void clearDisplay() {
        pwdDigit1.setText("");
        pwdDigit2.setText("");
        pwdDigit3.setText("");
        pwdDigit4.setText("");
        pwdDigit5.setText("");
        pwdDigit6.setText("");
    }

    public void setCallback(PayPasswordListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_keyboard_0:
            case R.id.tv_keyboard_1:
            case R.id.tv_keyboard_2:
            case R.id.tv_keyboard_3:
            case R.id.tv_keyboard_4:
            case R.id.tv_keyboard_5:
            case R.id.tv_keyboard_6:
            case R.id.tv_keyboard_7:
            case R.id.tv_keyboard_8:
            case R.id.tv_keyboard_9:
                addDigit(((TextView)v).getText().toString());
                break;
            case R.id.rl_keyboard_delete:
                deleteDigit();
                break;
            case R.id.tv_content_tip2:
                callback.onForgetClicked();
                break;
            case R.id.cancle:
                // Cancel only notifies the listener; no clearing or dismissal happens here.
                callback.onCancel();
        }
    }

    public interface PayPasswordListener {
        void onPasswordComplete(String password);
        void onCancel();
        void onForgetClicked();
    }
}
