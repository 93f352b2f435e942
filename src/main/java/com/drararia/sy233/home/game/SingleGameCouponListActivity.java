/*
 * Lists the coupons of one game whose GameInfo is taken from PublicCache under PAGE_CACHE_KEY, so
 * the caller must put it there first. onCreate sets up a vertical list with 15dp gaps and loads
 * the game's coupons by gameId. A receiveCoupon callback reloads the list without the spinner.
 * onDestroy removes the cache entry and the CallbackBus registration.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.customview.SpaceItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.CouponAdapter;
import com.drararia.sy233.home.welfare.model.CouponModel;

import app.util.DensityUtils;

import http.JsonCallback;
import http.RequestBuilder;

public class SingleGameCouponListActivity extends RefreshLimitActivity {

    /**
     * Serves as the key for the cached GameInfo and for this screen's CallbackBus registration.
     */
    public static String PAGE_CACHE_KEY = "SingleGameCouponListActivity";
    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private GameInfo gameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicCache.init(this);
        CallbackBus.getInstance().register(PAGE_CACHE_KEY, this);
        setContentView(R.layout.activity_single_game_gift_list);
        initStateHelper();
        showStatus("优惠券", 1);

        initRecyclerView(savedInstanceState);
        // gameInfo must be read before loadCoupons runs, because that call sends its gameId.
        gameInfo = (GameInfo) PublicCache.getInstance().get(PAGE_CACHE_KEY);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) DensityUtils.dp2px(this, 15), RecyclerView.VERTICAL));
        couponAdapter = new CouponAdapter(this);
        recyclerView.setAdapter(couponAdapter);
        loadCoupons(true);
    }

    /**
     * show only decides whether the loading spinner appears: the first load passes true, and later
     * reloads pass false so the list refreshes quietly.
     */
    private void loadCoupons(boolean show) {
        if (show) setSpinnerVisible(true);
        RequestBuilder.Builder builder = new RequestBuilder.Builder().post().url("http://app.gamebox.example/app/game/gameBenefit").tag("http://app.gamebox.example/app/game/gameBenefit");
        builder.param("gameId", gameInfo.gameId);
        RequestBuilder call = builder.build();
        call.enqueue(new JsonCallback<GameInfo>(GameInfo.class) {
            @Override
            public void onSuccess(int id, GameInfo response) {
                // Replies that arrive after the screen began closing are dropped, so the views of
                // a finishing screen are never touched.
                if (isFinishing()) return;
                couponAdapter.setCoupons(response.couponList);
                setSpinnerVisible(false);

                // An empty list gets the 这里什么也没有 placeholder over the now empty adapter.
                if (response.couponList.size() == 0) {
                    showStateMessage(R.mipmap.nothing, "这里什么也没有", false);
                }
            }

            @Override
            public void onError(int id, String msg) {
                if (isFinishing()) return;
                setSpinnerVisible(false);

                // The server message itself becomes the placeholder text.
                showStateMessage(R.mipmap.nothing, msg, false);
            }
        });
    }

    //刷新返回的通知
    @CallbackMethad(id = "receiveCoupon")
    private void onReceiveCoupon(CouponModel cm) {
        loadCoupons(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister(PAGE_CACHE_KEY);
        // The cached game is removed on every destroy, a rotation included.
        PublicCache.getInstance().remove(PAGE_CACHE_KEY);
    }

    @Override
    public String getPageTitle() {
        return "单个游戏优惠券";
    }
}
