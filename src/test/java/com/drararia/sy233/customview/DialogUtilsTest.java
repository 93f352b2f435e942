/*
 * Builds each dialog on a bare Activity under a plain Application, with one listener that records
 * the which value of every button click. The confirm button of createDialog passes 0 and the
 * cancel button of createConfirmDialog passes 1. A click on confirm also closes its dialog.
 * createTipDialog hides its cancel button. A loading dialog's tip is hidden while its text is
 * empty and shown again by updateLoadingDialog once text is set.
 */
package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The callers' contract: which == 0 is the confirm button, 1 the cancel button; the tip text of a loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @Test
    public void confirmIsZeroCancelIsOneAndTheDialogCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        // The last text given is the confirm button's, as the assertion below checks.
        Dialog dialog = DialogUtils.createDialog(activity, "需要登录账户才能关注哦", "", "关闭", "立即登录", true, listener);
        dialog.show();
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_dialog_confirm);
        assertEquals("立即登录", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());

        // No button texts are passed here, so the cancel button's "取消" comes from
        // createConfirmDialog itself.
        Dialog plain = DialogUtils.createConfirmDialog(activity, "确定要退出当前账号吗？", true, listener);
        plain.show();
        TextView cancel = (TextView) plain.findViewById(R.id.tv_dialog_cancel);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // The clicks are recorded in order: the confirm above gave 0, this cancel gave 1.
        assertEquals("[0, 1]", clicks.toString());

        // The listener is null and every text but the last is empty, and the dialog still builds.
        Dialog tip = DialogUtils.createTipDialog(activity, "", "", "", "我知道了", true, null);
        assertEquals(View.GONE, tip.findViewById(R.id.tv_dialog_cancel).getVisibility());
    }

    @Test
    public void loadingTipHidesWhenEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog loading = DialogUtils.createLoadingDialog(activity, "");
        TextView tip = (TextView) loading.findViewById(R.id.tipTextView);
        assertEquals(View.GONE, tip.getVisibility());
        tip.setText("正在下单");
        // setText alone leaves the view gone; updateLoadingDialog checks the text again and shows
        // it.
        DialogUtils.updateLoadingDialog(loading, activity);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
