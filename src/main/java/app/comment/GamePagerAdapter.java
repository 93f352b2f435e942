/*
 * Splits a game list into looping pages of four for a RollPagerView, and renders each page as a
 * vertical RecyclerView with its own GameListAdapter. buildPages computes the page map at
 * construction and again in setData, and getView reads that map by position. getView also
 * registers each page's adapter with DataManager under a key containing the page index.
 */
package app.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.game.model.GameInfo;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GamePagerAdapter extends com.jude.rollviewpager.adapter.LoopPagerAdapter {
    private Context context;
    /**
     * Maps each page index to exactly PAGE_SIZE games: real ones first, then hidden placeholders.
     */
    private Map<Integer, List<GameInfo>> pages;
    private List<GameInfo> games;
    private static final int PAGE_SIZE = 4;
    private int lastPageRemainder = 0;
    private int pageCount = 0;
    private LayoutInflater inflater;

    public GamePagerAdapter(Context context, RollPagerView rollPagerView, List<GameInfo> games) {
        super(rollPagerView);
        this.context = context;
        this.games = games;
        inflater = LayoutInflater.from(context);
        buildPages();
    }

    // splits the games into pages of PAGE_SIZE, padding the last page with hidden placeholders
    private void buildPages() {
        pages = new ArrayMap<>();
        // With 10 games the remainder is 2 and pageCount is 3, so the third page holds games 8 and
        // 9 plus two new GameInfo objects with isHide set. An empty list gives 0 pages.
        lastPageRemainder = games.size() % PAGE_SIZE;
        pageCount = (games.size() / PAGE_SIZE) + (lastPageRemainder == 0 ? 0 : 1);
        int gameIndex = 0;
        for (int i = 0; i < pageCount; i++) {
            if (!pages.containsKey(i)) {
                pages.put(i, new ArrayList<GameInfo>());
            }
            for (int j = 0; j < PAGE_SIZE; j++) {
                if (gameIndex > games.size() - 1) {
                    GameInfo game = new GameInfo();
                    game.isHide = true;
                    pages.get(i).add(game);
                } else {
                    pages.get(i).add(games.get(gameIndex));
                }
                gameIndex++;
            }

        }
    }

    @Override
    public View getView(ViewGroup container, int position) {
        View pageView = inflater.inflate(R.layout.item_home_game_vertical_list, null);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        GameListAdapter adapter = new GameListAdapter(context, pages.get(position));
        // The adapter is registered before it is attached, and its key depends only on the page
        // index, so a rebuilt page uses the same key again.
        DataManager.getInstance(context).registerCallback("GamePagerListAdapter" + position, adapter);
        recyclerView.setAdapter(adapter);
        return pageView;
    }

    @Override
    public int getRealCount() {
        return pageCount;
    }

    /**
     * Rebuilds the page map from the new list before notifying, so later getView calls read the
     * new pages.
     */
    public void setData(Context context, RollPagerView rollPagerView, List<GameInfo> games) {
        this.context = context;
        this.games = games;
        buildPages();
        notifyDataSetChanged();
    }
}
