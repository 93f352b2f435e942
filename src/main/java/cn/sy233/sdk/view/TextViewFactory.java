package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtil;
import util.ResourceUtil;

/**
 * Text and icon views of the game SDK's dialogs drawn in code.
 */
public class TextViewFactory {

    /** The dialog's title, under the id "sy233title" that BaseDialogFragment.setTitle writes to. */
    public static TextView createTitle(Context context, String title) {
        TextView view = createTextView(context, title, 18f);
        view.setId(ResourceUtil.getId(context, "sy233title"));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(context, 12f);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static TextView createTextView(Context context, String text, float textSize) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(ColorRes.text);
        return view;
    }

    /** A tappable icon of the given id, sharing the row's width with its neighbours. */
    public static View createIconButton(Context context, int imageResId, int id) {
        ImageView view = new ImageView(context);
        view.setId(id);
        view.setImageResource(imageResId);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = DensityUtil.dpToPx(context, 8f);
        view.setPadding(padding, padding, padding, padding);
        view.setClickable(true);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, DensityUtil.dpToPx(context, 56f), 1));
        return view;
    }
}
