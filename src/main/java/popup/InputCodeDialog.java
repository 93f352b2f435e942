/*
 * Collects a code from an on-screen digit keypad and reports the whole entered string to
 * InputCodeListener after every key press or delete. Digits are kept in a list and joined into a
 * string again on each change, and no length limit is applied here. clearInput empties the list
 * and returns the empty string without notifying the listener.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

import java.util.LinkedList;

public class InputCodeDialog extends PopupWindowBase implements View.OnClickListener {

    private InputCodeListener callback;
    /**
     * Entered digits in order; delete removes the last element.
     */
    private LinkedList<String> digits = new LinkedList<>();
    private String currentInput = "";

    public InputCodeDialog(Activity activity, InputCodeListener callback) {
        super(activity);
        setContentView(R.layout.popu_input_code);

        this.callback = callback;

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
        findView(R.id.cancle).setOnClickListener(this);
    }

    /**
     * Delete on an empty list changes nothing but still returns the join, so the listener receives
     * "" again.
     */
    private String deleteDigit() {
        if (digits.size() > 0) {
            digits.removeLast();
        }
        return joinDigits();
    }

    private String addDigit(String pwdDigit) {
        digits.add(pwdDigit);
        return joinDigits();
    }

    private String joinDigits() {
        StringBuffer stringBuffer = new StringBuffer();
        for (String string : digits) {
            stringBuffer.append(string);
        }
        return stringBuffer.toString();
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
                // Each key's displayed text is the digit: pressing 4 and then 2 reports "4" and
                // then "42".
                currentInput = addDigit(((TextView) v).getText().toString());
                if (callback != null) {
                    callback.onCodeChanged(currentInput);
                }
                break;
            case R.id.rl_keyboard_delete:
                currentInput = deleteDigit();
                if (callback != null) {
                    callback.onCodeChanged(currentInput);
                }
                break;
            // Cancel dismisses without calling the listener.
            case R.id.cancle:
                dismiss();
                break;
        }
    }

    /**
     * Returns "" after clearing; since the listener hears nothing, the caller has to refresh its
     * own display.
     */
    public String clearInput() {
        digits.clear();
        return joinDigits();
    }

    public interface InputCodeListener {
        void onCodeChanged(String code);
    }
}
