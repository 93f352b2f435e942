/*
 * Shows the games as a grid nested inside one row of a sectioned list. The outer adapter supplies
 * a single row whose view is a RecyclerView with four columns. Every binding of that row attaches
 * the one GameGridAdapter2 made in the constructor. Download status and data refreshes are
 * forwarded to that inner adapter.
 */
package app.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.CategoryFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

/**
 * 游戏宫格列表：一个分区，分区内是四列的游戏格子（{@link GameGridAdapter2}）
 */
public class GameGridAdapter extends SectionAdapter implements StatusListener, CategoryFragment.Refreshable {
    private static final int COLUMNS = 4;
    private Context context;
    private List<GameInfo> games;
    private GameGridAdapter2 gridAdapter;

    public GameGridAdapter(Context context, CustomRecycler recycler, List<GameInfo> games) {
        super(recycler);
        this.context = context;
        this.games = games;
        gridAdapter = new GameGridAdapter2(context, games, ImageLoader.getDefaultRequest(context),
                GameGridAdapter2.FLAG_TYPE | GameGridAdapter2.FLAG_DISCOUNT | GameGridAdapter2.FLAG_DOWNLOAD);
    }

    /**
     * One row holding the whole grid, or none while there are no games.
     */
    @Override
    public int getRowCount(int section) {
        return games == null || games.size() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The grid is wrap-content in height and does not take part in nested scrolling, so the
        // outer list does the scrolling.
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setNestedScrollingEnabled(false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(grid) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        RecyclerView grid = (RecyclerView) holder.itemView;
        // Attaching only when it differs keeps the grid's current cells when the same holder is
        // bound again.
        if (grid.getAdapter() != gridAdapter) {
            grid.setAdapter(gridAdapter);
        }
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        gridAdapter.notifyStatus(gameId, status);
    }

    @Override
    public void refreshData() {
        // The flags must match the constructor's. buildSections runs before notifyDataSetChanged
        // so the outer list sees the row count, zero or one, recomputed from games.
        gridAdapter.updateGames(games, GameGridAdapter2.FLAG_TYPE | GameGridAdapter2.FLAG_DISCOUNT | GameGridAdapter2.FLAG_DOWNLOAD);
        buildSections();
        notifyDataSetChanged();
    }
}
