package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.drararia.sy233.R;

/**
 * Base of the app's floating dialogs: no title and a transparent window, so the layout that a
 * subclass inflates in onCreateView and hands to {@link #setView} is all that shows.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.common_dialog);
    }

    /**
     * Keeps the content view made in onCreateView.
     */
    public void setView(View view) {
        this.rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
