/*
 * Pages a game list from the address and parameters of a Params object. newInstance puts that
 * object in PublicCache under the caller's key, since only the key travels in the arguments.
 * createAdapter reads the Params back and registers the adapter with DataManager, and request asks
 * DataManager for one page. The success callback hands the page to showPage, and onDestroyView
 * drops the game group and the registration.
 */
package gamelist;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.PagedListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.comment.GameListAdapter;

/**
 * 分页游戏列表：按 {@link Params} 的地址和参数一页页加载，下拉刷新、上拉加载更多。
 * 参数放在公共缓存中，key 由 newInstance 传入。
 */
public class GameListFragment extends PagedListFragment<GameInfo> {
    private static final String ARG_KEY = "key";
    private static final int DEFAULT_REQUEST_ID = 20190201;

    private Params params;
    /**
     * Made unique per instance through hashCode, so two lists open at once register their adapters
     * under different keys.
     */
    private final String statusKey = "GameListFragment" + hashCode();

    /**
     * 列表参数
     */
    public static class Params implements Serializable {
        public String title = "";
        public String url = "";
        public Map<String, Object> params = new HashMap<>();
        /** DataManager 中这组游戏的 id */
        public int requestId = DEFAULT_REQUEST_ID;
        /** true 时嵌在别的页面中，不占满整页 */
        public boolean embedded = true;
    }

    public static GameListFragment newInstance(String key, Params params) {
        PublicCache.getInstance().put(key, params);
        GameListFragment fragment = new GameListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_top_list;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // params is set only here, and both request and onDestroyView read it, so they rely on
        // createAdapter having run first. A key missing from the cache gives a default Params with
        // an empty url.
        params = (Params) PublicCache.getInstance().get(getArguments().getString(ARG_KEY));
        if (params == null) {
            params = new Params();
        }
        GameListAdapter adapter = new GameListAdapter(getActivity(), items);
        DataManager.getInstance(getActivity()).registerCallback(statusKey, adapter);
        return adapter;
    }

    @Override
    protected void request(boolean refresh) {
        DataManager.getInstance(getActivity()).loadGameListWithParams(this, pageSize, currentPage,
                params.params, params.url, params.requestId, refresh, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(GameListParse data, boolean refresh) {
        showPage(data.getItemList(), refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).removeGameGroup(params.requestId);
        DataManager.getInstance(getActivity()).unregisterCallback(statusKey);
    }
}
