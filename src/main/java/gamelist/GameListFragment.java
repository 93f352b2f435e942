package gamelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.comment.GameListAdapter;

/**
 * 分页游戏列表：按 {@link Params} 的地址和参数一页页加载，下拉刷新、上拉加载更多。
 * 参数放在公共缓存中，key 由 newInstance 传入。
 */
public class GameListFragment extends BaseListFragment {
    private static final String ARG_KEY = "key";
    private static final int DEFAULT_REQUEST_ID = 20190201;

    private Params params;
    private List<GameInfo> games;
    private GameListAdapter adapter;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_game_top_list, container, false);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        params = (Params) PublicCache.getInstance().get(getArguments().getString(ARG_KEY));
        if (params == null) {
            params = new Params();
        }
        swipeLayout.setEnabled(true);
        games = new ArrayList<>();
        adapter = new GameListAdapter(getActivity(), games);
        recyclerView.setAdapter(adapter);
        DataManager.getInstance(getActivity()).registerCallback(statusKey, adapter);
        setLoadingState(true);
        load(true);
        return view;
    }

    private void load(boolean refresh) {
        if (refresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        DataManager.getInstance(getActivity()).loadGameListWithParams(this, pageSize, currentPage,
                params.params, params.url, params.requestId, refresh, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(GameListParse data, boolean refresh) {
        if (getActivity() == null) {
            return;
        }
        if (refresh) {
            games.clear();
        }
        if (data.getItemList() != null) {
            games.addAll(data.getItemList());
        }
        adapter.notifyDataSetChanged();
        showListResult(games, data.getItemList());
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... result) {
        if (getActivity() != null) {
            showLoadFailed(games, String.valueOf(result[1]));
        }
    }

    @Override
    protected void onRefresh() {
        load(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        currentPage++;
        load(false);
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        load(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).removeGameGroup(params.requestId);
        DataManager.getInstance(getActivity()).unregisterCallback(statusKey);
        CallbackManager.getInstance().unregister(this);
    }
}
