/*
 * Draws 27 index letters in equal-height cells down the view and turns touches into the letter of
 * the cell under the finger. onTouchEvent keeps the chosen index, reports only changes of it, and
 * clears it on release. onDraw colours the chosen letter differently from the rest.
 */
package jiguang.chat.utils.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of letters beside a list: touching one shows it in the hint text view and tells the
 * listener, which scrolls the list to that letter's section.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is touched; any other value is an index into LETTERS, drawn in blue.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height. The text is 80% of the cell or of the
        // width, whichever is smaller: a bar 540 px tall and 30 px wide gives 20 px cells and 16
        // px text.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.GRAY);
            // The baseline sits 80% of the way down the cell, so letter i fills roughly row i.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Math.max keeps the divisor at least 1, so a view not yet laid out still gives a finite
        // index. The clamp then maps touches above or below the bar to A or #. For example, y =
        // 105 in 20 px cells gives index 5, which is F.
        int index = (int) (event.getY() / Math.max(1f, getHeight() / (float) LETTERS.length));
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            // Lifting or cancelling the touch clears the choice and hides the hint, so the next
            // touch reports its letter again even when it is the same one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Moves within one cell are ignored, so the listener hears each letter once each
                // time the finger enters it.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(VISIBLE);
                    }
                }
                break;
        }
        // The view redraws on every event so the highlight follows chosen. Returning true keeps
        // the rest of the gesture coming to this view.
        invalidate();
        return true;
    }
}
