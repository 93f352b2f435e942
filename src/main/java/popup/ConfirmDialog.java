/*
 * Shows a bottom confirmation popup with a tip text and two buttons whose labels the caller
 * supplies, and reports which button was pressed through ResultListener. Each press first calls
 * dismiss and then passes RESULT_OK or RESULT_CANCEL to the listener, so the listener runs after
 * dismissal has been requested.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

public class ConfirmDialog extends PopupWindowBase implements View.OnClickListener {

    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;

    /**
     * Set only in the constructor and called in onClick without a null check, so a null listener
     * fails on the first button press.
     */
    private ResultListener callback;

    public ConfirmDialog(Activity activity, String tip, String leftStr, String rightStr, ResultListener listener) {
        super(activity);

        setContentView(R.layout.popu_bottom_dialog);
        callback = listener;
        setAnimStyle(R.style.dialog_anim_style);


        TextView tipTitle = (TextView) findView(cn.sy233.pay.R.id.tiptitle);
        TextView btCancel = (TextView) findView(cn.sy233.pay.R.id.bt_cancel);
        TextView btOk = (TextView) findView(cn.sy233.pay.R.id.bt_ok);
        tipTitle.setText(tip);
        btCancel.setText(leftStr);
        btOk.setText(rightStr);
        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in the constructor send clicks here; any other id
        // matches no case and is ignored.
        switch (v.getId()) {
            case cn.sy233.pay.R.id.bt_cancel:
                dismiss();
                callback.onResult(this, RESULT_CANCEL);
                break;
            case cn.sy233.pay.R.id.bt_ok:
                dismiss();
                callback.onResult(this, RESULT_OK);
                break;
        }
    }

    public interface ResultListener {
        void onResult(ConfirmDialog popup, int result);
    }
}
