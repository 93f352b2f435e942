package cn.sy233.sdk.usercenter.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;

import java.util.List;

import app.net.ApiMonitor;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.HttpResponse;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;

/**
 * The game's gift packs for a sub-account, and taking one. Results go back, as with the other
 * controllers, to the callback keys given, targeted at the caller's tag.
 */
public class GiftController {

    public static final String GIFT_LIST_URL = "https://api.gamesdk.example/sdk/user3rd/giftlist";
    public static final String RECEIVE_GIFT_URL = "https://api.gamesdk.example/sdk/user3rd/receivegift";
    private static GiftController instance;
    private final Context context;

    private GiftController(Context context) {
        this.context = context;
    }

    public static synchronized GiftController getInstance(Context context) {
        if (instance == null) {
            instance = new GiftController(context.getApplicationContext());
        }
        return instance;
    }

    /** The packs of the game, each marked taken (with its code) when this sub-account has one: List of GiftModel. */
    public void requestGiftList(final String tag, String subAccountId, final String successKey, final String errorKey) {
        ApiMonitor.getInstance().cancel(GIFT_LIST_URL);
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl(GIFT_LIST_URL)
                .setBody(GIFT_LIST_URL)
                .addParam("sonId", subAccountId)
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String message) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, code, message);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                List<GiftModel> gifts = JSON.parseArray(response.body, GiftModel.class);
                CallbackManager.getInstance().invoke(successKey, tag, true, gifts);
            }
        });
    }

    /** Takes a pack for the sub-account: GiftCode and the position given. */
    public void receiveGift(final String tag, String giftId, String subAccountId, final int position,
            final String successKey, final String errorKey) {
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl(RECEIVE_GIFT_URL)
                .setBody(RECEIVE_GIFT_URL)
                .addParam("giftId", giftId)
                .addParam("sonId", subAccountId)
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String message) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, code, message);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                CallbackManager.getInstance().invoke(successKey, tag, true, response.data, position);
            }
        }, GiftCode.class);
    }
}
