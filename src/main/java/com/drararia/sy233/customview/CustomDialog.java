/*
 * A two-button confirm dialog built from the dialog_common_confirm layout. The constructor finds
 * the views and routes both buttons through onButtonClick, which dismisses the dialog and then
 * calls the listener. The setters return the dialog so they can be chained, and createDialog
 * chains all of them to apply a title, message, button texts and cancel behaviour in one call.
 */
package com.drararia.sy233.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

/**
 * 通用确认对话框: 标题、内容、取消和确定两个按钮.
 * The listener gets which == 0 for the confirm button and which == 1 for the cancel button; the
 * dialog is dismissed before the listener runs. Empty button texts fall back to 取消/确定, and an
 * empty title or message is hidden.
 */
public class CustomDialog extends Dialog {

    /**
     * These values are passed as the which argument to the listener.
     */
    public static final int BUTTON_CONFIRM = 0;
    public static final int BUTTON_CANCEL = 1;

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;
    private View dividerView;
    /**
     * The listener may stay null, in which case a button tap only dismisses the dialog.
     */
    private DialogInterface.OnClickListener listener;

    public CustomDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_common_confirm);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_confirm);
        dividerView = findViewById(R.id.v_dialog_divider);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_CONFIRM);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_CANCEL);
            }
        });
    }

    private void onButtonClick(int which) {
        // Dismissal comes first, so the dialog is already closing by the time the listener runs.
        dismiss();
        if (listener != null) {
            listener.onClick(this, which);
        }
    }

    public CustomDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving a blank row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Spans such as the privacy links must take clicks.
        if (message instanceof Spanned) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public CustomDialog setButtons(String cancelText, String confirmText) {
        // Both null and "" fall back to the default texts. The passed strings are used only when
        // they have at least one character.
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        return this;
    }

    /**
     * Leaves only the confirm button.
     */
    public CustomDialog setSingleButton() {
        cancelView.setVisibility(View.GONE);
        // The divider is hidden together with the cancel button, so the lone confirm button has no
        // separator next to it.
        dividerView.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public static Dialog create(Context context, String message, boolean cancelable,
                                DialogInterface.OnClickListener listener) {
        // The empty title and button texts mean the title is hidden and the buttons read 取消 and
        // 确定. This builds the same dialog as createConfirmDialog.
        return createDialog(context, "", message, "", "", cancelable, listener);
    }

    public static Dialog createConfirmDialog(Context context, String message, boolean cancelable,
                                             DialogInterface.OnClickListener listener) {
        return createDialog(context, "", message, "", "", cancelable, listener);
    }

    public static Dialog createDialog(Context context, CharSequence title, CharSequence message,
                                      String cancelText, String confirmText, boolean cancelable,
                                      DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title)
                .setMessage(message)
                .setButtons(cancelText, confirmText)
                .setOnButtonClickListener(listener);
        // setCancelable controls whether the back key closes the dialog, and the next line applies
        // the same flag to touches outside it. Neither path calls the listener.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
