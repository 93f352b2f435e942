/*
 * Each showDialog call builds and shows a new dialog from the title and text given at
 * construction, then returns it; the close button dismisses that dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

/**
 * A dialog that shows a title and a text (a group's rule) with a button that closes it.
 */
public class TextDialog {
    private final Activity activity;
    private final String title;
    private final String text;
    private Dialog dialog;

    public TextDialog(Activity activity, String title, String text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    public Dialog showDialog() {
        dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_chat_text);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_text)).setText(text);
        // The listener reads the field when clicked, so it closes the dialog of the latest
        // showDialog call.
        dialog.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
