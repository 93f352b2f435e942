/*
 * Shows a feedback text box with a submit button and raises the soft keyboard when the popup is
 * created. A text watcher enables the button and swaps its background only while the trimmed text
 * is non-empty. Submitting hides the keyboard and dismisses, passes the trimmed text to the
 * optional FeedbackListener, and then clears the field. Touching outside the popup also hides the
 * keyboard before dismissing.
 */
package popup;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.sy233.R;

public class FeedbackDialog extends PopupWindowBase implements View.OnClickListener {
    private FeedbackListener callback;
    private EditText etInput;
    private TextView btOk;

    public FeedbackDialog(Activity activity,FeedbackListener listener) {
        super(activity);
        callback = listener;
        setAnimStyle(0);
        setContentView(R.layout.popu_feedback);
        etInput = (EditText) findView(R.id.et_input);
        btOk = (TextView) findView(cn.sy233.pay.R.id.bt_ok);
        btOk.setOnClickListener(this);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check uses the trimmed text, matching what submit sends.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    btOk.setEnabled(true);
                    btOk.setBackgroundResource(R.drawable.bt_login_bg_ripple);
                } else {
                    btOk.setEnabled(false);
                    btOk.setBackgroundResource(R.drawable.enable_radius_5dp);
                }
            }
        });
    }

    @Override
    public void onPopupCreated(PopupWindow popupWindow) {
        // Runs with the created PopupWindow, so the soft-input mode can be set on it; focusing the
        // field gives the keyboard its target.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etInput.requestFocus();
    }

    @Override
    public void onTouchOutside() {
        hideKeyboard(etInput);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.sy233.pay.R.id.bt_ok:
                // Reuses the outside-touch path, so the keyboard is hidden and the popup dismissed
                // before the listener is told.
                onTouchOutside();
                if (callback != null)
                    callback.onFeedbackSubmit(this, etInput.getText().toString().trim());
                // Clearing the text fires the watcher, which sees empty text and disables the
                // button again for the next use.
                etInput.setText("");
                break;
        }
    }

    public interface FeedbackListener {
        void onFeedbackSubmit(FeedbackDialog popup, String feedback);
    }
}
