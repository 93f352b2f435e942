/*
 * Lists a game's gifts, coupons and rebates in one recycler, and loads them lazily the first time
 * the tab becomes visible after onCreate. loadData asks WelfareRequester for the game's benefits
 * and names the callback ids "success" and "error". CallbackManager routes the reply to the
 * methods annotated with those ids while the fragment is registered, from onCreateView to
 * onDestroyView. The reply fills three fragment-owned lists, and refreshContent then shows either
 * the adapter's rows or an empty-state image. needsLoad keeps the request to one per instance
 * unless a retry or a login change asks again.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ScrollLinearLayoutManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.welfare.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

import app.comment.GiftListAdapter;
import app.account.WelfareRequester;

public class GameGiftListFragment extends BaseListFragment {

    private GameInfo gameInfo;
    private ThemeConfig themeConfig;
    private GiftListAdapter giftAdapter;
    private List<GiftModel> gifts;
    private List<CouponModel> coupons;
    private List<RebateModel> rebates;
    /**
     * Cleared as soon as a request is sent, so showing the tab again does not repeat it.
     */
    private boolean needsLoad = true;
    /**
     * Set in onCreate; visibility hints that arrive earlier are ignored.
     */
    private boolean created6;

    public static GameGiftListFragment newInstance(int position, String title) {
        GameGiftListFragment f = new GameGiftListFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All three conditions must hold, so a hint before onCreate, a hint while hidden, or any
        // hint after the first load does nothing.
        if (created6 && isVisibleToUser && needsLoad) {
            setLoadingState(true);
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created6 = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        gameInfo = (GameInfo) PublicCache.getInstance().get("DetailGameInfo");
        View view = inflater.inflate(R.layout.fragment_home_game_detail_gift_list, container, false);
        bindLoadingView(view);
        // A colour of 0 is fully transparent, so the loading layout lets the page behind it show
        // through.
        getPageHelper().rootLoadLayout.setBackgroundColor(0);
        initRecycler(view);
        gameInfo = (GameInfo) PublicCache.getInstance().get("DetailGameInfo");
        return view;
    }

    private void loadData() {
        WelfareRequester.getInstance(getActivity()).getGameBenefit(this, gameInfo.gameId, "success", "error");
        // needsLoad flips before any reply arrives, so a failed request is sent again only by
        // onRetry or a login change.
        needsLoad = false;
    }

    public void setData(GameInfo gameInfo, ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        this.gameInfo = gameInfo;
        // the benefit lists come from this fragment's own request
        this.gameInfo.gifts = gifts;
        this.gameInfo.couponList = coupons;
        this.gameInfo.rebateList = rebates;
        refreshContent();
    }

    private void refreshContent() {
        // These checks cover a reply or setData arriving before onCreateView has built the
        // recycler, or before any game is known; in that case nothing is drawn until a later call.
        if (gameInfo != null && recyclerView != null) {
            if (themeConfig != null) {
                giftAdapter.setThemeConfig(themeConfig);
            }
            // Any one non-empty list is enough to show content; for example, 0 gifts, 2 coupons
            // and 0 rebates still takes this branch. The adapter gets the game in both branches,
            // so its data is replaced even when the empty view is shown.
            if ((gameInfo.gifts != null && gameInfo.gifts.size() > 0) || (gameInfo.couponList != null && gameInfo.couponList.size() > 0) || (gameInfo.rebateList != null && gameInfo.rebateList.size() > 0)) {
                setContentState(false);
                giftAdapter.setGameInfo(gameInfo);
            } else {
                giftAdapter.setGameInfo(gameInfo);
                showError(R.mipmap.nothing, "", false);
            }
        }
    }

    private void initRecycler(View view) {
        // Created per view, so each new view starts with empty lists that onDetailSuccess fills.
        gifts = new ArrayList<>();
        coupons = new ArrayList<>();
        rebates = new ArrayList<>();
        recyclerView = (CustomRecycler) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, recyclerView));
        giftAdapter = new GiftListAdapter((BaseActivity) getActivity(), recyclerView);
        recyclerView.setAdapter(giftAdapter);
    }

    @CallbackMethad(id = "success")
    private void onDetailSuccess(GameInfo gameInfo) {
        setLoadingState(false);
        // Clearing before copying keeps a repeated load, from a retry or a login change, from
        // appending the same items twice.
        gifts.clear();
        coupons.clear();
        rebates.clear();
        gifts.addAll(gameInfo.gifts);
        coupons.addAll(gameInfo.couponList);
        rebates.addAll(gameInfo.rebateList);
        refreshContent();
    }

    @CallbackMethad(id = "error")
    private void onDetailError(int code, String msg) {
        setLoadingState(false);
        showNetError();
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        loadData();
    }

    /**
     * Redraws the rows from the data the adapter already holds; nothing is requested again.
     */
    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(Object... params) {
        giftAdapter.notifyDataSetChanged();
    }

    /**
     * Same as for gifts: only a redraw, with no new request.
     */
    @CallbackMethad(id = "receiveCoupon")
    private void onReceiveCoupon(Object... params) {
        giftAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        // A tab already loaded reads the user's gifts and coupons again; one not yet shown loads when shown.
        if (!needsLoad) {
            loadData();
        }
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so callbacks stop reaching this fragment
        // once its views are gone.
        CallbackManager.getInstance().unregister(this);
    }
}
