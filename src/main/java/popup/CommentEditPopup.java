/*
 * A comment editor popup that starts with a hint and draft text, caps input at 300 characters and
 * reports each edit to a CommentListener as a trimmed draft. The cancel and send buttons hide the
 * keyboard and pass the untrimmed text to onAction with ACTION_CANCEL or ACTION_SEND, leaving
 * dismissal to the listener. Touching outside hides the keyboard and dismisses. Each show raises
 * the keyboard, focuses the input and scrolls the content to keep the bottom bar above the
 * keyboard.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.sy233.R;

import app.util.DensityUtils;

public class CommentEditPopup extends PopupWindowBase implements View.OnClickListener {
    public interface CommentListener {
        void onDraftChanged(String draft);

        void onAction(CommentEditPopup popup, int action, String content);
    }

    /**
     * Action codes passed to onAction; the buttons in this class send 1 and 3.
     */
    public final static int ACTION_DISMISS = 0;
    public final static int ACTION_CANCEL = 1;
    public final static int ACTION_SEND = 3;

    private CommentListener listener;
    private EditText input;
    private final RelativeLayout bottomBar;
    private final TextView countView;
    private int maxLength = 300;

    public CommentEditPopup(Activity context, String hint, String text, CommentListener listener) {
        super(context);
        setContentView(R.layout.popu_comment_edit1);
        this.listener = listener;
        setAnimStyle(R.style.dialog_anim_style);
        input = (EditText) findView(R.id.dialog_comment_content);
        bottomBar = (RelativeLayout) findView(R.id.rl_bottom);
        countView = (TextView) findView(R.id.tv_input_count);
        input.setHint(hint);
        // The text is set before the watcher is attached, so the starting draft does not reach
        // onDraftChanged. For the same reason the counter below is filled by hand, and it counts
        // the untrimmed length.
        input.setText(text);

        countView.setText(input.getText().toString().length() + " / " + maxLength);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        // The filter is installed after the starting text, so that text is not cut. Later edits,
        // setText included, are held to maxLength.
        input.setFilters(filters);

        findView(cn.sy233.pay.R.id.bt_cancel).setOnClickListener(this);
        findView(R.id.comment_send).setOnClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Fires on each edit, including text set through setText after construction.
                CommentEditPopup.this.listener.onDraftChanged(text);
                countView.setText(text.length() + " / " + maxLength);
            }
        });
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /**
     * Every show calls this again and adds another global layout listener.
     */
    @Override
    public void onPopupCreated(PopupWindow window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        adjustScrollForKeyboard(contentView, bottomBar);
        input.requestFocus();
    }

    @Override
    public void onTouchOutside() {
        hideKeyboard(input);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Neither button dismisses the popup; the listener receives this popup and the action
            // code and decides what happens next.
            case cn.sy233.pay.R.id.bt_cancel:
                hideKeyboard(input);
                this.listener.onAction(this, ACTION_CANCEL, input.getText().toString());
                break;
            case R.id.comment_send:
                hideKeyboard(input);
                this.listener.onAction(this, ACTION_SEND, input.getText().toString());
                break;
        }
    }

    /**
     * 调整布局，适应弹出键盘
     *
     * @param scrollView
     * @param anchor
     */
    public void adjustScrollForKeyboard(final View scrollView,
                                        final View anchor) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        // 获取scrollView在窗体的可视区域
                        scrollView.getWindowVisibleDisplayFrame(rect);
                        // 若不可视区域高度大于窗体高度的1/4,则认为键盘弹出盖住了屏幕的一部分区域
                        int screenHeight = scrollView.getRootView()
                                .getHeight();

                        // The keyboard counts as open when more than a quarter of the root view's
                        // height lies below the visible frame. scrollHeight is how far the
                        // anchor's bottom edge, plus the status bar height, sits below that frame.
                        // Example: 1700 + 120 + 60 - 1100 = 780.
                        if (scrollView.getRootView().getHeight() - rect.bottom > (screenHeight / 4))
                        {
                            int[] location = new int[2];
                            anchor.getLocationInWindow(location);

                            int scrollHeight = (location[1] + anchor
                                    .getHeight()) + DensityUtils.getStatusBarHeight(activity) - rect.bottom;

                            scrollView.scrollTo(0, scrollHeight);
                        } else {
                            scrollView.scrollTo(0, 0); // 重置
                        }
                    }
                });
    }

    @Override
    public void onPopupDismissed() {
        super.onPopupDismissed();
        // Hides the keyboard on every dismissal, whether it came from the buttons' listener, an
        // outside touch or the back key.
        hideKeyboard(input);
    }
}
