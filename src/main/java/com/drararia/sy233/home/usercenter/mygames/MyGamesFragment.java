package com.drararia.sy233.home.usercenter.mygames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;
import app.adapter.BookedGamesAdapter;
import app.goods.GameListAdapter;

/**
 * A user's games, page by page: those he played (type 1; another user's when a uid is given)
 * or those he booked (type 2, the ones out already listed apart from those still to come).
 */
public class MyGamesFragment extends BaseListFragment {

    public static final int TYPE_PLAYED = 1;
    public static final int TYPE_BOOKED = 2;
    /** The DataManager groups that keep each list's download states. */
    private static final int GROUP_PLAYED = 1101;
    private static final int GROUP_BOOKED = 1102;

    private int type;
    private String uid;
    private final List<GameInfo> games = new ArrayList<>();
    private final List<GameInfo> onlineGames = new ArrayList<>();

    public static MyGamesFragment newInstance(int index, String title, int type, String uid) {
        MyGamesFragment fragment = new MyGamesFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        args.putInt("type", type);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_list, container, false);
        type = getArguments().getInt("type", TYPE_PLAYED);
        uid = getArguments().getString("uid");
        CallbackManager.getInstance().register(this);
        bindLoadingView(root);
        initViews(savedInstanceState, root);
        swipeLayout.setEnabled(true);
        showAdapter();
        setContentState(true);
        loadGames();
        return root;
    }

    private void showAdapter() {
        if (type == TYPE_BOOKED) {
            // The booked list lays out its two parts when it is made.
            recyclerView.setAdapter(new BookedGamesAdapter(getActivity(), recyclerView, games, onlineGames));
        } else {
            recyclerView.setAdapter(new GameListAdapter(getActivity(), recyclerView, games, null));
        }
    }

    private void loadGames() {
        GameUserApi api = GameUserApi.getInstance(getActivity());
        if (type == TYPE_BOOKED) {
            api.getConcernedGames(this, pageSize, currentPage, GROUP_BOOKED, "successGames", "errorGames");
        } else if (!TextUtils.isEmpty(uid)) {
            api.getPlayedGamesWithStats(this, pageSize, currentPage, uid, GROUP_PLAYED, "successGames", "errorGames");
        } else {
            api.getPlayedGames(this, pageSize, currentPage, GROUP_PLAYED, "successGames", "errorGames");
        }
    }

    @CallbackMethad(id = "successGames")
    private void onGamesLoaded(GameListParse parser) {
        setContentState(false);
        if (currentPage == 1) {
            games.clear();
            onlineGames.clear();
        }
        games.addAll(parser.getItemList());
        if (parser.onlineGames != null) {
            onlineGames.addAll(parser.onlineGames);
        }
        if (type == TYPE_BOOKED) {
            showAdapter();
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        List<GameInfo> all = new ArrayList<>(games);
        all.addAll(onlineGames);
        showListResult(all, parser.getItemList(), type == TYPE_BOOKED ? "还没有预约过游戏哦~" : "还没有玩过游戏哦~");
        recyclerView.setCanLoadMore(parser.pageNext);
    }

    @CallbackMethad(id = "errorGames")
    private void onGamesFailed(int code, String message) {
        setContentState(false);
        showLoadFailed(games, message);
    }

    @Override
    protected void onRefresh() {
        currentPage = 1;
        loadGames();
    }

    @Override
    public void loadMore() {
        currentPage++;
        loadGames();
    }

    @Override
    protected void onRetry() {
        setContentState(true);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
