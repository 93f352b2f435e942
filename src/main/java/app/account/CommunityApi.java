/*
 * Wraps the app's community HTTP endpoints (post lists, module lists, post and comment details,
 * publishing, likes, follows, collections and deletion) behind one lazily created singleton.
 * Nearly every method follows the same path: cancel pending requests under a tag equal to the
 * endpoint string, build a signed POST with the caller's parameters, enqueue it, and report the
 * outcome through CallbackManager under the caller's success or error event name plus the caller's
 * tag. Read methods use enqueueTyped with a model class and cast parsedData back to that class.
 * Write methods use plain enqueue and report back a value taken from their own arguments or the
 * raw response. loadNextPostComments also reads and updates the paging and list fields of the
 * PostModel it is given.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.CommentReplyParser;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.ModuleModelParser;
import com.drararia.sy233.home.community.model.ModuleRecommendParser;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.community.model.PostCommentParser;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;
import com.drararia.sy233.home.game.model.ZanListParser;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区api
 */
public class CommunityApi {
  /**
   * Created on the first getInstance call and reused afterwards, so every caller shares one
   * CommunityApi.
   */
  private static CommunityApi instance;
  /**
   * Holds the application context from getInstance, not the caller's own context.
   */
  private Context context;

  public int state = 0;

  private CommunityApi(Context context) {
    this.context = context;
  }

  /**
   * The method is synchronized and also checks again inside a class lock, so concurrent first
   * calls create only one instance. The context argument matters only on the very first call;
   * later calls return the existing instance and ignore it.
   */
  public static synchronized CommunityApi getInstance(Context context) {
    if (instance == null) {
      synchronized (CommunityApi.class) {
        if (instance == null) {
          // Storing the application context keeps the singleton from holding the caller's context,
          // such as an activity, reachable.
          instance = new CommunityApi(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * 加载推荐贴子列表
   *
   * @param tag          标志
   * @param pageSize     每页项目数
   * @param pageNumber
   * @param successEvent
   * @param errorEvent
   */
  public void loadRecommendedPosts(final Object tag, int pageSize, int pageNumber,
                                   final String successEvent, final String errorEvent) {
    // The endpoint string is both the request URL and the value given to setBody and cancelByTag,
    // so each endpoint has its own tag for cancellation.
    String bodyValue = "http://api.example/app/community/recommendedPostList";
    // Starting a new request on this endpoint first cancels any pending one under the same tag, so
    // a stale page cannot arrive after the newer request's result.
    HttpClient2.getInstance().cancelByTag(bodyValue);
    // postSigned selects a signed POST; the parameters added below become the request parameters.
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/recommendedPostList")
        .setBody(bodyValue);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    // Passing PostModelParser.class tells enqueueTyped which type to build into
    // apiResponse.parsedData, and onResult(int, ApiResponse) casts back to exactly that class.
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        // The failure path forwards the code and message unchanged to the error event, with the
        // same tag, so listeners can match the reply to their own request.
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * Loads a paged video post list in the same way as loadRecommendedPosts: same paging parameters
   * and same PostModelParser result, differing only in the endpoint.
   */
  public void loadVideoPosts(final Object tag, int pageSize, int pageNumber, final String successEvent, final String errorEvent) {
    String bodyValue = "http://api.example/app/community/videoList";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/videoList")
        .setBody(bodyValue);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * 加载用户收藏贴子列表
   *
   * @param tag          标志
   * @param pageSize     每页项目数
   * @param pageNumber   页码
   * @param successEvent
   * @param errorEvent
   */
  public void loadCollectedPosts(final Object tag, int pageSize, int pageNumber,
                                 final String successEvent, final String errorEvent) {
    // Sends only paging values and no user id, so the server alone decides whose collection is
    // returned.
    String bodyValue = "http://api.example/app/community/collectionPost";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/collectionPost")
        .setBody(bodyValue);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * Loads the community posts of one game, adding gameId to the usual paging parameters; the
   * result is parsed as PostModelParser like the other post lists.
   */
  public void loadGameCommunityPosts(final Object tag, String gameId, int pageSize, int pageNumber,
                                     final String successEvent, final String errorEvent) {
    String bodyValue = "http://api.example/app/community/gameDetailCommunity";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/gameDetailCommunity")
        .setBody(bodyValue);
    builder.putParam("gameId", gameId);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * 加载用户贴子列表
   *
   * @param tag          标志
   * @param userId
   * @param pageSize     每页项目数
   * @param pageNumber   页码
   * @param successEvent 成功回调事件
   * @param errorEvent   失败回调事件
   */
  public void loadUserPosts(final Object tag, String userId, int pageSize, int pageNumber,
                            final String successEvent, final String errorEvent) {
    // userId is sent as given, so the list belongs to whichever user the caller names, not
    // necessarily the signed-in one.
    String bodyValue = "http://api.example/app/community/myPost";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/myPost")
        .setBody(bodyValue);
    builder.putParam("userId", userId);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * 加载模块推荐列表
   *
   * @param tag
   * @param successEvent
   * @param errorEvent
   */
  public void loadModuleRecommendList(final Object tag, final String successEvent,
                                      final String errorEvent) {
    // Takes no request parameters at all; the reply is parsed as ModuleRecommendParser rather than
    // a post list.
    String bodyValue = "http://api.example/app/community/getModuleList";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/getModuleList")
        .setBody(bodyValue);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        ModuleRecommendParser object = (ModuleRecommendParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, ModuleRecommendParser.class);
  }

  /**
   * 加载具体分区列表
   *
   * @param tag
   * @param partitionType
   * @param successEvent
   * @param errorEvent
   */
  public void loadPartitionModules(final Object tag, int partitionType,
                                   final String successEvent, final String errorEvent) {
    // Only partitionType is sent; the modules in that partition come back as a ModuleModelParser,
    // the same type loadFollowedModules uses.
    String bodyValue = "http://api.example/app/community/specificPartition";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/specificPartition")
        .setBody(bodyValue);
    builder.putParam("partitionType", partitionType);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        ModuleModelParser object = (ModuleModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, ModuleModelParser.class);
  }

  /**
   * 加载模块详情顶部信息
   *
   * @param tag
   * @param moduleId
   * @param successEvent
   * @param errorEvent
   */
  public void loadModuleHeader(final Object tag, String moduleId, final String successEvent,
                               final String errorEvent) {
    // Fetches the header of one module; unlike the list methods, the reply is parsed straight into
    // a single ModuleModel.
    String bodyValue = "http://api.example/app/community/moduleDetailHead";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/moduleDetailHead")
        .setBody(bodyValue);
    builder.putParam("moduleId", moduleId);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // The cast type must match the ModuleModel.class passed to enqueueTyped below, otherwise
        // this line throws ClassCastException.
        ModuleModel object = (ModuleModel) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, ModuleModel.class);
  }

  /**
   * 发表贴子
   *
   * @param tag
   * @param moduleId
   * @param title
   * @param content
   * @param successEvent
   * @param errorEvent
   */
  public void publishPost(final Object tag, String moduleId, String title, String content,
                          final String successEvent, final String errorEvent) {
    // Publishing uses the untyped enqueue, because only the new post id is needed, and it is read
    // from the raw response data.
    String bodyValue = "http://api.example/app/community/publishNewPost";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/publishNewPost")
        .setBody(bodyValue);
    builder.putParam("moduleId", moduleId);
    builder.putParam("title", title);
    builder.putParam("content", content);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueue(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        try {
          // apiResponse.data is parsed as a JSON object; optString returns an empty string when
          // postId is absent, so success can be dispatched with "".
          JSONObject jso = new JSONObject(apiResponse.data);
          String postId = jso.optString("postId", "");
          CallbackManager.getInstance().dispatch(successEvent, tag, true, postId);
        } catch (JSONException e) {
          e.printStackTrace();
          CallbackManager.getInstance().dispatch(errorEvent, tag, true, 1000, "解析错误");
        }
      }
    });
  }

  /**
   * 加载贴子详情
   *
   * @param tag
   * @param postId
   * @param successEvent
   * @param errorEvent
   */
  public void loadPostDetail(final Object tag, String postId,
                             final String successEvent, final String errorEvent) {
    // Loads one post by postId; parsedData is a PostModel.
    String bodyValue = "http://api.example/app/community/postDetail";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/postDetail")
        .setBody(bodyValue);
    builder.putParam("postId", postId);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModel object = (PostModel) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModel.class);
  }

  /**
   * 评论详情
   *
   * @param tag
   * @param commentId
   * @param postId
   * @param moduleId
   * @param successEvent
   * @param errorEvent
   */
  public void loadCommentDetail(final Object tag, String commentId, String postId, String moduleId,
                                final String successEvent, final String errorEvent) {
    // A comment is identified by commentId, postId and moduleId together; all three are sent as
    // given, even when null or empty.
    String bodyValue = "http://api.example/app/community/commentDetail";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/commentDetail")
        .setBody(bodyValue);
    builder.putParam("commentId", commentId);
    builder.putParam("postId", postId);
    builder.putParam("moduleId", moduleId);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostCommentModel object = (PostCommentModel) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostCommentModel.class);
  }

  /**
   * 贴子点赞
   *
   * @param tag
   * @param communityId
   * @param type
   * @param action
   * @param successEvent
   * @param errorEvent
   */
  public void likePost(final Object tag, final String communityId, final int type, int action,
                       final String successEvent, final String errorEvent) {
    // type and action are sent unchanged and their meanings are not interpreted here; on success
    // the listener receives type, not action.
    String bodyValue = "http://api.example/app/community/postLike";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/postLike")
        .setBody(bodyValue);
    builder.putParam("communityId", communityId);
    builder.putParam("type", type);
    builder.putParam("action", action);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueue(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // The response body is ignored; the success event carries only the type argument so the
        // caller knows which kind of item was liked.
        CallbackManager.getInstance().dispatch(successEvent, tag, true, type);
      }
    });
  }

  /**
   * 删除贴子评论回复
   *
   * @param tag
   * @param communityId
   * @param action
   * @param successEvent
   * @param errorEvent
   */
  public void deletePost(final Object tag, final String communityId, final int action,
                         final String successEvent, final String errorEvent) {
    // The same endpoint deletes posts, comments or replies, chosen by action, which is also what
    // the success event carries back.
    String bodyValue = "http://api.example/app/community/deleteCommunityDetail";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/deleteCommunityDetail")
        .setBody(bodyValue);
    builder.putParam("communityId", communityId);
    builder.putParam("action", action);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueue(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // Only the caller's action value is dispatched; the server's reply content is not read.
        CallbackManager.getInstance().dispatch(successEvent, tag, true, action);
      }
    });
  }

  /**
   * 关注/取关 模块
   *
   * @param tag
   * @param moduleId
   * @param iFollow
   * @param successEvent
   * @param errorEvent
   */
  public void followModule(final Object tag, String moduleId, final int iFollow,
                           final String successEvent, final String errorEvent) {
    // Follows or unfollows a module; iFollow is the only thing that picks which, and it is sent
    // under the parameter name "type".
    String bodyValue = "http://api.example/app/community/followModule";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/followModule")
        .setBody(bodyValue);
    builder.putParam("moduleId", moduleId);
    builder.putParam("type", iFollow);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueue(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // Echoes iFollow so the caller can update the follow state without parsing the reply.
        CallbackManager.getInstance().dispatch(successEvent, tag, true, iFollow);
      }
    });
  }

  /**
   * 收藏/取消收藏贴子
   *
   * @param tag
   * @param postId
   * @param action
   * @param successEvent
   * @param errorEvent
   */
  public void collectPost(final Object tag, String postId, final int action,
                          final String successEvent, final String errorEvent) {
    // Adds or removes a post from the user's collection, as chosen by action; on success that
    // action value is dispatched back.
    String bodyValue = "http://api.example/app/community/collection";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/collection")
        .setBody(bodyValue);
    builder.putParam("postId", postId);
    builder.putParam("action", action);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueue(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        CallbackManager.getInstance().dispatch(successEvent, tag, true, action);
      }
    });
  }

  /**
   * 发表贴子评论/评论回复
   *
   * @param tag
   * @param moduleId
   * @param postId
   * @param commentId
   * @param replyId
   * @param content
   * @param receiveId      接收者ID
   * @param receiveContent 接收者内容
   * @param type           0评论 1回复评论 2回复回复
   * @param successEvent
   * @param errorEvent
   */
  public void publishComment(final Object tag, String moduleId, String postId, String commentId,
                             String replyId, String content, String receiveId, String receiveContent,
                             final int type,
                             final String successEvent, final String errorEvent) {
    // Sends a new comment or reply; type decides both which ids are attached and which model the
    // reply is parsed into.
    String bodyValue = "http://api.example/app/community/publishComment";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/publishComment")
        .setBody(bodyValue);
    // content is always sent, whatever type is.
    builder.putParam("content", content);
    // The cases fall through on purpose, so each deeper level keeps the ids of the levels above
    // it. For example, type 2 sends replyId, commentId, postId and moduleId; type 1 sends
    // commentId, postId and moduleId; type 0 sends postId and moduleId. Any other value sends no
    // ids.
    switch (type) {
      case 2:
        builder.putParam("replyId", replyId);
      case 1:
        builder.putParam("commentId", commentId);
      case 0:
        builder.putParam("postId", postId);
        builder.putParam("moduleId", moduleId);
        break;
      default:
        break;
    }
    // The receiver's id goes under the parameter name "userId", and only when it is non-null and
    // non-empty; TextUtils.isEmpty treats null and "" the same.
    if (!TextUtils.isEmpty(receiveId)) {
      builder.putParam("userId", receiveId);
    }
    // receiveContent is likewise left out when null or empty.
    if (!TextUtils.isEmpty(receiveContent)) {
      builder.putParam("receiveContent", receiveContent);
    }
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // This check must agree with the class picked below for enqueueTyped. type 0 gives a
        // PostCommentModel; every other value, including the unmatched default case, gives a
        // CommentReplyModel.
        if (type == 0) {
          PostCommentModel object = (PostCommentModel) apiResponse.parsedData;
          CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
        } else {
          CommentReplyModel object = (CommentReplyModel) apiResponse.parsedData;
          CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
        }
      }
    }, type == 0 ? PostCommentModel.class : CommentReplyModel.class);
  }

  /**
   * 加载已关注的模块列表
   *
   * @param tag
   * @param pageSize
   * @param pageNumber
   * @param successEvent
   * @param errorEvent
   */
  public void loadFollowedModules(final Object tag, int pageSize, int pageNumber,
                                  final String successEvent, final String errorEvent) {
    // Pages through the modules the user follows; the result has the same ModuleModelParser type
    // as loadPartitionModules.
    String bodyValue = "http://api.example/app/community/allAttentionModuleList";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/allAttentionModuleList")
        .setBody(bodyValue);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        ModuleModelParser object = (ModuleModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, ModuleModelParser.class);
  }

  /**
   * 读取贴子评论列表
   *
   * @param tag
   * @param pageSize
   * @param pageNumber
   * @param postId
   * @param moduleId
   * @param sort
   * @param successEvent
   * @param errorEvent
   */
  public void loadPostComments(final Object tag, int pageSize, int pageNumber, String postId,
                               String moduleId, int sort,
                               final String successEvent, final String errorEvent) {
    // Unlike most methods here, there is no cancelByTag before this request, so earlier comment
    // pages still in flight are not cancelled and may all arrive.
    String bodyValue = "http://api.example/app/community/getPostCommentDetail";
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/getPostCommentDetail")
        .setBody(bodyValue);
    builder.putParam("postId", postId);
    builder.putParam("moduleId", moduleId);
    // sort is passed through unchanged; loadNextPostComments always sends 1 for it.
    builder.putParam("sort", sort);
        /* 排序规则 */
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostCommentParser object = (PostCommentParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostCommentParser.class);
  }

  /**
   * 读取下一页贴子评论列表
   *
   * @param tag
   * @param post
   * @param pageSize
   * @param successEvent
   * @param errorEvent
   */
  public void loadNextPostComments(final Object tag, final PostModel post, int pageSize,
                                   final String successEvent, final String errorEvent) {
    // Loads the next comment page of a post, using the PostModel as its paging state. pageNumber
    // comes from post.commentPage, the page list fields are appended on success, and commentPage
    // is advanced right after enqueueing. Like loadPostComments, it does not cancel earlier
    // requests.
    String bodyValue = "http://api.example/app/community/getPostCommentDetail";
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/getPostCommentDetail")
        .setBody(bodyValue);
    builder.putParam("postId", post.postId);
    builder.putParam("moduleId", post.moduleId);
    // The sort order is fixed at 1 here, so pages loaded this way always use that order whatever
    // the first page used.
    builder.putParam("sort", 1);
        /* 排序规则 */
    builder.putParam("pageSize", pageSize);
    // The request asks for the page number that is current before the increment at the end of the
    // method.
    builder.putParam("pageNumber", post.commentPage);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        // loadingFlag is cleared on failure as well, so the caller can try again.
        post.loadingFlag = false;
        // This undoes the increment made after enqueue so a retry asks for the same page again.
        // For example, commentPage 3 sends page 3 and becomes 4, and a failure sets it back to 3.
        // A value of 1 is never lowered, so the page number does not drop below 1.
        if (post.commentPage > 1) {
          post.commentPage--;
        }
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostCommentParser object = (PostCommentParser) apiResponse.parsedData;
        post.loadingFlag = false;
        // finalPage becomes true once the server reports no next page.
        post.finalPage = !object.pageNext;
        // The same new items are appended to both postCommentList and danmakuCommentList, so the
        // two lists grow together, page by page.
        post.postCommentList.addAll(object.itemList);
        post.danmakuCommentList.addAll(object.itemList);
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostCommentParser.class);
    // This runs as soon as the request is enqueued, before any result is handled. A second call
    // made before the result arrives therefore asks for the following page rather than repeating
    // this one.
    post.commentPage++;
  }

  /**
   * 加载评论回复列表
   *
   * @param tag
   * @param pageSize
   * @param pageNumber
   * @param commentId
   * @param moduleId
   * @param sort
   * @param successEvent
   * @param errorEvent
   */
  public void loadCommentReplies(final Object tag, int pageSize, int pageNumber, String commentId,
                                 String moduleId, int sort,
                                 final String successEvent, final String errorEvent) {
    // Pages through the replies under one comment, keyed by commentId and moduleId; sort is passed
    // through unchanged.
    String bodyValue = "http://api.example/app/community/getCommentReplyDetail";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/getCommentReplyDetail")
        .setBody(bodyValue);
    builder.putParam("commentId", commentId);
    builder.putParam("moduleId", moduleId);
    builder.putParam("sort", sort);
        /* sort排序规则 */
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        CommentReplyParser object = (CommentReplyParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, CommentReplyParser.class);
  }

  /**
   * 加载模块贴子列表
   *
   * @param tag
   * @param pageSize
   * @param pageNumber
   * @param moduleId
   * @param isNew
   * @param selectType
   * @param successEvent
   * @param errorEvent
   */
  public void loadModulePosts(final Object tag, int pageSize, int pageNumber, String moduleId,
                              int isNew, int selectType,
                              final String successEvent, final String errorEvent) {
    // Loads one page of a module's posts, filtered and ordered by the two int arguments; the
    // result is parsed as a PostModelParser list.
    String bodyValue = "http://api.example/app/community/moduleDetailBody";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .setUrl("http://api.example/app/community/moduleDetailBody")
        .setBody(bodyValue);
    builder.putParam("moduleId", moduleId);
    builder.putParam("pageSize", pageSize);
    builder.putParam("pageNumber", pageNumber);
    // The isNew argument is sent as "sortType" and selectType as "postType", so the caller's names
    // differ from the wire names.
    builder.putParam("sortType", isNew);
    builder.putParam("postType", selectType);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        PostModelParser object = (PostModelParser) apiResponse.parsedData;
        CallbackManager.getInstance().dispatch(successEvent, tag, true, object);
      }
    }, PostModelParser.class);
  }

  /**
   * 加载模块版主列表
   *
   * @param tag
   * @param refId
   * @param pageSize
   * @param pageNumber
   * @param successEvent
   * @param errorEvent
   */
  public void loadModuleOwners(final Object tag, String refId, int pageSize, int pageNumber,
                               final String successEvent, final String errorEvent) {
    String bodyValue = "http://api.example/app/community/moduleOwerList";
    HttpClient2.getInstance().cancelByTag(bodyValue);
    // Parameters are set before the URL here; they are still part of the built request, because
    // build() runs only after every setter.
    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
        .putParam("pageSize", pageSize)
        .putParam("pageNumber", pageNumber)
        .putParam("moduleId", refId)
        .setUrl("http://api.example/app/community/moduleOwerList")
        .setBody(bodyValue);
    HttpRequest httpRequest = builder.build();
    httpRequest.enqueueTyped(new ResultListener() {
      @Override
      public void onResult(int code, String msg) {
        CallbackManager.getInstance().dispatch(errorEvent, tag, true, code, msg);
      }

      @Override
      public void onResult(int code, ApiResponse apiResponse) {
        // parsedData is passed on without a cast, so the listener receives whatever enqueueTyped
        // built from ZanListParser.class.
        CallbackManager.getInstance().dispatch(successEvent, tag, true, apiResponse.parsedData);
      }
    }, ZanListParser.class);
  }

}
