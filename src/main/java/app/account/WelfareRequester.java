/*
 * Wraps the welfare, gift, coupon and rebate endpoints as asynchronous signed POST requests whose
 * outcomes reach the caller by name through CallbackManager rather than as return values. Each
 * public method first calls cancelByTag with its endpoint string, then builds a request with
 * HttpRequest.ParamRequestBuilder, adds its parameters and enqueues it. The listener either
 * receives an already parsed model (enqueueTyped with a class) or parses the raw JSON text itself
 * (enqueue). On success it dispatches the caller's successCallback name with the caller's tag and
 * the result; on failure it dispatches failCallback with the status and message. Some methods also
 * store returned games in DataManager groups before dispatching.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.usercenter.model.MyGiftModel;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.CouponParse;
import com.drararia.sy233.home.welfare.model.GameInfoParse;
import com.drararia.sy233.home.welfare.model.GiftBannerParse;
import com.drararia.sy233.home.welfare.model.WelfareModel;
import com.drararia.sy233.home.welfare.model.WelfareParse;

import java.util.List;

import app.http.HttpClient2;
import app.http.ApiResponse;
import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.ResultListener;

/**
 * One shared instance serves every screen, so the methods keep no per-request state in fields;
 * everything a callback needs is captured from final parameters.
 */
public class WelfareRequester {
    /**
     * Lazily created by getInstance and never reset, so the first Context passed in decides which
     * application context the instance holds.
     */
    private static WelfareRequester instance;
    /**
     * Holds the application context, never the caller's own context, so the singleton does not
     * keep an Activity alive; it is only used to look up DataManager inside success callbacks.
     */
    private Context context;

    private WelfareRequester(Context context) {
        this.context = context;
    }

    /**
     * The method itself is synchronized, so the nested null check and class lock inside add no
     * further protection. They only repeat the guarantee that concurrent first calls build exactly
     * one instance.
     */
    public static synchronized WelfareRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (WelfareRequester.class) {
                if (instance == null) {
                    // getApplicationContext is taken here so that later calls with a different
                    // context still reuse the same object and the same long-lived context.
                    instance = new WelfareRequester(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取banner
     */
    public void getBenefitBanner(final Object tag, final String successCallback, final String failCallback) {
        // Calling cancelByTag with the same endpoint string that is given to setUrl and setBody
        // lets a new call replace a pending call to the same endpoint. Two quick calls therefore
        // leave at most the later one to finish.
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getBenefitBanner");
        new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/getBenefitBanner")
                .setBody("http://api.example/app/game3rd/getBenefitBanner")
                .build()
                .enqueueTyped(new ResultListener() {
                    // Failure path shared in form by every method here: the status and error
                    // message are forwarded unchanged under the failCallback name with the
                    // caller's tag, and no DataManager state is touched.
                    @Override
                    public void onResult(int status, String errorMsg) {
                        CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
                    }

                    @Override
                    public void onResult(int status, ApiResponse result) {
                        GiftBannerParse parse = (GiftBannerParse) result.parsedData;
                        // Only the bannerList field is dispatched, not the whole parse object, so
                        // success receivers get the list directly.
                        CallbackManager.getInstance().dispatch(successCallback, tag, true, parse.bannerList);
                    }
                }, GiftBannerParse.class);
    }

    /**
     * 获取游戏福利主页数据
     */
    public void getBenefitMain(final Object tag, final boolean needCache, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getBenefitMain");
        new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setBody("http://api.example/app/game3rd/getBenefitMain")
                .setUrl("http://api.example/app/game3rd/getBenefitMain")
                .build()
                .enqueueTyped(new ResultListener() {
                    @Override
                    public void onResult(int status, String errorMsg) {
                        CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
                    }

                    @Override
                    public void onResult(int status, ApiResponse result) {
                        WelfareParse mDataList = (WelfareParse) result.parsedData;
                        DataManager dataManager = DataManager.getInstance(context);
                        // When needCache is false the old contents of group 1000 are left in place
                        // and the new lists are put on top of them. Whether that appends or
                        // overwrites depends on putGameGroup.
                        if (needCache) {
                            dataManager.removeGameGroup(1000);
                        }
                        // Walks every welfare section. Sections whose itemList is null are
                        // skipped, so a section with no games neither refreshes states nor touches
                        // group 1000. Example: three sections where the second has a null list
                        // gives two refreshGameStates and two putGameGroup calls.
                        for (WelfareModel itemModel : mDataList.itemList) {
                            if (itemModel.itemList != null) {
                                // Game states are refreshed before the list is stored, so what
                                // ends up in group 1000 already carries the refreshed state.
                                dataManager.refreshGameStates(itemModel.itemList);
                                dataManager.putGameGroup(1000, itemModel.itemList);
                            }
                        }
                        // The full section list is dispatched, including sections that were
                        // skipped for caching because their itemList was null.
                        CallbackManager.getInstance().dispatch(successCallback, tag, true, mDataList.itemList, needCache);
                    }
                }, WelfareParse.class);

    }

    /**
     * 获取游戏礼包详情
     */
    public void getGameGift(final Object tag, String gameId, String giftId, final int groupId, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getGameGift");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/getGameGift")
                .setBody("http://api.example/app/game3rd/getGameGift");
        if (!TextUtils.isEmpty(gameId)) {
            builder.putParam("gameId", gameId);
        }
        if (!TextUtils.isEmpty(giftId)) {
            builder.putParam("giftId", giftId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                GameInfoParse mDataList = (GameInfoParse) result.parsedData;
                DataManager dataManager = DataManager.getInstance(context);
                // The single returned game is refreshed and then placed into the caller-supplied
                // groupId, so the caller decides which cached group the gift detail joins.
                dataManager.refreshGame(mDataList.item);
                dataManager.putGameInGroup(groupId, mDataList.item);
                CallbackManager.getInstance().dispatch(successCallback, tag, true, mDataList.item);
            }
        }, GameInfoParse.class);

    }

    /**
     * 获取已领取的礼包
     */
    public void getMyGifts(final Object tag, int pageSize, int pageNumber, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game/mygifts");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game/mygifts")
                .setBody("http://api.example/app/game/mygifts");
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                MyGiftModel itemModel = (MyGiftModel) result.parsedData;
                DataManager dataManager = DataManager.getInstance(context);
                // The same getMygifts list is refreshed and then stored in group 1500. The whole
                // MyGiftModel, not just the list, is dispatched to the receiver.
                dataManager.refreshGameStates(itemModel.getMygifts());
                dataManager.putGameGroup(1500, itemModel.getMygifts());
                CallbackManager.getInstance().dispatch(successCallback, tag, true, itemModel);
            }
        }, MyGiftModel.class);
    }

    /**
     * 优惠券详情
     */
    public void getCouponDetail(final Object tag, String couponId, String couponRecordId, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getCouponDetail");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/getCouponDetail")
                .setBody("http://api.example/app/game3rd/getCouponDetail");
        if (!TextUtils.isEmpty(couponId)) {
            builder.putParam("couponId", couponId);
        }
        if (!TextUtils.isEmpty(couponRecordId)) {
            builder.putParam("couponRecordId", couponRecordId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                CouponModel itemModel = (CouponModel) result.parsedData;
                // No DataManager update happens here; the parsed CouponModel goes straight to the
                // receiver.
                CallbackManager.getInstance().dispatch(successCallback, tag, true, itemModel);
            }
        }, CouponModel.class);
    }

    /**
     * 获取游戏优惠信息
     */
    public void getGameBenefit(final Object tag, String gameId, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game/gameBenefit");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game/gameBenefit")
                .setBody("http://api.example/app/game/gameBenefit");
        builder.putParam("gameId", gameId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                GameInfo itemModel = (GameInfo) result.parsedData;
                CallbackManager.getInstance().dispatch(successCallback, tag, true, itemModel);
            }
        }, GameInfo.class);
    }

    /**
     * 推荐礼包：一页带礼包的游戏
     */
    public void loadRecommendGifts(final Object tag, int pageSize, int pageNumber, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getRecommendGift");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/getRecommendGift")
                .setBody("http://api.example/app/game3rd/getRecommendGift");
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                GameListParse items = (GameListParse) result.parsedData;
                CallbackManager.getInstance().dispatch(successCallback, tag, true, items);
            }
        }, GameListParse.class);
    }

    /**
     * 获取优惠券列表
     */
    public void getCouponList(final Object tag, int pageSize, int pageNumber, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/game3rd/getCouponList");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/getCouponList")
                .setBody("http://api.example/app/game3rd/getCouponList");
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                CouponParse items = (CouponParse) result.parsedData;
                CallbackManager.getInstance().dispatch(successCallback, tag, true, items);
            }
        }, CouponParse.class);
    }

    /**
     * 获取用户的优惠券列表
     */
    public void getUserCoupons(final Object tag, int pageSize, int pageNumber, int couponUsedType, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/user3rd/getUserCoupons");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/user3rd/getUserCoupons")
                .setBody("http://api.example/app/user3rd/getUserCoupons");
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageNumber);
        builder.putParam("couponUsedType", couponUsedType);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, tag, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                CouponParse items = (CouponParse) result.parsedData;
                CallbackManager.getInstance().dispatch(successCallback, tag, true, items);
            }
        }, CouponParse.class);
    }

    /**
     * 查询返利角色信息
     */
    public void queryRebateConditions(final String filePath, final String gameId, final String rebateId, final int type, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/queryRebateConditions");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/queryRebateConditions")
                .setBody("http://api.example/app/rebate/queryRebateConditions");
        builder.putParam("gameId", gameId);
        builder.putParam("rebateId", rebateId);
        builder.putParam("type", type);
        builder.putParam("action", 0);
        // Plain enqueue is used, so result.data holds raw JSON text and the listener must parse it
        // itself.
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                // filePath takes the place of the tag for every dispatch in the rebate methods,
                // both on failure and on success.
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                // The response is a JSON object whose itemList field holds the array. It is read
                // back as a string and parsed into SelectSubAccount objects, so a missing itemList
                // key goes to parseList as null.
                JSONObject jsonObject = JSON.parseObject(result.data);
                List<RebateModel.SelectSubAccount> items = JsonParser.parseList(jsonObject.getString("itemList"), RebateModel.SelectSubAccount.class);
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, items);
            }
        });
    }

    /**
     * 请求订单号
     */
    public void requestRebateOrderNo(final String filePath, final String gameId, final String rebateId, final RebateModel.SelectSubAccount account, final long startDate, final int type, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/queryRebateConditions");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/queryRebateConditions")
                .setBody("http://api.example/app/rebate/queryRebateConditions");
        builder.putParam("gameId", gameId);
        builder.putParam("rebateId", rebateId);
        // account must be non-null, since its roleId, sonId, roleName and serverName are all read
        // to describe the chosen role.
        builder.putParam("roleId", account.roleId);
        builder.putParam("type", type);
        builder.putParam("action", 1);
        builder.putParam("startDate", startDate);
        builder.putParam("sonId", account.sonId);
        builder.putParam("roleName", account.roleName);
        builder.putParam("serverName", account.serverName);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                // The raw data is parsed in a single step into ResultOrderNo; no itemList wrapper
                // is unpacked here.
                RebateModel.ResultOrderNo orderNo = JsonParser.parse(result.data, RebateModel.ResultOrderNo.class);
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, orderNo);
            }
        });
    }

    /**
     * 提交订单
     */
    public void addRebateOrder(final String filePath, final String gameId, final String rebateId, final String giftId, final String orderId, final RebateModel.SelectSubAccount account, final long startDate, final int action, final String successCallback, final String failCallback) {
        // The endpoint string is used exactly as spelled for cancelling, the URL and the body, so
        // any other code that cancels this request must use the same spelling.
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/addReateOrder");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/addReateOrder")
                .setBody("http://api.example/app/rebate/addReateOrder");
        builder.putParam("gameId", gameId);
        builder.putParam("rebateId", rebateId);
        builder.putParam("startDate", startDate);
        builder.putParam("sonId", account.sonId);
        builder.putParam("roleId", account.roleId);
        builder.putParam("roleName", account.roleName);
        builder.putParam("serverName", account.serverName);
        builder.putParam("giftId", giftId);
        if (action == 0) {
            builder.putParam("orderId", orderId);
        }
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse result) {
                // Success carries no payload beyond the tag; the response body is not read.
                CallbackManager.getInstance().dispatch(successCallback, filePath, true);
            }
        });
    }

    /**
     * 查询返利订单
     */
    public void findRebate(final String filePath, final boolean isRefresh, final int status, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/findRebate");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/findRebate")
                .setBody("http://api.example/app/rebate/findRebate");
        // Inside the listener below, the callback's own status parameter hides this method's
        // status argument, so only isRefresh is carried over into the result.
        if (status >= 0) {
            builder.putParam("status", status);
        }
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse data) {
                // Reads one page of rebate orders plus three summary counts from the same JSON
                // object. With fastjson, getIntValue gives 0 when a count key is absent, so
                // missing counts arrive as zeros rather than failing.
                JSONObject jsonObject = JSON.parseObject(data.data);
                String list = jsonObject.getString("itemList");
                int notIssueCount = jsonObject.getIntValue("notIssueCount");
                int issuedCount = jsonObject.getIntValue("issuedCount");
                int issueFailCount = jsonObject.getIntValue("issueFailCount");
                List<RebateModel> rebate = JsonParser.parseList(list, RebateModel.class);
                // Argument order matters to receivers: list, not-issued count, issued count,
                // failed count, then isRefresh, which is echoed from the call so the receiver can
                // tell a refresh from a later page.
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, rebate, notIssueCount, issuedCount, issueFailCount, isRefresh);
            }
        });
    }

    /**
     * 获取游戏返利详情
     */
    public void getGameRebateDetails(final String filePath, final String rebateId, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/getGameRebateDetails");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/getGameRebateDetails")
                .setBody("http://api.example/app/rebate/getGameRebateDetails");
        builder.putParam("rebateId", rebateId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse data) {
                // parsedData is dispatched without a cast, but enqueueTyped with RebateModel.class
                // means it is the parsed RebateModel.
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, data.parsedData);
            }
        }, RebateModel.class);
    }

    /**
     * 取消订单
     */
    public void cancelRebateApply(final String filePath, final RebateModel rebate, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/cancelRebateApply");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/cancelRebateApply")
                .setBody("http://api.example/app/rebate/cancelRebateApply");
        builder.putParam("id", rebate.id);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse data) {
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, rebate);
            }
        });
    }

    /**
     * 删除订单
     */
    public void deleteRebateApply(final String filePath, final RebateModel rebate, final String successCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag("http://api.example/app/rebate/deleteRebateApply");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/rebate/deleteRebateApply")
                .setBody("http://api.example/app/rebate/deleteRebateApply");
        builder.putParam("id", rebate.id);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int status, String errorMsg) {
                CallbackManager.getInstance().dispatch(failCallback, filePath, true, status, errorMsg);
            }

            @Override
            public void onResult(int status, ApiResponse data) {
                CallbackManager.getInstance().dispatch(successCallback, filePath, true, rebate);
            }
        });
    }
}
