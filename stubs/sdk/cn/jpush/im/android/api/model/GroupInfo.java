// Stand-in for JMessage's GroupInfo (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.api.BasicCallback;

/**
 * A group held by ImStore: its members in join order with their roles, who is silenced until
 * when, and each member's do-not-disturb setting. Changes go through ImStore, which checks roles.
 */
public class GroupInfo {
    private final long groupID;
    String groupName;
    String groupDescription;
    final List<GroupMemberInfo> members = new ArrayList<>();
    final Map<String, SilenceInfo> silences = new LinkedHashMap<>();
    final Map<String, Integer> noDisturb = new HashMap<>();

    GroupInfo(long groupID, String groupName, String groupDescription) {
        this.groupID = groupID;
        this.groupName = groupName == null ? "" : groupName;
        this.groupDescription = groupDescription == null ? "" : groupDescription;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public List<GroupMemberInfo> getGroupMemberInfos() {
        synchronized (ImStore.class) {
            return new ArrayList<>(members);
        }
    }

    /** The member with this user name (a null or empty app key means this app's), or null. */
    public GroupMemberInfo getGroupMember(String userName, String appKey) {
        GroupMemberInfo member = find(userName);
        if (member == null || appKey == null || appKey.isEmpty()) {
            return member;
        }
        return appKey.equals(member.getUserInfo().getAppKey()) ? member : null;
    }

    public GroupMemberInfo getOwnerMemberInfo() {
        synchronized (ImStore.class) {
            for (GroupMemberInfo m : members) {
                if (m.type == GroupMemberInfo.Type.group_owner) {
                    return m;
                }
            }
            return null;
        }
    }

    public List<GroupMemberInfo> getGroupKeeperMemberInfos() {
        synchronized (ImStore.class) {
            List<GroupMemberInfo> keepers = new ArrayList<>();
            for (GroupMemberInfo m : members) {
                if (m.type == GroupMemberInfo.Type.group_keeper) {
                    keepers.add(m);
                }
            }
            return keepers;
        }
    }

    /** The logged-in user's do-not-disturb setting for this group: 1 on, 0 off. */
    public int getNoDisturb() {
        UserInfo me = ImStore.getMyInfo();
        Integer value = me == null ? null : noDisturb.get(me.getUserName());
        return value == null ? 0 : value;
    }

    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        ImStore.setNoDisturb(this, noDisturb, callback);
    }

    /** Sets a member's nickname in this group: one's own, or anyone's for the owner and keepers. */
    public void setMemNickname(String userName, String appKey, String nickName, BasicCallback callback) {
        ImStore.setMemberNickname(this, userName, nickName, callback);
    }

    /** Members silenced now. */
    public void getGroupSilenceList(RequestCallback<List<SilenceInfo>> callback) {
        ImStore.getSilenceList(this, callback);
    }

    public void addGroupSilenceWithTime(List<UserInfo> userInfos, long times, BasicCallback callback) {
        ImStore.addSilence(this, userInfos, times, callback);
    }

    public void delGroupSilence(List<UserInfo> userInfos, BasicCallback callback) {
        ImStore.delSilence(this, userInfos, callback);
    }

    public void addGroupKeeper(List<UserInfo> userInfos, BasicCallback callback) {
        ImStore.setKeepers(this, userInfos, true, callback);
    }

    public void removeGroupKeeper(List<UserInfo> userInfos, BasicCallback callback) {
        ImStore.setKeepers(this, userInfos, false, callback);
    }

    GroupMemberInfo find(String userName) {
        synchronized (ImStore.class) {
            for (GroupMemberInfo m : members) {
                if (m.getUserInfo().getUserName().equals(userName)) {
                    return m;
                }
            }
            return null;
        }
    }
}
