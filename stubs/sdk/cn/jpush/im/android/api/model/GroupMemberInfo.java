// Stand-in for JMessage's GroupMemberInfo (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

import android.text.TextUtils;

/** One member of a group with their role and group nickname. */
public class GroupMemberInfo {

    public enum Type {
        group_owner, group_keeper, group_member
    }

    private final UserInfo userInfo;
    Type type;
    String nickName = "";

    GroupMemberInfo(UserInfo userInfo, Type type) {
        this.userInfo = userInfo;
        this.type = type;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Type getType() {
        return type;
    }

    /** Group nickname, else the user's own display name. */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickName) ? userInfo.getDisplayName() : nickName;
    }
}
