/*
 * Fetches the notice data from a single endpoint and delivers the parsed NoticeModel, or a
 * failure, through CallbackManager under the caller's successKey or errorKey and tag. getInstance
 * keeps one shared instance built from the application context. loadNotice cancels by its URL,
 * sends a signed POST with no extra parameters, and has enqueueTyped parse the response.
 */
package app.account;

import android.content.Context;

import com.drararia.sy233.home.game.model.NoticeModel;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import com.drararia.custom_library.callback.CallbackManager;

public class NoticeService {

    private static NoticeService instance;
    private Context context;

    private NoticeService(Context context) {
        this.context = context;
    }

    public static synchronized NoticeService getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeService.class) {
                if (instance == null) {
                    // The first call fixes the instance, so later calls ignore their context. The
                    // context passed on that first call must not be null.
                    instance = new NoticeService(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    public void loadNotice(final Object tag, final String successKey, final String errorKey) {

        String url = "https://app.gamebox.example/app/game/notice";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        HttpRequest request = builder
                .postSigned()
                .setUrl(url)
                .setBody(url)
                .build();

        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                // The cast matches the NoticeModel.class given to enqueueTyped. Failures instead
                // reach errorKey as {errorCode, errorMsg}.
                NoticeModel parser = (NoticeModel) res.parsedData;
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{parser});
            }
        }, NoticeModel.class);
    }

}
