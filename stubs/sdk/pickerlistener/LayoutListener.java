// Stand-in for Android-PickerView's CustomListener (binds the picker's custom layout).
package pickerlistener;

import android.view.View;

public interface LayoutListener {
    void onLayout(View v);
}
