/*
 * Shows one gift package taken from PublicCache under GIFT_CACHE_KEY, with the app key under
 * APP_KEY_CACHE_KEY, so the caller must put both before starting the screen. onCreate reads them,
 * draws every field through updateViews, and asks the server for full details when the cached gift
 * has no name. The gift field is the shared state: the network reply replaces it, and both
 * CallbackBus handlers either redraw from it or refetch it.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.utils.DateUtils;

import http.JsonCallback;
import http.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(valueStr = "R.layout.activity_gift_detail")
public class GiftDetailActivity extends BaseActivity {

    /**
     * Serves as the key for the cached gift and also for this screen's CallbackBus registration.
     */
    public static String GIFT_CACHE_KEY = "GiftDetailActivity";
    public static String APP_KEY_CACHE_KEY = "GiftDetailActivityGameAppKey";
    private GiftModel gift;
    private String appKey;
    @ViewInject(valueStr = "R.id.tv_gift_name")
    private TextView giftNameText;
    @ViewInject(valueStr = "R.id.tv_gift_content")
    private TextView giftContentText;
    @ViewInject(valueStr = "R.id.tv_gift_code")
    private TextView giftCodeText;
    @ViewInject(valueStr = "R.id.tv_reciver")
    private TextView receiverText;
    @ViewInject(valueStr = "R.id.tv_expire")
    private TextView expireText;
    @ViewInject(valueStr = "R.id.tv_progress")
    private TextView progressText;
    @ViewInject(valueStr = "R.id.tv_instructions")
    private TextView instructionsText;
    @ViewInject(valueStr = "R.id.tv_condition")
    private TextView conditionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册CallbackBus
        CallbackBus.getInstance().register(GIFT_CACHE_KEY, this);
        // Injection must come before updateViews, because the TextView fields stay null until
        // then.
        ViewInjector.inject(this);
        showStatus("礼包", 1);
        gift = (GiftModel) PublicCache.getInstance().get(GIFT_CACHE_KEY);
        // Falls back to an empty app key when none was cached.
        appKey = (String) PublicCache.getInstance().get(APP_KEY_CACHE_KEY, "");
        updateViews();

        // A cached gift without a name is treated as partial, so only its giftId is used and the
        // rest is fetched.
        if (TextUtils.isEmpty(gift.giftName)) {
            fetchGiftDetail();
        }
    }

    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(GiftModel gift) {
        // The passed gift is not used; the views are redrawn from the gift field.
        updateViews();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        // After a login change the detail is fetched again by the held giftId.
        fetchGiftDetail();
    }

    private void updateViews() {
        giftNameText.setText(gift.giftName);
        giftContentText.setText(gift.giftDetail);
        GiftViewBinder.bind(this, receiverText, gift);
        expireText.setText(DateUtils.formatDate(gift.expireData) + "过期");
        // Remaining share as a truncated whole percent: 30 left of 200 gives 30*100/200 = 15,
        // shown as 剩余：15%.
        int progress = (int) ((float) gift.giftRemain * 100 / (float) gift.giftCount);
        progressText.setText("剩余：" + progress + "%");
        instructionsText.setText(gift.giftUsage);

        // An empty or missing condition shows 无 instead of a blank line.
        if (TextUtils.isEmpty(gift.conditionLong)) {
            conditionText.setText("无");
        } else {
            conditionText.setText(gift.conditionLong);
        }
        // The code line is shown only once the gift has been received; otherwise it is removed
        // from the layout.
        giftCodeText.setVisibility(gift.isReceive ? View.VISIBLE : View.GONE);
        giftCodeText.setText(gift.giftCode);
        // The listener is set again on each redraw and reads the gift field when clicked, so it
        // uses the latest fetched gift.
        receiverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftViewBinder.receive(GiftDetailActivity.this, appKey, gift);
            }
        });
    }

    private void fetchGiftDetail() {
        RequestBuilder.Builder builder = new RequestBuilder.Builder().post().url("http://app.gamebox.example/app/game3rd/getGameGift").tag("http://app.gamebox.example/app/game3rd/getGameGift");
        builder.param("giftId", gift.giftId);
        RequestBuilder call = builder.build();
        call.enqueue(new JsonCallback<String>(String.class) {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    // The reply is a JSON object whose item field holds a game; that game's first
                    // gift replaces the held one, and an empty or absent list leaves the views as
                    // they were.
                    JSONObject jsonObject = new JSONObject(response);
                    String item = jsonObject.optString("item");
                    GameInfo gameInfo = JSON.parseObject(item, GameInfo.class);
                    if (gameInfo != null && gameInfo.gifts != null && gameInfo.gifts.size() > 0) {
                        gift = gameInfo.gifts.get(0);
                        updateViews();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the current views stay unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id, String msg) {

            }
        });
    }

    /**
     * Both cache entries are dropped here once the screen closes (a turn keeps them), so every new
     * opening needs a fresh put of the gift and the app key.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) PublicCache.getInstance().remove(GIFT_CACHE_KEY);
        if (isFinishing()) PublicCache.getInstance().remove(APP_KEY_CACHE_KEY);
        // Unregistering happens on every destroy, a rotation included, and onCreate registers the
        // new instance again.
        CallbackBus.getInstance().unregister(GIFT_CACHE_KEY);
    }

    @Override
    public String getPageTitle() {
        return "礼包详情";
    }
}
