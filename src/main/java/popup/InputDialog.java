/*
 * Shows a bottom text editor with a tip, a hint, a character counter and OK / Cancel buttons, and
 * reports the result and the text through InputListener. A LengthFilter caps typed input at
 * maxLength, and the counter shows the trimmed length against that cap. When the popup is created
 * it forces the keyboard up, installs a layout listener that scrolls the content to keep the
 * bottom bar above the keyboard, and focuses the field. Any click routed to onClick hides the
 * keyboard and dismisses before the listener runs.
 */
package popup;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;

import com.drararia.sy233.R;

public class InputDialog extends PopupWindowBase implements View.OnClickListener {

    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;

    private InputListener callback;
    private EditText etInput;
    private final RelativeLayout rlBottom;
    private final TextView tvInputCount;
    private int maxEditLength;

    public InputDialog(Activity activity, String currentText, String hintStr, int maxLength, String tip, int maxContentHeight, InputListener listener) {
        super(activity);
        setContentView(R.layout.popu_bottom_edit);
        callback = listener;
        setAnimStyle(R.style.dialog_anim_style);
        etInput = (EditText) findView(R.id.et_input);
        rlBottom = (RelativeLayout) findView(R.id.rl_bottom);
        TextView tipTitle = (TextView) findView(R.id.tv_tip);
        tvInputCount = (TextView) findView(R.id.tv_input_count);
        FrameLayout flLayout = (FrameLayout) findView(R.id.fl_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flLayout.getLayoutParams();
        // The content frame gets the caller's maxContentHeight in pixels; the cast requires the
        // frame's layout params to be LinearLayout params.
        layoutParams.height = maxContentHeight;
        flLayout.setLayoutParams(layoutParams);

        etInput.setHint(hintStr);
        etInput.setText(currentText);
        tipTitle.setText(tip);
        maxEditLength = maxLength;
        // Initial counter text, for example "5 / 20" for a five-character preset with maxLength
        // 20.
        tvInputCount.setText(etInput.getText().toString().length() + " / " + maxLength);
        // The filter is installed after setText, and filters act only on text set or typed
        // afterwards, so a preset longer than maxLength is kept as given.
        etInput.setFilters(new InputFilter.LengthFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
        findView(cn.sy233.pay.R.id.bt_cancel).setOnClickListener(this);
        findView(cn.sy233.pay.R.id.bt_ok).setOnClickListener(this);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editStr = editable.toString().trim();
                // Counts the trimmed text, so leading and trailing spaces don't add to the shown
                // count.
                tvInputCount.setText(editStr.length() + " / " + maxLength);
            }
        });
    }

    @Override
    public void onPopupCreated(PopupWindow popupWindow) {
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        adjustForKeyboard(contentView, rlBottom);
        etInput.requestFocus();
    }

    @Override
    public void onTouchOutside() {
        hideKeyboard(etInput);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard and dismisses before the listener runs; the listener is then called
        // without a null check.
        onTouchOutside();
        switch (v.getId()) {
            case cn.sy233.pay.R.id.bt_cancel:
                // Cancel still hands back the current, untrimmed text.
                callback.onResult(this, RESULT_CANCEL, etInput.getText().toString());
                break;
            case cn.sy233.pay.R.id.bt_ok:
                callback.onResult(this, RESULT_OK, etInput.getText().toString());
                break;
        }
    }

    // Scrolls the content up while the soft keyboard covers the target view
    public void adjustForKeyboard(final View contentView, final View targetView) {
        // Runs on every global layout of the content view for as long as the popup exists.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect screenRect = new Rect();
                contentView.getWindowVisibleDisplayFrame(screenRect);
                int screenHeightWithStatusBar = contentView.getRootView().getHeight();
                // The gap between the root view's height and the bottom of the visible frame
                // stands in for the keyboard height. A gap of more than a quarter of the root
                // height is treated as the keyboard being shown.
                int heightDifference = contentView.getRootView().getHeight() - screenRect.bottom;
                if (heightDifference > screenHeightWithStatusBar / 4) {
                    int[] location = new int[2];
                    targetView.getLocationInWindow(location);
                    // Scrolls by how far the target's bottom edge plus the navigation bar height
                    // lies below the visible bottom. Example: target top at 1500 px, height 120,
                    // navigation bar 100, visible bottom 1200 gives 1500 + 120 + 100 - 1200 = 520.
                    int offsetY = location[1] + targetView.getHeight()
                            + DensityUtils.getNavigationBarHeight(activity) - screenRect.bottom;
                    contentView.scrollTo(0, offsetY);
                } else {
                    // With the keyboard judged hidden, the content returns to its unscrolled
                    // position.
                    contentView.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void onPopupDismissed() {
        // Hides the keyboard on every dismissal, including ones that don't pass through
        // onTouchOutside.
        hideKeyboard(etInput);
    }

    public interface InputListener {
        void onResult(InputDialog popup, int result, String content);
    }
}
