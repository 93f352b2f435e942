/*
 * Lists the games of the welfare data that have gifts, one section per game through
 * GameGiftAdapter. onCreateView sets up the list with pull-to-refresh on and load-more off, then
 * requests the welfare sections. "giftSuccess" keeps only the games of style 2 sections whose gift
 * list is not empty. The page is registered with CallbackManager while its view exists, so it also
 * hears "receiveGift", which updates a received gift in place, and "updateLoginState", which
 * reloads the list. The games list is one object shared with the adapter, cleared and refilled on
 * each load.
 */
package com.drararia.sy233.home.welfare;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.welfare.model.WelfareModel;

import app.account.WelfareRequester;
import app.welfare.GameGiftAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包中心的列表: every game of the welfare page's gift sections (style 2) with its gifts, one
 * section per game ({@link GameGiftAdapter}).
 */
public class GiftTabFragment extends BaseListFragment {
    /**
     * Argument key for the page index.
     */
    private static final String ARG_INDEX = "index";

    private List<GameInfo> games;
    private GameGiftAdapter adapter;

    public static GiftTabFragment newInstance(int index, String title) {
        GiftTabFragment fragment = new GiftTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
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
        swipeLayout.setEnabled(true);
        // The request returns all sections at once, so paging is off here and is turned off again
        // after each result.
        recyclerView.setCanLoadMore(false);
        // Created before the adapter so both hold the same list; later loads clear and refill it
        // rather than replace it.
        games = new ArrayList<>();
        adapter = new GameGiftAdapter((BaseActivity) getActivity(), recyclerView, games, null);
        recyclerView.setAdapter(adapter);
        // The loading state is shown before the request, so the first result replaces it.
        setLoadingState(true);
        loadGames();
        return view;
    }

    private void loadGames() {
        // The result comes back by callback id to this page, which is registered in onCreateView.
        WelfareRequester.getInstance(getActivity()).getBenefitMain(this, false, "giftSuccess", "giftError");
    }

    @CallbackMethad(id = "giftSuccess")
    private void onGamesLoaded(List<WelfareModel> sections, boolean refresh) {
        // A result can arrive after the page has left its activity; it is dropped then.
        if (getActivity() == null) {
            return;
        }
        // Cleared first, so an answer with no sections leaves an empty list rather than the old
        // games.
        games.clear();
        if (sections != null) {
            for (WelfareModel section : sections) {
                // Only style 2 sections count. For example, a style 2 section with three games,
                // one of them without gifts, adds two games.
                if (section.style == 2 && section.itemList != null) {
                    for (GameInfo game : section.itemList) {
                        if (game.gifts != null && game.gifts.size() > 0) {
                            games.add(game);
                        }
                    }
                }
            }
        }
        adapter.setGames(games);
        // With no games left, the empty text is shown.
        showListResult(games, null, "暂无礼包");
        recyclerView.setCanLoadMore(false);
    }

    /**
     * Logged in (from a gift's 领取): the gifts are read again with his own taken states, once
     * this page is back (the 福利 page beneath reads the same address on this news, and a second
     * request at once would cancel its own).
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        refreshWhenShown();
    }

    @CallbackMethad(id = "giftError")
    private void onGamesError(Object... args) {
        if (getActivity() != null) {
            // args[1] holds the error text; showLoadFailed also gets the current list.
            showLoadFailed(games, String.valueOf(args[1]));
        }
    }

    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(Object... args) {
        // args[0] is the received gift. Every gift with the same giftId in every game is updated,
        // so a gift shown under two games changes in both.
        GiftModel gift = (GiftModel) args[0];
        for (GameInfo game : games) {
            // Each game here passed the load filter, so its gifts list is not null.
            for (GiftModel g : game.gifts) {
                if (g.giftId.equals(gift.giftId)) {
                    g.isReceive = true;
                    g.giftCode = gift.giftCode;
                    g.giftRemain = gift.giftRemain;
                }
            }
        }
        // A full redraw, because the matching gifts may sit in any section.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh sends the same request without showing the loading state.
        loadGames();
    }

    @Override
    protected void onRetry() {
        // Retry shows the loading state again before the same request.
        setLoadingState(true);
        loadGames();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Load-more is off, so this only ends any loading indicator at once.
        recycler.setLoadingMore(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register call in onCreateView.
        CallbackManager.getInstance().unregister(this);
    }
}
