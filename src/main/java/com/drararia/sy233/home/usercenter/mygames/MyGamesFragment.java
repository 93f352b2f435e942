package com.drararia.sy233.home.usercenter.mygames;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.usercenter.userhomepage.UserPageListFragment;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;
import app.adapter.BookedGamesAdapter;
import app.goods.GameListAdapter;

/**
 * A user's games, page by page: those he played (type 1; another user's when a uid is given)
 * or those he booked (type 2, the ones out already listed apart from those still to come).
 */
public class MyGamesFragment extends UserPageListFragment<GameInfo> {

    public static final int TYPE_PLAYED = 1;
    public static final int TYPE_BOOKED = 2;
    /** The DataManager groups that keep each list's download states. */
    private static final int GROUP_PLAYED = 1101;
    private static final int GROUP_BOOKED = 1102;

    private int type;
    private final List<GameInfo> onlineGames = new ArrayList<>();

    public static MyGamesFragment newInstance(int index, String title, int type, String uid) {
        MyGamesFragment fragment = withArguments(new MyGamesFragment(), index, title, uid);
        fragment.getArguments().putInt("type", type);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        type = args.getInt("type", TYPE_PLAYED);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The booked list lays out its two parts when it is made.
        GameListAdapter adapter = type == TYPE_BOOKED
                ? new BookedGamesAdapter(getActivity(), recyclerView, items, onlineGames)
                : new GameListAdapter(getActivity(), recyclerView, items, null);
        // a booked game not out yet shows its reservation, which a tap cancels
        adapter.setSelectMode(type == TYPE_BOOKED);
        // Its download buttons follow DataManager's states, as the other game lists' do.
        DataManager.getInstance(getActivity()).registerCallback("MyGamesFragment" + hashCode(), adapter);
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).unregisterCallback("MyGamesFragment" + hashCode());
        DataManager.getInstance(getActivity()).removeGameGroup(type == TYPE_BOOKED ? GROUP_BOOKED : GROUP_PLAYED);
    }

    @Override
    protected void loadItems() {
        GameUserApi api = GameUserApi.getInstance(getActivity());
        if (type == TYPE_BOOKED) {
            api.getConcernedGames(this, pageSize, currentPage, GROUP_BOOKED, "successGames", "errorItems");
        } else if (!TextUtils.isEmpty(uid)) {
            api.getPlayedGamesWithStats(this, pageSize, currentPage, uid, GROUP_PLAYED, "successGames", "errorItems");
        } else {
            api.getPlayedGames(this, pageSize, currentPage, GROUP_PLAYED, "successGames", "errorItems");
        }
    }

    @CallbackMethad(id = "successGames")
    private void onGamesLoaded(GameListParse parser) {
        setContentState(false);
        if (currentPage == 1) {
            items.clear();
            onlineGames.clear();
        }
        items.addAll(parser.getItemList());
        // every page's reply names the games out: the first one lists them
        if (currentPage == 1 && parser.onlineGames != null) {
            // the games out take their download states too (getConcernedGames sets those of the list's own)
            DataManager.getInstance(getActivity()).refreshGameStates(parser.onlineGames);
            DataManager.getInstance(getActivity()).putGameGroup(GROUP_BOOKED, parser.onlineGames);
            onlineGames.addAll(parser.onlineGames);
        }
        if (type == TYPE_BOOKED) {
            recyclerView.setAdapter(createAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        List<GameInfo> all = new ArrayList<>(items);
        all.addAll(onlineGames);
        showListResult(all, parser.getItemList(), type == TYPE_BOOKED ? "还没有预约过游戏哦~" : "还没有玩过游戏哦~");
        if (all.isEmpty() && type == TYPE_PLAYED && !TextUtils.isEmpty(uid)) {
            // on a user's page the empty list leads to the games (PersonalCenterActivity's goGame)
            showErrorWithRetry(R.mipmap.nothing, "还没有玩过游戏哦~", true, "前往游戏", "goGamePlayed");
        }
        recyclerView.setCanLoadMore(parser.pageNext);
        if (type == TYPE_PLAYED && !TextUtils.isEmpty(uid)) {
            // A user's page shows how many games he played in all.
            CallbackManager.getInstance().post("upDataMyTotalPlayedGameCallBack",
                    PersonalCenterActivity.cacheKeyPrefix + uid, true, parser.getItemTotal());
        }
    }

    /** 前往游戏 (the button's tap reaches every open list): the user page shown goes to the games. */
    @CallbackMethad(id = "goGamePlayed")
    private void onGoGame(Object... args) {
        if (isResumed()) {
            CallbackManager.getInstance().post("goGame", PersonalCenterActivity.cacheKeyPrefix + uid, true);
        }
    }
}
