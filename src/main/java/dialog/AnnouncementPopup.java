/*
 * Opens a dialog at once and fills it from a server request. It shows or hides the publish button
 * by the user's role in the group, clears the conversation's new-announcement flag, and shows the
 * dialog. It then posts for the first page of the group's announcements and adds one inflated row
 * per item when the reply comes. A failed request puts the server's message in the empty view
 * instead. Publishing closes the dialog and starts the publish screen for the same group.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.drararia.sy233.R;
import com.drararia.sy233.home.chatandmsg.model.AnnouncementModel;
import com.drararia.sy233.home.chatandmsg.model.AnnouncementParse;
import com.drararia.sy233.jchat.PublishAnnouncementActivity;
import com.drararia.sy233.jchat.model.ConversationExtra;

import http.JsonCallback;
import http.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The group's announcements (pinned first, as the server orders them) in a dialog. The group's owner
 * and keepers also get a button to publish one. Showing it marks the group's new announcement read.
 */
public class AnnouncementPopup {
    /**
     * Posted to with the group id, page 1 and page size 20, so only the first page of 20 is asked
     * for.
     */
    public static final String ANNOUNCEMENT_LIST_URL = "http://app.gamebox.example/app/im/group/announcementList";

    private final Activity activity;
    private final long groupId;
    /**
     * The dialog of the latest showAnnouncement call; the button listeners close this one.
     */
    private Dialog dialog;

    public AnnouncementPopup(Activity activity, long groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    public Dialog showAnnouncement() {
        dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_group_announcement);
        final LinearLayout list = (LinearLayout) dialog.findViewById(R.id.ll_announcement_list);
        final TextView emptyView = (TextView) dialog.findViewById(R.id.tv_announcement_empty);
        View publishButton = dialog.findViewById(R.id.tv_announcement_publish);
        // Hidden for plain members, and whenever isManager cannot find the conversation or the
        // logged-in user.
        publishButton.setVisibility(isManager() ? View.VISIBLE : View.GONE);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the publish screen starts, so coming back from that screen does
                // not return to this dialog.
                dialog.dismiss();
                PublishAnnouncementActivity.start(activity, groupId);
            }
        });
        dialog.findViewById(R.id.tv_announcement_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The flag is cleared as soon as the dialog opens, even if the list later fails to load.
        markRead();
        dialog.show();
        new RequestBuilder.Builder().post().url(ANNOUNCEMENT_LIST_URL)
                .addParam("groupId", groupId)
                .addParam("pageNumber", 1)
                .addParam("pageSize", 20)
                .build()
                .enqueue(new JsonCallback<AnnouncementParse>(AnnouncementParse.class) {
                    @Override
                    public void onSuccess(int code, AnnouncementParse page) {
                        // Clearing first means the rows are rebuilt from this reply only.
                        list.removeAllViews();
                        // An empty page shows the empty view in place of rows.
                        emptyView.setVisibility(page.itemList.isEmpty() ? View.VISIBLE : View.GONE);
                        for (AnnouncementModel item : page.itemList) {
                            list.addView(itemView(list, item));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The server's failure message replaces the empty view's text, so the user
                        // sees why nothing is listed.
                        emptyView.setText(message);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
        return dialog;
    }

    private View itemView(LinearLayout parent, AnnouncementModel item) {
        // Inflated against the list without being attached, so the row gets the list's layout
        // params. The title gets a "[置顶] " prefix for pinned items, and createDate is read as
        // epoch milliseconds and shown as "yyyy-MM-dd HH:mm".
        View view = LayoutInflater.from(activity).inflate(R.layout.item_group_announcement, parent, false);
        ((TextView) view.findViewById(R.id.tv_announcement_title)).setText((item.isTop ? "[置顶] " : "") + item.title);
        ((TextView) view.findViewById(R.id.tv_announcement_content)).setText(item.content);
        ((TextView) view.findViewById(R.id.tv_announcement_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.createDate)));
        return view;
    }

    /** Whether the user is the group's owner or a keeper. */
    private boolean isManager() {
        // Any member type other than group_member counts as a manager; no conversation or no
        // logged-in user counts as not one.
        Conversation conversation = JMessageClient.getGroupConversation(groupId);
        UserInfo me = JMessageClient.getMyInfo();
        if (conversation == null || me == null) {
            return false;
        }
        GroupInfo group = (GroupInfo) conversation.getTargetInfo();
        GroupMemberInfo member = group.getGroupMember(me.getUserName(), null);
        return member != null && member.getType() != GroupMemberInfo.Type.group_member;
    }

    private void markRead() {
        Conversation conversation = JMessageClient.getGroupConversation(groupId);
        if (conversation != null) {
            ConversationExtra extra = ConversationExtra.fromStr(conversation.getExtra());
            // The extra is written back only when the flag was set, so opening an already-read
            // group stores nothing.
            if (extra.isNewAnnounce) {
                extra.isNewAnnounce = false;
                conversation.updateConversationExtra(extra.toJsonStr());
            }
        }
    }
}
