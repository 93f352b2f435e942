/*
 * Lays a game list out as rows of two cells for a SectionAdapter, with all rows drawn from one
 * list. getRowCount halves the list, rounding up. bindViewHolder maps row r to the games at 2r and
 * 2r+1, and pads an odd last row with an empty GameInfo. Each cell is bound by GameHolder.bind,
 * which hides fillers and drops their click handler. A selected game goes to the
 * OnGameClickListener if one is set.
 */
package app.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

/**
 * Games to pick from (search results, played games), two a row, as the index grouping pads each
 * letter to an even count and the index bar and section titles count rows. A game without id is
 * a filler that the grouping adds; it shows nothing and takes no taps.
 */
public class SearchResultAdapter extends SectionAdapter {

    protected final Context context;
    protected final List<GameInfo> games;
    protected final LayoutInflater inflater;
    protected final RequestBuilder<Drawable> iconLoader;
    protected OnGameClickListener listener;

    public SearchResultAdapter(Context context, CustomRecycler recycler, List<GameInfo> games) {
        super(recycler);
        this.context = context;
        this.games = games;
        inflater = LayoutInflater.from(context);
        iconLoader = ImageLoader.getDefaultRequest(context);
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount(int section) {
        // Rounds up, so 5 games give 3 rows, the last holding one game. The section number is not
        // used, so each section counts the whole list.
        return (games.size() + 1) / 2;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        GameHolder first = new GameHolder(inflater.inflate(R.layout.item_trade_game, row, false));
        GameHolder second = new GameHolder(inflater.inflate(R.layout.item_trade_game, row, false));
        for (GameHolder cell : new GameHolder[]{first, second}) {
            // Width 0 with weight 1 gives each cell half the row.
            row.addView(cell.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return new RowHolder(row, first, second);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        RowHolder row = (RowHolder) holder;
        row.first.bind(games.get(item.row * 2));
        // Row 2 shows games 4 and 5. With 5 games, row 2 shows game 4 and an empty GameInfo, which
        // bind treats as a filler only when its gameId is null or empty.
        row.second.bind(item.row * 2 + 1 < games.size() ? games.get(item.row * 2 + 1) : new GameInfo());
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final GameHolder first;
        final GameHolder second;

        RowHolder(View itemView, GameHolder first, GameHolder second) {
            super(itemView);
            this.first = first;
            this.second = second;
        }
    }

    public class GameHolder {
        final View itemView;
        final ImageView icon;
        final TextView name;
        final TextView saleCount;

        public GameHolder(View itemView) {
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            name = (TextView) itemView.findViewById(R.id.tv_game_name);
            saleCount = (TextView) itemView.findViewById(R.id.tv_sale_count);
        }

        public void bind(final GameInfo game) {
            boolean filler = TextUtils.isEmpty(game.gameId);
            // INVISIBLE rather than GONE, so the filler still takes its half of the row and the
            // real cell keeps its width.
            itemView.setVisibility(filler ? View.INVISIBLE : View.VISIBLE);
            name.setText(game.gameName);
            // Cleared to empty when the count is 0 or less, so a recycled cell does not keep an
            // earlier count; a count of 3 is shown with its number in front.
            saleCount.setText(game.onsaleNum > 0 ? game.onsaleNum + "个账号在售" : "");
            if (!filler) {
                // Fillers load no icon, since the cell is invisible anyway.
                iconLoader.load(game.gameIcon).into(icon);
            }
            // The click handler is set to null for fillers, so a recycled cell loses the handler
            // of the game it showed before.
            itemView.setOnClickListener(filler ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setOnGameClickListener is called do nothing.
                    if (listener != null) {
                        listener.onGameSelected(game);
                    }
                }
            });
        }
    }

    public interface OnGameClickListener {
        void onGameSelected(GameInfo gameInfo);
    }
}
