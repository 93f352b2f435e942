package hy;

import cn.jpush.im.android.api.model.GroupMemberInfo;

import util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders a group's members for the sectioned member list: the owner, then the keepers, then the
 * others by the letter of their display name (A to Z, then "#") and by name within a letter.
 */
public class MemberInfoConverter {

    private MemberInfoConverter() {
    }

    public static List<GroupMemberInfo> convert(List<GroupMemberInfo> members) {
        List<GroupMemberInfo> sorted = new ArrayList<>(members);
        Collections.sort(sorted, new Comparator<GroupMemberInfo>() {
            @Override
            public int compare(GroupMemberInfo a, GroupMemberInfo b) {
                int byRole = a.getType().ordinal() - b.getType().ordinal();
                if (byRole != 0 || a.getType() != GroupMemberInfo.Type.group_member) {
                    return byRole;
                }
                int byLetter = rank(a) - rank(b);
                return byLetter != 0 ? byLetter : a.getDisplayName().compareTo(b.getDisplayName());
            }
        });
        return sorted;
    }

    private static int rank(GroupMemberInfo member) {
        String letter = PinyinHelper.indexLetterOf(member.getDisplayName());
        return "#".equals(letter) ? 26 : letter.charAt(0) - 'A';
    }
}
