/*
 * Shows the IM client's conversations in a RecyclerView and rebuilds the whole list from
 * JMessageClient on every refresh. A refresh comes from onResume (after asking ImManager to log
 * in), from JMessageClient message and retraction events, from any EventBus Event and from the
 * exitChatGroup callback. The three receivers are registered in onCreateView and unregistered in
 * onDestroyView, so they live as long as the view. The adapter and the holders read the list that
 * refresh rewrites, and a tap opens a group or single chat depending on the conversation's type.
 */
package chat.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.jchat.ChatActivity;
import com.drararia.sy233.jchat.model.ConversationExtra;

import app.event.Event;
import im.ImManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's chat conversations, pinned ones first and then the latest first, with the last
 * message, its time, the unread count and whether someone named the user or a new announcement
 * came. A click opens the chat. The list follows new messages, retractions, created conversations
 * and groups left.
 */
public class ChatListFragment extends Fragment {
    /**
     * Cleared and refilled in place by refresh and read directly by the adapter, so every change
     * must be followed by notifyDataSetChanged.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ConversationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.tv_chat_list_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ConversationAdapter();
        recyclerView.setAdapter(adapter);
        // Each registration here has a matching unregister call in onDestroyView, which keeps the
        // pairs balanced when the view is recreated.
        CallbackManager.getInstance().register(this);
        JMessageClient.registerEventReceiver(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is requested on each resume, before the list is reloaded.
        ImManager.getInstance(getActivity()).login();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
        JMessageClient.unRegisterEventReceiver(this);
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        // refresh is public, so this guards calls made before onCreateView has built the views.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(JMessageClient.getConversationList());
        // Pinned conversations sort before unpinned ones, and within each group the later last
        // message comes first. For example, pinned A at 100, unpinned B at 300 and pinned C at 200
        // sort as C, A, B.
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // The pin flag is parsed from the conversation's extra string again on every
                // comparison.
                boolean topA = ConversationExtra.fromStr(a.getExtra()).isTop;
                boolean topB = ConversationExtra.fromStr(b.getExtra()).isTop;
                if (topA != topB) {
                    return topA ? -1 : 1;
                }
                // The arguments are reversed to give descending order, and Long.compare avoids the
                // overflow a subtraction could cause.
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Any new message, in any conversation, reloads the whole list.
     */
    public void onEventMainThread(MessageEvent event) {
        refresh();
    }

    public void onEventMainThread(MessageRetractEvent event) {
        refresh();
    }

    /**
     * Every EventBus Event, of whatever kind, triggers a full reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationEvent(Event event) {
        refresh();
    }

    /**
     * Invoked by CallbackManager under the id exitChatGroup, hence private and marked unused. The
     * group id is not needed because the whole list is reloaded.
     */
    @SuppressWarnings("unused")
    @CallbackMethad(id = "exitChatGroup")
    private void onExitGroup(long groupId) {
        refresh();
    }

    private void open(Conversation conversation) {
        // The target info is cast by conversation type: GroupInfo for groups, UserInfo for every
        // other type.
        if (conversation.getType() == ConversationType.group) {
            ChatActivity.startGroupChat(((GroupInfo) conversation.getTargetInfo()).getGroupID(), conversation.getTitle(), getActivity());
        } else {
            ChatActivity.startSingleChat(((UserInfo) conversation.getTargetInfo()).getUserName(), conversation.getTitle(), getActivity());
        }
    }

    /** The last message as one line. */
    static String summaryOf(Message message) {
        // A conversation without messages gets an empty summary.
        if (message == null) {
            return "";
        }
        switch (message.getContentType()) {
            case text:
                return ((TextContent) message.getContent()).getText();
            case image:
                return "[图片]";
            case eventNotification:
                return ((EventNotificationContent) message.getContent()).getEventText();
            case custom:
                CustomContent custom = (CustomContent) message.getContent();
                // A custom message shows only when its type value is "announcement", as the
                // announcement prefix plus its title. Any other custom message shows nothing.
                return "announcement".equals(custom.getStringValue("type")) ? "[群公告]" + custom.getStringValue("title") : "";
            default:
                return "";
        }
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            holder.bind(conversations.get(position));
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }

    private class ConversationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;
        final TextView unreadView;
        /**
         * Set in bind, so a click opens the row's current conversation even after the holder is
         * recycled.
         */
        Conversation conversation;

        ConversationHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_conversation_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_conversation_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_conversation_time);
            unreadView = (TextView) itemView.findViewById(R.id.tv_conversation_unread);
            itemView.setOnClickListener(this);
        }

        void bind(Conversation conversation) {
            this.conversation = conversation;
            titleView.setText(conversation.getTitle());
            ConversationExtra extra = ConversationExtra.fromStr(conversation.getExtra());
            // Only one flag shows, in this priority: at-all, then at-me, then new announcement.
            // The flag is put in front of the summary.
            String flag = extra.isAtAll ? "[@所有人]" : extra.isAtMe ? "[有人@我]" : extra.isNewAnnounce ? "[新公告]" : "";
            contentView.setText(flag + summaryOf(conversation.getLatestMessage()));
            long time = conversation.getLastMsgDate();
            // A zero date leaves the field blank; otherwise the time is shown as month-day and
            // 24-hour time, with a new formatter made on each bind.
            timeView.setText(time == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
            int unread = conversation.getUnReadMsgCnt();
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are capped, so 150 shows as "99+". The text is set even when the
            // badge is hidden, so a recycled row never keeps an old count.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }

        @Override
        public void onClick(View v) {
            open(conversation);
        }
    }
}
