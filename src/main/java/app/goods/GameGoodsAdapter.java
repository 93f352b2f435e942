/*
 * Adapts a list of games for a goods screen by handing it to the parent list adapter and then
 * building its sections under the given mode. It can also share a recycled-view pool with the
 * inner recycler and raise that pool's limit.
 */
package app.goods;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

public class GameGoodsAdapter extends GameListAdapter {

    public GameGoodsAdapter(Context context,
                            CustomRecycler customRecycler,
                            List<GameInfo> games,
                            int mode) {
        super(context, customRecycler, games, null);
        // The mode is stored only after the superclass constructor returns, so buildSections runs
        // with it already in place.
        this.flags = mode;
        buildSections();
    }

    private RecyclerView.RecycledViewPool recycledPool;
    /**
     * The pool is kept in a field and also installed on the recycler.
     */
    public void setRecycledPool(RecyclerView.RecycledViewPool pool) {
        this.recycledPool = pool;
        recycler.setRecycledViewPool(pool);
        // shared pool keeps up to 50 recycled views of view type 8888893
        pool.setMaxRecycledViews(8888893, 50);
    }
}
