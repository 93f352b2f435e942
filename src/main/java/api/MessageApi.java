package api;

import android.content.Context;

import com.drararia.custom_library.callback.CallbackManager;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * The notice counts of the logged-in user: how many of each kind (likes, follows, comments, game
 * news, system notices) are unread.
 */
public class MessageApi {

    private static final String NOT_READ_URL = "http://app.example/app/notification/getMsgNotReadAmount";

    private static MessageApi instance;

    private MessageApi() {
    }

    public static synchronized MessageApi getInstance(Context context) {
        if (instance == null) {
            instance = new MessageApi();
        }
        return instance;
    }

    /**
     * Success hands on the reply's JSON text ({type0 ... type4}); failure the code and message.
     */
    public void loadNoticeCount(final Object receiver, final String successCallback, final String errorCallback) {
        HttpClient2.getInstance().cancelByTag(NOT_READ_URL);
        new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(NOT_READ_URL).setBody(NOT_READ_URL)
                .build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver, true, code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver, true, response.data);
            }
        });
    }
}
