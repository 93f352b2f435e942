/*
 * Shows a group's member list for browsing, for picking one member or everyone to @-mention, and
 * for managing members. Members come from the JMessage group info joined with cached group detail
 * models. They are held in a full list and a filtered visible list, and every change to the
 * visible list goes through refreshList so the sorter, floating section headers, side index bar
 * and adapter stay in step. Managers can toggle the admin role, mute members and delete selected
 * members, and each successful change reloads or redraws the list. In @ mode a tap ends the
 * activity with RESULT_OK instead of opening a profile.
 */
package com.drararia.sy233.jchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.SilenceInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.jchat.model.GroupDetailModel;
import com.drararia.sy233.jchat.model.MemberItemModel;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;

import groupservice.GroupMemberService;

import adapter.MemberAdapter;
import group.GroupDetailProvider;
import sort.ContactSorter;
import com.drararia.sy233.customview.SuspensionDecoration;

import http.ServiceCallback;
import http.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the @-all row and the delete button, and as the adapter's
 * listener for member taps, admin toggles and mute toggles.
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener, MemberAdapter.MemberActionListener {
    public static String groupIdExtra = "MemberGroupId";
    public static String atModeExtra = "MemberIsAt";
    public static String hasSortExtra = "MemberHasSort";

    private TextView deleteButton;
    private EditText searchInput;
    private RecyclerView recyclerView;

    private MemberAdapter adapter;
    /**
     * Full member list in the order owner, keepers, others; filtering never removes from it, so
     * clearing a search restores every member.
     */
    private List<MemberItemModel> members;
    /**
     * Subset shown on screen; the same instance is handed to the adapter, section decoration and
     * index bar, so it is cleared and refilled in place rather than reassigned.
     */
    private List<MemberItemModel> visibleMembers;
    private SuspensionDecoration sectionDecoration;
    private IndexBar indexBar;
    private TextView sideBarHint;
    private int sortMode = 0;

    /**
     * isManager becomes true when the current user is the owner or a keeper; it gates editing,
     * muting and the @-all row.
     */
    private boolean isOwner;
    private boolean isManager;
    private boolean isAtMode;

    private long groupId;
    private GroupInfo groupInfo;
    private GroupDetailModel groupDetail;
    /**
     * User names of muted members, filled asynchronously from the server; the adapter is given
     * this same list instance.
     */
    private List<String> silencedUserNames;


    /**
     * Only @ mode uses startActivityForResult, because that is the mode that returns a choice;
     * requestCode is ignored otherwise.
     */
    public static void start(Activity activity, long groupId, boolean at, int requestCode) {
        Intent intent = new Intent(activity, MemberActivity.class);
        intent.putExtra(groupIdExtra, groupId);
        intent.putExtra(atModeExtra, at);
        if (at) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // A missing extra reads as 0, which is treated as invalid and closes the screen before any
        // view setup.
        groupId = getIntent().getLongExtra(groupIdExtra, 0);
        isAtMode = getIntent().getBooleanExtra(atModeExtra, false);
        // The @-all row is hidden unless in @ mode; loadMembers later hides it again for
        // non-managers.
        findViewById(R.id.ll_at_all).setVisibility(isAtMode ? View.VISIBLE : View.GONE);
        if (groupId == 0) {
            showToast("参数错误");
            finish();
            return;
        }
        initViews(isAtMode);
    }

    private void initViews(boolean isAtMode) {
        searchInput = findViewById(R.id.ed_search);
        findViewById(R.id.ll_at_all).setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);
        // Reads the group from its local JMessage conversation; the cached detail lookup below
        // supplies the app-side member models keyed by user name.
        groupInfo = (GroupInfo) JMessageClient.getGroupConversation(groupId).getTargetInfo();
        silencedUserNames = new ArrayList<>();
        members = new ArrayList<>();
        visibleMembers = new ArrayList<>();
        groupDetail = GroupDetailProvider.getInstance(this).getGroupDetail(groupInfo.getGroupID());
        // Without detail models no group member can be mapped to a list item, so the screen
        // closes.
        if (groupDetail == null) {
            showToast("参数错误");
            finish();
            return;
        }
        recyclerView = findViewById(R.id.recyclerview);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                //更新列表（根据条件过滤）
                filterMembers(text);
            }
        });

        indexBar = findViewById(R.id.indexbar);
        indexBar.setDoubleView(false);
        sideBarHint = findViewById(R.id.tv_sideBar_hint);

        // The adapter receives the visible and muted lists as references, so later in-place
        // changes to them appear after notifyDataSetChanged.
        adapter = new MemberAdapter(this, visibleMembers, silencedUserNames);
        adapter.setOnMemberActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        indexBar.setHintView(sideBarHint)
                .setNeedRealIndex(false)
                .setLayoutManager((LinearLayoutManager) recyclerView.getLayoutManager());
        // Sorting and wiring happen while the list is still empty; loadMembers fills it and
        // refreshList re-sorts and rebinds everything.
        new ContactSorter().sort(visibleMembers);
        sectionDecoration = new SuspensionDecoration(this, visibleMembers).setDoubleView(false);
        recyclerView.addItemDecoration(sectionDecoration);

        indexBar.setSourceDatas(visibleMembers);//数据更新
        loadMembers();
    }

    /**
     * Rebuilds all state from scratch and runs again after every successful delete or admin
     * change, which is why every list and the selection are cleared first.
     */
    private void loadMembers() {
        members.clear();
        silencedUserNames.clear();
        visibleMembers.clear();
        List<GroupMemberInfo> groupMembers = groupInfo.getGroupMemberInfos();
        isManager = false;
        // The mute list arrives through a callback, possibly after the member list below is
        // already shown, so it triggers its own adapter refresh; on a non-zero code the list stays
        // empty.
        groupInfo.getGroupSilenceList(new RequestCallback<List<SilenceInfo>>() {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<SilenceInfo> infos) {
                if (responseCode == 0) {
                    for (SilenceInfo u : infos) {
                        silencedUserNames.add(u.getUserInfo().getUserName());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        MemberItemModel owner = null;
        for (GroupMemberInfo tmp : groupMembers) {
            // Group members with no matching detail model are skipped and never listed.
            MemberItemModel member = groupDetail.getModelByUserId(tmp.getUserInfo().getUserName());
            if (member != null) {
                member.type = tmp.getType();
                member.data = tmp;
                member.highlight = new SpannableString(member.nickname);
                if (member.type == GroupMemberInfo.Type.group_owner) {
                    owner = member;
                } else if (member.type == GroupMemberInfo.Type.group_keeper) {
                    // Keepers are inserted at the front, so several keepers end up reversed:
                    // keepers A then B give [B, A, ...].
                    members.add(0, member);
                    if (member.outUserId.equals(getUserInfo().outUserId)) {
                        isManager = true;
                    }
                } else {
                    members.add(member);
                }
            }
        }
        // The owner is inserted last at index 0 so it leads the full list, and the owner also
        // counts as a manager.
        if (owner != null) {
            members.add(0, owner);
            isOwner = owner.outUserId.equals(getUserInfo().outUserId);
            if (!isManager && isOwner) {
                isManager = isOwner;
            }
        }
        adapter.setPermission(isOwner, isManager, isAtMode);
        // Selections refer to the previous member set, so they are dropped on every reload.
        adapter.getSelectedIds().clear();
        adapter.getSelectedUserNames().clear();
        visibleMembers.addAll(members);
        // In @ mode only managers see the @-all row; otherwise the toolbar shows an edit action
        // only for managers and empty text for everyone else.
        if (isAtMode) {
            findViewById(R.id.ll_at_all).setVisibility(isManager ? View.VISIBLE : View.GONE);
            showStatus("成员列表", 1);
        } else {
            showStatusFull("成员列表", "", isManager ? "编辑" : "", 65);
        }
        refreshList();
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        // The toolbar action flips edit mode and shows the delete button only while editing.
        if (v.getId() == R.id.toolbar_commit) {
            adapter.setEditMode(!adapter.isEditMode());
            deleteButton.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Matching is a case-sensitive substring search and only the first occurrence is coloured: for
     * nickname "Tom Tom" and text "om", indexOf gives 1 and the span covers characters 1 to 3.
     * Every member's highlight is reset, whether it matches or not, so no span from an earlier
     * query remains.
     */
    private void filterMembers(String text) {
        visibleMembers.clear();
        if (TextUtils.isEmpty(text)) {
            for (MemberItemModel member : members) {
                member.highlight = new SpannableString(member.nickname);
            }
            visibleMembers.addAll(members);
            refreshList();
        } else {
            for (MemberItemModel member : members) {
                int index = member.nickname.indexOf(text);
                if (index >= 0) {
                    visibleMembers.add(member);
                    member.highlight = new SpannableString(member.nickname);
                    member.highlight.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.colorPrimary)), index, index + (text.length())
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    member.highlight = new SpannableString(member.nickname);
                }
            }
            refreshList();
        }
    }

    /**
     * Single place where the visible list is re-sorted and pushed to the section decoration, index
     * bar and adapter; call it after any change to visibleMembers.
     */
    private void refreshList() {
        new ContactSorter().sort(visibleMembers);
        sectionDecoration.setData(visibleMembers);
        indexBar.setSourceDatas(visibleMembers)//数据更新
                .invalidate();
        adapter.notifyDataSetChanged();
    }

    private void deleteSelectedMembers() {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (adapter.getSelectedIds().size() > 0) {
            DialogUtils.createConfirmDialog(this, "删除所选成员？", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the dialog button reported as 0 starts the deletion.
                    if (which == 0) {
                        showLoadingDialog("请稍后");
                        List<String> needRemove = adapter.getSelectedIds();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < needRemove.size(); i++) {
                            sb.append(needRemove.get(i)).append(",");
                        }
                        // Joins the selected ids with commas and drops the trailing one, so ids 12
                        // and 34 give "12,34," and then "12,34"; the size check above ensures the
                        // builder is not empty here.
                        String openIds = sb.substring(0, sb.length() - 1);
                        // The app server removes the members first. Only after it succeeds are the
                        // selected user names removed from the JMessage group, and the list
                        // reloads only if that second step also succeeds.
                        GroupMemberService.getInstance(getApplicationContext())
                                .removeMembers(groupId, openIds
                                        , new ServiceCallback() {
                                            @Override
                                            public void onFailure(int status, String error) {
                                                dismissLoadingDialog();
                                                showToast("删除失败");
                                            }

                                            @Override
                                            public void onSuccess(int action, ServiceResponse response) {
                                                BasicCallback callback = new BasicCallback() {
                                                    @Override
                                                    public void gotResult(int status, String desc) {
                                                        dismissLoadingDialog();
                                                        if (status == 0) {
                                                            showToast("删除成功");
                                                            loadMembers();
                                                        } else {
                                                            showToast("操作失败");
                                                        }

                                                    }
                                                };
                                                // Reads the adapter's selected user names when the
                                                // server call returns, so it uses whatever is
                                                // selected at that moment.
                                                JMessageClient.removeGroupMembers(groupId, adapter.getSelectedUserNames(), callback);
                                            }
                                        });
                    }
                }
            }).show();
        } else {
            showToast("未选择用户");
        }
    }


    @Override
    public void onMemberClick(MemberItemModel member) {
        // In @ mode the chosen UserInfo travels through PublicCache under atUserInfo, since the
        // returned intent carries no extras.
        if (isAtMode) {
            PublicCache.getInstance().put("atUserInfo", member.data.getUserInfo());
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            // Otherwise opens the member's profile using their app-side id.
            intent.putExtra("uid", member.id);
            startActivity(intent);
        }
    }

    @Override
    public void onManagerToggle(MemberItemModel member) {
        // Taps from non-managers, and taps on the owner row, are ignored without feedback.
        if (!isManager) return;
        String content = "";
        if (member.data.getType() == GroupMemberInfo.Type.group_owner) {
            return;
        } else if (member.data.getType() == GroupMemberInfo.Type.group_keeper) {
            content = "取消管理员   " + member.nickname;
        } else if (member.data.getType() == GroupMemberInfo.Type.group_member) {
            content = "设置管理员   " + member.nickname;
        }
        DialogUtils.createConfirmDialog(this, content, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    List<UserInfo> userInfo = new ArrayList<>();
                    showLoadingDialog("请稍后");
                    BasicCallback callback = new BasicCallback() {
                        @Override
                        public void gotResult(int status, String desc) {
                            dismissLoadingDialog();
                            if (status == 0) {
                                showToast("设置成功");
                                loadMembers();
                            } else {
                                showToast("操作失败");
                            }

                        }
                    };
                    userInfo.add(member.data.getUserInfo());
                    // The type is read again at confirm time: a keeper loses the role and anyone
                    // else gains it; on success the whole list reloads so roles and order update.
                    if (member.data.getType() == GroupMemberInfo.Type.group_keeper) {
                        groupInfo.removeGroupKeeper(userInfo, callback);
                    } else {
                        groupInfo.addGroupKeeper(userInfo, callback);
                    }
                }
            }
        }).show();
    }

    @Override
    public void onSilenceToggle(MemberItemModel member, boolean toggle) {
        // A toggle value of true unmutes the member and false mutes them.
        if (!isManager) return;
        BasicCallback callback = new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // The local mute list changes only after the server confirms, and then the adapter
                // redraws without a full reload.
                if (status == 0) {
                    if (toggle) {
                        silencedUserNames.remove(member.outUserId);
                    } else {
                        silencedUserNames.add(member.outUserId);
                    }
                    showToast("设置成功");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("操作失败");
                }

            }
        };
        List<UserInfo> userInfos = new ArrayList<>();
        userInfos.add(member.data.getUserInfo());
        if (toggle) {
            groupInfo.delGroupSilence(userInfos, callback);
        } else {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, a seven-day mute, which still fits in an
            // int.
            groupInfo.addGroupSilenceWithTime(userInfos, 7 * 24 * 60 * 60 * 1000, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // The @-all row returns RESULT_OK with isAtAll set, whereas a single pick passes the user
        // through PublicCache.
        switch (v.getId()) {
            case R.id.ll_at_all: {
                Intent intent = new Intent();
                intent.putExtra("isAtAll", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.tv_delete: {
                deleteSelectedMembers();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves edit mode and hides the delete button; only a second back
        // press closes the screen.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            deleteButton.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public String getPageTitle() {
        return "成员列表";
    }
}
