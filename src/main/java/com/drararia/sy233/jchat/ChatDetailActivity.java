/*
 * Shows a group chat's detail screen: avatar, name, the first five members, member count, the
 * user's chat points, mute and pin switches, and actions for the group nickname, clearing history
 * and leaving. The JMessage GroupInfo is handed in through PublicCache under TAG. The server-side
 * GroupDetailModel is first read from the cache and then reloaded through GroupDetailProvider,
 * whose answers arrive on the CallbackBus methods matched by id. Registration in onCreate
 * therefore comes before the load, and the bus entry is dropped in onDestroy. Each time detail
 * arrives or the nickname changes, refreshViews rebuilds the member lookup, the ordered member
 * list and the adapter from both sources.
 */
package com.drararia.sy233.jchat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.chatandmsg.ChatPointsActivity;
import com.drararia.sy233.home.chatandmsg.model.PointsTopModel;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.jchat.model.ConversationExtra;
import com.drararia.sy233.jchat.model.GroupDetailModel;
import com.drararia.sy233.jchat.model.MemberItemModel;
import com.drararia.sy233.utils.ImageLoader;


import groupservice.GroupMemberService;

import group.GroupDetailProvider;

import dialog.TextDialog;

import app.util.DensityUtils;

import popup.InputDialog;

import game.GameNavigator;

import http.JsonCallback;
import http.RequestBuilder;
import http.ServiceCallback;
import http.ServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_chat_detail)
public class ChatDetailActivity extends BaseActivity {

    /**
     * Key under which the caller must put the GroupInfo in PublicCache before starting this
     * screen; onCreate reads it and onDestroy removes it.
     */
    public static String TAG = "ChatDetailActivity";

    @ViewInject(R.id.iv_group_icon)
    private ImageView groupIconView;

    @ViewInject(R.id.tv_group_name)
    private TextView groupNameView;

    @ViewInject(R.id.iv_game_arrow)
    private View gameArrowView;

    @ViewInject(R.id.tv_group_members_count)
    private TextView groupMemberCountView;

    @ViewInject(R.id.rv_members)
    private RecyclerView membersView;
    @ViewInject(R.id.tv_chat_points)
    private TextView chatPointsView;


    /**
     * Image request for user head pictures, shared by the group avatar and each member cell.
     */
    private app.imageload.RequestBuilder<Drawable> imageLoader;

    private GroupInfo groupInfo;

    /**
     * Server-side detail; stays null until a cached copy or a loaded result is present, and the
     * click handlers check it before use.
     */
    private GroupDetailModel groupDetail;

    /**
     * Server member entries keyed by outUserId but looked up by JMessage user name, so an entry
     * only matches when those two values are equal; a later duplicate id replaces the earlier
     * entry.
     */
    private HashMap<String, MemberItemModel> memberItemMap;

    /**
     * JMessage members in display order, read by the adapter by position.
     */
    private List<GroupMemberInfo> memberInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers before the detail request below so its groupDetailSuccess and groupDetailError
        // results can reach the annotated methods of this instance.
        CallbackBus.getInstance().register(className, this);

        imageLoader = ImageLoader.getUserHeadRequest(this);

        showStatusFull("群详情", "", "群规则", 65);

        // Without the GroupInfo nothing on the screen can be built, so a missing entry ends the
        // screen at once.
        groupInfo = (GroupInfo) PublicCache.getInstance().get(TAG);
        if (groupInfo == null) {
            showToast("参数错误");
            finish();
            return;
        }
        // A cached detail lets refreshViews draw immediately; when nothing is cached, refreshViews
        // returns early and the screen fills in only once the request below succeeds.
        groupDetail = (GroupDetailModel) PublicCache.getInstance().get(ChatActivity.class.getSimpleName() + groupInfo.getGroupID());
        GroupDetailProvider.getInstance(this).loadGroupDetail(className, groupInfo.getGroupID(), "groupDetailSuccess", "groupDetailError");
        loadTopPoints();

        refreshViews();

    }

    @Override
    public String getPageTitle() {
        return "群详情";
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            case R.id.toolbar_commit:
                if (groupDetail != null) {
                    // The rule dialog needs the server detail; before it loads, tapping the
                    // toolbar action does nothing.
                    new TextDialog(this, "群规则", groupDetail.groupRule).showDialog();
                }
                break;
        }
    }

    /**
     * Asks the server for the group's top scores and shows only the current user's score; an error
     * becomes a toast and leaves the text unchanged.
     */
    public void loadTopPoints() {
        new RequestBuilder.Builder().url("http://app.gamebox.example/app/im/score/top3")
                .addParam("groupId", groupInfo.getGroupID())
                .build().enqueue(new JsonCallback<PointsTopModel>(PointsTopModel.class) {
            @Override
            public void onError(int errCode, String errMsg) {

                showToast(errMsg);
            }

            @Override
            public void onSuccess(int totalCount, PointsTopModel model) {

                chatPointsView.setText(model.myScore + "");

            }
        });
    }

    private void refreshViews() {

        // Nothing can be drawn without the server detail; the later load calls this again.
        if (groupDetail == null) {
            return;
        }

        // Rebuilt on every refresh so a reloaded or edited member list fully replaces the old
        // entries.
        memberItemMap = new HashMap<>();
        for (MemberItemModel memberItem : groupDetail.getJgGroupMemberList()) {

            memberItemMap.put(memberItem.outUserId, memberItem);

        }


        groupNameView.setText(groupDetail.groupName);//群名


        imageLoader.load(groupDetail.groupAvatar).into(groupIconView);//群头像

        // Five columns match the five-cell cap in the adapter, so the preview fits in one row.
        membersView.setLayoutManager(new GridLayoutManager(this, 5));//群员


        // the owner goes first, then the keepers, then everyone else
        memberInfos = new ArrayList<>();
        GroupMemberInfo owner = null;
        for (GroupMemberInfo memberInfo : groupInfo.getGroupMemberInfos()) {
            // Each keeper is inserted at the front, so keepers end up in reverse of the order met:
            // keepers A then B give B, A, followed by ordinary members in their original order.
            if (memberInfo.getType() == GroupMemberInfo.Type.group_keeper) {
                memberInfos.add(0, memberInfo);
            } else if (memberInfo.getType() == GroupMemberInfo.Type.group_owner) {
                // The owner is held aside and inserted last at index 0, so it precedes every
                // keeper; with owner O, keepers A and B and member M the list becomes O, B, A, M.
                owner = memberInfo;
            } else {
                memberInfos.add(memberInfo);
            }
        }

        if (owner != null) {
            memberInfos.add(0, owner);
        }

        // A new adapter each time makes the grid read the freshly built memberInfos and
        // memberItemMap. The arrow and count below use the server detail, so the count is the size
        // of jgGroupMemberList, not of the JMessage member list; eight entries give 共8人.
        membersView.setAdapter(new MemberAdapter(this));

        // gameName
        findViewById(R.id.iv_game_arrow).setVisibility(TextUtils.isEmpty(groupDetail.gameId) ? View.GONE : View.VISIBLE);

        // members count
        groupMemberCountView.setText(String.format("共%d人", groupDetail.getJgGroupMemberList().size()));

        final Conversation conversation = JMessageClient.getGroupConversation(groupInfo.getGroupID());

        // Mute and pin flags live in the conversation's extra string, so they are read from it
        // here and written back through toJsonStr after each change.
        final ConversationExtra conversationExtra = ConversationExtra.fromStr(conversation.getExtra());

        final Switch muteSwitch = (Switch) findViewById(R.id.switch_is_mute);
        // Both switches get their stored state before their listeners are attached, so restoring
        // the state on the first draw sends no request.
        muteSwitch.setChecked(conversationExtra.isMute);
        final Switch topSwitch = (Switch) findViewById(R.id.switch_is_top);
        topSwitch.setChecked(conversationExtra.isTop);

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Do-not-disturb is changed on the JMessage group first; the local flag is saved
                // only when that call returns 0, otherwise the switch is turned back.
                groupInfo.setNoDisturb(isChecked ? 1 : 0, new BasicCallback() {
                    @Override
                    public void gotResult(int i, String msg) {
                        if (i == 0) {
                            conversationExtra.isMute = isChecked;
                            conversation.updateConversationExtra(conversationExtra.toJsonStr());
                        } else {
                            muteSwitch.setChecked(!isChecked);
                        }
                    }
                });
            }
        });

        // is top
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pinning is stored only in the local conversation extra, with no server call and
                // no result check.
                conversationExtra.isTop = isChecked;
                conversation.updateConversationExtra(conversationExtra.toJsonStr());
            }
        });

    }

    @CallbackMethad(id = "groupDetailSuccess")
    private void onGroupDetailLoaded(GroupDetailModel groupDetailModel) {
        // Caches the detail under className plus the group id, then redraws with it.
        PublicCache.getInstance().put(className + groupInfo.getGroupID(), groupDetailModel);
        // Replacing the field before redrawing lets the rule dialog, nickname dialog and game link
        // use the new detail.
        groupDetail = groupDetailModel;
        refreshViews();
    }

    @CallbackMethad(id = "groupDetailError")
    private void onGroupDetailError(int code, String msg) {
        showToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish drops the handed-in GroupInfo; when the activity is destroyed for
        // recreation, such as on rotation, the entry stays so the new instance can read it again.
        if (isFinishing()) PublicCache.getInstance().remove(TAG);
        CallbackBus.getInstance().unregister(className);
    }

    @ViewClick(values = {R.id.rl_group_members, R.id.ll_gamename, R.id.rl_group_nickname,
            R.id.rl_chat_histroy, R.id.bt_exit, R.id.ll_chat_points})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chat_points:
                ChatPointsActivity.start(this, groupInfo.getGroupID() + "");
                break;
            case R.id.rl_group_members://群成员
                MemberActivity.start(this, groupInfo.getGroupID(), false, 0);
                break;
            case R.id.ll_gamename://游戏名
                // The game link acts only once detail is loaded and carries a game id; only gameId
                // is filled in the GameInfo passed on.
                if (groupDetail != null && !TextUtils.isEmpty(groupDetail.gameId)) {
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.gameId = groupDetail.gameId;
                    GameNavigator.openGameDetail(this, gameInfo, null);
                }
                break;
            case R.id.rl_group_nickname://群昵称
                // The dialog is prefilled with the current nickname from the detail, so it cannot
                // open before the detail exists.
                if (groupDetail == null) {
                    break;
                }
                new InputDialog(this, groupDetail.nickName, "请输入群昵称", 12, "支持中英文、数字、下划线", DensityUtils.dp2px(this, 60.0F), new InputDialog.InputListener() {
                    @Override
                    public void onResult(InputDialog inputDialog, int action, String input) {
                        if (action == InputDialog.RESULT_OK) {
                            // Input that fails the format rule is rejected locally and never sent.
                            if (isValidNickname(input)) {
                                requestNicknameUpdate(input);
                            } else {
                                showToast("昵称格式不正确");
                            }
                        }
                    }
                }).show();
                break;
            case R.id.rl_chat_histroy://清空聊天记录
                DialogUtils.createConfirmDialog(ChatDetailActivity.this, "确定要删除聊记录？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only choice 0 acts; the deletion itself is handed to ChatActivity
                        // through the bus, and success is announced without waiting for a reply.
                        if (which == 0) {
                            CallbackBus.getInstance().post("deleteAllMsg", ChatActivity.tag, true);
                            showToast("删除成功");
                        }
                    }
                }).show();
                break;
            case R.id.bt_exit://退出群聊
                // The owner is recognised by comparing the group owner's user name with the
                // logged-in user's, and may not leave.
                if (groupInfo.getOwnerMemberInfo().getUserInfo().getUserName().equals(JMessageClient.getMyInfo().getUserName())) {
                    showToast("群主不可退出");
                } else {
                    DialogUtils.createConfirmDialog(ChatDetailActivity.this, "确定要退出该群？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showLoadingDialog("");
                                // Leaving takes two steps: the app server's quit first, then, only
                                // if it succeeds, the JMessage exit; the loading dialog is
                                // dismissed on every outcome of either step.
                                GroupMemberService.getInstance(ChatDetailActivity.this).quitGroup(groupInfo.getGroupID(), new ServiceCallback() {
                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        dismissLoadingDialog();
                                        showToast("退出失败");
                                    }

                                    @Override
                                    public void onSuccess(int totalCount, ServiceResponse serviceResponse) {
                                        JMessageClient.exitGroup(groupInfo.getGroupID(), new BasicCallback() {
                                            @Override
                                            public void gotResult(int i, String s) {
                                                dismissLoadingDialog();
                                                if (i == 0) {
                                                    // finish only schedules closing, so the cleanup
                                                    // after it still runs: the group conversation is
                                                    // deleted, then exitChatGroup with the group id and
                                                    // chatActivityClose are posted on the bus.
                                                    finish();
                                                    //从会话列表中删除该群
                                                    JMessageClient.deleteGroupConversation(groupInfo.getGroupID());
                                                    //发出离开群聊的消息
                                                    CallbackBus.getInstance().post("exitChatGroup", true, groupInfo.getGroupID());
                                                    CallbackBus.getInstance().post("chatActivityClose", true);
                                                    showToast("退出成功");
                                                } else {
                                                    showToast("退出失败");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Accepts a nickname of at least two characters made only of CJK ideographs from U+4E00 to
     * U+9FA5 and regex word characters (letters, digits, underscore): "ab_1" passes, "a" is too
     * short, "a b" fails on the space, and null is rejected.
     */
    private boolean isValidNickname(String str) {
        if (str == null) {
            return false;
        }
        if (str.length() < 2) {
            return false;
        }
        if (!str.matches("[\u4e00-\u9fa5\\w]+")) {
            return false;
        }
        return true;
    }

    /**
     * Shows a waiting dialog and asks the provider to save the nickname; the answer comes back
     * through the two callback ids below, each of which dismisses the dialog.
     */
    private void requestNicknameUpdate(String nickname) {
        showLoadingDialog("请稍后");
        GroupDetailProvider.getInstance(this).updateNickname(className, groupInfo.getGroupID(), nickname,
                "updateNicknameSuccess", "updateNicknameError");
    }

    @CallbackMethad(id = "updateNicknameSuccess")
    private void onNicknameUpdated(final String nickname) {
        dismissLoadingDialog();
        showToast("修改成功");
        // The local detail and this user's member entry are patched directly instead of reloading
        // the whole detail.
        groupDetail.nickName = nickname;

        UserInfo myInfo = JMessageClient.getMyInfo();
        if (myInfo != null) {
            MemberItemModel myItem = memberItemMap.get(myInfo.getUserName());
            if (myItem != null) {
                myItem.nickname = nickname;
            }
            // The nickname is also set on the JMessage group, and the views redraw whatever result
            // that call returns; if getMyInfo returns null, neither happens and the views keep the
            // old name.
            groupInfo.setMemNickname(myInfo.getUserName(), null, nickname, new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    refreshViews();
                }
            });
        }
    }

    @CallbackMethad(id = "updateNicknameError")
    private void onNicknameUpdateError(int code, String msg) {
        dismissLoadingDialog();
        showToast(msg);
    }

    private class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        private LayoutInflater inflater;

        public MemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberViewHolder(inflater.inflate(R.layout.chat_item_group_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            // Positions follow memberInfos, so the first cells are the owner and then the keepers.
            holder.bind(memberInfos.get(position));
        }

        // only the first five members are shown
        @Override
        public int getItemCount() {
            return Math.min(memberInfos.size(), 5);
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView typeView;
        private TextView nameView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        /**
         * Prefers the server nickname and icon found by the member's user name; without a matching
         * entry it falls back to JMessage's display name and loads no icon.
         */
        public void bind(GroupMemberInfo memberInfo) {

            MemberItemModel memberItem = memberItemMap.get(memberInfo.getUserInfo().getUserName());
            if (memberItem != null) {
                nameView.setText(memberItem.nickname);
                imageLoader.load(memberItem.iconPath).into(iconView);
            } else {
                nameView.setText(memberInfo.getDisplayName());
            }

            // Only owners and keepers get a role label; it is hidden for everyone else because
            // holders are reused between positions.
            if (memberInfo.getType() == GroupMemberInfo.Type.group_owner) {
                typeView.setText("群主");
                typeView.setVisibility(View.VISIBLE);
            } else if (memberInfo.getType() == GroupMemberInfo.Type.group_keeper) {
                typeView.setText("管理员");
                typeView.setVisibility(View.VISIBLE);
            } else {
                typeView.setVisibility(View.GONE);
            }
        }
    }

}
