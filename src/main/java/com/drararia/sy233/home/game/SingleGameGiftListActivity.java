/*
 * Lists the gift packages of one game whose GameInfo is taken from PublicCache under
 * PAGE_CACHE_KEY. The inner GiftAdapter reads gameInfo.gifts directly, so loadGifts fills the list
 * by storing the server's gifts into that shared object and notifying the adapter. Each row holds
 * its gift as a view tag. Tapping the receive button claims the gift through GiftViewBinder with
 * the game's appKey, while tapping elsewhere caches the gift and appKey and opens
 * GiftDetailActivity. A receiveGift callback only redraws the rows.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.customview.SpaceItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;

import app.util.DensityUtils;

import http.JsonCallback;
import http.RequestBuilder;

public class SingleGameGiftListActivity extends RefreshLimitActivity {

    /**
     * Serves as the key for the cached GameInfo and for this screen's CallbackBus registration.
     */
    public static String PAGE_CACHE_KEY = "SingleGameGiftListActivity";
    private RecyclerView recyclerView;
    private GameInfo gameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicCache.init(this);
        CallbackBus.getInstance().register(PAGE_CACHE_KEY, this);
        setContentView(R.layout.activity_single_game_gift_list);
        initStateHelper();

        initRecyclerView(savedInstanceState);
        showStatus("礼包", 1);
        gameInfo = (GameInfo) PublicCache.getInstance().get(PAGE_CACHE_KEY);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) DensityUtils.dp2px(this, 15), RecyclerView.VERTICAL));
        // The adapter is attached before any data arrives, and its size comes from gameInfo.gifts
        // at each layout.
        recyclerView.setAdapter(new GiftAdapter(this));
        loadGifts();
    }

    private void loadGifts() {
        setSpinnerVisible(true);
        RequestBuilder.Builder builder = new RequestBuilder.Builder().post().url("http://app.gamebox.example/app/game/gameBenefit").tag("http://app.gamebox.example/app/game/gameBenefit");
        // Uses the same benefit endpoint as the coupon list, but only the gifts part of the reply
        // is kept.
        builder.param("gameId", gameInfo.gameId);
        RequestBuilder call = builder.build();
        call.enqueue(new JsonCallback<GameInfo>(GameInfo.class) {
            @Override
            public void onSuccess(int id, GameInfo response) {
                if (isFinishing()) return;
                // Writing into the shared gameInfo is what the adapter sees, and
                // notifyDataSetChanged then rebinds all rows.
                gameInfo.gifts = response.gifts;
                recyclerView.getAdapter().notifyDataSetChanged();
                setSpinnerVisible(false);
                // An empty list shows the 这里什么也没有 placeholder.
                if (response.gifts.size() == 0) {
                    showStateMessage(R.mipmap.nothing, "这里什么也没有", false);
                }
            }

            @Override
            public void onError(int id, String msg) {
                if (isFinishing()) return;
                setSpinnerVisible(false);
                showStateMessage(R.mipmap.nothing, msg, false);
            }
        });
    }

    //刷新返回的通知
    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(GiftModel cm) {
        // The received gift itself is not used; every row is rebound from gameInfo.gifts.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(valueStr = "R.id.tv_gift_name")
        private TextView giftNameText;
        @ViewInject(valueStr = "R.id.tv_gift_content")
        private TextView giftContentText;
        @ViewInject(valueStr = "R.id.tv_gift_code")
        private TextView giftCodeText;
        @ViewInject(valueStr = "R.id.tv_reciver")
        private TextView receiverText;
        @ViewInject(valueStr = "R.id.tv_progress")
        private TextView progressText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            // Fields are filled from the row view, so they must be injected before the listener
            // below is set on receiverText.
            ViewInjector.inject(this, itemView);
            // One listener serves both the whole row and the receive button, and onClick tells
            // them apart by view id.
            itemView.setOnClickListener(this);
            receiverText.setOnClickListener(this);
        }

        public void bind(GiftModel gift) {
            // Both clickable views carry the gift, so onClick can get it back from whichever view
            // was tapped.
            itemView.setTag(gift);
            receiverText.setTag(gift);
            giftNameText.setText(gift.giftName);
            giftContentText.setText(gift.giftDetail);
            GiftViewBinder.bind(SingleGameGiftListActivity.this, receiverText, gift);

            // A received gift hides the percentage but keeps its space with INVISIBLE, while the
            // code line below appears.
            if (gift.isReceive) {
                progressText.setVisibility(View.INVISIBLE);
            } else {
                // Truncated share left: 7 of 20 gives 7/20*100 = 35, shown as 35%.
                int progress = (int) ((float) gift.giftRemain / (float) gift.giftCount * 100);
                progressText.setText(progress + "%");
                progressText.setVisibility(View.VISIBLE);
            }
            giftCodeText.setVisibility(gift.isReceive ? View.VISIBLE : View.GONE);
            giftCodeText.setText(gift.giftCode);
        }

        @Override
        public void onClick(View v) {
            GiftModel g = (GiftModel) v.getTag();
            switch (v.getId()) {
                // The receive button claims the gift with the game's app key.
                case R.id.tv_reciver:
                    GiftViewBinder.receive(SingleGameGiftListActivity.this, gameInfo.appKey, g);
                    break;
                // Any other tap, that is the row itself, opens the detail page. Both cache entries
                // must be put before startActivity because GiftDetailActivity reads them in
                // onCreate.
                default:
                    PublicCache.getInstance().put(GiftDetailActivity.GIFT_CACHE_KEY, g);
                    PublicCache.getInstance().put(GiftDetailActivity.APP_KEY_CACHE_KEY, gameInfo.appKey);
                    startActivity(new Intent(SingleGameGiftListActivity.this, GiftDetailActivity.class));
                    break;
            }
        }
    }

    /**
     * Takes its rows straight from gameInfo.gifts, both by position and for the count.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        private LayoutInflater inflater;

        public GiftAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(inflater.inflate(R.layout.item_game_detail_gift_n, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            holder.bind(gameInfo.gifts.get(position));
        }


        @Override
        public int getItemCount() {
            return gameInfo.gifts.size();
        }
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
        return "单个游戏礼包";
    }
}
