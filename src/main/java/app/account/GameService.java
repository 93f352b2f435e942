/*
 * Sends the game-community requests (server list, comments, replies, deletes, likes, reply
 * posting, following and unfollowing) and hands every outcome back through CallbackManager instead
 * of return values. Each public method follows one pattern: pass its endpoint URL to cancelByTag,
 * build a signed POST with ParamRequestBuilder, enqueue it, and invoke either the caller's
 * errorKey or successKey together with the caller's tag. Failures always carry {errorCode,
 * errorMsg}, while success payloads differ per endpoint. The only shared state is the single
 * static instance, which getInstance must create before any request method is called.
 */
package app.account;

import android.content.Context;

import com.drararia.sy233.home.find.model.NewServerParse;
import com.drararia.sy233.home.game.model.CommentParser;
import com.drararia.sy233.home.game.model.PublishOrgModel;
import com.drararia.sy233.home.game.model.ReplyCommentParser;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import com.drararia.custom_library.callback.CallbackManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameService {

    /**
     * Created lazily by the first getInstance call and then shared by every caller in the process.
     */
    private static GameService instance;
    private Context context;

    private GameService(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the instance from the given context, so that context must not be null.
     * Later calls return the same object and ignore their argument.
     */
    public static synchronized GameService getInstance(Context context) {
        if (instance == null) {
            synchronized (GameService.class) {
                if (instance == null) {
                    // Stores the application context rather than the one passed in, so this
                    // long-lived static object does not hold on to an Activity.
                    instance = new GameService(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Sends no parameters beyond the signed URL. On success the payload is a single
     * NewServerParse.
     */
    public void loadServices(final Object tag, final String successKey, final String errorKey) {

        String url = "https://app.gamebox.example/app/home/index/services";
        // Each method passes its own endpoint URL to cancelByTag before it builds a new request,
        // so the tag is the URL string itself.
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        HttpRequest request = builder
                .postSigned()
                .setUrl(url)
                .setBody(url)
                .build();

        // enqueueTyped is told to expect NewServerParse. The (int, String) overload reports
        // failure and the (int, ApiResponse) overload reports success.
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                // parsedData is cast to the class given to enqueueTyped. If the two ever disagree,
                // this line throws ClassCastException instead of invoking either key.
                NewServerParse parser = (NewServerParse) res.parsedData;
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{parser});
            }
        }, NewServerParse.class);
    }


    /**
     * 获取游戏评论
     */
    public void loadGameComments(final Object tag, int pageSize, int pageNumber, final String gameId,
                                 final String successKey, final String errorKey, final boolean hasFinish) {
        // pageSize and pageNumber are sent as they are. hasFinish is never sent to the server and
        // is only echoed back in the success payload.
        String url = "https://app.gamebox.example/app/game3rd/getGameComment";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber)
                .putParam("gameId", gameId)
        ;
        HttpRequest request = builder
                .build();

        request.enqueueTyped(new ResultListener() {

            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                CommentParser parser = (CommentParser) res.parsedData;
                // The payload is {CommentParser, hasFinish}. For example, a call made with
                // hasFinish true delivers Object[]{parser, true} to the successKey handler.
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{parser, hasFinish});
            }
        }, CommentParser.class);
    }

    /**
     * 评论回复网络请求
     */
    public void loadCommentReplies(final Object tag, int pageSize, int pageNumber, final String commentId,
                                   final String successKey, final String errorKey, final boolean hasFinish) {
        // Works the same way as loadGameComments but is keyed by commentId, and its success
        // payload is {ReplyCommentParser, hasFinish}.
        String url = "https://app.gamebox.example/app/game3rd/getCommentReply";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber)
                .putParam("commentId", commentId)
        ;
        HttpRequest request = builder
                .build();

        request.enqueueTyped(new ResultListener() {

            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                ReplyCommentParser parser = (ReplyCommentParser) res.parsedData;
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{parser, hasFinish});
            }
        }, ReplyCommentParser.class);
    }

    /**
     * 删除评论或回复
     */
    public void deleteCommentOrReply(final Object tag, final String id, final String action,
                                     final String successKey, final String errorKey, final int position) {
        // action is forwarded unchanged next to id. The server decides from these two values
        // whether the id names a comment or a reply.
        String url = "https://app.gamebox.example/app/game3rd/deleteCommentOrReply";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("id",id)
                .putParam("action",action)
        ;
        HttpRequest request = builder
                .build();

        // Uses the untyped enqueue, so the response body is ignored. On success the only payload
        // is the caller's position, which tells the handler which list entry the request belonged
        // to.
        request.enqueue(new ResultListener() {

            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                //删除成功的回调
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{position});
            }
        });
    }

    /**
     * 检查是否已发布评论
     */
    public void checkIfPublish(final Object tag, final String gameId,
                                     final String successKey, final String errorKey) {
        // Sends only gameId, and the response is parsed as PublishOrgModel.
        String url = "https://app.gamebox.example/app/game3rd/checkIfPublish";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("gameId",gameId)
                ;
        HttpRequest request = builder
                .build();

        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                // Unlike the other typed calls, parsedData is passed on without a cast, so the
                // successKey handler receives it as a plain Object and must cast it to
                // PublishOrgModel itself.
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{res.parsedData});
            }
        },PublishOrgModel.class);
    }
    /**
     * 评论/回复的顶踩接口
     */
    public void setUserLike(final Object tag, final String action, final String id, final String userIdLiked,
                            final String successKey, final String errorKey) {
        // action, id and userIdLiked are forwarded as they are. The success payload holds only the
        // HTTP statusCode.
        String url = "https://app.gamebox.example/app/game3rd/getUserLike";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("action",action)
                .putParam("id",id)
                .putParam("userIdLiked",userIdLiked)
                ;
        HttpRequest request = builder
                .build();

        request.enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                //顶踩成功的回调
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{statusCode});

            }
        });
    }
    /**
     * 评论回复的接口
     */
    public void publishCommentReply(final Object tag, final String commentId, final String userIdReceive, final String userNameReceive,
                                    final String replyId, final String content, final String toReceiveContent,
                                    final String successKey, final String errorKey) {
        // All six string fields are sent as they are, with none checked for null or empty. On
        // success only statusCode is delivered.
        String url = "https://app.gamebox.example/app/game3rd/publishCommentReply";
        HttpClient2.getInstance().cancelByTag(url);

        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("commentId",commentId)
                .putParam("userIdReceive",userIdReceive)
                .putParam("userNameReceive",userNameReceive)
                .putParam("replyId",replyId)
                .putParam("content",content)
                .putParam("toReceiveContent",toReceiveContent)
        ;
        HttpRequest request = builder
                .build();

        request.enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }

            @Override
            public void onResult(int statusCode, ApiResponse res) {
                //回复成功的回调
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{statusCode});
            }
        });
    }
    /**
     * 关注用户
     */
    public void attentionUser(final Object tag, final String userId, final int position,
                              final String successKey, final String errorKey) {
        // Uses the untyped enqueue and, unlike the other methods, reads the raw res.data itself to
        // pull out the new follow state.
        String url = "https://app.gamebox.example/app/game3rd/attentionUser";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("userId",userId)
        ;
        HttpRequest request = builder
                .build();

        request.enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }
            @Override
            public void onResult(int statusCode, ApiResponse res) {
                //关注成功的回调
                String data = res.data;
                try {
                    // If res.data is not a valid JSON object, a JSONException jumps straight to
                    // the catch block without invoking successKey.
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt returns 0 when the key is missing or cannot be converted to a number.
                    // For example, {"attentionState":1} yields the payload {position, 1}, while {}
                    // yields {position, 0}.
                    int attentionState = jsonObject.optInt("attentionState");
                    CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{position, attentionState});
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported through errorKey with code 1000, in the same
                    // {code, message} shape as network failures, so a response that succeeded over
                    // HTTP still reaches the error handler.
                    CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{1000, "解析错误"});
                }

            }
        });
    }
    /**
     * 取消关注用户
     */
    public void unsubscribeUsers(final Object tag, final String userId, final int position,
                              final String successKey, final String errorKey) {
        // Sends the same single userId parameter as attentionUser. It does not read the response
        // body, so the success payload is just {position}.
        String url = "https://app.gamebox.example/app/game3rd/unsubscribeUsers";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();
        builder.postSigned()
                .setUrl(url)
                .setBody(url)
                .putParam("userId",userId)
        ;
        HttpRequest request = builder
                .build();

        request.enqueue(new ResultListener() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                CallbackManager.getInstance().invoke(errorKey, tag, true, new Object[]{errorCode, errorMsg});
            }
            @Override
            public void onResult(int statusCode, ApiResponse res) {
                //取关成功的回调
                CallbackManager.getInstance().invoke(successKey, tag, true, new Object[]{position});

            }
        });
    }

}
