/*
 * Shows a short piece of text over the activity's content view. It starts just above the centre of
 * an anchor view, rises and fades out together, and is removed when the animation ends. The
 * setters only affect later calls to show, and each call adds its own independent text view.
 */
package com.drararia.sy233.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short text (e.g. "+1") that rises from a view and fades out, drawn over the activity's content.
 */
public class FloatTextHelper {
    /**
     * Both the rise and the fade run over this same duration.
     */
    private static final int DURATION_MS = 600;

    private final Context context;
    /**
     * These defaults apply until a setter changes them: no text, red, and 14sp.
     */
    private String text = "";
    private int textColor = Color.RED;
    private float textSizeSp = 14;

    public FloatTextHelper(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float sp) {
        this.textSizeSp = sp;
    }

    /**
     * Floats the text up from the top centre of the anchor.
     */
    public void show(View anchor) {
        // Without an Activity there is no content view to draw into, so nothing is shown.
        if (!(context instanceof Activity)) {
            return;
        }
        // android.R.id.content is the container that holds the activity's layout. The floating
        // text is added there so it sits above every other view.
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView floatView = new TextView(context);
        floatView.setText(text);
        floatView.setTextColor(textColor);
        floatView.setTextSize(textSizeSp);
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        // Subtracting the content's window position from the anchor's gives the anchor's position
        // inside the content view. For example, an anchor at (300,500) and content at (0,75) give
        // (300,425).
        anchor.getLocationInWindow(anchorLocation);
        content.getLocationInWindow(contentLocation);
        // Passing MeasureSpec.UNSPECIFIED as the whole spec means size 0 with no limit, so the
        // text measures at its natural size. That size is needed for the centring below, before
        // any layout pass runs.
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.addView(floatView, params);
        // The text is centred horizontally on the anchor. For example, an anchor 100px wide and
        // text 40px wide give 300 + (100 - 40) / 2 = 330.
        floatView.setX(anchorLocation[0] - contentLocation[0] + (anchor.getWidth() - floatView.getMeasuredWidth()) / 2f);
        // This places the text's bottom edge on the anchor's top edge. For example, 425 - 40 gives
        // a start y of 385.
        float startY = anchorLocation[1] - contentLocation[1] - floatView.getMeasuredHeight();
        floatView.setY(startY);
        AnimatorSet set = new AnimatorSet();
        // The text rises by the anchor's height plus its own height, e.g. 385 - 100 - 40 = 245,
        // while its alpha drops from 1 to 0 at the same time.
        set.playTogether(ObjectAnimator.ofFloat(floatView, "y", startY, startY - anchor.getHeight() - floatView.getMeasuredHeight()),
                ObjectAnimator.ofFloat(floatView, "alpha", 1f, 0f));
        set.setDuration(DURATION_MS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view at the end stops floating texts from piling up in the content
                // view. onAnimationEnd also runs after a cancel.
                content.removeView(floatView);
            }
        });
        set.start();
    }
}
