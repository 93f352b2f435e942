/*
 * Wraps the app's backend endpoints as asynchronous calls that report back through
 * CallbackManager, using callback names the caller supplies. Each method builds a signed POST from
 * its arguments and enqueues it. When the reply arrives, the parsed payload is cast to the model
 * class given to enqueueTyped and passed to the success callback; a failed request instead
 * forwards the transport's flag and message to the failure callback. All but one method first
 * cancel any unfinished request tagged with the same URL. Methods returning game lists also pass
 * the games through DataManager, refreshing their states and storing them under a group key,
 * before the caller is notified. The host is captured per call, so overlapping requests never
 * share it.
 */
package app.account;

import android.content.Context;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.category.model.CategoryModel;
import com.drararia.sy233.home.category.model.CategoryParse;
import com.drararia.sy233.home.find.model.SpecialParse;
import com.drararia.sy233.home.game.model.HomeFrameModel;
import com.drararia.sy233.home.game.model.NoticeModel;
import com.drararia.sy233.home.game.model.SplashADModel;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.search.model.HotModuleParse;
import com.drararia.sy233.home.search.model.HotWordParse;
import com.drararia.sy233.home.search.model.SearchCommunityParse;
import com.drararia.sy233.home.search.model.SearchHomeParse;
import com.drararia.sy233.home.search.model.WordModel;
import com.drararia.sy233.home.welfare.model.DiscountParse;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * Holds the application context, used only to reach DataManager when game lists arrive.
 */
public class ServerApiClient {
    private Context context;
    private static ServerApiClient instance;

    private ServerApiClient(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is reduced to its application context, so the singleton keeps no
     * activity; contexts passed on later calls are ignored.
     */
    public static synchronized ServerApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerApiClient.class) {
                if (instance == null) {
                    instance = new ServerApiClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Sends no parameters of its own; the reply is parsed as HotWordParse and delivered whole.
     */
    public void getHotSearchWords(final Object host, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/hotsearch";
        // Cancelling by URL means a repeated call cancels an unfinished earlier request to the
        // same endpoint before queuing its own.
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url)
                .build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                // The failure callback gets the transport's flag and message unchanged; every
                // method below forwards failures the same way.
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                // The cast depends on enqueueTyped having parsed into HotWordParse; any other
                // model class there would make this line throw ClassCastException.
                HotWordParse parse = (HotWordParse) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, HotWordParse.class);
    }


    public void getContactWords(final Object host, String keyword, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/search/contactWords";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        // The partial keyword is sent as contactWords, the same key that searchGames uses for its
        // full search term.
        builder.putParam("contactWords", keyword);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                WordModel parse = (WordModel) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, WordModel.class);
    }

    /**
     * action is the only request parameter; group is never sent and only chooses where the
     * returned games are stored in DataManager.
     */
    public void getHomeGamesByKind(final Object host, int action, final int group, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/home/index/findHomeGamesByKind";
        // Unlike the other methods, this one cancels no earlier request, so overlapping calls for
        // different groups each deliver their result.
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("action", action);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }


            @Override
            public void onResult(int flag, ApiResponse response) {
                CategoryParse parse = (CategoryParse) response.parsedData;
                // When itemList is null nothing is stored, and the success callback still fires,
                // receiving null.
                if (parse.itemList != null) {
                    DataManager dataManager = DataManager.getInstance(context);
                    // Each category's games are refreshed and then put under the same group key,
                    // so every category in the reply goes to one group.
                    for (CategoryModel categoryModel : parse.itemList) {
                        dataManager.refreshGameStates(categoryModel.itemList);
                        dataManager.putGameGroup(group, categoryModel.itemList);
                    }
                }
                // The caller gets the list of categories, not the whole CategoryParse.
                CallbackManager.getInstance().invoke(success, host, true, parse.itemList);

            }
        }, CategoryParse.class);
    }

    /**
     * pageIndex is sent under the key pageNumber, and searchKey under contactWords.
     */
    public void searchGames(final Object host, int pageSize, int pageIndex, String searchKey, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/search/searchGameList";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        builder.putParam("contactWords", searchKey);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }


            @Override
            public void onResult(int flag, ApiResponse response) {
                GameListParse parse = (GameListParse) response.parsedData;
                DataManager manager = DataManager.getInstance(context);
                // Refresh comes before storing, the same order used by every method here that
                // touches DataManager.
                manager.refreshGameStates(parse.getItemList());
                // Search results always go into the fixed group 1300, whatever the query.
                manager.putGameGroup(1300, parse.getItemList());
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, GameListParse.class);
    }


    /**
     * Sends the same request as searchGames; isMore is not sent to the server and is only passed
     * back to the success callback after the parse.
     */
    public void searchGamesWithFlag(final Object host, int pageSize, int pageIndex, String searchKey,
                                    final boolean isMore, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/search/searchGameList";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        builder.putParam("contactWords", searchKey);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }


            @Override
            public void onResult(int flag, ApiResponse response) {
                GameListParse parse = (GameListParse) response.parsedData;
                DataManager manager = DataManager.getInstance(context);
                manager.refreshGameStates(parse.getItemList());
                manager.putGameGroup(1300, parse.getItemList());
                // The extra isMore argument is the only difference from searchGames in what the
                // caller receives.
                CallbackManager.getInstance().invoke(success, host, true, parse, isMore);
            }
        }, GameListParse.class);
    }

    /**
     * Unlike the search methods, the caller picks the group key under which the discount games are
     * stored.
     */
    public void getLimitDiscounts(final Object host, int pageSize, int pageIndex, final int group,
                                  final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/limitDiscountsDetail";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }


            @Override
            public void onResult(int flag, ApiResponse response) {
                // The games are read through getItemList before storing, as in the search methods.
                DiscountParse parse = (DiscountParse) response.parsedData;
                DataManager manager = DataManager.getInstance(context);
                manager.refreshGameStates(parse.getItemList());
                manager.putGameGroup(group, parse.getItemList());
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, DiscountParse.class);
    }

    /**
     * Uses a different endpoint from searchGames but parses into GameListParse and stores into the
     * same group 1300.
     */
    public void searchGiftAndService(final Object host, int action, int pageSize, int pageIndex,
                                     String searchKey, final boolean isMore, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/search/searchGiftAndService";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        // action is sent alongside the paging values and the keyword.
        builder.putParam("action", action);
        builder.putParam("contactWords", searchKey);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }


            @Override
            public void onResult(int flag, ApiResponse response) {
                GameListParse parse = (GameListParse) response.parsedData;
                DataManager manager = DataManager.getInstance(context);
                manager.refreshGameStates(parse.getItemList());
                manager.putGameGroup(1300, parse.getItemList());
                CallbackManager.getInstance().invoke(success, host, true, parse, isMore);
            }
        }, GameListParse.class);
    }


    //社区接口
    public void getCommunityHotModules(final Object host, final String success, final String failure) {
        // This community endpoint is on a different host from the methods above; the request
        // carries no parameters of its own.
        String url = "http://portal.233sy.cn/app/community/communityHotModule";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url)
                .build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                HotModuleParse parse = (HotModuleParse) response.parsedData;
                // Only hotModuleList is handed to the success callback, not the whole parse.
                CallbackManager.getInstance().invoke(success, host, true, parse.hotModuleList);
            }
        }, HotModuleParse.class);
    }

    public void searchCommunity(final Object host, int pageSize, int pageIndex, String key, final boolean isMore,
                                final String success, final String failure) {
        String url = "http://portal.233sy.cn/app/community/communitySearch";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        // Here the search term goes out as searchItem rather than contactWords, and the results
        // are not stored in DataManager.
        builder.putParam("searchItem", key);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                SearchCommunityParse parse = (SearchCommunityParse) response.parsedData;
                // isMore is passed back untouched after the parse, as in searchGamesWithFlag.
                CallbackManager.getInstance().invoke(success, host, true, parse, isMore);
            }
        }, SearchCommunityParse.class);
    }

    public void getRecommendedTopics(final Object host, int pageSize, int pageIndex,
                                     final String success, final String failure) {
        // Paged with pageSize and pageNumber like the searches, but the SpecialParse reply is
        // delivered without touching DataManager.
        String url = "http://app.233sy.cn/app/home/index/versionRecommendedTopics";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                SpecialParse special = (SpecialParse) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, special);
            }
        }, SpecialParse.class);
    }

    public void getSearchHome(final Object host, final String success, final String failure) {
        // Sends no parameters of its own; the whole SearchHomeParse goes to the success callback.
        String url = "http://app.233sy.cn/app/game3rd/hotsearch3";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url).build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                SearchHomeParse parse = (SearchHomeParse) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, SearchHomeParse.class);
    }


    public void getAnnouncement(final Object host, String noticeId, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/announcement";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        // noticeId is sent under the plain key id.
        builder.putParam("id", noticeId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                NoticeModel parse = (NoticeModel) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, NoticeModel.class);
    }

    public void getSplashAd(final Object host, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game3rd/getAppAdvertisement";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url).build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, s);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                SplashADModel parse = (SplashADModel) response.parsedData;
                // The payload is stamped with the local time it arrived, overwriting any
                // timeMillis the parse set.
                parse.timeMillis = System.currentTimeMillis();
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, SplashADModel.class);
    }

    public void attentionGames(final Object host, String game, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game3rd/attentionGames";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        // The game identifier is sent as gameId.
        builder.putParam("gameId", game);
        // Plain enqueue with no model class: on success the callback gets only the host and no
        // payload.
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                CallbackManager.getInstance().invoke(success, host, true);
            }
        });
    }

    public void getNewGamePreview(final Object host, int pageSize, int pageIndex, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/newGamePreview";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", pageIndex);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                // New-game previews come back as GameListParse but, unlike the search methods, are
                // neither refreshed nor stored in DataManager.
                GameListParse parse = (GameListParse) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, parse);
            }
        }, GameListParse.class);
    }


    public void getShowTop(final Object host, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/showTop";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url)
                .setBody(url).build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                // The reply is cast to HomeFrameModel and passed on whole.
                HomeFrameModel frame = (HomeFrameModel) response.parsedData;
                CallbackManager.getInstance().invoke(success, host, true, frame);
            }
        }, HomeFrameModel.class);
    }

    public void closeTop(final Object host, String topId, final String success, final String failure) {
        String url = "http://app.233sy.cn/app/game/closeTop";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url).setBody(url);
        // topId identifies which top entry to close.
        builder.putParam("topId", topId);
        // Like attentionGames, this uses an untyped enqueue, so success carries no payload.
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int flag, String msg) {
                CallbackManager.getInstance().invoke(failure, host, true, flag, msg);
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                CallbackManager.getInstance().invoke(success, host, true);
            }
        });
    }

}
