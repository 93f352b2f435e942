/*
 * Wraps trading and game-list endpoints in one method each. Each method builds a signed POST
 * request, adds its parameters and queues it without blocking the caller. No method returns a
 * result. Every method takes an opaque tag plus the names of a success callback and a failure
 * callback, and the result is delivered through CallbackManager with that name and tag. Failures
 * arrive as a code and a message, while successes carry a parsed model, a status code, an
 * extracted order id or nothing, depending on the method. The single shared instance comes from
 * getInstance, and the request methods can then be called in any order.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.home.game.model.ZanListParser;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;
import com.drararia.sy233.home.transaction.model.SaleSmallAccountParse;
import com.drararia.sy233.home.transaction.model.TransBuyHeaderModel;
import com.drararia.sy233.home.transaction.model.TransSellModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state. Each method builds its own request and its own listener, so one
 * shared object can serve all callers at once.
 */
public class GoodsApi {

    /**
     * Lazily created singleton, null until getInstance first runs.
     */
    private static GoodsApi instance;
    /**
     * Application context taken from the first caller of getInstance; it is set only in the
     * constructor.
     */
    private Context appContext;

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private GoodsApi(Context context) {
        appContext = context;
    }

    /**
     * The static synchronized modifier and the inner block both lock GoodsApi.class, so the inner
     * null check always runs under the lock. Only the first caller's context is used; later calls
     * ignore their argument and return the existing instance.
     */
    public static synchronized GoodsApi getInstance(Context context) {
        if (instance == null) {
            synchronized (GoodsApi.class) {
                if (instance == null) {
                    // Storing the application context rather than the argument itself keeps the
                    // singleton from holding on to an Activity passed by the first caller. A null
                    // context throws here on the first call.
                    instance = new GoodsApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 商品管理列表
     */
    public void manageCommodities(Object tag, int pageSize, int pageNumber, String action, String successCallback, final String failCallback) {
        // Unlike most methods here, this one issues no cancelByTag call before building its
        // request. An earlier request to the same URL is left alone.
        String mainUrl = "http://api.example/app/gameFour/commodityManagement";
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // The order is pageSize then pageNumber, the reverse of playGame and getMainBuyerInfo.
        // Both are ints, so swapped arguments still compile and ask for the wrong page.
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("action", action);
        // enqueueTyped receives GoodsListParse.class, and the success handler casts parsedData to
        // that same class. Change both together.
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                // The failure callback gets the code and message exactly as the listener received
                // them. Every method in this class follows the same rule.
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 寄售订单 购买订单列表
     */
    public void listOrders(Object tag, int pageSize, int pageNumber, String orderStatus, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/getOrderList";
        // Cancels by the endpoint URL before building the new request, as most methods here do.
        // manageCommodities, getBuyerOrderList and getOrderDetail skip this step.
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.putParam("pageNumber", pageNumber);
        // orderStatus is a String here, while getBuyerOrderList sends an int under the same key.
        httpBuilder.putParam("orderStatus", orderStatus);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 通过 游戏id搜索 游戏的小号
     *
     * @param tag             回调身份
     * @param body            游戏id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void searchTrumpet(Object tag, String body, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/searchTrumpet";
        HttpClient2.getInstance().cancelByTag(strUrl);
        // The body argument is sent under the key gameId. Nothing here checks it for null or
        // empty, unlike gameId in getMainBuyerInfo.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .putParam("gameId", body)
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // parsedData is passed on without a cast. The success callback must expect
                // whatever object enqueueTyped built from SaleSmallAccountParse.class.
                CallbackManager.getInstance().invoke(successCallback, tag, true, response.parsedData);
            }
        }, SaleSmallAccountParse.class);
    }

    /**
     * 获取玩过的游戏
     *
     * @param tag             回调身份
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void playGame(Object tag, int pageNumber, int pageSize, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/playgame4";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // pageNumber comes first in this signature, the opposite of manageCommodities and
        // listOrders. Callers must check the order per method.
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // parsedData is forwarded without a cast; its model is set by the
                // GameListParse.class argument below.
                CallbackManager.getInstance().invoke(successCallback, tag, true, response.parsedData);
            }
        }, GameListParse.class);
    }

    /**
     * 商品买卖 获取全部商家
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getMerchants(Object tag, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/merchants";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        // No parameters are added, so only the URL and the signed POST setup define this request.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The cast must match the TransSellModel.class passed to enqueueTyped.
                TransSellModel data = (TransSellModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, TransSellModel.class);
    }

    /**
     * 商品买卖 购买头部统计
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getHeadBuyerInfo(Object tag, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getHeadBuyerInfo";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        // Like getMerchants, this request carries no parameters.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The header statistics arrive as a TransBuyHeaderModel, matching the class given
                // to enqueueTyped.
                TransBuyHeaderModel data = (TransBuyHeaderModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, TransBuyHeaderModel.class);
    }

    /**
     * 展示全部商品列表 和 筛选
     *
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param gameId          游戏编号，为空时不筛选
     * @param priceSort       价格排序
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getMainBuyerInfo(Object tag, int pageNumber, int pageSize, String gameId, int priceSort, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getMainBuyerInfo";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // TextUtils.isEmpty is true for both null and "", so either one leaves out gameId entirely
        // and the list is not filtered by game. For example, gameId "" sends only priceSort,
        // pageNumber and pageSize, while "12" also sends gameId=12.
        if (!TextUtils.isEmpty(gameId)) {
            httpBuilder.putParam("gameId", gameId);
        }
        // priceSort is sent on every call, with or without a game filter. Its values are not
        // interpreted here.
        httpBuilder.putParam("priceSort", priceSort);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 我的购买订单列表 进行中订单 和 全部订单
     *
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param orderStatus     订单状态
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getBuyerOrderList(Object tag, int pageNumber, int pageSize, int orderStatus, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getBuyerOrderList";
        // No cancelByTag call here, so overlapping calls for different order states each get their
        // own response.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // orderStatus is an int on this endpoint, unlike the String used by listOrders.
        httpBuilder.putParam("orderStatus", orderStatus);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 对方 寄售中商品
     *
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param sellerId        用户编号
     * @param goodsStatus     商品状态
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getSellerOtherGoods(Object tag, int pageNumber, int pageSize, String sellerId, int goodsStatus, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getSellerOtherGoods";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // sellerId is sent as given, with no empty check.
        httpBuilder.putParam("sellerId", sellerId);
        // goodsStatus goes out with every call and is not validated here.
        httpBuilder.putParam("goodsStatus", goodsStatus);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 商品收藏
     *
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param likedType       点赞类型
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getBuyerLikedGoodsList(Object tag, int pageNumber, int pageSize, int likedType, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getBuyerLikedGoodsList";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // likedType is passed through unchanged; this method does not interpret its values.
        httpBuilder.putParam("likedType", likedType);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);
    }

    /**
     * 我玩过的游戏 req
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getGoodsByPlayedGame(Object tag, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getGoodsByPlayedGame";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        // Takes no paging parameters, so the whole result comes back in one GameListParse.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Same model as getAllGame and playGame, so one success handler shape fits all
                // three.
                GameListParse data = (GameListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GameListParse.class);
    }

    /**
     * 全部交易列表 req
     *
     * @param pageNumber      页面编号
     * @param pageSize        每页显示条数
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getAllTransaction(Object tag, int pageNumber, int pageSize, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getAllTransaction";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // Paging is the only input; no filter parameters are added.
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);

    }

    /**
     * 获取全部的分类游戏
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getAllGame(Object tag, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getAllGame";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        // Cancels by URL first and adds no parameters. A second call replaces the first only as
        // far as cancelByTag does.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The result is cast to GameListParse, the class given to enqueueTyped below.
                GameListParse data = (GameListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GameListParse.class);

    }

    /**
     * 订单详情
     *
     * @param tag             回调身份
     * @param orderId         订单ID
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getOrderDetail(Object tag, String orderId, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getOrderDetail";
        // No cancelByTag call, unlike getGoodsDetail. Opening several order details in a row
        // queues one request per call.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // orderId is sent as given; a null or empty id is not rejected here.
        httpBuilder.putParam("orderId", orderId);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Order details share the GoodsInfo model with the goods detail lookups.
                GoodsInfo data = (GoodsInfo) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsInfo.class);

    }

    /**
     * 查看某个商品详情
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getGoodsDetail(Object tag, String goodsId, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getGoodsDetail";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // goodsId is the only parameter; the result is a GoodsInfo.
        httpBuilder.putParam("goodsId", goodsId);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsInfo data = (GoodsInfo) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsInfo.class);

    }

    /**
     * 查看卖家个人商品详情
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getSellerGoodsDetail(Object tag, String goodsId, String successCallback, final String failCallback) {
        String mainUrl = "http://api.example/app/gameFour/getSellerGoodsDetail";
        HttpClient2.getInstance().cancelByTag(mainUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(mainUrl).setBody(mainUrl);
        // Same request shape as getGoodsDetail, but sent to the seller-side detail endpoint.
        httpBuilder.putParam("goodsId", goodsId);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsInfo data = (GoodsInfo) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsInfo.class);

    }

    /**
     * 查看修改商品详情
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void updateGoods(Object tag, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/updateGoods";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // Only goodsId is sent and a GoodsInfo comes back, the same shape as getGoodsDetail. No
        // edited fields travel with this request.
        httpBuilder.putParam("goodsId", goodsId);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GoodsInfo data = (GoodsInfo) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsInfo.class);

    }

    /**
     * 删除商品
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void deleteGoods(Object tag, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/deleteGoods";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.putParam("goodsId", goodsId);
        // Plain enqueue with no model class, so the success handler ignores parsedData.
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Success passes only the response code, not a model.
                CallbackManager.getInstance().invoke(successCallback, tag, true, code);
            }
        });

    }

    /**
     * 获取喜欢的列表
     *
     * @param tag             回调身份
     * @param pageSize        每页条数
     * @param pageNumber      页面编号
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getGoodsLikeList(Object tag, int pageSize, int pageNumber, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/getGoodsLikeList";
        HttpClient2.getInstance().cancelByTag(strUrl);
        // Parameters are chained here before setUrl. pageSize and pageNumber follow the
        // signature's order of pageSize first.
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber)
                .putParam("goodsId", goodsId)
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The like list is forwarded uncast, typed by ZanListParser.class.
                CallbackManager.getInstance().invoke(successCallback, tag, true, response.parsedData);
            }
        }, ZanListParser.class);

    }

    /**
     * 商品喜欢
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void operateLike(Object tag, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/operateLike";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.putParam("goodsId", goodsId);
        // Uses plain enqueue, so no model is parsed for this call.
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Success carries no payload, so the caller learns only that the request
                // succeeded, not the resulting like state.
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });

    }

    /**
     * 商品收藏
     *
     * @param tag             回调身份
     * @param goodsId         商品id
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void operateCollection(Object tag, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/operateCollection";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.putParam("goodsId", goodsId);
        // Same shape as operateLike, with a different endpoint and the same goodsId parameter.
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // No payload on success.
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });

    }

    /**
     * 删除收藏和喜欢数据
     *
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void deleteInterestedGoods(Object tag, int type, String goodsIdList, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/deleteInterestedGoods";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // goodsIdList is a single String. Any joining of several ids into it is up to the caller.
        httpBuilder.putParam("goodsIdList", goodsIdList);
        // type is sent unchanged alongside the id list; its values are not checked here.
        httpBuilder.putParam("type", type);
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });

    }

    /**
     * 删除订单数据
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void deleteOrder(Object tag, String orderId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/deleteOrder";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // orderId is the only parameter; success below passes no data.
        httpBuilder.putParam("orderId", orderId);
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });

    }

    /**
     * 生成订单
     *
     * @param tag             回调身份
     * @param goodsId         商品ID
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void placeInternalOrder(Object tag, String goodsId, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/placeInternalOrder";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        httpBuilder.putParam("goodsId", goodsId);
        // Plain enqueue here, because the order id is read by hand from response.data instead of
        // from a model.
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                try {
                    // response.data must hold a JSON object; anything else throws JSONException
                    // and takes the catch branch.
                    JSONObject jsonObject = new JSONObject(response.data);
                    // optString returns "" when orderId is missing, so the success callback can
                    // receive an empty id rather than a failure.
                    CallbackManager.getInstance().invoke(successCallback, tag, true, jsonObject.optString("orderId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The failure callback gets code 1000 from this client, not from the server.
                    // Failure handlers can therefore see both server codes and this local one.
                    CallbackManager.getInstance().invoke(failCallback, tag, true, 1000, "解析错误");
                }
            }
        });

    }

    /**
     * 余额支付
     *
     * @param tag             回调身份
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void payOrderByBalance(Object tag, String orderId,String payPwd, String successCallback, final String failCallback) {
        String strUrl = "https://api.example/app/gameFour/payOrderByBalance";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // orderId would normally be the value delivered by placeInternalOrder's success callback.
        httpBuilder.putParam("orderId", orderId);
        // The payment password is sent as an ordinary request parameter, as given.
        httpBuilder.putParam("payPwd", payPwd);
        httpBuilder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Success carries no payload, so a caller that needs the new order state must
                // request it separately.
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });

    }

    /**
     * 展示全部寄售列表
     *
     * @param successCallback 成功 回调
     * @param failCallback    错误 回调
     */
    public void getGameTransList(Object tag, String gameId, int pageSize, int pageNumber, String successCallback, final String failCallback) {
        String strUrl = "http://api.example/app/gameFour/getGameTransList";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // gameId is always sent here, even when empty, unlike the conditional check in
        // getMainBuyerInfo.
        httpBuilder.putParam("gameId", gameId);
        httpBuilder.putParam("pageSize", pageSize);
        httpBuilder.putParam("pageNumber", pageNumber);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, message);

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The cast must stay in step with GoodsListParse.class below.
                GoodsListParse data = (GoodsListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, data);
            }
        }, GoodsListParse.class);

    }

    /**
     * Uses the same signed POST and callback pattern for the user search endpoint. The callback
     * parameters are named callback and errorCallback but play the usual success and failure
     * roles.
     */
    public void searchUser(Object tag, String keyword, String callback, final String errorCallback) {
        String strUrl = "http://api.example/app/search/searchUser";
        HttpClient2.getInstance().cancelByTag(strUrl);
        HttpRequest.ParamRequestBuilder httpBuilder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(strUrl).setBody(strUrl);
        // The keyword is sent under the key outUserId and is not trimmed or checked for empty.
        httpBuilder.putParam("outUserId", keyword);
        httpBuilder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, code, message);

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The result is a single UserInfo, not a list. The cast must match UserInfo.class
                // passed to enqueueTyped.
                UserInfo data = (UserInfo) response.parsedData;
                CallbackManager.getInstance().invoke(callback, tag, true, data);
            }
        }, UserInfo.class);

    }

}
