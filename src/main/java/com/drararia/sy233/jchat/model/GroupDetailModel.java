/*
 * Serializable group detail model that keeps the member list alongside a lookup map keyed by each
 * member's outUserId, which is filled when the list is set.
 */
package com.drararia.sy233.jchat.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天室群详情
 */
public class GroupDetailModel implements Serializable {
    public String gameId = "";
    public String groupRule = "";
    public long groupId;
    public String groupName = "";
    public String color = "";
    public String activeTitle = "";
    public String groupDesc = "";
    public int activePoints;
    public String nickName = "";
    public String groupAvatar = "";
    private List<MemberItemModel> jgGroupMemberList = Collections.EMPTY_LIST;//群成员列表
    /**
     * Only setJgGroupMemberList adds to this map and nothing clears it, so members of a replaced
     * list can still be found.
     */
    private Map<String, MemberItemModel> temp = new HashMap<>();


    public void setJgGroupMemberList(List<MemberItemModel> jgGroupMemberList) {
        this.jgGroupMemberList = jgGroupMemberList;
        // A later member with the same outUserId replaces the earlier map entry.
        for (MemberItemModel i : jgGroupMemberList) {
            temp.put(i.outUserId, i);
        }
    }

    public List<MemberItemModel> getJgGroupMemberList() {
        return jgGroupMemberList;
    }

    /**
     * Returns null when no member with that outUserId was added.
     */
    public MemberItemModel getModelByUserId(String userId) {
        return temp.get(userId);
    }
}
