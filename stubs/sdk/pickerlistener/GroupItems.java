// Stand-in for Android-PickerView's OnOptionsSelectListener (the options picker's choice).
package pickerlistener;

import android.view.View;

public interface GroupItems {
    void onSelected(int options1, int options2, int options3, View v);
}
