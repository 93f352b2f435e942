/*
 * Keeps the conversation's messages in one list, index 0 the newest, and each index is also the
 * row's position. The first page is read in the constructor and later pages from the scroll
 * listener. The paging offset is the shown count plus hiddenCount, so stored messages that are
 * never shown keep their place in the count. Sending, receiving and retracting change the list on
 * the main thread and also redraw the newer neighbour, whose time line depends on the message
 * below it. The adapter registers itself with the callback manager when built and unregisters when
 * detached from the list.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.jchat.ImagesPagerActivity;
import com.drararia.sy233.jchat.model.GroupDetailModel;
import com.drararia.sy233.jchat.model.MemberItemModel;

import app.imageload.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The messages of one conversation for the chat screen's list, newest first (the list is laid out
 * from the bottom). Sending, receiving, retracting and deleting change the list; a long press on a
 * message asks the screen for its menu, a click on a picture opens the picture pager. Older messages
 * are read from the conversation a page at a time as the list scrolls up.
 *
 * Custom messages of type "announcement" show as a notice; those of type "DELETE" (an admin taking
 * back a message that can no longer be retracted) remove the message they name and are not shown.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageHolder> {
    /** The tag under which the picture pager tells the list that a picture was downloaded. */
    public static final String CALLBACK_TAG = "ChatListAdapter";
    /**
     * Messages asked for per read; a read that returns fewer than this marks the conversation as
     * fully loaded.
     */
    public static final int PAGE_SIZE = 20;
    /** A time line is shown above a message sent this long after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final Activity activity;
    private final Conversation conversation;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final UserInfo myInfo;
    private final LayoutInflater inflater;
    /**
     * Index 0 is the newest message and the last index the oldest loaded; adapter positions are
     * these indices.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * May stay null; a long press is then consumed but shows nothing.
     */
    private OnMessageMenuListener menuListener;
    private String chatName = "";
    /**
     * Null until set; names, titles and avatars then come only from the messaging library's user
     * info.
     */
    private GroupDetailModel groupDetail;
    /**
     * Set by a short page or by clearing; while true the scroll listener reads nothing more.
     */
    private boolean allLoaded;
    /** Stored messages that the list does not show ("DELETE" commands), skipped when paging. */
    private int hiddenCount;

    public interface OnMessageMenuListener {
        void showMessageMenu(Message message, View parent);
    }

    public ChatAdapter(Activity activity, Conversation conversation, RecyclerView recyclerView,
                       LinearLayoutManager layoutManager, UserInfo myInfo) {
        this.activity = activity;
        this.conversation = conversation;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.myInfo = myInfo;
        this.inflater = LayoutInflater.from(activity);
        // The first page is read before the scroll listener is added, so the list starts with up
        // to PAGE_SIZE messages.
        loadOlder();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Laid out from the bottom: the last position is the oldest message, at the top.
                if (!allLoaded && ChatAdapter.this.layoutManager.findLastVisibleItemPosition() >= messages.size() - 1) {
                    int before = messages.size();
                    loadOlder();
                    if (messages.size() > before) {
                        // Older messages are appended, so the new rows come after the old ones:
                        // with 20 loaded and 20 read, positions 20 to 39 are inserted.
                        notifyItemRangeInserted(before, messages.size() - before);
                        // the oldest before now has one older: its time line may go
                        if (before > 0) {
                            notifyItemChanged(before - 1);
                        }
                    }
                }
            }
        });
        CallbackManager.getInstance().register(CALLBACK_TAG, this);
    }

    public void setMessageMenuListener(OnMessageMenuListener listener) {
        this.menuListener = listener;
    }

    /** The name of the group or the other user, shown for messages whose sender has no name. */
    public void setChatName(String chatName) {
        this.chatName = chatName == null ? "" : chatName;
    }

    /** The members' names, titles and avatars in this group, as the app's server gives them. */
    public void setGroupDetail(GroupDetailModel groupDetail) {
        this.groupDetail = groupDetail;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Reads the next page of older messages from the conversation; a "DELETE" among them (one that
     * came while the chat was not open) takes the older message that it names out first.
     */
    private void loadOlder() {
        // The offset skips every stored message already consumed, shown or hidden: with 20 shown
        // and 2 hidden commands the next read starts at 22.
        List<Message> older = conversation.getMessagesFromNewest(messages.size() + hiddenCount, PAGE_SIZE);
        // A partial or empty page means nothing older is stored, so the first read of an empty
        // conversation already stops paging.
        if (older.size() < PAGE_SIZE) {
            allLoaded = true;
        }
        // Commands are carried out in a first pass, so a message they name in this same page is
        // gone from storage before the second pass looks at it.
        for (Message m : older) {
            if (isDeleteCommand(m)) {
                applyDelete(m);
            }
        }
        for (Message m : older) {
            if (isHidden(m)) {
                // Commands stay stored, so they are counted to keep the next offset in line with
                // storage.
                hiddenCount++;
            } else if (conversation.getMessage(m.getId()) != null) {
                messages.add(m);
            }
        }
    }

    /** Shows the message at the bottom and sends it; a refused message stays, marked as failed. */
    public void sendMessage(final Message message) {
        // A null message gets a failure toast and is neither shown nor sent.
        if (message == null) {
            Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The send result may arrive off the main thread, so its handling goes through runOnMain.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 is success; any other code shows a toast, with its own text for
                        // SILENCED, and the message stays in the list either way.
                        if (responseCode != 0) {
                            Toast.makeText(activity, responseCode == SILENCED ? "你已被禁言" : "发送失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The position is looked up again because rows may have been added or
                        // removed since sending; the redraw updates the status label.
                        int position = indexOf(message);
                        if (position >= 0) {
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        });
        // A command sent by this user is not shown but is stored, so it counts as hidden.
        if (!isHidden(message)) {
            messages.add(0, message);
            notifyItemInserted(0);
            // Position 0 is the bottom of the list, so this keeps the new message in view.
            recyclerView.scrollToPosition(0);
        } else {
            hiddenCount++;
        }
        JMessageClient.sendMessage(message);
    }

    /** The stand-in's code for a member who is silenced in the group. */
    private static final int SILENCED = 898005;

    /** A received message: shown at the bottom, or carried out when it is a "DELETE". */
    public void addMessage(final Message message) {
        // Received messages can arrive on other threads; all list changes happen on the main
        // thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isDeleteCommand(message)) {
                    // A received command is stored too, so it joins the hidden count before its
                    // target is removed.
                    hiddenCount++;
                    applyDelete(message);
                    return;
                }
                // A message already in the list by local id is ignored, so one delivered twice
                // makes one row.
                if (indexOf(message) >= 0) {
                    return;
                }
                messages.add(0, message);
                notifyItemInserted(0);
                // Follows to the bottom only when the newest or second-newest row is the first
                // visible, so a user reading older messages is not moved.
                if (layoutManager.findFirstVisibleItemPosition() <= 1) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /** Messages that arrived while offline, newest first (ChatActivity reverses the event's list). */
    public void addMessages(List<Message> list) {
        // Walks from the end so the oldest is added first and the newest ends at index 0: for [c,
        // b, a] it adds a, b, then c.
        for (int i = list.size() - 1; i >= 0; i--) {
            addMessage(list.get(i));
        }
    }

    /**
     * Matches by local id or, when the retraction carries a nonzero server id, by server id; each
     * match is also deleted from storage.
     */
    public void removeRetractedMessage(final Message message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Iterates from the end so removing an element never shifts an index not yet
                // checked.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (m.getId() == message.getId() || (message.getServerMessageId() != 0
                            && m.getServerMessageId() == message.getServerMessageId())) {
                        // one a manager took back by a DELETE is still stored: paging counts on it gone
                        conversation.deleteMessage(m.getId());
                        messages.remove(i);
                        notifyItemRemoved(i);
                        // the newer one's time line follows the message now before it
                        if (i > 0) {
                            notifyItemChanged(i - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the row only, not the stored message; a message not in the list is ignored. The
     * newer neighbour at position - 1 is redrawn because its time line now compares with a
     * different older message.
     */
    public void removeMessage(Message message) {
        int position = indexOf(message);
        if (position >= 0) {
            messages.remove(position);
            notifyItemRemoved(position);
            if (position > 0) {
                notifyItemChanged(position - 1);
            }
        }
    }

    /** Empties the list and the conversation's stored messages. */
    public void clearMessages() {
        // Storage is emptied too, so nothing is left to page: hiddenCount returns to 0 and
        // allLoaded stops further reads.
        conversation.deleteAllMessage();
        messages.clear();
        hiddenCount = 0;
        allLoaded = true;
        notifyDataSetChanged();
    }

    /**
     * Called only through the callback manager under this method id; redraws the row of the given
     * message if it is in the list.
     */
    @SuppressWarnings("unused")
    @CallbackMethad(id = "chatNotifyByMessage")
    private void onMessageChanged(Message message) {
        int position = indexOf(message);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends the registration made in the constructor.
        CallbackManager.getInstance().unregister(CALLBACK_TAG);
    }

    /**
     * Linear search by local id, returning -1 when absent; every caller checks for that.
     */
    private int indexOf(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == message.getId()) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isDeleteCommand(Message message) {
        // The cast happens only after the content type check, since && stops at a false left side.
        return message.getContentType() == ContentType.custom
                && "DELETE".equals(((CustomContent) message.getContent()).getStringValue("type"));
    }

    /**
     * The single test for messages the list never shows; loading and sending count these in
     * hiddenCount.
     */
    private static boolean isHidden(Message message) {
        return isDeleteCommand(message);
    }

    /** Removes the message that a "DELETE" names by its sender and create time. */
    private void applyDelete(Message command) {
        // A command missing createTime or fromUserName matches nothing, since equals with null is
        // false.
        Map<String, String> values = ((CustomContent) command.getContent()).getAllStringValues();
        String createTime = values.get("createTime");
        String from = values.get("fromUserName");
        // Scans every stored message; each one matching both the sender and the create time,
        // compared as a string of milliseconds, is deleted from storage and from the list.
        for (Message m : conversation.getAllMessage()) {
            if (String.valueOf(m.getCreateTime()).equals(createTime) && m.getFromUser() != null
                    && m.getFromUser().getUserName().equals(from)) {
                conversation.deleteMessage(m.getId());
                removeMessage(m);
            }
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, in the caller's order; elsewhere it is posted
        // to the activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every kind of message; bind shows the part that is needed.
        return new MessageHolder(inflater.inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        Message message = messages.get(position);
        // The older neighbour is at position + 1, and the oldest loaded row always shows its time.
        // With TIME_GAP at 300000 ms, a message at 12:10 after one at 12:04 shows the time; after
        // one at 12:08 it does not.
        Message older = position + 1 < messages.size() ? messages.get(position + 1) : null;
        holder.bind(message, older == null || message.getCreateTime() - older.getCreateTime() > TIME_GAP);
    }

    /** The pictures of the list, oldest first, for the pager. */
    private void openImage(Message message) {
        List<Message> images = new ArrayList<>();
        // Walks from the end so the pager gets the loaded pictures oldest first; only loaded
        // messages are included.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getContentType() == ContentType.image) {
                images.add(messages.get(i));
            }
        }
        PublicCache.getInstance().put(ImagesPagerActivity.KEY_MESSAGES, images);
        // Passes the list and the clicked picture's index through PublicCache under the pager's
        // keys before starting the pager.
        PublicCache.getInstance().put(ImagesPagerActivity.KEY_POSITION, images.indexOf(message));
        activity.startActivity(new android.content.Intent(activity, ImagesPagerActivity.class));
    }

    private String senderName(Message message) {
        // Order: chatName when there is no sender, then a non-empty group nickname, then the
        // library's display name.
        UserInfo from = message.getFromUser();
        if (from == null) {
            return chatName;
        }
        MemberItemModel member = groupDetail == null ? null : groupDetail.getModelByUserId(from.getUserName());
        if (member != null && !TextUtils.isEmpty(member.nickname)) {
            return member.nickname;
        }
        return from.getDisplayName();
    }

    /**
     * Holds one row that can show a time line plus either a notice, a received row or a sent row.
     */
    class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView timeView;
        final TextView noticeView;
        final View receivedRow;
        final ImageView receivedAvatar;
        final TextView receivedName;
        final TextView receivedTitle;
        final TextView receivedText;
        final ImageView receivedImage;
        final View sentRow;
        final ImageView sentAvatar;
        final TextView sentText;
        final ImageView sentImage;
        final TextView sentState;
        Message message;

        MessageHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            noticeView = (TextView) itemView.findViewById(R.id.tv_msg_notice);
            receivedRow = itemView.findViewById(R.id.ll_msg_received);
            receivedAvatar = (ImageView) itemView.findViewById(R.id.iv_received_avatar);
            receivedName = (TextView) itemView.findViewById(R.id.tv_received_name);
            receivedTitle = (TextView) itemView.findViewById(R.id.tv_received_title);
            receivedText = (TextView) itemView.findViewById(R.id.tv_received_text);
            receivedImage = (ImageView) itemView.findViewById(R.id.iv_received_image);
            sentRow = itemView.findViewById(R.id.ll_msg_sent);
            sentAvatar = (ImageView) itemView.findViewById(R.id.iv_sent_avatar);
            sentText = (TextView) itemView.findViewById(R.id.tv_sent_text);
            sentImage = (ImageView) itemView.findViewById(R.id.iv_sent_image);
            sentState = (TextView) itemView.findViewById(R.id.tv_sent_state);
            // Only the text and picture views react, so clicks on avatars or names do nothing.
            for (View v : new View[]{receivedText, receivedImage, sentText, sentImage}) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }

        void bind(Message message, boolean showTime) {
            // Kept for the click handlers, which act on the message last bound.
            this.message = message;
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // The time text is set even when hidden; the format is month-day hour:minute.
            timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getCreateTime())));
            // Every part is hidden first because holders are reused for other messages.
            noticeView.setVisibility(View.GONE);
            receivedRow.setVisibility(View.GONE);
            sentRow.setVisibility(View.GONE);

            // Event notifications and custom messages replace the whole row with a notice and skip
            // sender, avatar and status.
            String notice = noticeOf(message);
            if (notice != null) {
                noticeView.setText(notice);
                noticeView.setVisibility(View.VISIBLE);
                return;
            }
            boolean sent = message.getDirect() == MessageDirect.send;
            View row = sent ? sentRow : receivedRow;
            TextView text = sent ? sentText : receivedText;
            ImageView image = sent ? sentImage : receivedImage;
            row.setVisibility(View.VISIBLE);
            if (message.getContentType() == ContentType.image) {
                ImageContent content = (ImageContent) message.getContent();
                // The full local path is used when not empty, otherwise the thumbnail path.
                String path = TextUtils.isEmpty(content.getLocalPath()) ? content.getLocalThumbnailPath() : content.getLocalPath();
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                ImageLoader.with(activity).load(path).into(image);
            } else {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                // Kinds other than text and picture show placeholder text.
                text.setText(message.getContentType() == ContentType.text
                        ? ((TextContent) message.getContent()).getText() : "[暂不支持的消息]");
            }
            if (sent) {
                MessageStatus status = message.getStatus();
                // The status label is hidden on success, shows the failed text on send_fail and
                // the sending text for any other status.
                sentState.setVisibility(status == MessageStatus.send_success ? View.GONE : View.VISIBLE);
                sentState.setText(status == MessageStatus.send_fail ? "发送失败" : "发送中");
                bindAvatar(sentAvatar, message.getFromUser());
            } else {
                receivedName.setText(senderName(message));
                bindTitle(message);
                bindAvatar(receivedAvatar, message.getFromUser());
            }
        }

        private String noticeOf(Message message) {
            if (message.getContentType() == ContentType.eventNotification) {
                return ((EventNotificationContent) message.getContent()).getEventText();
            }
            if (message.getContentType() == ContentType.custom) {
                CustomContent content = (CustomContent) message.getContent();
                if ("announcement".equals(content.getStringValue("type"))) {
                    return "群公告：" + content.getStringValue("title");
                }
                // Any other custom type shows the placeholder; commands never reach here because
                // they are kept out of the list.
                return "[暂不支持的消息]";
            }
            return null;
        }

        private void bindTitle(Message message) {
            // No group detail, no sender or no matching member hides the title.
            MemberItemModel member = groupDetail == null || message.getFromUser() == null ? null
                    : groupDetail.getModelByUserId(message.getFromUser().getUserName());
            if (member == null || TextUtils.isEmpty(member.activeTitle)) {
                receivedTitle.setVisibility(View.GONE);
                return;
            }
            receivedTitle.setVisibility(View.VISIBLE);
            receivedTitle.setText(member.activeTitle);
            try {
                // An unparseable color makes parseColor throw, and the title then falls back to
                // gray, as it does for an empty one.
                receivedTitle.setTextColor(TextUtils.isEmpty(member.color) ? Color.GRAY : Color.parseColor(member.color));
            } catch (IllegalArgumentException e) {
                receivedTitle.setTextColor(Color.GRAY);
            }
        }

        private void bindAvatar(ImageView view, UserInfo user) {
            // Avatar sources in order: a non-empty group icon path, then the user's avatar file,
            // then the default head icon.
            MemberItemModel member = groupDetail == null || user == null ? null : groupDetail.getModelByUserId(user.getUserName());
            if (member != null && !TextUtils.isEmpty(member.iconPath)) {
                ImageLoader.with(activity).load(member.iconPath).into(view);
            } else if (user != null && user.getAvatarFile() != null) {
                ImageLoader.with(activity).load(user.getAvatarFile()).into(view);
            } else {
                view.setImageResource(R.drawable.jmui_head_icon);
            }
        }

        @Override
        public void onClick(View v) {
            // Only a picture opens the pager; other clicks do nothing.
            if (message != null && message.getContentType() == ContentType.image) {
                openImage(message);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (menuListener != null && message != null) {
                menuListener.showMessageMenu(message, v);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
