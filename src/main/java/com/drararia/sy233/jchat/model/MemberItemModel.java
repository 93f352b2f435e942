/*
 * Group member entry for an index-bar list. Group owners and keepers share one fixed heading
 * instead of a pinyin sort, while other members sort by nickname.
 */
package com.drararia.sy233.jchat.model;

import android.text.SpannableString;

import cn.jpush.im.android.api.model.GroupMemberInfo;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;

public class MemberItemModel extends BaseIndexPinyinBean implements Serializable {

    public int activePoints;
    public String color = "";
    public String activeTitle = "";

    public String nickname = "";
    public String iconPath = "";
    public String id = "";
    /**
     * GroupDetailModel indexes this member under this key for lookup by user id.
     */
    public String outUserId;
    public SpannableString highlight;

    public GroupMemberInfo.Type type;
    public GroupMemberInfo data;


    @Override
    public boolean isNeedToPinyin() {
        //群主和管理员不按拼音排序
        return type != GroupMemberInfo.Type.group_keeper && type != GroupMemberInfo.Type.group_owner;
    }

    @Override
    public String getTarget() {
        return (type == GroupMemberInfo.Type.group_keeper || type == GroupMemberInfo.Type.group_owner) ? "群主、管理员" : nickname;
    }

}
