/*
 * Behaves as GameListAdapter, changing only its inherited flags value.
 */
package app.home.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.home.game.model.GameInfo;

import app.goods.GameListAdapter;

import java.util.List;

public class PagedGameAdapter extends GameListAdapter {

    public PagedGameAdapter(Context context, CustomRecycler recyclerView, List<GameInfo> games, FrameLayout frameLayout) {
        super(context, recyclerView, games, frameLayout);
        // Assigned after super(...) returns, so it replaces any value the parent constructor set.
        flags=70;
    }


}
