/*
 * Shows box-ranking entries from a list that the adapter creates and owns. setData fills this list
 * one page at a time, either replacing or appending, and then redraws. SingleListAdapter inflates
 * item_box_ranking for rows of this type, and RankHolder binds each entry's place, name, coin
 * total and avatar.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.unknowbox.model.OpenBoxItem;
import com.drararia.sy233.home.unknowbox.model.RankingModel;

import app.imageload.ImageLoader;

import java.util.ArrayList;

/**
 * The mystery box ranking: place, avatar, nickname and the platform coins each player won.
 */
public class RankingAdapter extends SingleListAdapter<OpenBoxItem> {
    /**
     * The view type that SingleListAdapter matches before inflating item_box_ranking.
     */
    private static final int ITEM_TYPE_RANK = 30011;

    public RankingAdapter(Context context, RecyclerView recyclerView) {
        // The list starts empty and only this adapter holds it, so setData can clear and extend it
        // freely.
        super(context, recyclerView, ITEM_TYPE_RANK, R.layout.item_box_ranking, new ArrayList<OpenBoxItem>());
    }

    /**
     * A page marked isRefresh replaces the list; any other page is appended to it.
     */
    public void setData(RankingModel page) {
        if (page.isRefresh) {
            // Clearing happens before the null check on itemList, so a refresh page with no items
            // empties the list.
            items.clear();
        }
        if (page.itemList != null) {
            items.addAll(page.itemList);
        }
        // Both replacing and appending change the list, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    protected BaseViewHolder<OpenBoxItem> createHolder(View itemView) {
        return new RankHolder(itemView);
    }

    /**
     * Non-static so that bindItem can use the adapter's context to load the avatar.
     */
    class RankHolder extends BaseViewHolder<OpenBoxItem> {
        private final TextView rankView;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView pcoinView;

        RankHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_no);
            iconView = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            pcoinView = (TextView) itemView.findViewById(R.id.tv_pcoin);
        }

        @Override
        public void bindItem(OpenBoxItem item, DataItem dataItem) {
            // The place is the item's own number, not the row position.
            rankView.setText(String.valueOf(item.no));
            nameView.setText(item.nickname);
            // The coin total gets the unit appended, so 50 becomes "50个平台币".
            pcoinView.setText(item.totalPcoin + "个平台币");
            ImageLoader.with(context).load(item.usericon).into(iconView);
        }
    }
}
