// Stand-in for Android-PickerView's OptionsPickerBuilder: builds the three-level options picker.
package pickerbuilder;

import android.content.Context;

import pickerlistener.GroupItems;
import pickerlistener.LayoutListener;
import pickerwidget.OptionsDialog;

/**
 * Collects the listener, custom layout, start positions and title, and hands them to a new
 * OptionsDialog on build().
 */
public class OptionsBuilder {
    private final Context context;
    private final GroupItems listener;
    private int layoutRes;
    private LayoutListener layoutListener;
    private int option1, option2, option3;
    private String title = "";

    public OptionsBuilder(Context context, GroupItems listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsBuilder setLayoutRes(int res, LayoutListener layoutListener) {
        this.layoutRes = res;
        this.layoutListener = layoutListener;
        return this;
    }

    public OptionsBuilder setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        return this;
    }

    public OptionsBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    // Looks only: colours, sizes and spacing of the wheels.
    public OptionsBuilder setCenterTextColor(int color) {
        // This setter and the look setters after it ignore their arguments, while the library's
        // builder applies them to the picker.
        return this;
    }

    public OptionsBuilder setOuterTextColor(int color) {
        return this;
    }

    public OptionsBuilder setDividerColor(int color) {
        return this;
    }

    public OptionsBuilder setContentTextSize(int size) {
        return this;
    }

    public OptionsBuilder setBackgroundColor(int color) {
        return this;
    }

    public OptionsBuilder setLineSpacing(float spacing) {
        return this;
    }

    public <T> OptionsDialog<T> build() {
        return new OptionsDialog<>(context, listener, layoutRes, layoutListener, option1, option2, option3, title);
    }
}
