/*
 * Shows ranking entries through SingleListAdapter, which inflates item_points_top for rows of its
 * type and asks createHolder for the holder. Each holder writes the place, name and score and
 * loads the avatar through the adapter's context.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.chatandmsg.model.PointTopItem;

import app.imageload.ImageLoader;

import java.util.List;

/**
 * The group's activity point ranking: place, avatar, nickname and points of each member.
 */
public class PointsTopAdapter extends SingleListAdapter<PointTopItem> {
    /**
     * The view type that SingleListAdapter matches in onCreateViewHolder before inflating
     * item_points_top.
     */
    private static final int ITEM_TYPE_TOP = 30003;

    public PointsTopAdapter(Context context, RecyclerView recyclerView, List<PointTopItem> items) {
        super(context, recyclerView, ITEM_TYPE_TOP, R.layout.item_points_top, items);
    }

    @Override
    protected BaseViewHolder<PointTopItem> createHolder(View itemView) {
        return new TopHolder(itemView);
    }

    /**
     * Non-static so that bindItem can use the enclosing adapter's context when loading the avatar.
     */
    class TopHolder extends BaseViewHolder<PointTopItem> {
        private final TextView rankView;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView scoreView;

        TopHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            iconView = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
        }

        @Override
        public void bindItem(PointTopItem item, DataItem dataItem) {
            // The place comes from the item's ranking field, not from the row position, so it is
            // shown in whatever order the list holds.
            rankView.setText(String.valueOf(item.ranking));
            nameView.setText(item.nickName);
            // The score gets the unit appended, so 120 becomes "120分".
            scoreView.setText(item.score + "分");
            // The avatar is requested on every bind, so a recycled holder gets the avatar of the
            // new item.
            ImageLoader.with(context).load(item.uicon).into(iconView);
        }
    }
}
