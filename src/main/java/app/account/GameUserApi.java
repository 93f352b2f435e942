/*
 * Wraps the server's user-centre endpoints as asynchronous calls that report back through
 * callbacks looked up by name. Most public methods follow one pattern: cancel requests tagged with
 * the endpoint address, build a signed POST for that address, add paging or id parameters, enqueue
 * it, then hand either the error code and message or the result to CallbackManager under the
 * caller's callback name, together with the caller's tag. Typed calls pass a model class to
 * enqueueTyped and cast response.parsedData to it. Plain calls use enqueue and forward either
 * nothing or the raw response.data string. Several game-list calls also write the returned games
 * into the shared DataManager before the success callback fires. One instance per process holds
 * the application context.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ZanListParser;
import com.drararia.sy233.home.information.model.InformationListParse;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.transaction.model.GoodsListParse;
import com.drararia.sy233.home.usercenter.model.InvitationModel;
import com.drararia.sy233.home.usercenter.model.MessageParser;
import com.drararia.sy233.home.usercenter.model.MyCommentParser;
import com.drararia.sy233.home.usercenter.model.MyDynamicParser;
import com.drararia.sy233.home.usercenter.model.MyDynamicUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. The only field is the context used to reach DataManager, so
 * concurrent calls from different screens share nothing here but that context and the shared HTTP
 * client.
 */
public class GameUserApi {
    /**
     * Always the application context taken in getInstance. It is used only to reach DataManager
     * inside success handlers.
     */
    private Context context;
    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private GameUserApi(Context context) {
        this.context = context;
    }
    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static GameUserApi getInstance;
    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized GameUserApi getInstance(Context context) {
        if (getInstance == null) {
            synchronized (GameUserApi.class) {
                if (getInstance == null) {
                    // Calls getApplicationContext on the argument, so the first caller must pass a
                    // non-null context or this line throws.
                    getInstance = new GameUserApi(context.getApplicationContext());
                }
            }
        }
        return getInstance;
    }
    /**
     * 获取用户近期玩过的游戏
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param successCallback 请求成功后回调，参数为 GameListParse
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void getPlayedGames(final Object tag,int pageSize, int currentPage, int groupId, String successCallback, final String errorCallback) {
        // Requests held under this endpoint address as tag are cancelled before a new one is
        // queued, so repeated page loads for the same list do not stack up.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/user/playgame");
        // postSigned selects a signed POST. The same endpoint address is given both to setUrl and
        // to setBody.
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/user/playgame").setBody("http://app.example/app/user/playgame");
        // The server's paging keys are pageSize and pageNumber. currentPage is sent unchanged, so
        // whatever base the caller counts pages from reaches the server as is.
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // Passing GameListParse.class below makes the success handler receive parsedData already
        // built as that model.
        builder.build().enqueueTyped(new ResultListener() {
            // ResultListener has two onResult overloads: (int, String) is the failure path and
            // (int, ApiResponse) is the success path. Each method in this class overrides both.
            @Override
            public void onResult(int errorCode, String errorMsg) {
                // Failure path: errorCallback is invoked with the tag, true, then the int code and
                // the message, in that order.
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // This cast depends on the model class handed to enqueueTyped. Changing one
                // without the other breaks the cast at runtime.
                GameListParse result = (GameListParse) response.parsedData;
                // A local keeps one DataManager reference for the two cache calls that follow.
                DataManager dataManager = DataManager.getInstance(context);
                // The same item list goes to both DataManager calls and is then delivered inside
                // result. Both cache calls run before the callback, so a listener reading
                // DataManager sees this page.
                dataManager.refreshGameStates(result.getItemList());
                // groupId is only used here. It picks which DataManager group the returned list is
                // stored under.
                dataManager.putGameGroup(groupId,result.getItemList());
                // Success path: the listener gets the tag, true and the whole GameListParse, not
                // just the item list.
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },GameListParse.class);
    }

    /**
     * 获取用户自己关注的游戏
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param successCallback 请求成功后回调，第参数为 GameListParse
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getConcernedGames(final Object tag,int pageSize, int currentPage, int groupId, String successCallback, final String errorCallback) {
        // Same flow as getPlayedGames, including the DataManager refresh and group store, but on
        // the concerned-games endpoint.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myGamesOfConcern");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myGamesOfConcern").setBody("http://app.example/app/game3rd/myGamesOfConcern");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Cast must stay in step with the GameListParse.class given to enqueueTyped.
                GameListParse result = (GameListParse) response.parsedData;
                DataManager dataManager = DataManager.getInstance(context);
                dataManager.refreshGameStates(result.getItemList());
                // Games are stored under the caller's groupId, so two screens using different ids
                // keep separate cached lists.
                dataManager.putGameGroup(groupId,result.getItemList());
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },GameListParse.class);
    }

    /**
     * 获取我的个人收藏
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param successCallback 请求成功后回调，参数为 InformationListParse
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getMyCollection(final Object tag,int pageSize, int currentPage, String successCallback, final String errorCallback) {
        // Collection list: unlike the game lists, nothing is written to DataManager and the parsed
        // page goes straight to the listener.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myCollection");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myCollection").setBody("http://app.example/app/game3rd/myCollection");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Typed as InformationListParse by the class passed to enqueueTyped.
                InformationListParse result = (InformationListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },InformationListParse.class);
    }

    /**
     * 获取资讯列表
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param url 请求的url
     * @param successCallback 请求成功后回调，参数为 InformationListParse
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getInformationList(final Object tag,int pageSize, int currentPage,Map<String, Object> param ,String url, String successCallback, final String errorCallback) {
        // Here the cancel tag is the caller's url, so two pending calls with the same url cancel
        // each other, while calls with different urls run side by side.
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        // A null or empty param map adds nothing. Otherwise every entry is copied before the
        // paging keys are put.
        if(param!=null&&param.size()>0){
            Set<String> keys = param.keySet();
            for(String key:keys){
                // Values go through putParam as plain Objects, so their conversion to request text
                // is left to the builder.
                builder.putParam(key,param.get(key));
            }
        }
        // Paging keys are put after the caller's map. If the map also holds pageSize or
        // pageNumber, these calls come later for the same key.
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Delivered without touching DataManager. getInformationListWithGames is the
                // variant that also caches linked games.
                InformationListParse result = (InformationListParse) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        }, InformationListParse.class);
    }
    /**
     * 获取资讯列表
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param url 请求的url
     * @param successCallback 请求成功后回调，参数为 InformationListParse
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getInformationListWithGames(final Object tag,int pageSize, int currentPage,Map<String, Object> param ,String url, int groupId ,String successCallback, final String errorCallback) {
        // Same request building as getInformationList, including cancelling by the caller's url.
        // Only the success handling differs.
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        // Extra caller parameters are copied first, and an empty or null map is skipped.
        if(param!=null&&param.size()>0){
            Set<String> keys = param.keySet();
            for(String key:keys){
                builder.putParam(key,param.get(key));
            }
        }
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                InformationListParse result = (InformationListParse) response.parsedData;
                // Collects the game attached to each information item, skipping items whose games
                // field is null. Example: a page of 10 items where 4 link a game yields a list of
                // 4 games.
                List<GameInfo> gameInfos = new ArrayList<>();
                for (InformationModel info : result.itemList) {
                    // The null check keeps empty entries out of the list passed to DataManager, so
                    // the cached group can be shorter than the page.
                    if (info.games!=null) gameInfos.add(info.games);
                }
                // Refresh runs before the store, as in the game-list methods, and both finish
                // before the success callback.
                DataManager.getInstance(context).refreshGameStates(gameInfos);
                DataManager.getInstance(context).putGameGroup(groupId, gameInfos);
                // The listener still receives the full InformationListParse, not the filtered game
                // list.
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        }, InformationListParse.class);
    }

    /**
     * 取消订阅游戏
     * @param tag 请求标签
     * @param gameId 游戏id
     * @param successCallback 请求成功后回调
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void unsubscribeGame(final Object tag,String gameId, String successCallback, final String errorCallback) {
        // Plain enqueue with no model class: success carries only the tag and flag, no data from
        // the response.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/unsubscribe");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/unsubscribe").setBody("http://app.example/app/game3rd/unsubscribe");
        // gameId is sent as given. No empty check is made here, unlike the optional userId in
        // other methods.
        builder.putParam("gameId",gameId);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });
    }

    /**
     * 删除收藏
     * @param tag 请求标签
     * @param informIds 需要删除的资讯id的集合
     * @param successCallback 请求成功后回调
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void deleteCollection(final Object tag,String informIds,String successCallback,final String errorCallback) {
        // informIds is sent as one string under informIdList, so the caller must join several ids
        // into a single value beforehand.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myCollectionDelete");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myCollectionDelete").setBody("http://app.example/app/game3rd/myCollectionDelete");
        builder.putParam("informIdList",informIds);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                // Error path has the same shape as the other methods: code, then message.
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });
    }

    /**
     * 获取资讯详情
     * @param tag 请求标签
     * @param informId 资讯id
     * @param successCallback 请求成功后回调，参数为 InformationModel
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getInformDetail(final Object tag,String informId,String successCallback, final String errorCallback) {
        // Detail request for one information item by id.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/getInformDetail");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/getInformDetail").setBody("http://app.example/app/game3rd/getInformDetail");
        builder.putParam("informId",informId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode,errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                // Parsed straight into InformationModel, the same type used for list items.
                InformationModel result = (InformationModel) apiResponse.parsedData;
                // refreshGame and putGameInGroup receive the single linked game. The group number
                // 291 is fixed here rather than passed in, so every detail load writes into that
                // same group.
                DataManager.getInstance(context).refreshGame(result.games);
                DataManager.getInstance(context).putGameInGroup(291, result.games);
                // Cache updates finish before the listener receives the model.
                CallbackManager.getInstance().invoke(successCallback,tag,true,result);
            }
        },InformationModel.class);
    }

    /**
     * 收藏资讯
     * @param tag 请求标签
     * @param informId 资讯id
     * @param successCallback 请求成功后回调
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void collectInformation(final Object tag, String informId, String successCallback, final String errorCallback) {
        // Collect action: success reports no data, only that the call completed.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/collectionInformation");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/collectionInformation").setBody("http://app.example/app/game3rd/collectionInformation");
        builder.putParam("informId",informId);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode,errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                CallbackManager.getInstance().invoke(successCallback,tag,true);
            }
        });
    }

    /**
     * 关注用户
     * @param tag 请求标签
     * @param userId 用户id
     * @param successCallback 请求成功后回调，第一个参数为 attentionState
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getAttentionState(final Object tag, String userId, final String successCallback, final String errorCallback) {
        // The result is read from the raw response.data JSON text, not from a model class, which
        // is why plain enqueue is used.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/attentionUser");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/attentionUser").setBody("http://app.example/app/game3rd/attentionUser");
        builder.putParam("userId",userId);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode,errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                try{
                    // Only text that cannot be parsed as a JSON object reaches the catch below.
                    JSONObject jsonObject = new JSONObject(apiResponse.data);
                    // optInt returns 0 when attentionState is missing or not a number, so a reply
                    // without the field reports state 0 through the success callback, not an
                    // error.
                    int state = jsonObject.optInt("attentionState");
                    // The success callback receives the int state as its only value after the tag
                    // and flag.
                    CallbackManager.getInstance().invoke(successCallback,tag,true,state);
                }catch (JSONException e){
                    e.printStackTrace();
                    // Parse failures are reported through errorCallback with code 1000, so
                    // listeners see them like network errors and need no separate handling.
                    CallbackManager.getInstance().invoke(errorCallback,tag,true,1000,"解析错误");
                }
            }
        });
    }
    /**
     * 取消关注
     * @param tag 请求标签
     * @param userId 用户id
     * @param successCallback 请求成功后回调，
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void unsubscribeUsers(final Object tag, String userId, final String successCallback, final String errorCallback) {
        // Reverse of the follow call, on its own endpoint. Success carries no data.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/unsubscribeUsers");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/unsubscribeUsers").setBody("http://app.example/app/game3rd/unsubscribeUsers");
        builder.putParam("userId",userId);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });
    }

    /**
     * 获取粉丝列表
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 请求成功后回调，参数为 ZanListParser
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getMyFans(final Object tag, int pageSize, int currentPage, String userId, final String successCallback, final String errorCallback) {
        // Fan list, typed as ZanListParser.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myFands");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myFands").setBody("http://app.example/app/game3rd/myFands");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // userId is added only when non-null and non-empty. Otherwise the request carries just the
        // paging keys, and the server alone decides whose list is returned.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                // Cast tied to ZanListParser.class passed to enqueueTyped below.
                ZanListParser result = (ZanListParser) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },ZanListParser.class);
    }

    /**
     * 获取关注列表
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 请求成功后回调，参数为 ZanListParser
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getMyFollowers(final Object tag, int pageSize, int currentPage, String userId, final String successCallback, final String errorCallback) {
        // Same shape as getMyFans, including the optional userId, on the follower endpoint. Both
        // return ZanListParser.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myFollower");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myFollower").setBody("http://app.example/app/game3rd/myFollower");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // Empty or null userId is left out rather than sent as an empty value.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                ZanListParser result = (ZanListParser) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },ZanListParser.class);
    }

    /**
     * 点赞
     * @param tag 请求标签
     * @param id id
     * @param action 取消/点赞
     * @param successCallback 请求成功后回调，
     * @param errorCallback 请求失败后回调，第一个参数为 int 错误码，第二个为 String 错误信息
     */
    public void getUserLike(final Object tag, String id, String action, final String successCallback, final String errorCallback) {
        // id and action are forwarded as given. This method does not check which action values are
        // valid.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/getUserLike");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/getUserLike").setBody("http://app.example/app/game3rd/getUserLike");
        builder.putParam("id",id);
        builder.putParam("action",action);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                // Success callback has no payload, so callers must update any local like state
                // themselves.
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });
    }

    /**
     * 获取在线游戏列表
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param successCallback 成功回调
     * @param errorCallback 失败回调
     */
    public void getOnlineGames(final Object tag, int pageSize, int currentPage, final String successCallback, final String errorCallback) {
        // Unlike the other GameListParse calls, this list is not written to DataManager and goes
        // straight to the listener.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/gameFour/onlineGame");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/gameFour/onlineGame").setBody("http://app.example/app/gameFour/onlineGame");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                // Cast matches GameListParse.class below.
                GameListParse result = (GameListParse) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },GameListParse.class);
    }

    /**
     * 获取用户动态
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 成功回调
     * @param errorCallback 失败回调
     */
    public void getMyDynamic(final Object tag, int pageSize, int currentPage, String userId, final String successCallback, final String errorCallback) {
        // Activity feed for a user, returned as MyDynamicParser.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myDynamic");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myDynamic").setBody("http://app.example/app/game3rd/myDynamic");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // Optional userId, added only when non-empty, as in the fan and follower lists.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                MyDynamicParser result = (MyDynamicParser) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        }, MyDynamicParser.class);
    }

    /**
     * 交易中心
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 成功回调
     * @param errorCallback 失败回调
     */
    public void getMyTransactions(final Object tag, int pageSize, int currentPage, String userId, final String successCallback, final String errorCallback) {
        // Transaction list, returned as GoodsListParse.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/myTransaction");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/myTransaction").setBody("http://app.example/app/game3rd/myTransaction");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // userId follows the same optional rule: null or empty strings are not sent.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                // Cast matches GoodsListParse.class passed to enqueueTyped.
                GoodsListParse result = (GoodsListParse) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },GoodsListParse.class);
    }

    /**
     * 获取用户游戏评论
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 成功回调
     * @param errorCallback 失败回调
     */
    public void getUserGameComments(final Object tag, int pageSize, int currentPage, String userId, final String successCallback, final String errorCallback) {
        // A user's game comments, returned as MyCommentParser.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/userGameComment");
        HttpRequest.ParamRequestBuilder builder =  new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/userGameComment").setBody("http://app.example/app/game3rd/userGameComment");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // Optional userId, same rule as the other user lists.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true, errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse apiResponse) {
                MyCommentParser result = (MyCommentParser) apiResponse.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },MyCommentParser.class);
    }

    /**
     * 获取用户近期玩过的游戏
     * @param tag 请求标签
     * @param pageSize 每页条数
     * @param currentPage 当前页
     * @param userId 用户id
     * @param successCallback 请求成功后回调，参数为 GameListParse
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void getPlayedGamesWithStats(final Object tag, int pageSize, int currentPage, String userId, int groupId, String successCallback, final String errorCallback) {
        // Same caching flow as getPlayedGames, but on a different endpoint and with an optional
        // userId, so another user's played games can be cached under groupId.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/playgame3");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/playgame3").setBody("http://app.example/app/game3rd/playgame3");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // userId is added only when non-empty. The paging keys are always sent.
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                GameListParse result = (GameListParse) response.parsedData;
                DataManager dataManager = DataManager.getInstance(context);
                // State refresh comes before the group store and the callback, as in
                // getPlayedGames.
                dataManager.refreshGameStates(result.getItemList());
                dataManager.putGameGroup(groupId,result.getItemList());
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },GameListParse.class);
    }

    /**
     * 个人资料
     * @param tag 请求标签
     * @param userId 用户id
     * @param successCallback 请求成功后回调，参数为 MyDynamicUserInfo
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void getPersonalInformation(final Object tag, String userId, String successCallback, final String errorCallback) {
        // Profile lookup. With no userId the request carries no parameters at all.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/personalInformation");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/personalInformation").setBody("http://app.example/app/game3rd/personalInformation");
        if(!TextUtils.isEmpty(userId)){
            builder.putParam("userId",userId);
        }
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Delivered as MyDynamicUserInfo without any DataManager update.
                MyDynamicUserInfo result = (MyDynamicUserInfo) response.parsedData;

                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },MyDynamicUserInfo.class);
    }


    /**
     * 邀请记录
     * @param tag 请求标签
     * @param successCallback 请求成功后回调，参数为 InvitationModel
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void getInvitationRecords(final Object tag, String successCallback, final String errorCallback) {
        // No parameters: only the signed request itself is sent.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/promotion/invitationRecord");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/promotion/invitationRecord").setBody("http://app.example/app/promotion/invitationRecord");
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Cast matches InvitationModel.class passed below.
                InvitationModel result = (InvitationModel) response.parsedData;

                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },InvitationModel.class);
    }

    /**
     * 注册接口
     * @param tag 请求标签
     * @param successCallback 请求成功后回调，参数为 String 返回数据
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void register(final Object tag, String successCallback, final String errorCallback) {
        // No parameters are added. The reply is not parsed into a model.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/registration");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/registration").setBody("http://app.example/app/game3rd/registration");
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // response.data is forwarded as the raw string, so the listener does any parsing
                // itself.
                String result = response.data;

                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        });
    }

    /**
     * 赚赏金
     * @param tag 请求标签
     * @param ext 请求额外携带数据
     * @param successCallback 请求成功后回调，参数为 String 返回数据与 ext
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void makeMoney(final Object tag, final String ext, String successCallback, final String errorCallback) {
        // ext is never sent to the server. It is captured by the listener and handed back with the
        // reply, letting the caller match a reply to its own request.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/makeMoney");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/makeMoney").setBody("http://app.example/app/game3rd/makeMoney");
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Raw response text, unparsed, as in register.
                String result = response.data;

                // Success arguments are the tag, true, the raw data, then ext, in that order.
                CallbackManager.getInstance().invoke(successCallback, tag, true, result, ext);
            }
        });
    }

    /**
     * 请求 phoneUuid 接口
     * @param tag 请求标签
     * @param ext 请求携带的额外数据
     * @param successCallback 请求成功后回调，参数为 String 返回数据与 ext
     * @param errorCallback 请求失败后回调，参数为 int 错误码，String 错误信息
     */
    public void getPhoneUuid(final Object tag, final String ext, String successCallback, final String errorCallback) {
        // Same pattern as makeMoney: no parameters, raw reply, and ext returned to the caller
        // untouched.
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/phoneUuid");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/phoneUuid").setBody("http://app.example/app/game3rd/phoneUuid");
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                String result = response.data;

                // ext comes after the raw data, matching makeMoney's argument order.
                CallbackManager.getInstance().invoke(successCallback, tag, true, result,ext);
            }
        });
    }

    /**
     * No cancel by tag and no CallbackManager: the caller's listener receives both outcomes
     * directly, so overlapping calls all run and each reports on its own.
     */
    public void getUnreadMessageAmount(final ResultListener listener) {
        new HttpRequest.ParamRequestBuilder().postSigned().setUrl("http://app.example/app/notification/getMsgNotReadAmount").setBody("http://app.example/app/notification/getMsgNotReadAmount")
                .build().enqueue(listener);
    }
    /**
     * Message list paged by pageSize and pageNumber. msgType is sent alongside, so one endpoint
     * serves every message kind, and the reply is typed as MessageParser.
     */
    public void getMessageList(final Object tag,int pageSize,int currentPage,int msgType,String successCallback,final String errorCallback) {
        HttpClient2.getInstance().cancelByTag("http://app.example/app/notification/getMsgList");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/notification/getMsgList").setBody("http://app.example/app/notification/getMsgList");
        builder.putParam("pageSize",pageSize);
        builder.putParam("pageNumber", currentPage);
        // msgType is put after the paging keys and is always sent, including 0.
        builder.putParam("msgType", msgType);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }

            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Cast matches MessageParser.class passed to enqueueTyped.
                MessageParser result = (MessageParser) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, tag, true, result);
            }
        },MessageParser.class);
    }
    /**
     * Deletes messages of one msgType. msgIds reaches putParam as the StringBuffer object itself,
     * not as a String, so the caller builds the id text before calling.
     */
    public void deleteMessage(final Object tag,int msgType,StringBuffer msgIds,String successCallback,final String errorCallback) {
        HttpClient2.getInstance().cancelByTag("http://app.example/app/game3rd/msgDelete");
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.example/app/game3rd/msgDelete").setBody("http://app.example/app/game3rd/msgDelete");
        builder.putParam("msgType", msgType);
        // The key is the singular msgId even though the value can hold several ids joined by the
        // caller.
        builder.putParam("msgId", msgIds);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallback, tag, true,errorCode, errorMsg);
            }
            @Override
            public void onResult(int resultCode, ApiResponse response) {
                // Success carries no data, so the caller must remove the deleted messages from its
                // own list.
                CallbackManager.getInstance().invoke(successCallback, tag, true);
            }
        });
    }
}
