/*
 * Static entry points for dialogs. Every confirm-style method forwards to a CustomDialog factory,
 * so each differs only by its name or argument list. createTipDialog is the exception, as it also
 * hides the cancel button. The loading dialog is built directly from dialog_common_loading, and
 * updateLoadingDialog hides its tip text while that text is empty. Callers must call show()
 * themselves.
 */
package com.drararia.sy233.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

/**
 * 对话框工具: 确认框与loading框.
 * Every confirm variant builds a {@link CustomDialog}: which == 0 is the confirm button and
 * which == 1 the cancel button. The dialogs are returned unshown.
 */
public class DialogUtils {

    /**
     * 4-argument variants: one message with the default 取消/确定 buttons.
     */
    public static Dialog createDialog(Context context, String message, boolean cancelable,
                                      DialogInterface.OnClickListener listener) {
        // Each 4-argument method below builds the same dialog: a hidden title, the given message
        // and the default 取消/确定 buttons.
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    public static Dialog create(Context context, String message, boolean cancelable,
                                DialogInterface.OnClickListener listener) {
        return CustomDialog.create(context, message, cancelable, listener);
    }

    public static Dialog createConfirmDialog(Context context, String message, boolean cancelable,
                                             DialogInterface.OnClickListener listener) {
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    public static Dialog createHintDialog(Context context, String message, boolean cancelable,
                                          DialogInterface.OnClickListener listener) {
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    public static Dialog createMessageDialog(Context context, String message, boolean cancelable,
                                             DialogInterface.OnClickListener listener) {
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    /**
     * Despite the name, this only returns the dialog and does not show it.
     */
    public static Dialog showConfirm(Context context, String message, boolean cancelable,
                                     DialogInterface.OnClickListener listener) {
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    public static Dialog showConfirmDialog(Context context, String message, boolean cancelable,
                                           DialogInterface.OnClickListener listener) {
        return CustomDialog.createConfirmDialog(context, message, cancelable, listener);
    }

    /**
     * 7-argument variants: title, message and the two button texts (empty ones fall back to
     * 取消/确定).
     */
    public static Dialog createDialog(Context context, CharSequence title, CharSequence message,
                                      String cancelText, String confirmText, boolean cancelable,
                                      DialogInterface.OnClickListener listener) {
        // The four 7-argument methods below all forward the same arguments to
        // CustomDialog.createDialog, so they produce identical dialogs.
        return CustomDialog.createDialog(context, title, message, cancelText, confirmText, cancelable, listener);
    }

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String cancelText, String confirmText, boolean cancelable,
                                             DialogInterface.OnClickListener listener) {
        return CustomDialog.createDialog(context, title, message, cancelText, confirmText, cancelable, listener);
    }

    public static Dialog createChoiceDialog(Context context, String title, String message,
                                            String cancelText, String confirmText, boolean cancelable,
                                            DialogInterface.OnClickListener listener) {
        return CustomDialog.createDialog(context, title, message, cancelText, confirmText, cancelable, listener);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String cancelText, String confirmText, boolean cancelable,
                                           DialogInterface.OnClickListener listener) {
        return CustomDialog.createDialog(context, title, message, cancelText, confirmText, cancelable, listener);
    }

    /**
     * A notice with the confirm button only; cancelText is not shown.
     */
    public static Dialog createTipDialog(Context context, String title, String message,
                                         String cancelText, String confirmText, boolean cancelable,
                                         DialogInterface.OnClickListener listener) {
        // The cast holds because CustomDialog.createDialog always constructs a CustomDialog.
        CustomDialog dialog = (CustomDialog) CustomDialog.createDialog(context, title, message, cancelText,
                confirmText, cancelable, listener);
        // With only the confirm button visible, a tap can reach the listener only with which == 0.
        // The cancelText is still set on the hidden button.
        dialog.setSingleButton();
        return dialog;
    }

    /**
     * loading框: a spinner over the text R.id.tipTextView, hidden while the text is empty. It is
     * not cancelable by touches outside.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The loading_dialog style and the dialog_common_loading layout provide the look,
        // including the spinner.
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_common_loading);
        // Only touches outside are blocked here. The back key can still cancel the dialog, because
        // a Dialog is cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        TextView tipTextView = (TextView) dialog.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        // This hides the tip text right away when msg is null or empty.
        updateLoadingDialog(dialog, context);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String msg) {
        // This is an alias and builds the same loading dialog.
        return createLoadingDialog(context, msg);
    }

    /**
     * Called after the caller has changed the tip text of a reused loading dialog.
     */
    public static void updateLoadingDialog(Dialog dialog, Context context) {
        TextView tipTextView = (TextView) dialog.findViewById(R.id.tipTextView);
        // A dialog without a tipTextView, such as one not built by createLoadingDialog, is left
        // unchanged.
        if (tipTextView != null) {
            tipTextView.setVisibility(TextUtils.isEmpty(tipTextView.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    public static void refreshDialog(Dialog dialog, Context context) {
        // This is an alias for updateLoadingDialog.
        updateLoadingDialog(dialog, context);
    }
}
