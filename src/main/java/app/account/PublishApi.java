/*
 * Sends multipart uploads for user files, feedback, post images, game comments and product
 * listings through the shared HttpClient2 instance. Each public method first cancels anything
 * tagged with its endpoint string, then builds file parts from URIs or path strings and a form map
 * from a helper builder, then sends the request. Each ResultListener sends its error branch to
 * CallbackManager under the caller's error callback name and its success branch under the success
 * name, passing the caller object. Form maps read "token" and "HeaderUUID" from PublicCache, so
 * those should be cached before these calls. The class is a process-wide singleton.
 */
package app.account;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.ResultListener;
import app.progress.ProgressListener;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PublishApi {

    /**
     * Created lazily on the first getInstance call and shared by every later caller.
     */
    private static PublishApi instance;
    private Context context;

    private PublishApi(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used; later arguments are ignored. Keeping the application
     * context stops the singleton from holding a short-lived component such as an Activity.
     */
    public synchronized static PublishApi getInstance(Context context) {
        if (instance == null) {
            synchronized (PublishApi.class) {
                if (instance == null) {
                    instance = new PublishApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The key argument is sent as "action" and iconUrl as "msg" (see buildUserParams). Upload
     * progress goes to the given handler as a Message with what 0 and a percentage string as obj.
     * With no URIs the file list is empty, and the request carries only the form fields.
     */
    public void uploadUserFiles(final Object caller, final String successCallback, final String errorCallback, final Handler handler, String key, String iconUrl, Uri... paths) {

        // The cancel tag is the same string later passed as the URL, so it targets earlier calls
        // to this same endpoint.
        HttpClient2.getInstance().cancelByTag("https://app.gamehub.example/app/user/upload");
        List<HttpClient2.FileInput> files = buildFileParts(paths);
        if (files != null) {
            Map<String, String> params = buildUserParams(key, iconUrl);
            HttpClient2.getInstance().requestMultipart(new ResultListener() {
                @Override
                public void onResult(int code, String err) {
                    // Failure hands the error code and message to the named error callback.
                    CallbackManager.getInstance().dispatch(errorCallback, caller, true, code, err);
                }

                @Override
                public void onResult(int code, ApiResponse data) {
                    // Success hands only the payload field of the response to the named success
                    // callback.
                    CallbackManager.getInstance().dispatch(successCallback, caller, true, data.data);
                }
            }, "https://app.gamehub.example/app/user/upload", params, files, new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long contentLength, boolean done) {

                    Logger.info("currentBytes:" + currentBytes + ",contentLength:" + contentLength + ",done:" + done);
                    // Multiplying before dividing keeps the whole-number percentage; e.g. 512 of
                    // 2048 bytes gives 51200 / 2048 = 25, so "25%". Long division truncates, so
                    // 2047 of 2048 gives "99%".
                    String process = currentBytes * 100 / contentLength + "%";
                    // The message is taken from the Message pool and delivered on the handler's
                    // own thread, whatever thread reports progress.
                    Message msg = Message.obtain(handler, 0, process);
                    msg.sendToTarget();
                }
            });
        }
    }

    /**
     * An empty first argument leaves "action" out of the form, and the feedback text travels as
     * "msg". No progress listener is attached.
     */
    public void submitFeedback(final Object caller, final String successCallback, final String errorCallback, String content, Uri... paths) {

        HttpClient2.getInstance().cancelByTag("https://app.gamehub.example/app/user/feedback");
        List<HttpClient2.FileInput> files = buildFileParts(paths);
        Map<String, String> params = buildUserParams("", content);
        HttpClient2.getInstance().requestMultipart(new ResultListener() {
            @Override
            public void onResult(int code, String err) {
                CallbackManager.getInstance().dispatch(errorCallback, caller, true, code, err);
            }

            @Override
            public void onResult(int code, ApiResponse data) {
                CallbackManager.getInstance().dispatch(successCallback, caller, true, data.data);
            }
        }, "https://app.gamehub.example/app/user/feedback", params, files, null);
    }

    /**
     * 仅提交反馈文字
     */
    public void submitFeedbackText(final Object caller, final String successCallback, final String errorCallback, String content){
        // Calling the varargs method with no URIs passes an empty array, so buildFileParts returns
        // an empty list and only text is sent.
        submitFeedback(caller,successCallback,errorCallback,content);
    }

    /**
     * The parameter named nickName is sent as "action" and iconUrl as "msg". Both are left out
     * when null or empty, and so is the token. The UUID is put even when the cache has none,
     * leaving a null value in the HashMap.
     */
    private Map<String, String> buildUserParams(String nickName, String iconUrl) {

        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(nickName))
            params.put("action", nickName);

        String token = (String) PublicCache.getInstance().get("token");
        if (!TextUtils.isEmpty(token))
            params.put("token", token);

        params.put("uuid", (String) PublicCache.getInstance().get("HeaderUUID"));

        params.put("", "5");

        params.put("gamePlatform", "android");

        if(!TextUtils.isEmpty(iconUrl))
            params.put("msg",iconUrl);

        return params;
    }

    /**
     * The postId is recorded in the cached "NewPostList" before sending and removed on either
     * outcome. The list therefore holds the ids whose uploads are still in flight. No form fields
     * are sent. A duplicate id is added twice, and each completion removes only one occurrence.
     */
    public void uploadPostImages(final Object caller, final String postId, final List<String> paths, final String successCallback, final String errorCallback) {

        HttpClient2.getInstance().cancelByTag("https://portal.gamehub.example/upload/fileUpload");
        List<HttpClient2.FileInput> files = buildFilePartsFromPaths(paths);

        // getOrDefault supplies a fresh LinkedList the first time. Putting it back stores that
        // list for later readers.
        List<String> list = (List<String>) PublicCache.getInstance().getOrDefault("NewPostList", new LinkedList<>());
        list.add(postId);
        PublicCache.getInstance().put("NewPostList", list);
        HttpClient2.getInstance().requestMultipart(new ResultListener() {
            @Override
            public void onResult(int code, String err) {
                // The list is read again here, not captured from the outer call, so the removal
                // acts on whatever list is cached when the response arrives.
                List<String> list = (List<String>) PublicCache.getInstance().getOrDefault("NewPostList", new LinkedList<>());
                list.remove(postId);
                PublicCache.getInstance().put("NewPostList", list);
                CallbackManager.getInstance().dispatch(errorCallback, caller, true, code, err);
            }

            @Override
            public void onResult(int code, ApiResponse data) {
                List<String> list = (List<String>) PublicCache.getInstance().getOrDefault("NewPostList", new LinkedList<>());
                list.remove(postId);
                PublicCache.getInstance().put("NewPostList", list);
                CallbackManager.getInstance().dispatch(successCallback, caller, true, data.data);
            }
        }, "https://portal.gamehub.example/upload/fileUpload", null, files, null);
    }

    /**
     * Every part uses the field name "file". Null URIs are skipped. The part's file name is the
     * last segment of Uri.getPath(), e.g. a path of /sdcard/pics/b.png gives "b.png".
     */
    private List<HttpClient2.FileInput> buildFileParts(Uri... paths) {

        if (paths == null || paths.length == 0) {
            return new ArrayList<>();
        }
        List<HttpClient2.FileInput> files = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            File file = new File(paths[i].getPath());
            String fileName = file.getName();
            files.add(new HttpClient2.FileInput("file", fileName, file));
        }
        return files;
    }

    /**
     * Same as buildFileParts, but for plain path strings.
     */
    private List<HttpClient2.FileInput> buildFilePartsFromPaths(List<String> paths) {

        if (paths == null || paths.size() == 0) {
            return new ArrayList<>();
        }
        List<HttpClient2.FileInput> files = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i) == null) {
                continue;
            }
            File file = new File(paths.get(i));
            String fileName = file.getName();
            files.add(new HttpClient2.FileInput("file", fileName, file));
        }
        return files;
    }

    /**
     * Images are sent as indexed parts. The rate is always sent as "stars", and the gameId,
     * content and commentId fields are added only when they are non-empty.
     */
    public void publishGameComment(final Object caller, final String successCallback, final String errorCallback, String gameId, String content, String rate, String commentId, List<Uri> files) {

        HttpClient2.getInstance().cancelByTag("https://app.gamehub.example/app/game3rd/publishGameComment");
        List<HttpClient2.FileInput> fileInputs = buildIndexedFilePartsFromList(files);
        Map<String, String> params = buildCommentParams("", content, rate, gameId, commentId);
        HttpClient2.getInstance().requestMultipart(new ResultListener() {
            @Override
            public void onResult(int code, String err) {
                CallbackManager.getInstance().dispatch(errorCallback, caller, true, code, err);
            }

            @Override
            public void onResult(int code, ApiResponse data) {
                CallbackManager.getInstance().dispatch(successCallback, caller, true, data.data);
            }
        }, "https://app.gamehub.example/app/game3rd/publishGameComment", params, fileInputs, null);
    }

    /**
     * Both prices are turned into decimal strings by concatenation, e.g. 1500 becomes "1500",
     * before they go into the form.
     */
    public void publishProduct(final Object caller, final String successCallback, final String errorCallback, String action, String gameId, String gameServiceId, String nickName, String gameService, int goodsPrice, int selfPrice, String title, String desc, String password, String buyerId, String goodsId, List<Uri> files) {

        HttpClient2.getInstance().cancelByTag("https://app.gamehub.example/app/gameFour/publishProduct");
        List<HttpClient2.FileInput> fileInputs = buildIndexedFilePartsFromList(files);
        Map<String, String> params = buildProductParams(action, gameId, gameServiceId, nickName, gameService, "" + goodsPrice, "" + selfPrice, title, desc, password, buyerId, goodsId);
        HttpClient2.getInstance().requestMultipart(new ResultListener() {
            @Override
            public void onResult(int code, String err) {
                CallbackManager.getInstance().dispatch(errorCallback, caller, true, code, err);
            }

            @Override
            public void onResult(int code, ApiResponse data) {
                CallbackManager.getInstance().dispatch(successCallback, caller, true, data.data);
            }
        }, "https://app.gamehub.example/app/gameFour/publishProduct", params, fileInputs, null);
    }


    /**
     * Builds the shared fields (token, uuid, platform) and then the comment fields. The empty
     * nickName passed by publishGameComment leaves "action" out.
     */
    private Map<String, String> buildCommentParams(String nickName, String content, String rate, String gameId, String commentId) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(nickName))
            params.put("action", nickName);

        String token = (String) PublicCache.getInstance().get("token");
        if (!TextUtils.isEmpty(token))
            params.put("token", token);

        params.put("uuid", (String) PublicCache.getInstance().get("HeaderUUID"));

        params.put("", "5");

        params.put("gamePlatform", "android");

        if (!TextUtils.isEmpty(content))
            params.put("content", content);

        // Put even when rate is null, unlike the optional fields around it.
        params.put("stars", rate);

        if (!TextUtils.isEmpty(gameId))
            params.put("gameId", gameId);

        if (!TextUtils.isEmpty(commentId))
            params.put("commentId", commentId);


        return params;

    }

    /**
     * Most listing fields are put unconditionally, even when null. Only buyerId, desc and password
     * are left out when null or empty. Note the wire names: goodsPrice goes as "goodsMoney" and
     * desc as "goodsDesc".
     */
    private Map<String, String> buildProductParams(String action, String gameId, String gameServiceId, String nickName, String gameService, String goodsPrice, String selfPrice, String title, String desc, String password, String buyerId, String goodsId) {
        Map<String, String> params = new HashMap<>();

        String token = (String) PublicCache.getInstance().get("token");
        if (!TextUtils.isEmpty(token))
            params.put("token", token);

        params.put("uuid", (String) PublicCache.getInstance().get("HeaderUUID"));

        params.put("", "5");

        params.put("gamePlatform", "android");

        params.put("action", action);

        params.put("gameId", gameId);

        params.put("", gameServiceId);

        params.put("nickName", nickName);

        params.put("gameService", gameService);

        params.put("goodsMoney", goodsPrice);

        params.put("selfPrice", selfPrice);

        params.put("title", title);

        params.put("goodsId", goodsId);

        if (!TextUtils.isEmpty(buyerId))
            params.put("buyerId", buyerId);

        if (!TextUtils.isEmpty(desc))
            params.put("goodsDesc", desc);

        if (!TextUtils.isEmpty(password))
            params.put("password", password);


        return params;

    }
    /**
     * The field name of each part is its index in the input, counted before nulls are skipped. So
     * [a, null, c] yields fields "0" and "2".
     */
    private List<HttpClient2.FileInput> buildIndexedFileParts(Uri... paths) {

        if (paths == null || paths.length == 0) {
            return new ArrayList<>();
        }
        List<HttpClient2.FileInput> files = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            File file = new File(paths[i].getPath());
            String fileName = file.getName();
            files.add(new HttpClient2.FileInput(i + "", fileName, file));
        }
        return files;
    }

    /**
     * List form of buildIndexedFileParts, with the same index naming; for example, three URIs give
     * fields "0", "1" and "2".
     */
    private List<HttpClient2.FileInput> buildIndexedFilePartsFromList(List<Uri> paths) {

        if (paths == null || paths.size() == 0) {
            return new ArrayList<>();
        }
        List<HttpClient2.FileInput> files = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i) == null) {
                continue;
            }
            File file = new File(paths.get(i).getPath());
            String fileName = file.getName();
            files.add(new HttpClient2.FileInput(i + "", fileName, file));
        }
        return files;
    }

}
