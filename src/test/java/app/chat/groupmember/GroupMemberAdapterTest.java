/*
 * Builds a five-person group in the in-memory ImStore, logs in as the owner and promotes keeper,
 * then checks GroupMemberAdapter's section titles, role tags and silence buttons.
 * MemberInfoConverter produces one member list, which feeds both a manager's adapter and a plain
 * member's adapter; the two differ only in the last constructor flag. The muted list holds bob's
 * user id, which decides between the silence and unsilence labels.
 */
package app.chat.groupmember;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hy.MemberInfoConverter;
import jiguang.chat.R;

/**
 * The member list by role: the owner and keepers first under one title, the others by the letter
 * of their name; only a manager's list offers silencing, and only for plain members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupMemberAdapterTest {
    private List<GroupMemberInfo> members;
    private final List<Long> muted = new ArrayList<>();

    @Before
    public void setUp() {
        ImStore.reset();
        ImStore.addUser("owner", "p", "群主甲");
        ImStore.addUser("keeper", "p", "管理乙");
        ImStore.addUser("bob", "p", "bob");
        ImStore.addUser("qiang", "p", "阿强");
        // A display name that starts with a digit; the test expects it under the # section.
        ImStore.addUser("n123", "p", "123");
        // Group 7 has owner as its owner. The other four are added as plain members, and keeper is
        // promoted only after owner has logged in.
        GroupInfo group = ImStore.createGroup(7L, "g", "", "owner");
        for (String name : new String[]{"bob", "qiang", "n123", "keeper"}) {
            ImStore.addGroupMember(7L, name);
        }
        ImStore.login("owner", "p", new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
            }
        });
        // The callback asserts code 0, so a refused promotion fails setUp instead of showing up
        // later as a wrong tag.
        group.addGroupKeeper(Collections.singletonList(group.getGroupMember("keeper", null).getUserInfo()),
                new BasicCallback() {
                    @Override
                    public void gotResult(int code, String message) {
                        assertEquals(0, code);
                    }
                });
        // The list is converted after the promotion so that keeper's role is in it. The checks
        // below rely on its order: owner, keeper, then 阿强 under A, bob under B and 123 under #.
        members = MemberInfoConverter.convert(group.getGroupMemberInfos());
        muted.add(group.getGroupMember("bob", null).getUserInfo().getUserID());
    }

    private static View row(GroupMemberAdapter adapter, int position) {
        // Each call builds a fresh row with no recycled view, under a throwaway FrameLayout
        // parent.
        return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rolesComeFirstAndOnlyManagersSilencePlainMembers() {
        GroupMemberAdapter managed = new GroupMemberAdapter(RuntimeEnvironment.getApplication(), members, muted, 7L,
                false, true);
        String[] titles = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            titles[i] = managed.getSectionTitle(members.get(i));
        }
        assertEquals("[群主、管理员, 群主、管理员, A, B, #]", java.util.Arrays.toString(titles));
        assertEquals("群主甲", members.get(0).getDisplayName());
        assertEquals("阿强", members.get(2).getDisplayName());

        View owner = row(managed, 0);
        assertEquals("群主", text(owner, R.id.tv_tag));
        assertEquals(View.GONE, owner.findViewById(R.id.tv_silence).getVisibility());
        View keeper = row(managed, 1);
        assertEquals("管理员", text(keeper, R.id.tv_tag));
        assertEquals(View.GONE, keeper.findViewById(R.id.tv_silence).getVisibility());
        // Row 2 is 阿强, who is not muted, so the row offers silencing. Row 3 is bob, whose id is in
        // muted, so the row offers unsilencing.
        assertEquals("禁言", text(row(managed, 2), R.id.tv_silence));
        assertEquals("取消禁言", text(row(managed, 3), R.id.tv_silence));

        // With the last flag false, this is a non-manager's list, and no row shows a silence
        // button, not even for plain members.
        GroupMemberAdapter plain = new GroupMemberAdapter(RuntimeEnvironment.getApplication(), members, muted, 7L,
                false, false);
        assertEquals(View.GONE, row(plain, 2).findViewById(R.id.tv_silence).getVisibility());
        assertEquals(View.GONE, row(plain, 3).findViewById(R.id.tv_silence).getVisibility());
    }
}
