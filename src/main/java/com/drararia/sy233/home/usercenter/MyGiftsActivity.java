/*
 * Lists the gifts the user has claimed, fetched page by page through WelfareRequester and shown by
 * a GameGiftAdapter in the inherited recycler view with swipe refresh. Each request names
 * successLoad and errorLoad, the ids on the annotated handlers below, and the activity registers
 * with CallbackManager before the first request. Refresh resets pageIndex to 1 and sets
 * clearOnLoad, so the next success replaces the list; load-more advances pageIndex and appends.
 * When nothing has been claimed, an empty state offers a button with the id goGift, which leaves
 * this screen and opens the gift center.
 */
package com.drararia.sy233.home.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.model.MyGiftModel;
import com.drararia.sy233.home.welfare.GiftCenterActivity;
import app.account.WelfareRequester;
import app.welfare.GameGiftAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyGiftsActivity extends RefreshLimitActivity {

    /**
     * Used only as the key given to removeGameGroup in onDestroy; requests use the inherited
     * pageSize.
     */
    public static final int PAGE_SIZE = 1500;

    private GameGiftAdapter adapter;

    private List<GameInfo> gifts = new ArrayList<>();
    //加载成功时是否先清空列表
    private boolean clearOnLoad = true;

    private FrameLayout headerProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("","", 1);

        initStateHelper();
        // The state helper and recycler view must be ready first, because setupAdapter uses
        // recyclerView and swipeLayout.
        initRecyclerView(savedInstanceState);
        setupAdapter();
        //显示加载
        setSpinnerVisible(true);
        requestGifts();
    }

    private void setupAdapter() {
        // The adapter receives this same list, so later clear and addAll calls change what it
        // holds.
        gifts = new ArrayList<>();
        swipeLayout.setEnabled(true);
        headerProxy = (FrameLayout) findViewById(R.id.fl_header_proxy);
        adapter = new GameGiftAdapter(this, recyclerView, gifts,headerProxy,true);
        recyclerView.setAdapter(adapter);
    }

    private void requestGifts() {
        // pageSize and pageIndex are inherited fields; the two strings pick the callback methods
        // for success and failure.
        WelfareRequester.getInstance(this).getMyGifts(this,pageSize,pageIndex,"successLoad","errorLoad");
    }

    @CallbackMethad(id = "successLoad")
    private void onGiftsLoaded(Object... args) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        setBusyVisible(false);

        // True after a refresh or on the first load, so the page replaces old items; false after
        // load-more, so it appends.
        if (clearOnLoad) {
            gifts.clear();
        }

        MyGiftModel model = (MyGiftModel) args[0];
        List<GameInfo> myGifts = model.getMygifts();
        if (myGifts != null && myGifts.size() > 0) {
            headerProxy.setVisibility(View.VISIBLE);

            setBusyVisible(false);

            gifts.addAll(myGifts);

            adapter.setGames(gifts);

            recyclerView.setLoadingMore(false);
            // Further loading is allowed only while the model reports a next page.
            recyclerView.setCanLoadMore(model.isPageNext());
        } else {
            // An empty page after earlier results keeps what is shown. The empty state appears
            // only when the list holds nothing at all.
            if (gifts.size() == 0) {
                headerProxy.setVisibility(View.GONE);

                showStateDetail(R.mipmap.nothing,"您还未领取过礼包哦~",true,"前往礼包中心","goGift");
            }
        }
    }

    @CallbackMethad(id = "errorLoad")
    private void onGiftsLoadFailed(Object... args) {
        //隐藏加载
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // The load-more indicator is cleared and the list redrawn after one second.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        },1000);
        //重置页码
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (gifts.size() == 0) {
            showErrorState();
        }
        // The second callback argument is shown to the user as the error text.
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "goGift")
    private void onGoGiftClicked(Object... args) {
        // onBackPressed runs before the gift center is started.
        onBackPressed();
        startActivity(new Intent(this, GiftCenterActivity.class));
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        // A retry shows the spinner and reloads from page 1 through refreshData.
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    public String getPageTitle() {
        return "我的礼包页面";
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        clearOnLoad = true;
        requestGifts();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // For example, with pageIndex at 2 the request asks for page 3; if it fails,
        // onGiftsLoadFailed puts it back to 2.
        pageIndex++;
        clearOnLoad = false;
        requestGifts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // Removes the group stored under the PAGE_SIZE key from DataManager.
        DataManager.getInstance(this).removeGameGroup(PAGE_SIZE);
    }
}
