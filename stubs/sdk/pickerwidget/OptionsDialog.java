// Stand-in for Android-PickerView's OptionsPickerView: a dialog with three linked wheels
// (NumberPickers) under the caller's custom layout; confirm() reports the wheels' positions.
package pickerwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pickerlistener.GroupItems;
import pickerlistener.LayoutListener;

/**
 * Shows a dialog with the inflated custom view above three NumberPickers in a row. setOptions
 * stores the three lists, treating null as empty, and fills each wheel at its start position.
 * Turning the first wheel refills the second and third at position 0, and turning the second
 * refills the third. confirm passes the three positions and the custom view to the listener.
 */
public class OptionsDialog<T> {
    private final Dialog dialog;
    private final GroupItems listener;
    private final View customView;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final int[] initial;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2 = Collections.emptyList();
    private List<List<List<T>>> options3 = Collections.emptyList();

    public OptionsDialog(Context context, GroupItems listener, int layoutRes, LayoutListener layoutListener,
                         int option1, int option2, int option3, String title) {
        this.listener = listener;
        this.initial = new int[]{option1, option2, option3};
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        customView = layoutRes == 0 ? null : LayoutInflater.from(context).inflate(layoutRes, root, false);
        if (customView != null) {
            root.addView(customView);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(1, 0);
                fill(2, 0);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(2, 0);
            }
        });
        dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setContentView(root);
        if (layoutListener != null && customView != null) {
            layoutListener.onLayout(customView);
        }
    }

    public void setOptions(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2 == null ? Collections.<List<T>>emptyList() : options2;
        this.options3 = options3 == null ? Collections.<List<List<T>>>emptyList() : options3;
        fill(0, initial[0]);
        fill(1, initial[1]);
        fill(2, initial[2]);
    }

    /** Puts the items of one level (under the current choices above it) on its wheel. */
    private void fill(int level, int selected) {
        List<?> items;
        if (level == 0) {
            items = options1;
        } else if (level == 1) {
            items = wheels[0].getValue() < options2.size() ? options2.get(wheels[0].getValue()) : null;
        } else {
            List<List<T>> byCity = wheels[0].getValue() < options3.size() ? options3.get(wheels[0].getValue()) : null;
            items = byCity != null && wheels[1].getValue() < byCity.size() ? byCity.get(wheels[1].getValue()) : null;
        }
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(textOf(item));
            }
        }
        if (texts.isEmpty()) {
            texts.add("");
        }
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.size() - 1);
        wheel.setDisplayedValues(texts.toArray(new String[0]));
        wheel.setValue(selected >= 0 && selected < texts.size() ? selected : 0);
    }

    /** The item's getPickerViewText() when it has one, as the library shows it; else its text. */
    private static String textOf(Object item) {
        if (item == null) {
            return "";
        }
        try {
            // This uses getPickerViewText on any item that has a public method of that name, while
            // the library calls it only on items that implement its IPickerViewData interface.
            Method method = item.getClass().getMethod("getPickerViewText");
            return String.valueOf(method.invoke(item));
        } catch (Exception e) {
            return item.toString();
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Reports the wheels' current positions to the listener. */
    public void confirm() {
        if (listener != null) {
            listener.onSelected(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), customView);
        }
    }
}
