/*
 * Shows a chat group's members in a sticky-header list with a letter side bar, and lets the group
 * owner and keepers edit the group. The group's conversation target supplies the group info.
 * checkIsAdmin sets the role flags before the adapter is built with them. refreshMembers refills
 * the member and silenced-ID lists that the adapter shares, and every successful mute, keeper or
 * delete action ends by updating those lists. Deletion removes users through GroupManager first,
 * and only then through JMessageClient.
 */
package jiguang.chat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.SilenceInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;

import app.account.GroupManager;

import app.chat.groupmember.GroupMemberAdapter;
import hy.MemberInfoConverter;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.R;
import jiguang.chat.utils.DialogUtils;
import jiguang.chat.utils.sidebar.SideBar;

import app.http.ApiResponse;
import app.http.ResultListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupMemberListActivity extends BaseActivity implements View.OnClickListener, GroupMemberAdapter.OnMemberClickListener {

    private StickyListHeadersListView memberListView;
    private SideBar sideBar;
    private TextView letterHintView;
    private TextView deleteView;

    /**
     * Read from the "groupId" intent extra; it is 0 when the extra is absent.
     */
    private long groupId;
    private GroupMemberAdapter adapter;
    private GroupInfo groupInfo;
    /**
     * True for the owner and for group keepers; isOwner is true only for the owner, and
     * checkIsAdmin sets both.
     */
    private boolean isAdmin;
    private boolean isOwner;
    private Dialog silenceDialog;
    /**
     * IDs of muted members, refilled from the group silence list and changed in place after each
     * mute or unmute.
     */
    private List<Long> silencedUserIds;
    private Dialog adminDialog;
    private Dialog deleteDialog;
    /**
     * The same list object given to the adapter, so refreshMembers clears and refills it instead
     * of replacing it.
     */
    private List<GroupMemberInfo> memberInfos;
    private TextView headerTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);

        // Views must be bound before initData, which sets the adapter and side-bar listener on
        // them.
        initViews();
        initData();
    }

    private void initData() {
        groupId = getIntent().getLongExtra("groupId", 0);
        silencedUserIds = new ArrayList<Long>();

        memberInfos = new ArrayList<GroupMemberInfo>();
        // The title first shows a count of 0 because this list is still empty; refreshMembers sets
        // the real count.
        groupInfo = (GroupInfo) JMessageClient.getGroupConversation(groupId).getTargetInfo();

        // Must run before the adapter is built, because checkIsAdmin also sets isOwner, which the
        // constructor receives.
        isAdmin = checkIsAdmin();
        setTitleBar(true,true, "群聊成员(" + memberInfos.size() + ")","",isAdmin,"编辑");
        REQUEST_UNKNOWN_SOURCES.setOnClickListener(this);

        adapter = new GroupMemberAdapter(this, memberInfos, silencedUserIds, groupId, isOwner, isAdmin);
        adapter.setListener(this);
        memberListView.setAdapter(adapter);

        refreshMembers();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns -1 when no entry has the touched letter; the bounds check
                // skips that case and any position past the end.
                int position = adapter.getPositionForTitle(s);
                if (position != -1 && position < adapter.getCount())
                    memberListView.setSelection(position);
            }
        });
    }

    /**
     * Matches by user name: the owner sets isOwner and returns true at once, a keeper returns true
     * with isOwner left false, and anyone else gets false.
     */
    private boolean checkIsAdmin() {
        GroupInfo targetInfo = (GroupInfo) JMessageClient.getGroupConversation(groupId).getTargetInfo();
        GroupMemberInfo owner = targetInfo.getOwnerMemberInfo();
        if (JMessageClient.getMyInfo().getUserName().equals(owner.getUserInfo().getUserName())) {
            isOwner = true;
            return true;
        }
        for (GroupMemberInfo keeper : targetInfo.getGroupKeeperMemberInfos()) {
            if (keeper.getUserInfo().getUserName().equals(JMessageClient.getMyInfo().getUserName())) {
                return true;
            }
        }
        return false;
    }

    private void refreshMembers() {
        // Clears the adapter's selection so no ID remains selected for a member that may be gone.
        adapter.getSelectedUserIds().clear();
        memberInfos.clear();
        memberInfos.addAll(MemberInfoConverter.convert(groupInfo.getGroupMemberInfos()));
        // Updates the member count in the title, for example "群聊成员(12)" for twelve members.
        setTitleBar(true,true, "群聊成员(" + memberInfos.size() + ")","",isAdmin,"编辑");

        // The silence list arrives asynchronously. On success the muted IDs are replaced and the
        // list is redrawn; on a nonzero code the old IDs stay.
        groupInfo.getGroupSilenceList(new RequestCallback<List<SilenceInfo>>() {

            @Override
            public void gotResult(int i, String s, List<SilenceInfo> silenceInfos) {
                if (i == 0) {
                    silencedUserIds.clear();
                    for (SilenceInfo silenceInfo : silenceInfos) {
                        silencedUserIds.add(silenceInfo.getUserID());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Redraws at once so the new members show before the silence result comes back.
        adapter.notifyDataSetChanged();

    }

    private void initViews() {
        memberListView = (StickyListHeadersListView) findViewById(R.id.group_listView);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        letterHintView = (TextView) findViewById(R.id.letter_hint_tv);
        deleteView = (TextView) findViewById(R.id.tv_delete);

        deleteView.setOnClickListener(this);

        sideBar.setTextView(letterHintView);
        // Keeps the side bar drawn above the list it overlaps.
        sideBar.bringToFront();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and hides the delete button; only a second press closes
        // the screen.
        if (adapter.getSelectMode()) {
            adapter.setSelectMode(false);
            deleteView.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jmui_commit_btn:
                // Toggles select mode, and shows the delete button only while selecting.
                adapter.setSelectMode(!adapter.getSelectMode());
                deleteView.setVisibility(adapter.getSelectMode() ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_delete:
                deleteDialog = DialogUtils.createDeleteDialog(this,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.jmui_cancel_btn:
                                        deleteDialog.dismiss();
                                        break;
                                    case R.id.jmui_commit_btn:
                                        deleteDialog.dismiss();
                                        // With nothing selected, no request is made and "未选择用户" is
                                        // shown; this check also keeps the substring below from
                                        // running on an empty builder.
                                        if (adapter.getSelectedUserIds().size() > 0) {
                                            installApk(getString(R.string.deleting_hint));
                                            List<String> selectedUserIds = adapter.getSelectedUserIds();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int i = 0; i < selectedUserIds.size(); i++) {
                                                String s = selectedUserIds.get(i);
                                                stringBuilder.append(s).append(",");
                                            }
                                            // Drops the trailing comma, so the IDs "12" and "34"
                                            // become "12,34," and then "12,34".
                                            String s = stringBuilder.substring(0, stringBuilder.length() - 1);
                                            GroupManager.getInstance(getApplicationContext()).removeGroupMember(groupId, s, new ResultListener() {
                                                @Override
                                                public void onResult(int code, String message) {
                                                    // Failure branch of the server call: the chat
                                                    // service is not asked to remove anyone.
                                                    onDragStart();
                                                    showMessage("删除失败");
                                                }

                                                @Override
                                                public void onResult(int code, ApiResponse response) {
                                                    // Runs only after the server accepts the removal; it
                                                    // removes the same selection by user name from the
                                                    // chat service, then refreshMembers reloads the list
                                                    // and clears the selection.
                                                    JMessageClient.removeGroupMembers(groupId, adapter.getSelectedUserNames(), new BasicCallback() {
                                                        public void gotResult(int status, String desc) {
                                                            onDragStart();
                                                            if (status == 0) {
                                                                refreshMembers();
                                                            } else {
                                                                showMessage("删除失败");
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            showMessage("未选择用户");
                                        }
                                        break;
                                }
                            }
                        }, true);
                // Sets the dialog width to 0.8 times mainHandler, with the height wrapping its
                // content.
                deleteDialog.getWindow().setLayout((int) (0.8 * mainHandler), WindowManager.LayoutParams.WRAP_CONTENT);
                deleteDialog.show();
                break;
        }
    }

    @Override
    public void onSilenceClick(final GroupMemberInfo groupMemberInfo, final boolean silence) {
        // silence is true when the member is already muted, so the dialog offers to unmute
        // ("取消禁言") and otherwise to mute ("禁言").
        silenceDialog = DialogUtils.createConfirmDialog(this, (silence ? "取消禁言用户   " : "禁言用户   ") + groupMemberInfo.getDisplayName(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button closes the dialog, and only the commit button goes on to send a
                // request.
                silenceDialog.dismiss();
                switch (v.getId()) {
                    case R.id.jmui_commit_btn:
                        installApk("请稍后");
                        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
                        userInfoList.add(groupMemberInfo.getUserInfo());
                        BasicCallback basicCallback = new BasicCallback() {
                            @Override
                            public void gotResult(int i, String s) {
                                onDragStart();
                                if (i == 0) {
                                    // On success the local ID list is changed directly instead of
                                    // being fetched again, so the row updates without a reload.
                                    if (silence)
                                        silencedUserIds.remove(groupMemberInfo.getUserInfo().getUserID());
                                    else
                                        silencedUserIds.add(groupMemberInfo.getUserInfo().getUserID());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showMessage("操作失败");
                                }
                            }
                        };
                        if (silence) {
                            groupInfo.delGroupSilence(userInfoList, basicCallback);
                        } else {
                            // Mutes for a week: 60 × 60 × 24 × 7 × 1000 = 604,800,000
                            // milliseconds, which still fits in an int.
                            groupInfo.addGroupSilenceWithTime(userInfoList, 60 * 60 * 24 * 7 * 1000, basicCallback);
                        }
                        break;
                }
            }
        });
        silenceDialog.getWindow().setLayout((int) (0.8 * mainHandler), WindowManager.LayoutParams.WRAP_CONTENT);
        silenceDialog.show();
    }

    @Override
    public void onItemClick(GroupMemberInfo groupMemberInfo) {


        // The profile ID comes from the user's "userId" extra and is passed on as "uid"; a null or
        // empty value shows "缺少ID" instead of opening the profile.
        String userId = groupMemberInfo.getUserInfo().getExtra("userId");
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            intent.putExtra("uid", userId);
            startActivity(intent);
        } else {
            Toast.makeText(this, "缺少ID", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onItemLongClick(final GroupMemberInfo groupMemberInfo) {
        GroupMemberInfo owner = groupInfo.getOwnerMemberInfo();
        // Only the owner gets this dialog; for anyone else a long press does nothing.
        if (JMessageClient.getMyInfo().getUserName().equals(owner.getUserInfo().getUserName())) {

            String title = "";
            // The owner's own row gives no dialog, a keeper's row offers to remove keeper rights,
            // and a plain member's row offers to grant them.
            if (groupMemberInfo.getType() == GroupMemberInfo.Type.group_owner)
                return;
            else if (groupMemberInfo.getType() == GroupMemberInfo.Type.group_keeper)
                title = "取消管理员   " + groupMemberInfo.getDisplayName();
            else if (groupMemberInfo.getType() == GroupMemberInfo.Type.group_member)
                title = "设置管理员   " + groupMemberInfo.getDisplayName();

            adminDialog = DialogUtils.createConfirmDialog(this, title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adminDialog.dismiss();
                    switch (v.getId()) {
                        case R.id.jmui_commit_btn:
                            List<UserInfo> userInfoList = new ArrayList<UserInfo>();
                            BasicCallback basicCallback = new BasicCallback() {
                                @Override
                                public void gotResult(int i, String s) {
                                    if (i == 0) {
                                        showMessage("成功");
                                        // A change in keeper status alters member types, so the
                                        // members are reloaded from groupInfo.
                                        refreshMembers();
                                    } else {
                                        showMessage("操作失败");
                                    }
                                }
                            };
                            userInfoList.add(groupMemberInfo.getUserInfo());
                            // The type read when the dialog opened picks the call: keepers are
                            // removed, and every other type reaches addGroupKeeper.
                            if (groupMemberInfo.getType() == GroupMemberInfo.Type.group_keeper)
                                groupInfo.removeGroupKeeper(userInfoList, basicCallback);
                            else
                                groupInfo.addGroupKeeper(userInfoList, basicCallback);
                            break;
                    }
                }
            });
            adminDialog.show();
        }
    }
}
