/*
 * Lists games in a GroupedDateAdapter, fetched page by page through DataManager and rebuilt into
 * date sections after each non-empty page. The fragment registers with CallbackManager in
 * onCreateView, and the "success" and "error" ids it gives loadGameListPaged match
 * onRequestSuccess and onRequestError. onDestroyView drops that registration, the adapter's
 * DataManager callback and the game group for requestId. A first load starts from onCreateView
 * when the column-count and page arguments match, or else from the first setUserVisibleHint after
 * onCreate.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.comment.GroupedDateAdapter;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewGameFragment extends BaseListFragment {
    public static final String ARG_COLUMN_COUNT = "columnCount";
    public static final String ARG_DATA = "data";
    public static final String ARG_PAGE = "page";
    private List<GameInfo> gameList; //游戏列表信息
    private final int requestId = 31900;//新游请求id
    private GroupedDateAdapter adapter;//列表适配器
    /**
     * Cleared by the first loadGames call and never set again, so later visibility changes do not
     * reload.
     */
    private boolean needsLoad = true;//是否需要请求游戏列表
    private boolean isCreated;//是否创建视图

    public NewGameFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 新游fragment
     * @param page fragment对应的序号
     */
    public static NewGameFragment newInstance(int columnCount, String data, int page) {
        NewGameFragment fragment = new NewGameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on any visibility change once onCreate has set isCreated, not only when the
        // fragment becomes visible.
        if (isCreated && needsLoad) {
            setLoadingState(true);
            loadGames(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View root = inflater.inflate(R.layout.fragment_game_top_list, container, false);
        initListViews(savedInstanceState, root);

        // Equal column-count and page arguments start the load at once instead of waiting for a
        // visibility change.
        if (getArguments().getInt(ARG_COLUMN_COUNT) == getArguments().getInt(ARG_PAGE)) {
            setLoadingState(true);
            loadGames(true);
        }
        return root;
    }

    /**
     * 初始化信息
     */
    public void initListViews(Bundle savedInstanceState, View root) {
        ViewInjector.inject(this, root);
        super.initViews(savedInstanceState, root);
        bindLoadingView(root);
        setupAdapter(root);
    }

    /**
     * 装载适配器
     */
    private void setupAdapter(View root) {
        gameList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        // Load-more is switched off on the recycler here, while loadGames still marks it as able
        // to load more on each refresh.
        recyclerView.setEnableLoad(false);
        // Negative top padding, taken from dpToPx of -1.0F for this context.
        recyclerView.setPadding(0, DensityUtils.dpToPx(getContext(), -1.0F),0,0);
        adapter = new GroupedDateAdapter(getActivity(), recyclerView, gameList, 70);
        adapter.setSource("新游");
        recyclerView.setAdapter(adapter);
        // The list starts hidden, and nothing in this class sets it visible again.
        recyclerView.setVisibility(View.GONE);
        //将适配器注册到DataManager中
        DataManager.getInstance(getContext()).registerCallback(String.valueOf(requestId), adapter);
    }

    /**
     * 发送新游列表的网络请求
     */
    private void loadGames(boolean isRefresh) {
        // A refresh resets currentPage to 1 and allows load-more again, unlike a later page; the
        // scroll position is left as it is.
        if (isRefresh) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
        }
        recyclerView.setLoadingMore(true);
        HashMap<String, Object> paramsMap = new HashMap<>();
        DataManager.getInstance(getContext())
                .loadGameListPaged(this, pageSize, currentPage, paramsMap, "http://app.gamehub.example/app/game3rd/getAllGames", requestId, isRefresh, "success", "error");
        // Set after every request, including retries and load-more, so only the first call changes
        // it.
        needsLoad = false;
    }


    /**
     * 游戏列表请求数据失败的回调函数
     */
    @CallbackMethad(id = "error")
    private void onRequestError(Object... result) {
        if (getActivity() != null) {
            // result[1] is turned into text for the failure view; the list itself is not touched.
            showLoadFailed(gameList, result[1].toString());
        }
    }

    /**
     * 发送新游网络成功后的构建界面信息的回调函数result返回一个封装好的json数据
     */
    @CallbackMethad(id = "success")
    private void onRequestSuccess(Object... result) {
        if (getActivity() != null) {
            // This is the same isRefresh given to loadGames; true discards the old pages before
            // the new one is added.
            boolean isRefresh = (boolean) result[1];
            if(isRefresh)
                gameList.clear();

            GameListParse gameListParse = (GameListParse) result[0];
            // A null or empty page adds nothing and skips buildDateSections, but showListResult still
            // receives it as it came.
            if (gameListParse.getItemList() != null && gameListParse.getItemList().size() > 0) {
                gameList.addAll(gameListParse.getItemList());
                adapter.buildDateSections();
            }
            showListResult(gameList, gameListParse.getItemList());
        }
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        // A retry keeps the page number and the items already shown, since isRefresh is false.
        loadGames(false);
    }

    @Override
    protected void onRefresh() {
        loadGames(true);
    }

    @Override
    public void onLoadMore(CustomRecycler customRecycler) {
        // currentPage goes up before the request; if that page fails, onRetry asks for the same
        // higher page again.
        currentPage++;
        loadGames(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors setupAdapter and onCreateView by releasing the game group and the callback keyed
        // by requestId together with the CallbackManager registration.
        DataManager.getInstance(getContext()).removeGameGroup(requestId);
        DataManager.getInstance(getContext()).unregisterCallback(String.valueOf(requestId));
        CallbackManager.getInstance().unregister(this);
    }
}
