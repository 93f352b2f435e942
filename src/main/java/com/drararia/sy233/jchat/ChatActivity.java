/*
 * Shows one JMessage conversation, either a one-to-one chat or a group chat chosen by intent
 * extras, and lets the user read, send, copy, delete and retract messages in it. handleIntent must
 * run before initViews: it resolves the conversation field, and initViews builds the ChatAdapter
 * and the group-only or single-only toolbar from it. Text goes from the emoticon keyboard through
 * sensitive-word masking, and through any pending @ picks, into the adapter. JMessage events and
 * CallbackBus callbacks arrive on other paths. Each is matched against the shared groupInfo or
 * targetUserInfo before the adapter sees it, so only this conversation's messages are shown.
 */
package com.drararia.sy233.jchat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.chatandmsg.ChatWarfareActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.jchat.model.ConversationExtra;
import com.drararia.sy233.jchat.model.GroupDetailModel;
import com.drararia.sy233.jchat.view.MenuItem;
import com.drararia.sy233.jchat.view.popup.MenuItemListener;
import com.drararia.sy233.jchat.view.popup.PopupMenu;
import com.drararia.sy233.jchat.view.keyboard.XhsEmoticonsKeyBoard;
import com.drararia.sy233.utils.SensitiveWordFilter;

import adapter.ChatAdapter;
import dialog.AnnouncementPopup;
import dialog.RealNameAlertPopup;
import entity.EmoticonEntity;
import game.GameNavigator;
import group.GroupDetailProvider;
import im.ImManager;
import imageconfig.ImageSelectConfig;
import imageloader.ImageLoader;
import listener.EmoticonClickListener;
import app.util.Logger;
import util.CollectionUtils;
import util.EmoticonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 聊天会话界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatAdapter.OnMessageMenuListener {

    /**
     * Request code for the image picker started from the multimedia button; onActivityResult turns
     * the returned paths into image messages.
     */
    private static final int REQUEST_IMAGES = 0;
    private static final int REQUEST_ALT = 1;
    /**
     * Key under which this activity registers with CallbackBus. It is also the tag passed to
     * GroupDetailProvider, and the prefix of the PublicCache key for cached group details, e.g.
     * "ChatActivity" + 12345 for group 12345.
     */
    public static String tag = "ChatActivity";
    private TextView tvGroupCount;
    private ChatAdapter messageAdapter;
    private RecyclerView recyclerView;
    private XhsEmoticonsKeyBoard keyboard;
    private UserInfo myInfo;
    private Conversation conversation;
    private UserInfo targetUserInfo;
    private String title;
    /**
     * Intent extra keys. The start helpers write them and handleIntent reads them.
     */
    public static final String KEY_CONVERSATION_TYPE = "conversationType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_GROUP_ID = "GroupId";
    public static final String KEY_TARGET_USER_NAME = "targetUserName";
    private GroupInfo groupInfo;
    /**
     * Defaults to true and is set false in initViews for group conversations. The single-chat
     * event filters check it before comparing against targetUserInfo.
     */
    private boolean isSingleChat = true;
    /**
     * Set just before a picked @ mention is inserted, so the '@' that insertText adds does not
     * reopen the member picker. The watcher clears it again in afterTextChanged.
     */
    private boolean isAtPicking = false;
    /**
     * Filled asynchronously by getGroupInfo when the current user is the group owner or a keeper.
     * It decides whether others' messages can be retracted, and whether a failed retract falls
     * back to a custom DELETE message.
     */
    private boolean isAdmin = false;
    /**
     * Users picked for @ since the last send. The next text send consumes them and clears the
     * list.
     */
    private List<UserInfo> pendingAtUsers = new ArrayList<>();
    private boolean pendingAtAll = false; // whether the next text message @s all members
    /**
     * Group details from PublicCache or from the GroupDetailProvider callback, handed to the
     * adapter for rendering.
     */
    private GroupDetailModel groupDetail;
    public static final int REQUEST_AT_MEMBER = 31;
    private TextView titleView;
    private View addPointsLayout;
    /**
     * Kept in a field so that initViews, when run again for a new intent, can remove the previous
     * watcher first. Without that, each reuse would stack another watcher and open the picker once
     * per watcher for every '@'.
     */
    private TextWatcher atTextWatcher;

    /**
     * 跳转GroupId会话
     */
    public static void startGroupChat(long gourpId, String title, Activity activity) {
        // Only the group id is put in the extras, so handleIntent takes the group branch. The
        // title is shown until cached or loaded group details replace it.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_GROUP_ID, gourpId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 跳转单聊会话
     */
    public static void startSingleChat(String targetName, String title, Activity activity) {
        // No group id is put in the extras, so handleIntent reads 0 and falls through to the
        // single-chat branch using targetName.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_TARGET_USER_NAME, targetName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The instance is reused for another conversation, so all per-conversation state goes back
        // to its defaults first. Otherwise admin rights or pending @ picks from the previous chat
        // would carry over into the new one.
        isSingleChat = true;
        groupInfo = null;
        groupDetail = null;
        targetUserInfo = null;
        isAdmin = false;
        pendingAtAll = false;
        pendingAtUsers.clear();
        handleIntent(intent);
        // handleIntent has already called finish in this case, so the views are not rebuilt.
        if (conversation == null) {
            return;
        }
        initViews();
    }

    private void handleIntent(Intent intent) {
        title = intent.getStringExtra(KEY_TITLE);
        // A missing group id reads as 0, and any nonzero id wins over a target user name that is
        // also present.
        long groupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        String targetUserName = intent.getStringExtra(KEY_TARGET_USER_NAME);
        if (groupId != 0) {
            // groupId
            conversation = JMessageClient.getGroupConversation(groupId);
            if (conversation == null) {
                conversation = Conversation.createGroupConversation(groupId);
            }
        } else {
            // targetUserName
            conversation = JMessageClient.getSingleConversation(targetUserName);
            if (conversation == null) {
                conversation = Conversation.createSingleConversation(targetUserName);
            }
        }
        // Reached only when creation also returned null. Callers check conversation again because
        // finish does not stop their code from continuing.
        if (conversation == null) {
            showToast("参数错误");
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Routes JMessage events to the onEvent and onEventMainThread methods below; onDestroy
        // undoes this registration.
        JMessageClient.registerEventReceiver(this);
        // event bus
        CallbackBus.getInstance().register(tag, this);
        handleIntent(getIntent());
        if (conversation == null) {
            return;
        }
        initViews();
        ImManager.getInstance(this.getApplicationContext()).onChatPageCreated();
    }

    /**
     * Runs on every create and on every reused intent, so all listeners are reassigned and the
     * adapter is rebuilt for the current conversation.
     */
    private void initViews() {
        keyboard = (XhsEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        tvGroupCount = (TextView) findViewById(R.id.tv_group_count);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        addPointsLayout = findViewById(R.id.ll_add_points);
        // listener
        findViewById(R.id.btn_warfare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is hidden for single chats, so groupInfo is set whenever it can be
                // clicked.
                ChatWarfareActivity.launch(ChatActivity.this, groupInfo.getGroupID() + "");
            }
        });
        findViewById(R.id.btn_multimedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select with no cropping; the chosen paths come back to onActivityResult
                // under REQUEST_IMAGES.
                ImageSelectConfig options = new ImageSelectConfig.Builder()
                        .multiSelect(true)
                        .needCrop(false)
                        .themeColor(Color.parseColor("#3F51B5"))
                        .build();
                com.yuyh.library.imgsel.ISNav.getInstance().toListActivity(ChatActivity.this, options, REQUEST_IMAGES);
            }
        });
        /*group announcement 群公告*/
        findViewById(R.id.toolbar_announcement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.reset();
                new AnnouncementPopup(ChatActivity.this, groupInfo.getGroupID()).showAnnouncement();
            }
        });
        // 聊天详情more
        findViewById(R.id.toolbar_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatDetailActivity gets the group through PublicCache under its own TAG, not
                // through the intent.
                PublicCache.getInstance().put(ChatDetailActivity.TAG, groupInfo);
                ChatActivity.this.startActivity(new Intent(ChatActivity.this, ChatDetailActivity.class));
            }
        });
        // back
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        // 聊天列表
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        myInfo = JMessageClient.getMyInfo();
        // myInfo is read fresh on each init; the adapter uses it together with the conversation
        // and the layout manager.
        messageAdapter = new ChatAdapter(this, conversation, recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), myInfo);
        messageAdapter.setMessageMenuListener(this);

        // 获取消息类型
        if (conversation.getType() == ConversationType.group) {
            isSingleChat = false;
            // For a group conversation the target info is a GroupInfo, and the events and toolbar
            // actions read its id later.
            groupInfo = (GroupInfo) conversation.getTargetInfo();
            // 获取管理员权限
            JMessageClient.getGroupInfo(groupInfo.getGroupID(), new GetGroupInfoCallback() {
                @Override
                public void gotResult(int i, String s, GroupInfo groupInfo) {
                    if (i == 0) {
                        isAdmin = groupInfo.getOwnerMemberInfo().getUserInfo().getUserName().equals(ChatActivity.this.myInfo.getUserName());
                        // 普通群员权限
                        if (!isAdmin) {
                            for (GroupMemberInfo info : groupInfo.getGroupKeeperMemberInfos()) {
                                if (info.getUserInfo().getUserName().equals(ChatActivity.this.myInfo.getUserName())) {
                                    isAdmin = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            /*title*/
            groupDetail = (GroupDetailModel) PublicCache.getInstance().get(tag + groupInfo.getGroupID());
            if (groupDetail != null) {
                messageAdapter.setChatName(groupDetail.groupName);
                titleView.setText(groupDetail.groupName);
                tvGroupCount.setText("" + groupDetail.getJgGroupMemberList().size());
            } else {
                tvGroupCount.setVisibility(View.GONE);
                titleView.setText(title);
            }

            // 新公告提示
            ConversationExtra extra = ConversationExtra.fromStr(conversation.getExtra());
            if (extra.isNewAnnounce) {
                CallbackBus.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AnnouncementPopup(ChatActivity.this, groupInfo.getGroupID()).showAnnouncement();
                    }
                }, 200);
            }
        } else if (conversation.getType() == ConversationType.single) {
            tvGroupCount.setVisibility(View.GONE);
            // Single chats show the target's display name and hide the group-only announcement,
            // details and warfare buttons.
            targetUserInfo = (UserInfo) conversation.getTargetInfo();
            messageAdapter.setChatName(targetUserInfo.getDisplayName());
            titleView.setText(targetUserInfo.getDisplayName());
            // no group extra
            findViewById(R.id.toolbar_announcement).setVisibility(View.GONE);
            findViewById(R.id.toolbar_more).setVisibility(View.GONE);
            findViewById(R.id.btn_warfare).setVisibility(View.GONE);
            findViewById(R.id.toolbar_custom_server).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_custom_server).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in. A device with
                    // no dialer throws ActivityNotFoundException, which is caught and shown as a
                    // toast.
                    Uri uri = Uri.parse("tel:01000000000");
                    try {
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(it);
                    } catch (ActivityNotFoundException ex) {
                        showToast("不支持打电话");
                    }
                }
            });
        }
        recyclerView.setAdapter(messageAdapter);
        // The scroll to position 0, the newest end of the reversed list, waits 400 ms after the
        // adapter is attached.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 400);
        if (groupDetail != null) {
            messageAdapter.setGroupDetail(groupDetail);
        }
        // Sets Glide as the picker's loader for thumbnails, before the picker can be opened.
        com.yuyh.library.imgsel.ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        initInputBar();
        //the message need insert at someone in the team
        if (atTextWatcher != null) {
            keyboard.getEtChat().removeTextChangedListener(atTextWatcher);
        }
        atTextWatcher = new TextWatcher() {
            private CharSequence lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
                // 输入@时打开群成员选择
                if (s.length() > 0 && count >= 1) {
                    CharSequence c = s.subSequence(start, start + 1);
                    if (c.charAt(0) == '@') {
                        // Single chats never open the picker, and the flag stops the mention text
                        // inserted from the pick result from triggering it again.
                        if (!isAtPicking && null != conversation) {
                            if (conversation.getType() == ConversationType.group) {
                                MemberActivity.start(ChatActivity.this, groupInfo.getGroupID(), true, REQUEST_AT_MEMBER);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // lastText is the text from the last onTextChanged. Once it is non-empty, the
                // inserted mention has been handled and later '@' typing opens the picker again.
                if (lastText.length() > 0) isAtPicking = false;
            }
        };
        keyboard.getEtChat().addTextChangedListener(atTextWatcher);
    }

    /**
     * Shows the points hint and hides it again after 3000 ms.
     */
    private void showAddPointsHint(String hint, int point) {
        addPointsLayout.setVisibility(View.VISIBLE);
        addPointsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPointsLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void initInputBar() {
        //init keyboard
        EmoticonUtils.initEmoticonsEditText(keyboard.getEtChat());
        keyboard.setAdapter(EmoticonUtils.getCommonAdapter(this, new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
                // The delete key removes through EmoticonUtils, so a multi-character emoticon is
                // not left half deleted.
                if (isDelBtn) {
                    EmoticonUtils.deleteEmoticon(keyboard.getEtChat());
                } else {
                    if (o == null) {
                        return;
                    }
                    if (actionType == EmoticonUtils.CLICK_TYPE_BIG_IMAGE) {
                        if (o instanceof EmoticonEntity) {
                        }
                    } else {
                        // Emoji beans give their emoji string and emoticon entities give their
                        // content. An empty or null result is ignored, and anything else is
                        // inserted at the cursor start.
                        String content = null;
                        if (o instanceof com.sj.emoji.EmojiBean) {
                            content = ((com.sj.emoji.EmojiBean) o).emoji;
                        } else if (o instanceof EmoticonEntity) {
                            content = ((EmoticonEntity) o).getContent();
                        }
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        int index = keyboard.getEtChat().getSelectionStart();
                        Editable editable = keyboard.getEtChat().getText();
                        editable.insert(index, content);
                    }
                }
            }
        }));
        // 发送
        keyboard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not real-name authenticated get the popup and nothing is sent.
                if (!getUserInfo().isAuth) {
                    RealNameAlertPopup.newInstance("根据《中华人民共和国网络安全法》的相关规定，非实名的用户无法发送消息，请您尽快完成实名认证哦～")
                            .show(getFragmentManager(), "RealNameAlertPopu");
                    return;
                }
                String text = keyboard.getEtChat().getText().toString();
                if (TextUtils.isEmpty(text)) {
                    showToast("内容不能为空");
                    return;
                }
                // 屏蔽处理
                String textMask = SensitiveWordFilter.maskWords(text, '*', 1);
                TextContent content = new TextContent(textMask);
                Message message = null;
                // When pendingAtAll is set, the message goes out as @all and only that flag is
                // cleared. Otherwise any picked users are attached and the list is emptied.
                if (pendingAtAll) {
                    message = conversation.createSendMessageAtAllMember(content, null);
                    pendingAtAll = false;
                } else {
                    if (pendingAtUsers.size() > 0) {
                        message = conversation.createSendMessage(content, pendingAtUsers, null);
                        pendingAtUsers.clear();
                    } else {
                        message = conversation.createSendMessage(content);
                    }
                }
                // The adapter sends the message and shows it, and the input field is then emptied.
                messageAdapter.sendMessage(message);
                keyboard.getEtChat().setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Group details are reloaded on every resume, so changes made in other screens show up.
        // Results come back through the CallbackBus ids groupDetailSuccess and groupDetailError.
        if (groupInfo != null) {
            GroupDetailProvider.getInstance(this).loadGroupDetail(tag, groupInfo.getGroupID(), "groupDetailSuccess", "groupDetailError");
        }
    }

    @SuppressWarnings("unused")
    @CallbackMethad(id = "groupDetailError")
    private void onGroupDetailError(int stateCode, String desc) {
    }

    @SuppressWarnings("unused")
    @CallbackMethad(id = "groupDetailSuccess")
    private void onGroupDetailLoaded(final GroupDetailModel groupDetailModel) {

        messageAdapter.setChatName(groupDetailModel.groupName);
        if (!TextUtils.isEmpty(groupDetailModel.gameId)) {
            findViewById(R.id.iv_to_game).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_title_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.gameId = groupDetailModel.gameId;
                    GameNavigator.openGameDetail(ChatActivity.this, gameInfo, null);
                }
            });
        }
        tvGroupCount.setText("" + groupDetailModel.getJgGroupMemberList().size());
        messageAdapter.setGroupDetail(groupDetailModel);
        messageAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @CallbackMethad(id = "chatActivityClose")
    private void closeChatActivity() {
        finish();
    }

    /**
     * event bus 清空聊天
     */
    @SuppressWarnings("unused")
    @CallbackMethad(id = "deleteAllMsg")
    private void clearAllMessages() {
        messageAdapter.clearMessages();
    }

    /**
     * 登录状态改变事件
     */
    public void onEventMainThread(LoginStateChangeEvent event) {
        final LoginStateChangeEvent.Reason reason = event.getReason();
        UserInfo myInfo = event.getMyInfo();
        if (myInfo != null) {
            File avatarFile = myInfo.getAvatarFile();
            if (avatarFile != null && avatarFile.exists()) {
                String avatarPath = avatarFile.getAbsolutePath();
            }
            JMessageClient.logout();
        }
        switch (reason) {
            case user_logout:
                finish();
                break;
            case user_password_change:
                startActivity(new Intent(ChatActivity.this, LoginActivity.class));
                break;
        }
    }

    /**
     * 发布群公告
     */
    @SuppressWarnings("unused")
    @CallbackMethad(id = "onSendAnnountcement")
    private void onAnnouncementReceived(Message message) {
        GroupInfo groupInfo = (GroupInfo) message.getTargetInfo();
        if (groupInfo.getGroupID() == this.groupInfo.getGroupID()) {
            messageAdapter.sendMessage(message);
        }
    }

    /**
     * jpush 指令
     */
    public void onEvent(CommandNotificationEvent event) {
        if (event.getType().equals(CommandNotificationEvent.Type.single)) {
            final String msg = event.getMsg();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject jo = new JSONObject(msg).getJSONObject("content");
                        String message = jo.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 消息事件
     *
     * @param event 消息事件
     */
    public void onEvent(MessageEvent event) {
        Message msg = event.getMessage();
        Logger.debug("收到消息" + msg.toJson());
        // Event notifications are treated as group events and shown only when they belong to the
        // open group. The switch reads the member details per type, but each case still reaches
        // the single add below.
        if (msg.getContentType() == ContentType.eventNotification) {
            GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
            long groupID = groupInfo.getGroupID();
            EventNotificationContent.EventNotificationType type = ((EventNotificationContent) msg.getContent()).getEventNotificationType();
            if (ChatActivity.this.groupInfo != null && groupID == ChatActivity.this.groupInfo.getGroupID()) {
                switch (type) {
                    case group_member_added:
                        //群成员加群事件
                        List<String> userNames = ((EventNotificationContent) msg.getContent()).getUserNames();
                        break;
                    case group_member_removed:
                        //群成员被踢事件
                        userNames = ((EventNotificationContent) msg.getContent()).getUserNames();
                        UserInfo operator = ((EventNotificationContent) msg.getContent()).getOperatorUserInfo();
                        break;
                    case group_member_exit:
                        //群成员退群事件
                        EventNotificationContent content = (EventNotificationContent) msg.getContent();
                        break;
                    default:
                        break;
                }
                addMessageOnUiThread(msg);
            }
        } else if (msg.getTargetType() == ConversationType.single) {
            //如果是单聊消息
            UserInfo userInfo = (UserInfo) msg.getTargetInfo();
            String targetID = userInfo.getUserName();
            String appKey = userInfo.getAppKey();
            if (isSingleChat && targetID.equals(targetUserInfo.getUserName()) && appKey.equals(targetUserInfo.getAppKey())) {
                addMessageOnUiThread(msg);
            }
        } else {
            //否则为群消息
            GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
            final long groupID = groupInfo.getGroupID();
            // For every group message, matching or not, the system notification whose id is the
            // group id cast to int is cancelled 600 ms later. For group 12345 that is notification
            // 12345.
            CallbackBus.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                            .cancel((int) groupID);
                }
            }, 600);
            if (ChatActivity.this.groupInfo != null && groupID == ChatActivity.this.groupInfo.getGroupID()) {
                addMessageOnUiThread(msg);
            }
        }
    }

    /**
     * 消息撤回
     */
    public void onEventMainThread(MessageRetractEvent event) {
        // Delivered on the main thread, so the adapter is updated directly.
        Message message = event.getRetractedMessage();
        messageAdapter.removeRetractedMessage(message);
    }

    /**
     * 离线消息事件
     */
    public void onEvent(OfflineMessageEvent event) {
        //获取事件发生的会话对象
        Conversation conversation = event.getConversation();
        if (conversation.getType() == ConversationType.single) {
            UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
            String targetID = userInfo.getUserName();
            String appKey = userInfo.getAppKey();
            if (isSingleChat && targetID.equals(targetUserInfo.getUserName())
                    && appKey.equals(targetUserInfo.getAppKey())) {
                handleOfflineEvent(event);
            }
        } else {
            GroupInfo groupInfo = (GroupInfo) conversation.getTargetInfo();
            long groupID = groupInfo.getGroupID();
            if (this.groupInfo != null && groupID == this.groupInfo.getGroupID()) {
                handleOfflineEvent(event);
            }
        }
    }

    /**
     * Event handlers that run off the main thread post adapter changes here, because RecyclerView
     * adapters must change on the UI thread.
     */
    private void addMessageOnUiThread(final Message msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.addMessage(msg);
            }
        });
    }

    private void handleOfflineEvent(OfflineMessageEvent event) {
        final List<Message> offlineMsgs = event.getOfflineMessageList();
        // The SDK's list is reversed in place before it is added, so the adapter receives the
        // batch in the opposite order. Null or empty lists are skipped.
        if (offlineMsgs != null && offlineMsgs.size() > 0) {// 倒序排序
            Collections.reverse(offlineMsgs);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.addMessages(offlineMsgs);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Canceled results are ignored for both request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGES:
                    if (data != null) {
                        // 选择图片
                        List<String> pathList = data.getStringArrayListExtra("result");
                        if (!CollectionUtils.isEmpty(pathList)) {
                            sendImageFiles(pathList);
                        }
                    }
                    break;
                case REQUEST_AT_MEMBER:
                    if (data != null) {
                        // Set before insertText so the watcher sees isAtPicking and does not open
                        // the picker for the '@' being inserted.
                        isAtPicking = true;
                        boolean isAtAll = data.getBooleanExtra("isAtAll", false);
                        if (isAtAll) {
                            pendingAtAll = true;
                            keyboard.getEtChat().insertText("@所有人");
                        } else {
                            // The picked member comes through PublicCache under "atUserInfo", not
                            // through the result intent.
                            UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("atUserInfo");
                            pendingAtUsers.add(userInfo);
                            keyboard.getEtChat().insertText("@" + userInfo.getDisplayName());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 发送图片
     */
    private void sendImageFiles(List<String> pathList) {
        // Each path becomes its own image message once its content is built asynchronously. Paths
        // whose conversion returns a nonzero code are skipped, and sends follow the order in which
        // the callbacks finish.
        for (String path : pathList) {
            File file = new File(path);
            ImageContent.createImageContentAsync(file, new ImageContent.CreateImageContentCallback() {
                @Override
                public void gotResult(int i, String s, ImageContent imageContent) {
                    if (i == 0) {
                        Message message = conversation.createSendMessage(imageContent);
                        messageAdapter.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen marks the conversation read and resets the keyboard panel.
        super.onPause();
        resetUnreadCount();
        keyboard.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so neither the SDK nor the bus keeps calling
        // this activity.
        JMessageClient.unRegisterEventReceiver(this);
        CallbackBus.getInstance().unregister(tag);
    }

    /**
     * 重置未读消息
     */
    private void resetUnreadCount() {
        conversation.resetUnreadCount();
        // An @ read here is read however the chat was opened (the chats list shows the mark until then).
        ConversationExtra extra = ConversationExtra.fromStr(conversation.getExtra());
        if (extra.isAtMe || extra.isAtAll) {
            extra.isAtMe = false;
            extra.isAtAll = false;
            conversation.updateConversationExtra(extra.toJsonStr());
        }
    }

    @Override
    public void showMessageMenu(final Message message, View parent) {
        // The menu is anchored at the horizontal centre of the bottom edge of the message view. A
        // view at (100, 500) with size 200 by 80 gives (200, 580).
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        float y = location[1];
        float x = location[0];
        // 菜单显示在消息下方居中
        PopupMenu popupMenu = new PopupMenu(ChatActivity.this, (ViewGroup) findViewById(android.R.id.content),
                (int) x + parent.getWidth() / 2, (int) y + parent.getHeight());
        popupMenu.addItem(new MenuItem("复制"));
        // Retract is offered for the user's own sent messages, and for any message when isAdmin is
        // true.
        if (message.getDirect() == MessageDirect.send || isAdmin) {
            popupMenu.addItem(new MenuItem("撤回"));
        }
        popupMenu.addItem(new MenuItem("删除"));
        popupMenu.setMenuItemListener(new MenuItemListener() {
            @Override
            public void onItemClick(String title, int position) {
                switch (title) {
                    case "复制":
                        // Only text messages can be copied. SDK levels above 11 use the content
                        // ClipboardManager with a plain-text clip.
                        if (message.getContentType() == ContentType.text) {
                            String textString = ((TextContent) message.getContent()).getText();
                            if (Build.VERSION.SDK_INT > 11) {
                                ClipboardManager clip = (ClipboardManager)
                                        getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setPrimaryClip(ClipData.newPlainText("Simple text", textString));
                            } else {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) getApplication()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clip.hasText()) {
                                    clip.getText();
                                }
                            }
                            Toast.makeText(ChatActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(ChatActivity.this, "只支持复制文字", Toast.LENGTH_SHORT).show();
                        break;
                    case "删除":
                        // Removes the message from local storage and from the list; it is not
                        // retracted for other members.
                        conversation.deleteMessage(message.getId());
                        messageAdapter.removeMessage(message);
                        break;
                    case "撤回":
                        // A successful retract removes the message. When the retract fails, an
                        // admin sends a custom DELETE message carrying the original's create time
                        // and sender name, then removes the message locally. Anyone else sees a
                        // toast that the message is too old to retract.
                        conversation.retractMessage(message, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    messageAdapter.removeRetractedMessage(message);
                                } else {
                                    if (isAdmin) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("type", "DELETE");
                                        map.put("createTime", "" + message.getCreateTime());
                                        map.put("fromUserName", message.getFromUser().getUserName());
                                        Message msg = conversation.createSendCustomMessage(map);
                                        messageAdapter.sendMessage(msg);
                                        messageAdapter.removeRetractedMessage(message);
                                    } else {
                                        Toast.makeText(ChatActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }
        }).show();
    }

    @Override
    public String getPageTitle() {
        // Title that BaseActivity gets for this page.
        return "聊天详情";
    }
}
