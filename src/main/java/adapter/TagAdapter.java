/*
 * Keeps a single selected index over a list of tags. setTags replaces the list and selects by id.
 * selectPrevious and selectNext move the selection one step within bounds, and a click on a row
 * selects that row. Every change goes through select, which rebinds the old and new rows and
 * reports the chosen tag to the listener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.search.model.TagModel;

import java.util.Collections;
import java.util.List;

/**
 * 标签竖列表，单选；选中项改变时通知 {@link OnTagSelectedListener}
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    public interface OnTagSelectedListener {
        void onTagSelected(TagModel tag);
    }

    private final Context context;
    private final OnTagSelectedListener listener;
    /**
     * Starts empty so that getItemCount and the select methods work before setTags is first
     * called.
     */
    private List<TagModel> tags = Collections.emptyList();
    /**
     * Stays 0 while there are no tags, so getSelectedPosition can return 0 for an empty list.
     */
    private int selectedPosition = 0;

    public TagAdapter(Context context, OnTagSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows the tags and selects the one with selectedTagId, or the first when none matches.
     */
    public void setTags(List<TagModel> tags, String selectedTagId) {
        // A null list is treated as empty.
        this.tags = tags == null ? Collections.<TagModel>emptyList() : tags;
        int position = 0;
        // A null or empty id skips the search and leaves position at 0. With ids [a, b, c], "c"
        // selects 2 and "x" selects 0.
        if (!TextUtils.isEmpty(selectedTagId)) {
            for (int i = 0; i < this.tags.size(); i++) {
                if (selectedTagId.equals(this.tags.get(i).tagId)) {
                    position = i;
                    // Stopping at the first match means duplicate ids select the earliest tag.
                    break;
                }
            }
        }
        // The new rows are announced before select calls notifyItemChanged on them.
        notifyDataSetChanged();
        // With no tags nothing is selected and the listener is not called, so selectedPosition
        // keeps its earlier value.
        if (this.tags.size() > 0) {
            // The listener fires on every setTags that has tags, even when the index is unchanged.
            select(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectPrevious() {
        if (selectedPosition > 0) {
            select(selectedPosition - 1);
        }
    }

    public void selectNext() {
        // On an empty list, size() - 1 is -1, so there is no step.
        if (selectedPosition < tags.size() - 1) {
            select(selectedPosition + 1);
        }
    }

    private void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The old row is rebound to clear its highlight and the new row to show it.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onTagSelected(tags.get(position));
        }
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(context).inflate(R.layout.item_type_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, final int position) {
        TagModel tag = tags.get(position);
        holder.nameText.setText(tag.tagName);
        // The selected state and the text colour both follow selectedPosition at bind time.
        holder.itemView.setSelected(position == selectedPosition);
        holder.nameText.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.colorPrimary : R.color.titleBlackColor));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tag that is already selected does nothing and does not notify the
                // listener.
                if (position != selectedPosition) {
                    select(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        TagHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
