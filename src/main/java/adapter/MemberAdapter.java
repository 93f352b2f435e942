/*
 * Shows each member's name, role label, colored title and avatar, and chooses which controls a row
 * shows from the role flags set by setPermission and from edit mode. outranks is the one rank
 * test: it drives both the silence control and the removal checkbox, while the keeper control is
 * for the owner only. The selection lives in two lists kept in step, app ids and chat user names;
 * clicks in edit mode fill them and leaving edit mode clears them. Other clicks go to the
 * listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.model.GroupMemberInfo;

import com.drararia.sy233.R;
import com.drararia.sy233.jchat.model.MemberItemModel;

import app.imageload.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's members for the member screen. What a row offers follows the user's role: the owner may
 * make or unmake keepers; the owner and keepers may silence, and in edit mode select for removal,
 * the members they outrank (the owner everyone else, a keeper plain members). In at mode rows are
 * only picked.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

    public interface MemberActionListener {
        void onMemberClick(MemberItemModel member);

        void onManagerToggle(MemberItemModel member);

        /** silenced: whether the member is silenced now (so the toggle lifts it). */
        void onSilenceToggle(MemberItemModel member, boolean silenced);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MemberItemModel> members;
    /**
     * Chat user names of silenced members, compared with each member's outUserId.
     */
    private final List<String> silencedUserNames;
    /**
     * Kept in step with selectedUserNames: every selection click adds to or removes from both.
     */
    private final List<String> selectedIds = new ArrayList<>();
    private final List<String> selectedUserNames = new ArrayList<>();
    private MemberActionListener listener;
    private boolean isOwner;
    private boolean isManager;
    /**
     * When true, no silence control, keeper control or checkbox is shown.
     */
    private boolean isAtMode;
    private boolean editMode;

    public MemberAdapter(Context context, List<MemberItemModel> members, List<String> silencedUserNames) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.members = members;
        this.silencedUserNames = silencedUserNames;
    }

    public void setOnMemberActionListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public void setPermission(boolean isOwner, boolean isManager, boolean isAtMode) {
        this.isOwner = isOwner;
        this.isManager = isManager;
        this.isAtMode = isAtMode;
        // Rows are redrawn because every control's visibility depends on these flags.
        notifyDataSetChanged();
    }

    /** The app user ids of the members selected for removal. */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /** The chat user names of the members selected for removal. */
    public List<String> getSelectedUserNames() {
        return selectedUserNames;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Leaving edit mode drops the selection. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedIds.clear();
            selectedUserNames.clear();
        }
        notifyDataSetChanged();
    }

    /** Whether the user's role is above the member's. */
    public boolean outranks(MemberItemModel member) {
        // No one outranks the owner; the owner outranks everyone else, and a keeper only plain
        // members. A keeper viewing another keeper gets false, so neither silence nor selection
        // shows on that row.
        if (member.type == GroupMemberInfo.Type.group_owner) {
            return false;
        }
        return isOwner || (isManager && member.type != GroupMemberInfo.Type.group_keeper);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(inflater.inflate(R.layout.item_chat_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        holder.bind(members.get(position));
    }

    class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView nameView;
        final TextView roleView;
        final TextView titleView;
        final TextView silenceView;
        final TextView managerView;
        final CheckBox selectBox;
        MemberItemModel member;

        MemberHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_member_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_name);
            roleView = (TextView) itemView.findViewById(R.id.tv_member_role);
            titleView = (TextView) itemView.findViewById(R.id.tv_member_title);
            silenceView = (TextView) itemView.findViewById(R.id.tv_member_silence);
            managerView = (TextView) itemView.findViewById(R.id.tv_member_manager);
            selectBox = (CheckBox) itemView.findViewById(R.id.cb_member_select);
            itemView.setOnClickListener(this);
            silenceView.setOnClickListener(this);
            managerView.setOnClickListener(this);
            selectBox.setOnClickListener(this);
        }

        void bind(MemberItemModel member) {
            this.member = member;
            // The highlight text, when set, replaces the nickname.
            nameView.setText(member.highlight != null ? member.highlight : member.nickname);
            ImageLoader.with(context).load(member.iconPath).into(iconView);
            if (member.type == GroupMemberInfo.Type.group_owner) {
                roleView.setText("群主");
                roleView.setVisibility(View.VISIBLE);
            } else if (member.type == GroupMemberInfo.Type.group_keeper) {
                roleView.setText("管理员");
                roleView.setVisibility(View.VISIBLE);
            } else {
                roleView.setVisibility(View.GONE);
            }
            titleView.setVisibility(TextUtils.isEmpty(member.activeTitle) ? View.GONE : View.VISIBLE);
            titleView.setText(member.activeTitle);
            try {
                // An empty color gives gray, and an unparseable one makes parseColor throw, which
                // also gives gray.
                titleView.setTextColor(TextUtils.isEmpty(member.color) ? Color.GRAY : Color.parseColor(member.color));
            } catch (IllegalArgumentException e) {
                titleView.setTextColor(Color.GRAY);
            }
            // One test drives both the silence control outside edit mode and the checkbox inside
            // it.
            boolean canManage = !isAtMode && outranks(member);
            silenceView.setVisibility(canManage && !editMode ? View.VISIBLE : View.GONE);
            silenceView.setText(silencedUserNames.contains(member.outUserId) ? "取消禁言" : "禁言");
            // The keeper control is only for the owner, outside at mode and edit mode, and never
            // on the owner's row.
            managerView.setVisibility(!isAtMode && isOwner && !editMode
                    && member.type != GroupMemberInfo.Type.group_owner ? View.VISIBLE : View.GONE);
            managerView.setText(member.type == GroupMemberInfo.Type.group_keeper ? "取消管理员" : "设为管理员");
            selectBox.setVisibility(canManage && editMode ? View.VISIBLE : View.GONE);
            // The checked state comes from the selection list, since holders are reused.
            selectBox.setChecked(selectedIds.contains(member.id));
        }

        @Override
        public void onClick(View v) {
            if (member == null) {
                return;
            }
            // The checkbox, or the row itself in edit mode, toggles the selection.
            if (v == selectBox || (editMode && v == itemView)) {
                // A hidden box means the member cannot be selected, so the click does nothing.
                if (selectBox.getVisibility() != View.VISIBLE) {
                    return;
                }
                // remove returns true when the id was selected, so one call both tests and
                // unselects.
                if (selectedIds.remove(member.id)) {
                    selectedUserNames.remove(member.outUserId);
                } else {
                    selectedIds.add(member.id);
                    selectedUserNames.add(member.outUserId);
                }
                // The CheckBox toggles itself when clicked; this sets it back in line with the
                // list.
                selectBox.setChecked(selectedIds.contains(member.id));
            } else if (listener == null) {
                return;
            } else if (v == silenceView) {
                // Passes whether the member is silenced now, read from the list at click time.
                listener.onSilenceToggle(member, silencedUserNames.contains(member.outUserId));
            } else if (v == managerView) {
                listener.onManagerToggle(member);
            } else {
                // Any other click, such as a row click outside edit mode, reports the member.
                listener.onMemberClick(member);
            }
        }
    }
}
