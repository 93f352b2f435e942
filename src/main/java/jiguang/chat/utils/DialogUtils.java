package jiguang.chat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.model.GroupInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jiguang.chat.R;

/**
 * The chat screens' dialogs: each has a cancel button (jmui_cancel_btn) and a commit button
 * (jmui_commit_btn) that both go to the given listener, which closes the dialog.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /** A group the user is not in: its name, description, member count and age, with a join button. */
    public static Dialog createGroupInfoDialog(Context context, GroupInfo groupInfo, long createDate,
                                               View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.jmui_dialog_group_info, listener);
        ((TextView) dialog.findViewById(R.id.tv_group_info_name)).setText(groupInfo.getGroupName());
        ((TextView) dialog.findViewById(R.id.tv_group_info_desc)).setText(groupInfo.getGroupDescription());
        ((TextView) dialog.findViewById(R.id.tv_group_info_count)).setText(
                String.format(Locale.CHINA, "%d人", groupInfo.getGroupMemberInfos().size()));
        ((TextView) dialog.findViewById(R.id.tv_group_info_date)).setText(createDate <= 0 ? ""
                : "创建于" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(createDate)));
        ((TextView) dialog.findViewById(R.id.jmui_commit_btn)).setText("加入群聊");
        return dialog;
    }

    /** Asks whether to remove the selected members. */
    public static Dialog createDeleteDialog(Context context, View.OnClickListener listener, boolean isGroup) {
        return createConfirmDialog(context, isGroup ? "删除所选成员？" : "确定删除？", listener);
    }

    public static Dialog createConfirmDialog(Context context, String text, View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.jmui_dialog_confirm, listener);
        ((TextView) dialog.findViewById(R.id.jmui_dialog_text)).setText(text);
        return dialog;
    }

    private static Dialog create(Context context, int layout, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(layout);
        dialog.findViewById(R.id.jmui_cancel_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.jmui_commit_btn).setOnClickListener(listener);
        return dialog;
    }
}
