/*
 * Extends the two-column game grid with a header row per section that lists search-history words.
 * Every section reports the TYPE_HISTORY header type. The view holder for that type is built in
 * createFooterViewHolder and filled in bindFooterViewHolder, both hooks of SectionAdapter.
 * setHistory stores the list and rebinds the whole adapter, and each bind rebuilds the holder's
 * word views from that list.
 */
package app.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.buyer.SelectGameActivity;

import java.util.List;

/**
 * All games of the trade market, grouped by index letter, under a header row with the search
 * history: a tap on a history word searches it again (SelectGameActivity.tagClick), a tap on a
 * game picks it.
 */
public class GameRecommendAdapter extends SearchResultAdapter {

    /**
     * View type of the history row; it has to differ from the types the super class uses so that
     * createFooterViewHolder can tell the rows apart.
     */
    private static final int TYPE_HISTORY = 1061;

    private List<String> history;

    public GameRecommendAdapter(Context context, CustomRecycler recycler, List<GameInfo> games) {
        super(context, recycler, games);
    }

    public void setListener(OnGameClickListener listener) {
        setOnGameClickListener(listener);
    }

    public void setHistory(List<String> history) {
        this.history = history;
        // Rebinds every row, since each section's history header depends on this list.
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderType(int section) {
        // The section number is ignored, so each section gets a history header.
        return TYPE_HISTORY;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HISTORY) {
            // Other footer types keep the super class's views.
            return super.createFooterViewHolder(parent, viewType);
        }
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Half padding above and below, full padding at the sides.
        header.setPadding(padding, padding / 2, padding, padding / 2);
        TextView title = new TextView(context);
        title.setText("搜索历史");
        header.addView(title);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout words = new LinearLayout(context);
        words.setOrientation(LinearLayout.HORIZONTAL);
        // The row of words sits inside a horizontal scroll view, so a long history scrolls
        // sideways instead of wrapping.
        scroll.addView(words);
        header.addView(scroll);
        return new HistoryHolder(header, words);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // Holders of any other type bind nothing here.
        if (holder instanceof HistoryHolder) {
            ((HistoryHolder) holder).bind(history);
        }
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        final LinearLayout words;

        HistoryHolder(View itemView, LinearLayout words) {
            super(itemView);
            this.words = words;
        }

        void bind(List<String> history) {
            // Recycled holders keep their old word views, so these are cleared before each bind.
            words.removeAllViews();
            boolean empty = history == null || history.isEmpty();
            itemView.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Along with GONE, a height of 0 makes sure the header takes no room in the list when
            // the history is null or empty.
            itemView.getLayoutParams().height = empty ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (empty) {
                return;
            }
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) / 2;
            for (String word : history) {
                TextView tag = new TextView(context);
                tag.setText(word);
                // The word travels as the view's tag, so the click handler can read it from the
                // tapped view alone.
                tag.setTag(word);
                tag.setPadding(padding, padding, padding, padding);
                // context must be a SelectGameActivity; any other context throws
                // ClassCastException on tap.
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SelectGameActivity) context).tagClick(v);
                    }
                });
                words.addView(tag);
            }
        }
    }
}
