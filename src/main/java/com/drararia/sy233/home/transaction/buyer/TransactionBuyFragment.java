/*
 * Shows the buyer side of trading: BuyerHeaderAdapter draws a header from TransBuyHeaderModel
 * above the goods, which this fragment fills page by page from GoodsApi.getMainBuyerInfo. loadAll
 * fetches the header and the first goods page. It runs when the view is created if the "data" and
 * "action" arguments match, and otherwise the first time the page becomes visible; needLoad lets
 * that happen only once. A game filter, a sort change or a refresh restarts at page one through
 * isFirstPage, which onGoodsLoaded reads to decide between replacing and appending. Replies arrive
 * through CallbackManager under TAG, and a countdown taken from the header reloads the page after
 * it ends.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;
import com.drararia.sy233.home.transaction.model.TransBuyHeaderModel;

import app.account.GoodsApi;
import app.goods.GoodsAdapter;
import app.transaction.BuyerHeaderAdapter;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The buy page of the trade tab: the buyer's header (orders, played games, sort and game filter)
 * over the goods on sale. Other screens reach it by the callback tag "TransactionBuyFragment"
 * ("selectedGame" filters the list by a game).
 */
public class TransactionBuyFragment extends BaseListFragment implements BuyerHeaderAdapter.OnHeaderActionListener {

    public static final String TAG = "TransactionBuyFragment";
    private static final String ARG_DATA = "data";
    /**
     * Sort labels of the header, by sort type: newest, lowest price, highest price. The sort
     * type is the priceSort the server gets.
     */
    private static final String[] SORT_NAMES = new String[]{"最新发布", "价格最低", "价格最高"};

    private BuyerHeaderAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is cleared and filled in place and
     * never replaced.
     */
    private final List<GoodsInfo> goods = new ArrayList<>();
    /**
     * Replaced on each header reply; the header error handler applies the last one again.
     */
    private TransBuyHeaderModel headerModel = new TransBuyHeaderModel();
    private GameInfo selectedGame;
    /**
     * Starts at 0, the first label.
     */
    private int sortType;
    /**
     * True when the next goods reply must replace the list; set before each page-one request and
     * cleared by onLoadMore.
     */
    private boolean isFirstPage = true;
    private boolean created;
    /**
     * Cleared by loadAll, so the visibility trigger loads at most once.
     */
    private boolean needLoad = true;
    private CountDownTimer orderTimer;
    private PopupWindow sortPopup;

    public static TransactionBuyFragment newInstance(int data, String isLogin, int action) {
        TransactionBuyFragment fragment = new TransactionBuyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, data);
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // recyclerView is null until onCreateView has run; a hint that comes earlier leaves the
        // decision to onCreateView's argument check.
        if (created && isVisibleToUser && needLoad && recyclerView != null) {
            loadAll();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered under TAG so other screens can invoke "selectedGame", "updateLoginState" and
        // "refreshTransaction" on this page.
        CallbackManager.getInstance().register(TAG, this);
        View view = inflater.inflate(R.layout.fragment_category, null);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        swipeLayout.setEnabled(true);
        adapter = new BuyerHeaderAdapter(getActivity(), recyclerView, goods, headerModel, GoodsAdapter.FLAG_SINGLE);
        adapter.getItemSpan(this);
        recyclerView.setAdapter(adapter);
        // Loads right away only when the "data" argument equals "action"; otherwise the load waits
        // for setUserVisibleHint.
        if (getArguments().getInt(ARG_DATA) == getArguments().getInt("action")) {
            loadAll();
        }
        return view;
    }

    private void loadAll() {
        // Cleared first, so a later visibility change does not start a second load.
        needLoad = false;
        setLoadingState(true);
        loadHeader();
        isFirstPage = true;
        loadGoods();
    }

    /**
     * The order counts and played games are the logged-in buyer's; logged out, the header shows
     * the login prompt only.
     */
    private void loadHeader() {
        // When logged out, an empty model replaces any previous buyer's header and no request is
        // made.
        if (isUserLoggedIn()) {
            GoodsApi.getInstance(getActivity()).getHeadBuyerInfo(this, "successHeader", "errorHeader");
        } else {
            headerModel = new TransBuyHeaderModel();
            adapter.setHeaderModel(headerModel);
        }
    }

    private void loadGoods() {
        if (isFirstPage) {
            // Page one turns load-more back on, since the last page of an earlier list may have
            // turned it off.
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        // An empty game id asks for all games; sortType is sent as the sort.
        GoodsApi.getInstance(getActivity()).getMainBuyerInfo(this, currentPage, pageSize,
                selectedGame == null ? "" : selectedGame.gameId, sortType, "successGoods", "errorGoods");
    }

    @CallbackMethad(id = "successHeader")
    private void onHeaderLoaded(TransBuyHeaderModel model) {
        headerModel = model;
        adapter.setHeaderModel(model);
        // orderDuration is used as the countdown length in milliseconds, CountDownTimer's unit.
        startCountDown(model.orderDuration);
    }

    /**
     * Counts down to the close of the soonest unpaid order (orderDuration), then reads the page
     * again a little later, as the seller's page does: the counts and the goods put back on sale.
     */
    private void startCountDown(long duration) {
        // An earlier timer is cancelled, so only one countdown runs after repeated header replies.
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        // A duration of zero or less starts no timer and no reload.
        if (duration > 0) {
            // Ticks every second, but only onFinish does anything.
            orderTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Example: orderDuration 60000 leads to a refresh about 65 seconds after the
                    // header reply.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    }, 5000);
                }
            }.start();
        }
    }

    @CallbackMethad(id = "errorHeader")
    private void onHeaderError(Object... params) {
        // Shows the last known header again, so a failure keeps the earlier counts instead of
        // clearing them.
        adapter.setHeaderModel(headerModel);
    }

    @CallbackMethad(id = "successGoods")
    private void onGoodsLoaded(GoodsListParse parse) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(false);
        // Only a page-one reply clears the list; later pages are appended.
        if (isFirstPage) {
            goods.clear();
        }
        if (parse.itemList != null) {
            goods.addAll(parse.itemList);
        }
        // pageNext decides whether load-more stays on after this page.
        recyclerView.setCanLoadMore(parse.pageNext);
        // The adapter's error row shows only when no goods are held after the reply.
        adapter.setShowError(goods.isEmpty());
    }

    @CallbackMethad(id = "errorGoods")
    private void onGoodsError(Object... params) {
        // The second reply value is used as the message; when goods are already shown, a toast
        // reports it as well.
        showLoadFailed(goods, params[1].toString());
        if (!goods.isEmpty()) {
            Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A game picked in SelectGameActivity, the played games or a goods detail; null shows all
     * games again.
     */
    @CallbackMethad(id = "selectedGame")
    private void onGameSelectedCallback(GameInfo gameInfo) {
        // Shares the path with header clicks through onGameSelected.
        onGameSelected(gameInfo);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        // Only the header follows the new login state; the goods list is kept.
        loadHeader();
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "refreshTransaction")
    private void onRefreshTransaction(Object... args) {
        onRefresh();
    }

    @Override
    public void onGameSelected(GameInfo game) {
        // A game without an id is ignored, while null clears the filter and shows all games.
        if (game != null && TextUtils.isEmpty(game.gameId)) {
            return;
        }
        selectedGame = game;
        adapter.setSelectedGame(game);
        // The header is redrawn with the new filter before the first page of filtered goods is
        // requested.
        adapter.notifyDataSetChanged();
        setLoadingState(true);
        isFirstPage = true;
        loadGoods();
    }

    @Override
    public void onSortClicked(int bottom) {
        if (sortPopup == null) {
            sortPopup = createSortPopup();
        }
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        // bottom is an offset inside the list, added to the list's top in the window to place the
        // popup under the sort control; for example, a list top of 200 and a bottom of 150 place
        // it at y 350.
        sortPopup.showAtLocation(recyclerView, Gravity.TOP | Gravity.LEFT, 0, location[1] + bottom);
    }

    private PopupWindow createSortPopup() {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(getResources().getColor(R.color.white));
        int padding = DensityUtils.dip2px(getActivity(), 12);
        for (int i = 0; i < SORT_NAMES.length; i++) {
            TextView item = new TextView(getActivity());
            item.setText(SORT_NAMES[i]);
            item.setPadding(padding, padding, padding, padding);
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    selectSort((Integer) v.getTag());
                }
            });
            list.addView(item);
        }
        // Built once and reused. Being focusable, with a transparent background and outside
        // touches allowed, lets a tap outside or the back key close it.
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, by a choice or by an outside tap, calls setSortAscending(false)
                // on the adapter.
                adapter.setSortAscending(false);
            }
        });
        return popup;
    }

    private void selectSort(int type) {
        // Choosing the current sort again makes no request.
        if (type == sortType) {
            return;
        }
        sortType = type;
        adapter.setSortType(type);
        setLoadingState(true);
        isFirstPage = true;
        loadGoods();
    }

    @Override
    protected void onRefresh() {
        // Scrolls to the top so the replaced first page is shown from its start.
        recyclerView.scrollToPosition(0);
        loadHeader();
        isFirstPage = true;
        loadGoods();
    }

    @Override
    protected void onRetry() {
        // Retry repeats the full load of header and first page.
        loadAll();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Moves to the next page; its reply is appended because isFirstPage is now false.
        isFirstPage = false;
        ++currentPage;
        loadGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A popup still showing is dismissed with the view, and the timer is cancelled so its
        // onFinish does not post a refresh to a destroyed view.
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        CallbackManager.getInstance().unregister(this);
    }
}
