/*
 * Wraps the points-mall, daily-task and lottery HTTP endpoints behind one process-wide instance.
 * Each public method builds a signed POST request for one fixed URL, most of them first cancelling
 * requests tagged with that URL, then enqueues it. Each method turns the two ResultListener
 * outcomes into named CallbackManager events: the caller's error name with a code and message, or
 * the caller's success name with the parsed model. The caller's tag object is passed back with
 * every per-call event. Calls that change the balance follow a successful result with
 * refreshUserPoints, which caches the new PointsValueModel in PublicCache and then fires fixed
 * event names any listener can watch.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.model.ZanListParser;
import com.drararia.sy233.home.points.model.CommodityListParser;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.model.DayCodeModel;
import com.drararia.sy233.home.points.model.DayQuestionModel;
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.home.points.model.GetPointsModel;
import com.drararia.sy233.home.points.model.LotteryDishModel;
import com.drararia.sy233.home.points.model.LotteryResultModel;
import com.drararia.sy233.home.points.model.PointsItemParser;
import com.drararia.sy233.home.points.model.PointsShopModel;
import com.drararia.sy233.home.points.model.PointsSignModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.points.model.PrizeItemParser;
import com.drararia.sy233.home.points.model.TaskItemModel;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsApi {
    /**
     * Application context captured by the first getInstance call; it stays the same for the life
     * of the process because the singleton is never replaced.
     */
    private Context context;
    /**
     * Lazily created shared instance; it stays null until getInstance first runs.
     */
    private static PointsApi instance;

    private PointsApi(Context context) {
        this.context = context;
    }

    /**
     * Returns the one shared instance, creating it on first use. Only the context from the first
     * call is kept, and that call needs a non-null context because getApplicationContext is
     * invoked on it; later calls never touch their argument.
     */
    public static synchronized PointsApi getInstance(Context context) {
        if (instance == null) {
            synchronized (PointsApi.class) {
                if (instance == null) {
                    // Stores the application context instead of the one passed in, so the
                    // singleton never holds on to a caller's Activity.
                    instance = new PointsApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Loads the points-mall home data. enqueueTyped parses the reply into PointsShopModel, which
     * reaches the success event with the tag. Failures reach the error event with the code and
     * message from the failure overload.
     */
    public void fetchPointsShop(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/pointsMall";
        // Asks the client to cancel requests tagged with this URL, so a repeated call replaces an
        // unfinished earlier one instead of both delivering events.
        HttpClient2.getInstance().cancelByTag(path);
        // Every endpoint in this class builds its request this way: a signed POST to the URL, with
        // the same path string also passed to setBody.
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        // The class passed to enqueueTyped decides the runtime type of resp.parsedData. The cast
        // in the success overload depends on the two matching; a different class here would make
        // that cast throw ClassCastException.
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // Failure branch: the code and message are forwarded unchanged to the caller's
                // error event.
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                PointsShopModel parser = (PointsShopModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, PointsShopModel.class);
    }

    /**
     * Requests GetPointsModel data for the caller's success event. Unlike most methods here, no
     * cancelByTag call comes before this request.
     */
    public void makePoints(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/makePoints";
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                GetPointsModel parser = (GetPointsModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, GetPointsModel.class);
    }


    /**
     * Reloads the user's point balance. It takes no tag or event names: results go to the fixed
     * events myPointError and updateMyPoints. Any listener registered under those names therefore
     * sees every refresh, whichever method started it.
     */
    public void refreshUserPoints() {
        String path  = "https://app.gamebox.example/app/points/getUserPoints";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // This error event carries no tag, only the code and message, so listeners cannot
                // tell which refresh failed.
                CallbackManager.getInstance().dispatch("myPointError", true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                PointsValueModel parser = (PointsValueModel) resp.parsedData;
                // The model is cached before updateMyPoints fires. Listeners that react by reading
                // PublicCache under the key PointsValueModel therefore see the new value; swapping
                // these two lines could let them read the previous balance.
                PublicCache.getInstance().put("PointsValueModel", parser);
                // The update event carries no payload, so the new balance is only available
                // through the cache entry written above.
                CallbackManager.getInstance().dispatch("updateMyPoints", true);
            }
        }, PointsValueModel.class);
    }

    // 商品详情api
    public void loadCommodityDetail(final Object tag, String commodityId, final String success, final String error) {
        // commodityId is sent without any checks, and the success event receives the parsed
        // CommodityModel.
        String path  = "https://app.gamebox.example/app/points/commodityDetail";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("commodityId", commodityId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CommodityModel parser = (CommodityModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, CommodityModel.class);
    }

    // 订单详情api
    public void loadOrderDetail(final Object tag, String orderId, final String success, final String error) {
        // The order reply is parsed with the same CommodityModel type as a commodity detail, so
        // success listeners for both calls receive the same class.
        String path  = "https://app.gamebox.example/app/points/getOrderDetail";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("orderId", orderId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CommodityModel parser = (CommodityModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, CommodityModel.class);
    }

    // 验证购买产品积分和库存
    public void checkPointsAndStocks(final Object tag, String commodityId, final String success, final String error) {
        // A passing check delivers a DeliveryAddressModel to the success event, the same type
        // editDeliveryAddress takes as input. A failed check arrives through the error event with
        // the code and message.
        String path = "https://app.gamebox.example/app/points/checkPointsAndStocks";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("commodityId", commodityId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                DeliveryAddressModel parser = (DeliveryAddressModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, DeliveryAddressModel.class);
    }

    /**
     * 编辑收货地址
     */
    public void editDeliveryAddress(final Object tag, int action , DeliveryAddressModel model, final String success, final String error ) {
        // Sends the address fields of model together with the caller's action code. action is
        // passed through as an int with no range check.
        String path = "https://app.gamebox.example/app/points/editDeliveryAddress";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("action", action);
        // model is dereferenced on the calling thread while the request is built. A null model
        // throws NullPointerException here, before anything is sent or any event fires.
        builder.putParam("name", model.name);
        builder.putParam("phone", model.phone);
        builder.putParam("province", model.province);
        builder.putParam("city", model.city);
        builder.putParam("county", model.county);
        builder.putParam("addressDetail", model.addressDetail);
        // Plain enqueue is used because no model is parsed. Success only signals completion, with
        // nothing after the tag.
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CallbackManager.getInstance().dispatch(success, tag, true);
            }
        });
    }


    /* 兑换商品的api
    */
    public void exchangeCommodity(final Object tag, String commodityId, String phone, String courseAccount, final String success, final String error) {
        // Redeems a commodity. The caller's success event is dispatched before the balance request
        // is even enqueued, so updateMyPoints always comes after the caller's own event.
        String path = "https://app.gamebox.example/app/points/exchangeCommodity";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("commodityId", commodityId);
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the
        // parameter out of the request instead of sending an empty value.
        if (!TextUtils.isEmpty(phone)) {
            builder.putParam("rechargeAccount", phone);
        }
        if (!TextUtils.isEmpty(courseAccount)) {
            builder.putParam("rechargePhone", courseAccount);
        }
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CallbackManager.getInstance().dispatch(success, tag, true);
                // Runs only on success; a failed exchange leaves the cached balance as it was.
                refreshUserPoints();
            }
        });
    }

    /*
     * 获取商品列表api
     */
    public void loadCommodityKind(final Object tag, String commodityKindId, int pageSize, int pageNumber, final String success, final String error) {
        // Pages through commodities of one kind. pageSize and pageNumber are forwarded as given,
        // so zero or negative values reach the server unchanged.
        String path = "https://app.gamebox.example/app/points/commodityKind";
        // The cancel is keyed only by this URL, not by kind or page. For example, asking for page
        // 2 while page 1 is still loading, or switching kinds, drops the pending page.
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.putParam("commodityKindId", commodityKindId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CommodityListParser parser = (CommodityListParser) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, CommodityListParser.class);
    }

    /**
     * 获取用户中奖记录
     */
    public void getUserPrizeList(final Object tag, int pageSize, int pageNumber, final String success, final String error) {
        // Same paging pattern as loadCommodityKind without a kind filter. Each page is delivered
        // as a PrizeItemParser.
        String path = "https://app.gamebox.example/app/points/getUserPrizeList";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                PrizeItemParser parser = (PrizeItemParser) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, PrizeItemParser.class);
    }

    /**
     * 获取用户兑换记录的API
     */
    public void getExchangedRecord(final Object tag, int pageSize, int pageNumber, final String success, final String error) {
        // The history is parsed with CommodityListParser, the same type loadCommodityKind
        // delivers, so one listener type can handle both.
        String path = "https://app.gamebox.example/app/points/getExchangedRecord";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CommodityListParser parser = (CommodityListParser) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, CommodityListParser.class);
    }


    /**
     * 获取积分的流水
     */
    public void getPointsItem(final Object tag, int pageSize, int pageNumber, final String success, final String error) {
        // Each ledger page arrives as a PointsItemParser. A page request still pending is
        // cancelled by the next call to this method.
        String path = "https://app.gamebox.example/app/points/pointsItem";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                PointsItemParser parser = (PointsItemParser) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, PointsItemParser.class);
    }


    /**
     * Fetches the day's question as a DayQuestionModel. The key of the answer the user picks is
     * later sent back through commitDailyQuestion.
     */
    public void getDailyQuestions(final Object tag, final String success, final String error) {
        String path  = "https://app.gamebox.example/app/points/getDailyQuestions";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
               CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                DayQuestionModel parser = (DayQuestionModel)resp.parsedData;
               CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, DayQuestionModel.class);
    }

    public void commitDailyQuestion(final Object tag, final String choosedKey, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/commitDailyQuestion";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        // The chosen key is sent as questionAnswer with no local checks. A rejected answer arrives
        // through the error event, and only a success reply triggers the balance refresh.
        builder.putParam("questionAnswer", choosedKey);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CallbackManager.getInstance().dispatch(success, tag, true);
                // Called after the success dispatch, so the caller's listener runs before any
                // updateMyPoints event.
                refreshUserPoints();
            }
        });
    }

    /**
     * Loads the day's code information as a DayCodeModel. commitDailyCode is the call that submits
     * the user's entry.
     */
    public void getDailyCode(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/getDailyCode";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                DayCodeModel parser = (DayCodeModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, DayCodeModel.class);
    }

    /**
     * Inside the listener, onResult's own int code hides this method's String code. The listener
     * bodies therefore forward the response status, never the submitted string.
     */
    public void commitDailyCode(final Object tag, final String code, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/commitDailyCode";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        // The submitted text is sent as specialCode.
        builder.putParam("specialCode", code);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CallbackManager.getInstance().dispatch(success, tag, true);
                // The balance is reloaded only after an accepted code; a rejected one fires just
                // the error event.
                refreshUserPoints();
            }
        });
    }

    /**
     * Claims a task reward. taskKey is sent as taskId. The caller's TaskItemModel is not sent; it
     * is handed back unchanged in the success event, so the listener receives the task it asked
     * about.
     */
    public void receivePoints(final Object tag, String taskKey, final TaskItemModel model, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/receivePoints" ;
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.putParam("taskId", taskKey);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                CallbackManager.getInstance().dispatch(success, tag, true, model);
                refreshUserPoints();
            }
        });
    }

    /**
     * Loads the sign-in history as a PointsSignModel. It only reads and never calls
     * refreshUserPoints.
     */
    public void getUserSignRecord(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/getUserSignRecord";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                PointsSignModel parser = (PointsSignModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, PointsSignModel.class);
    }

    /**
     * Signs the user in through plain enqueue. It reads the reward from the raw JSON in resp.data
     * instead of a typed model, and delivers it as an int payload.
     */
    public void userSign(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/userSign";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                try {
                    // resp.data must hold a JSON object. A malformed body, or one that is not an
                    // object, throws JSONException and is handled below.
                    JSONObject obj = new JSONObject(resp.data);
                    // optInt returns 0 when pointsValue is missing or cannot be read as a number,
                    // so such a reply still counts as success. For example, {"pointsValue":5}
                    // delivers 5, while {} delivers 0.
                    int point = obj.optInt("pointsValue");
                    CallbackManager.getInstance().dispatch(success, tag, true, point);
                    // The refresh is reached only after a successful parse and dispatch.
                    refreshUserPoints();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure goes to the same error event as network failures, with code
                    // 1000 and a fixed message. No refresh follows, so the cached balance stays as
                    // it was.
                    CallbackManager.getInstance().dispatch(error, tag, true, 1000, "解析错误");
                }
            }
        });
    }

    /**
     * Loads the lottery layout as a LotteryDishModel. startLottery returns the draw result
     * separately as its own model.
     */
    public void getLotteryItem(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/getLotteryItem";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                LotteryDishModel parser = (LotteryDishModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
            }
        }, LotteryDishModel.class);
    }

    /**
     * Draws once and delivers a LotteryResultModel to the success event. Like the other
     * point-changing calls here, success is followed by refreshUserPoints.
     */
    public void startLottery(final Object tag, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/startLottery";
        HttpClient2.getInstance().cancelByTag(path);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(path).setBody(path);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                LotteryResultModel parser = (LotteryResultModel) resp.parsedData;
                CallbackManager.getInstance().dispatch(success, tag, true, parser);
                refreshUserPoints();
            }
        }, LotteryResultModel.class);
    }

    /**
     * Pages through a list keyed by commodity, sending parentId as commodityId. Here the builder
     * is chained, with the parameters put before setUrl, and the reply is parsed as ZanListParser.
     */
    public void getExchangedUserList(final Object tag, String parentId, int pageSize, int pageNumber, final String success, final String error) {
        String path = "https://app.gamebox.example/app/points/getExchangedUserList";
        HttpClient2.getInstance().cancelByTag(path);
        // Cancellation is by URL only, so requesting a different commodity's list drops any list
        // still loading.
        new HttpRequest.ParamRequestBuilder().postSigned().putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber).putParam("commodityId", parentId).setUrl(path).setBody(path)
                .build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().dispatch(error, tag, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
               // parsedData is forwarded without a cast, so a type mismatch shows up in the
               // listener that casts it, not in this callback.
               CallbackManager.getInstance().dispatch(success, tag, true, resp.parsedData);
            }
        }, ZanListParser.class);
    }
}
