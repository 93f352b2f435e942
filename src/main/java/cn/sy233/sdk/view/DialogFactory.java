/*
 * Wraps the app's CustomDialog for notices, builds a password input dialog from the
 * dialog_common_input layout, and passes the loading dialog calls through to DialogUtils.
 * createConfirmDialog, create and the createDialog taking a DialogInterface.OnClickListener all
 * forward to createAlertDialog, so they give the same notice. Which createDialog runs depends on
 * the listener's static type: an OnClickListener gives the notice, an InputListener the input
 * dialog. A bare null listener matches both, so it must be cast to pick one.
 */
package cn.sy233.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomDialog;
import com.drararia.sy233.customview.DialogUtils;

/**
 * Dialogs of the in-game user centre. As in the app's own dialogs, which == 0 is the confirm
 * button and which == 1 the cancel button. The dialogs are returned unshown.
 */
public class DialogFactory {

    /**
     * Input dialog callback: whichButton 0 is confirm, 1 is cancel.
     */
    public interface InputListener {
        void onInput(EditText editText, int whichButton);
    }

    /**
     * A notice: with an empty cancelText only the confirm button is shown.
     */
    public static Dialog createAlertDialog(Activity activity, String message, String cancelText, String confirmText,
                                           DialogInterface.OnClickListener listener) {
        // The result is cast to CustomDialog so that setSingleButton can be called on it.
        CustomDialog dialog = (CustomDialog) CustomDialog.createDialog(activity, "", message, cancelText,
                confirmText, true, listener);
        // TextUtils.isEmpty is true for null as well as "", so a missing cancel label also gives a
        // single-button notice.
        if (TextUtils.isEmpty(cancelText)) {
            dialog.setSingleButton();
        }
        return dialog;
    }

    public static Dialog createConfirmDialog(Activity activity, String message, String cancelText, String confirmText,
                                             DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, message, cancelText, confirmText, listener);
    }

    public static Dialog createDialog(Activity activity, String message, String cancelText, String confirmText,
                                      DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, message, cancelText, confirmText, listener);
    }

    public static Dialog create(Activity activity, String message, String cancelText, String confirmText,
                                DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, message, cancelText, confirmText, listener);
    }

    /**
     * A password input dialog. The cancel button closes it; the confirm button only hands the
     * field to the listener, which closes the dialog when it is done.
     */
    public static Dialog createDialog(Activity activity, String title, String cancelText, String confirmText,
                                      final InputListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_common_input);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_input);
        TextView cancelView = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);
        TextView confirmView = (TextView) dialog.findViewById(R.id.tv_dialog_confirm);
        // A null or empty label falls back to the default cancel or confirm text.
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        // Confirm does not dismiss the dialog. The listener must dismiss it after checking the
        // field, and with a null listener confirm does nothing.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInput(editText, 0);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener sees it already
                // dismissed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onInput(editText, 1);
                }
            }
        });
        return dialog;
    }

    /**
     * Both loading calls only delegate to DialogUtils.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return DialogUtils.createLoadingDialog(context, msg);
    }

    public static void updateLoadingDialog(Dialog dialog, Context context) {
        DialogUtils.updateLoadingDialog(dialog, context);
    }
}
