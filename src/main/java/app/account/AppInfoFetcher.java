/*
 * Sends signed POST requests for a version check, a theme fetch and a game lookup, and routes each
 * outcome through CallbackManager to success and error ids on a target the caller supplies. Every
 * method first cancels requests tagged with its own endpoint, so a repeated call replaces one
 * still in flight. The request methods are static and use neither the singleton nor its stored
 * context; getInstance matters only to code that needs that application context.
 */
package app.account;

import android.content.Context;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.home.game.model.AppThemeModel;
import com.drararia.sy233.home.usercenter.model.VersionModel;

import app.config.ApiUrls;
import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest.ParamRequestBuilder;
import app.http.ResultListener;

public class AppInfoFetcher {

    private Context context;
    private static AppInfoFetcher instance;

    private AppInfoFetcher(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first instance built. It wraps the application context rather than the caller's,
     * so an Activity passed here is not retained. Contexts passed on later calls are ignored.
     */
    public static synchronized AppInfoFetcher getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AppInfoFetcher(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * On success the parsed VersionModel from response.parsedData goes to successId. On failure
     * the code and message go to errorId. version, platForm and channelId are sent as form
     * parameters named version, platform and channelId.
     */
    public static void checkVersion(final Object target, final String channelId, String platForm, String version, final String successId, final String errorId) {
        HttpClient2.getInstance().cancelByTag(ApiUrls.versionCheckUrl);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setBody(ApiUrls.versionCheckUrl).setUrl(ApiUrls.versionCheckUrl);
        builder.putParam("version", version);
        builder.putParam("platform", platForm);
        builder.putParam("channelId", channelId);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successId, target, true, response.parsedData);
            }

            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().invoke(errorId, target, true, code, msg);
            }
        }, VersionModel.class);
    }

    /**
     * Same flow as checkVersion, but with no parameters; the response is parsed as AppThemeModel.
     */
    public static void fetchAppTheme(final Object target, final String successId, final String errorId){
        HttpClient2.getInstance().cancelByTag(ApiUrls.midFestivalUrl);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setBody(ApiUrls.midFestivalUrl).setUrl(ApiUrls.midFestivalUrl);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successId, target, true, response.parsedData);
            }

            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().invoke(errorId, target, true, code, msg);
            }
        }, AppThemeModel.class);
    }

    /**
     * Uses untyped enqueue, so success tells the caller only that the call succeeded: successId is
     * invoked with no data.
     */
    public static void queryGameInfo(final Object target, String gameId, final String successId, final String errorId) {
        HttpClient2.getInstance().cancelByTag(ApiUrls.jumpUrl);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setBody(ApiUrls.jumpUrl).setUrl(ApiUrls.jumpUrl);
        builder.putParam("gameId", gameId);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successId, target, true);
            }

            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().invoke(errorId, target, true, code, msg);
            }
        });
    }

}
