/*
 * Binds a group's member list to rows showing avatar, display name, role tag, an optional mute
 * button, a selection checkbox and the user name, and splits the rows into sticky, indexable
 * sections. Owners and keepers share one section titled roleLabel; every other member is grouped
 * by the first letter of the pinyin-converted display name, or "#". Section boundaries are
 * computed once in the constructor from the list's order, so members should arrive already grouped
 * by section title. Row clicks, long clicks and mute taps go to an OnMemberClickListener, while
 * checkbox changes update the adapter's own selected id and name lists.
 */
package app.chat.groupmember;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import util.PinyinHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jiguang.chat.R;

public class GroupMemberAdapter extends BaseAdapter implements View
        .OnClickListener, View.OnLongClickListener, CompoundButton
        .OnCheckedChangeListener, SectionIndexer, StickyListHeadersAdapter {

    /**
     * Shared section title for both owners and keepers, so the two roles sit together in one
     * section and under one sticky header.
     */
    public final String roleLabel = "群主、管理员";
    private final LayoutInflater inflater;
    private List<GroupMemberInfo> members;
    /**
     * The list passed in is stored itself, so changes the caller makes to it show up in the mute
     * labels and onSilenceClick flags after the next rebind.
     */
    private List<Long> mutedUserIds;
    private OnMemberClickListener listener;
    private long groupId;
    private boolean selectMode;
    private boolean manageable;
    private boolean showUserName;
    /**
     * Kept parallel with selectedUserNames: onCheckedChanged adds and removes an entry in both on
     * each toggle.
     */
    private List<String> selectedUserIds;
    private List<String> selectedUserNames;
    /**
     * Index of the first row of each section, parallel to sectionTitles; null when the member list
     * is empty. Both arrays are filled only in the constructor.
     */
    private int[] sectionStarts;
    private String[] sectionTitles;

    public GroupMemberAdapter(Context context, List<GroupMemberInfo> groupMembers,
                              List<Long> mutedUserIds, long groupId, boolean
                                      showUserName, boolean manageable) {
        this.inflater = LayoutInflater.from(context);
        this.members = groupMembers;
        this.mutedUserIds = mutedUserIds;
        this.groupId = groupId;
        this.manageable = manageable;
        this.showUserName = showUserName;
        sectionStarts = computeSectionStarts();
        // Must run after computeSectionStarts, because computeSectionTitles reads sectionStarts to
        // look up each section's first member.
        sectionTitles = computeSectionTitles();

        selectedUserIds = new ArrayList<String>();
        selectedUserNames = new ArrayList<String>();
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Rebinding the visible rows is what shows or hides the checkboxes. Selections already
        // made are not cleared here, and rebound boxes are re-checked from selectedUserIds.
        notifyDataSetChanged();
    }

    public List<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public List<String> getSelectedUserNames() {
        return selectedUserNames;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_group_member_list, parent, false);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_memberAvatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_memberName);
            holder.silenceView = (TextView) convertView.findViewById(R.id.tv_silence);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.userIdView = (TextView) convertView.findViewById(R.id.tv_outid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMemberInfo member = members.get(position);

        // The avatar view is tagged with its member so the asynchronous download below can tell
        // whether a recycled row still shows the same member when the bitmap arrives.
        File avatarFile = member.getUserInfo().getAvatarFile();
        holder.avatarView.setTag(member);
        if (avatarFile != null) {
            if (avatarFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(member.getUserInfo().getAvatarFile().getPath());
                holder.avatarView.setImageBitmap(bitmap);
            } else {
                // The default head icon is shown while the large avatar loads. The callback only
                // replaces it on status 0 and when the tag still matches, so a late result cannot
                // land on a row reused for someone else.
                holder.avatarView.setImageResource(R.drawable.jmui_head_icon);
                member.getUserInfo().getBigAvatarBitmap(new GetAvatarBitmapCallback() {
                    @Override
                    public void gotResult(int status, String desc, Bitmap bitmap) {
                        if (status == 0 && holder.avatarView.getTag() == member) {
                            holder.avatarView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            holder.avatarView.setImageResource(R.drawable.jmui_head_icon);
        }
        holder.rootView.setTag(member);
        holder.rootView.setOnClickListener(this);
        holder.rootView.setOnLongClickListener(this);
        holder.nameView.setText(member.getDisplayName());

        // Recycled rows may carry a visible checkbox, mute button or id from an earlier member, so
        // all three are hidden first and re-shown only for plain members below.
        holder.selectBox.setVisibility(View.GONE);
        holder.silenceView.setVisibility(View.GONE);
        holder.userIdView.setVisibility(View.GONE);
        // Owners and keepers get a colored role tag and never a checkbox or mute button. Only
        // group_member rows in a manageable adapter can be selected or muted.
        if (member.getType() == GroupMemberInfo.Type.group_owner) {
            holder.tagView.setText("群主");
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(R.drawable.tag_round_blue_bg);
            holder.silenceView.setVisibility(View.GONE);
        } else if (member.getType() == GroupMemberInfo.Type.group_keeper) {
            holder.tagView.setText("管理员");
            holder.tagView.setBackgroundResource(R.drawable.tag_round_yellow_bg);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.silenceView.setVisibility(View.GONE);
        } else if (member.getType() == GroupMemberInfo.Type.group_member) {
            holder.tagView.setVisibility(View.GONE);
            if (manageable) {
                holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                // The listener is detached before setChecked so that restoring the saved state
                // does not fire onCheckedChanged, which would add a duplicate entry or drop one
                // from the selection lists.
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(selectedUserIds.contains(member.getUserInfo().getExtra("userId")));
                holder.selectBox.setTag(member);
                holder.selectBox.setOnCheckedChangeListener(this);
                holder.silenceView.setVisibility(View.VISIBLE);
                // Shows the unmute label when the member's user id is in mutedUserIds, and the
                // mute label otherwise.
                holder.silenceView.setText(mutedUserIds.contains(member.getUserInfo().getUserID()) ? "取消禁言" : "禁言");
                holder.silenceView.setTag(member);
                holder.silenceView.setOnClickListener(this);
            }
            if(showUserName){
                holder.userIdView.setVisibility(View.VISIBLE);
                holder.userIdView.setText("ID:"+member.getUserInfo().getUserName() );
            }
        }

        return convertView;
    }


    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {

        // A fresh header view is inflated on every call; the passed view is not reused.
        view = inflater.inflate(R.layout.header, parent, false);
        TextView section_tv = (TextView) view.findViewById(R.id.section_tv);
        GroupMemberInfo memberInfo = members.get(position);
        int section = getSectionForPosition(position);
        section_tv.setText(getSectionTitle(memberInfo));

        //设置当前分类的首字母
        if (position == getPositionForSection(section)) {
            section_tv.setText(getSectionTitle(memberInfo));
        }

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The section title's first char, widened to long, becomes the header id, so rows with
        // equal titles share one sticky header. For example, title "A" gives 65.
        return getSectionTitle(members.get(position)).charAt(0);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            GroupMemberInfo memberInfo = (GroupMemberInfo) v.getTag();
            listener.onItemLongClick(memberInfo);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            GroupMemberInfo memberInfo = (GroupMemberInfo) v.getTag();
            // Only the root row and the mute label register this listener; any click not on the
            // root row is therefore treated as a mute tap. It reports whether the member is
            // currently muted.
            if (v.getId() == R.id.ll_root) {
                listener.onItemClick(memberInfo);
            } else {
                listener.onSilenceClick(memberInfo, mutedUserIds.contains(memberInfo.getUserInfo().getUserID()));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedUserIds.add(((GroupMemberInfo) buttonView.getTag()).getUserInfo().getExtra("userId"));
            selectedUserNames.add(((GroupMemberInfo) buttonView.getTag()).getUserInfo().getUserName());
        } else {
            // remove(Object) drops the first equal entry from each list, undoing the earlier add
            // for that member.
            selectedUserIds.remove(((GroupMemberInfo) buttonView.getTag()).getUserInfo().getExtra("userId"));
            selectedUserNames.remove(((GroupMemberInfo) buttonView.getTag()).getUserInfo().getUserName());
        }
    }

    /**
     * Scans members in order and starts a new section whenever a title's first char differs from
     * the previous one. Example: titles [roleLabel, roleLabel, A, A, B] give starts [0, 2, 4]. A
     * title that reappears after a different one would open a second section.
     */
    private int[] computeSectionStarts() {
        List<Integer> starts = new ArrayList<Integer>();
        if (members.size() > 0) {
            char currentChar = getSectionTitle(members.get(0)).charAt(0);
            starts.add(0);
            for (int i = 1; i < members.size(); i++) {
                if (getSectionTitle(members.get(i)).charAt(0) != currentChar) {
                    currentChar = getSectionTitle(members.get(i)).charAt(0);
                    starts.add(i);
                }
            }
            int[] mStartPositions = new int[starts.size()];
            for (int i = 0; i < starts.size(); i++) {
                mStartPositions[i] = starts.get(i);
            }
            return mStartPositions;
        }
        return null;
    }

    private String[] computeSectionTitles() {
        if (sectionStarts != null) {
            String[] sectionTitles = new String[sectionStarts.length];
            for (int i = 0; i < sectionStarts.length; i++) {
                sectionTitles[i] = getSectionTitle(members.get(sectionStarts[i]));
            }
            return sectionTitles;
        }
        return null;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionStarts == null || sectionStarts.length == 0) {
            return 0;
        }
        if (sectionIndex >= sectionStarts.length) {
            sectionIndex = sectionStarts.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionStarts != null) {
            for (int i = 0; i < sectionStarts.length; i++) {
                if (position < sectionStarts[i]) {
                    return i - 1;
                }
            }
            return sectionStarts.length - 1;
        }
        return -1;
    }

    /**
     * Looks up a section by its exact title and returns one past that section's start row, or -1
     * if no section has that title. With starts [0, 2, 4] and title "A" at index 1, the result is
     * 3.
     */
    public int getPositionForTitle(String title) {
        if (sectionStarts != null) {
            for (int i = 0; i < sectionStarts.length; i++) {
                if (sectionTitles[i].equals(title)) {
                    return sectionStarts[i] + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Owners and keepers map to roleLabel. Every other type, including group_member, maps to the
     * letter from toSectionLetter.
     */
    public String getSectionTitle(GroupMemberInfo member) {
        String sectionTitle;
        if (member.getType() == GroupMemberInfo.Type.group_owner) {
            sectionTitle = roleLabel;
        } else if (member.getType() == GroupMemberInfo.Type.group_keeper) {
            sectionTitle = roleLabel;
        } else if (member.getType() == GroupMemberInfo.Type.group_member) {
            sectionTitle = toSectionLetter(member.getDisplayName());
        } else {
            sectionTitle = toSectionLetter(member.getDisplayName());
        }
        return sectionTitle;
    }


    //获取字符串的首字母
    public String toSectionLetter(String str) {
        String letter;
        // Tokens of type 2 add their pinyin and all others add their raw text, so a name converts
        // into a Latin-letter string where pinyin is available.
        ArrayList<PinyinHelper.Token> tokens = PinyinHelper.getInstance().toTokens(str);
        StringBuilder builder = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinHelper.Token token : tokens) {
                // tokens of type 2 are appended by their pinyin, all others by their own text
                if (token.type == 2) {
                    builder.append(token.pinyin);
                } else {
                    builder.append(token.text);
                }
            }
        }
        // Only the first char decides the section. Example: "alice" gives "A", while "_bob" or
        // "9lives" give "#" because the first char is not A to Z.
        letter = builder.toString().substring(0, 1).toUpperCase();
        if (letter.matches("[A-Z]")) {
            letter = letter.toUpperCase();
        } else {
            letter = "#";
        }
        return letter;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView tagView;
        TextView userIdView;
        TextView silenceView;
        LinearLayout rootView;
        CheckBox selectBox;
    }

    /**
     * Implemented by the screen using this adapter. In onSilenceClick, removeSilence is true when
     * the member is already muted.
     */
    public interface OnMemberClickListener {
        void onItemClick(GroupMemberInfo member);

        void onItemLongClick(GroupMemberInfo member);

        void onSilenceClick(GroupMemberInfo member, boolean removeSilence);
    }

}
