/*
 * A bottom comment box in a popup. Typing updates a counter of trimmed length. The commit button
 * dismisses the popup, reshapes whitespace in the text and hands it to a ReplyListener. Each show
 * raises the soft keyboard, focuses the input and hooks a layout listener that scrolls the content
 * so the bottom bar stays above the keyboard. Dismissal hides the keyboard again.
 */
package popup;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.sy233.R;
import com.drararia.sy233.utils.RegexSpaceReplacer;

import app.util.DensityUtils;

public class BottomCommentPopup extends PopupWindowBase implements View.OnClickListener {
    public interface ReplyListener {
        void onReply(BottomCommentPopup popup, String content);
    }


    private ReplyListener listener;
    private EditText input;
    private TextView countView;
    private RelativeLayout bottomBar;

    public BottomCommentPopup(Activity context, ReplyListener listener) {
        super(context);
        setContentView(R.layout.popu_bottom_comment);
        this.listener = listener;
        setAnimStyle(R.style.dialog_anim_style);
        input = (EditText) findView(R.id.et_input);
        countView = (TextView) findView(R.id.tv_text_count);
        bottomBar = (RelativeLayout) findView(R.id.rl_bottom);

        findView(R.id.tv_commit).setOnClickListener(this);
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
                // Counts characters after trimming, so leading and trailing spaces are not
                // counted; 300 is only part of the displayed text here.
                countView.setText(text.length() + " / 300");
            }
        });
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
        // Overrides the base version, which checks touchDisabled. Here any outside touch hides the
        // keyboard and dismisses.
        hideKeyboard(input);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the popup first, before the id is checked, so the popup closes
        // whether or not the reply is sent.
        onTouchOutside();
        switch (v.getId()) {
            case R.id.tv_commit:
                String text = input.getText().toString().trim();
                // The pattern passed matches runs of three or more whitespace characters, and the
                // replacement given is a carriage return plus line feed. The text was already
                // trimmed, so outer whitespace never reaches it.
                String replay = new RegexSpaceReplacer(text).replaceMatches("\\s{3,}", "\r\n");
                if (!TextUtils.isEmpty(replay)) {
                    listener.onReply(this, replay);
                } else {
                    Toast.makeText(activity, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                }
                // The input is cleared after both outcomes, so a rejected empty reply also resets
                // the box.
                input.setText("");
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

                        // Example: a root height of 1920 and rect.bottom of 1100 leave 820 px
                        // hidden, which is above 1920/4 = 480, so the keyboard counts as open.
                        // With the anchor at y 1700, 120 px high, and a 60 px status bar,
                        // scrollHeight = 1700 + 120 + 60 - 1100 = 780. Scrolling by that amount
                        // lifts the anchor's bottom to the visible frame.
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
        // Runs for every dismissal, including the ones PopupWindow starts itself, so the keyboard
        // is hidden on those as well.
        hideKeyboard(input);
    }
}
