/*
 * Shows red-packet record entries through SingleListAdapter, which inflates
 * item_red_package_record for rows of its type. The holder tells a real member from a placeholder
 * by the nickname and binds each case differently.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.chatandmsg.model.PointTopItem;

import app.imageload.ImageLoader;

import java.util.List;

/**
 * The members on a red packet's record with the points each got. A row without a member (a blank
 * placeholder) shows only the default avatar.
 */
public class RedPackageRecordAdapter extends SingleListAdapter<PointTopItem> {
    /**
     * The view type that SingleListAdapter matches before inflating item_red_package_record.
     */
    private static final int ITEM_TYPE_RECORD = 30004;

    public RedPackageRecordAdapter(Context context, RecyclerView recyclerView, List<PointTopItem> items) {
        super(context, recyclerView, ITEM_TYPE_RECORD, R.layout.item_red_package_record, items);
    }

    @Override
    protected BaseViewHolder<PointTopItem> createHolder(View itemView) {
        return new RecordHolder(itemView);
    }

    /**
     * Non-static so that bindItem can use the adapter's context for image loading.
     */
    class RecordHolder extends BaseViewHolder<PointTopItem> {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView scoreView;

        RecordHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
        }

        @Override
        public void bindItem(PointTopItem item, DataItem dataItem) {
            // The name is set even for a placeholder, which clears a name left on a recycled
            // holder.
            nameView.setText(item.nickName);
            // A null or empty nickname marks the row as a placeholder, so "" and null are both
            // blank.
            boolean blank = TextUtils.isEmpty(item.nickName);
            // A placeholder gets an empty score rather than "0分". A member with score 30 shows
            // "30分".
            scoreView.setText(blank ? "" : item.score + "分");
            if (blank) {
                // The default avatar is set explicitly so that a recycled holder does not keep a
                // previous member's avatar.
                iconView.setImageResource(R.drawable.jmui_head_icon);
            } else {
                ImageLoader.with(context).load(item.uicon).into(iconView);
            }
        }
    }
}
