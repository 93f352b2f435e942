/*
 * Shows one comment of a post together with its paged replies, and lets the user like, delete or
 * reply to the comment or to a single reply. onCreate reads the ids from the Intent, then loadData
 * sends two CommunityApi requests: the comment detail, only on refresh, and one page of replies.
 * Their results come back through CallbackManager methods matched by string ids. Each result sets
 * a state flag, and updateViews draws only once both flags have left 0. Successful like, delete
 * and reply actions also invoke "updateCommentOpt" or "updatePostOpt" with an operation code
 * through CallbackManager.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.community.adapter.PostCommentAdapter;
import app.account.CommunityApi;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.CommentReplyParser;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import popup.BottomCommentPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子评论详情:如有12楼跟帖详情
 */
@ContentView(R.layout.activity_post_comment_detail)
public class PostCommentDetailActivity extends RefreshLimitActivity implements PostCommentAdapter.CommentActionListener, BottomCommentPopup.ReplyListener {

    private String postId;

    private String moduleId;

    private Dialog loginDialog;

    private PostCommentModel model;

    private PostCommentAdapter commentAdapter;

    private BottomCommentPopup replyDialog;

    private String commentId;

    private List<CommentReplyModel> replyList;

    /**
     * The reply last chosen for a like, delete or reply. It is set at click time and read again in
     * the success callbacks, so a second action started before the first returns replaces it.
     */
    private CommentReplyModel userObj;//被赞人、被回复人
    /**
     * A value of 1 means a reply to the comment itself; any other value means a reply to userObj.
     */
    private int replyTarget;

    private int sortType;
    /**
     * For both request flags, 0 means pending, 1 means loaded and 2 means failed.
     */
    private int replyState;
    private int commentState;
    /**
     * True when the running load is a refresh, which tells updateViews to clear the list first.
     */
    private boolean isRefreshing;
    /**
     * 标题
     */
    private String pageTitle;
    private String floor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the @CallbackMethad methods receive API results; onDestroy unregisters.
        CallbackManager.getInstance().register(this);

        postId = getIntent().getStringExtra("postId");
        moduleId = getIntent().getStringExtra("moduleId");
        commentId = getIntent().getStringExtra("commentId");
        floor = getIntent().getStringExtra("floor");

        // If any required id is missing, a toast is shown and nothing is built or loaded.
        if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(moduleId) || TextUtils.isEmpty(commentId)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, floor "12" gives "12楼跟帖".
        pageTitle = TextUtils.isEmpty(floor) ? "跟帖详情" : floor + "楼跟帖";
        showStatus(pageTitle, 1);
        initRecyclerView(savedInstanceState);
        initViews();

        setSpinnerVisible(true);
        loadData(true);
    }

    private void loadData(boolean isRefresh) {
        isRefreshing = isRefresh;
        // A refresh resets to page 1 and refetches the comment. A load-more skips it, so
        // commentState keeps the 1 from the earlier load.
        if (isRefresh) {
            pageIndex = 1;
            commentState = 0;
            recyclerView.setCanLoadMore(true);
            CommunityApi.getInstance(this).loadCommentDetail(this, commentId, postId, moduleId, "successComment", "errorComment");
        }

        // Reset on every call, so updateViews waits for this reply page.
        replyState = 0;
        recyclerView.setLoadingMore(true);
        CommunityApi.getInstance(this).loadCommentReplies(this, pageSize, pageIndex, commentId, moduleId, sortType, "successReply", "errorReply");
    }

    @CallbackMethad(id = "successComment")
    private void onCommentSuccess(PostCommentModel result) {
        model = result;
        commentState = 1;
        updateViews();
    }

    @CallbackMethad(id = "errorComment")
    private void onCommentError(int code, String msg) {
        // Code 500 shows the empty-state message instead. commentState stays 0, so updateViews
        // keeps returning until a later refresh.
        if (code == 500) {
            showStateMessage(R.mipmap.nothing, msg, false);
        } else {
            commentState = 2;
            updateViews();
        }
    }

    private CommentReplyParser replyResultData;

    @CallbackMethad(id = "successReply")
    private void onReplySuccess(CommentReplyParser result) {
        replyResultData = result;
        replyState = 1;
        updateViews();
    }

    @CallbackMethad(id = "errorReply")
    private void onReplyError(int code, String msg) {
        replyState = 2;
        updateViews();
    }

    private void updateViews() {
        // Waits until both requests have answered, whether with success or failure.
        if (replyState == 0 || commentState == 0) {
            return;
        }
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        if (replyState == 1 && commentState == 1) {
            // The list is cleared only on refresh; load-more pages are appended.
            if (isRefreshing) {
                replyList.clear();
                commentAdapter.setPostComment(model);
            }
            recyclerView.setEnableLoad(true);
            // If a page has no replies and the list is still empty, loading is switched off. For
            // example, a refresh that returns zero replies leaves an empty list with no footer.
            if (replyResultData != null && replyResultData.itemList.size() > 0) {
                replyList.addAll(replyResultData.itemList);
            } else if (replyList.size() == 0) {
                recyclerView.setEnableLoad(false);
            }
            commentAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // Further paging follows pageNext; a null result stops it.
            recyclerView.setCanLoadMore(replyResultData != null && replyResultData.pageNext);
        } else {
            showErrorState();
        }
    }

    private void initViews() {
        findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom input replies to the comment itself (type 1, no target reply).
                onReplyClick(null, 1);
            }
        });

        replyList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        commentAdapter = new PostCommentAdapter(this, recyclerView, replyList);
        commentAdapter.setListener(this);
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void onLikeClick(CommentReplyModel obj, int type) {
        // When isStateShown returns false, the login prompt appears instead of the action.
        if (isStateShown()) {
            // Type 1 targets the comment in model, type 2 a reply. Items already liked send no
            // request.
            if (type == 1) {
                if (!model.isLikeComment) {
                    showLoadingDialog("正在点赞");
                    CommunityApi.getInstance(this).likePost(this, model.commentId, 1, 0, "successCommentLike", "error");
                }
            } else if (type == 2 && obj != null) {
                if (!obj.isLikeReply) {
                    // Kept so that onLikeSuccess updates the same reply.
                    userObj = obj;
                    showLoadingDialog("正在点赞");
                    CommunityApi.getInstance(this).likePost(this, userObj.replyId, 2, 0, "successCommentLike", "error");
                }
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onDeleteClick(CommentReplyModel obj, int type) {
        if (type == 1) {
            showLoadingDialog("正在删除");
            CommunityApi.getInstance(this).deletePost(this, model.commentId, 1, "successCommentDelete", "error");
        } else if (type == 2 && obj != null) {
            userObj = obj;
            showLoadingDialog("正在删除");
            CommunityApi.getInstance(this).deletePost(this, userObj.replyId, 2, "successCommentDelete", "error");
        }
    }

    @Override
    public void onReplyClick(CommentReplyModel obj, int type) {
        if (isStateShown()) {
            userObj = obj;
            replyTarget = type;
            if (replyDialog == null) {
                replyDialog = new BottomCommentPopup(this, this);
            }
            // The hint names the reply's author, or a generic prompt when replying to the comment.
            replyDialog.setHint(obj == null ? "写回复" : "回复 " + obj.userNickname);
            replyDialog.show();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onOrderChanged(int orderType) {
        sortType = orderType;
        commentAdapter.setOrderType(orderType);
        // Reloads from page 1 with the new sortType, showing the swipe spinner meanwhile.
        swipeLayout.setRefreshing(true);
        loadData(true);
    }

    @CallbackMethad(id = "successCommentLike")
    private void onLikeSuccess(int type) {
        dismissLoadingDialog();
        // For type 1 the comment is marked liked, counted and announced with code 0. For type 2
        // only the stored reply object changes.
        if (type == 1) {
            model.isLikeComment = true;
            model.likeNums++;
            CallbackManager.getInstance().invoke("updateCommentOpt", true, model.commentId, 0);
        } else if (type == 2) {
            userObj.isLikeReply = true;
            userObj.likeNums++;
        }
        commentAdapter.notifyDataSetChanged();

    }

    @CallbackMethad(id = "successCommentDelete")
    private void onDeleteSuccess(int type) {
        dismissLoadingDialog();
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        // Deleting the comment closes the screen and invokes code 1 for the comment and 3 for the
        // post.
        if (type == 1) {
            onBackPressed();
            CallbackManager.getInstance().invoke("updateCommentOpt", true, model.commentId, 1);
            CallbackManager.getInstance().invoke("updatePostOpt", true, postId, 3);
        } else if (type == 2) {
            // Removed by reference. The count is clamped so it never goes negative, for example 0
            // becomes -1 and then 0.
            replyList.remove(userObj);
            model.replyNums--;
            if (model.replyNums < 0) {
                model.replyNums = 0;
            }
            CallbackManager.getInstance().invoke("updateCommentOpt", true, model.commentId, 3);
            CallbackManager.getInstance().invoke("updatePostOpt", true, postId, 3);
        }
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReply(BottomCommentPopup popup, String reply) {
        // A reply to the comment passes an empty reply id with the comment's author and content.
        // Otherwise userObj's reply id, author and content are sent.
        if (replyTarget == 1) {
            showLoadingDialog("正在回复");
            CommunityApi.getInstance(this).publishComment(this, moduleId, model.postId, model.commentId, "", reply, model.userId, model.content, 1, "successPublishReply", "error");
        } else {
            showLoadingDialog("正在回复");
            CommunityApi.getInstance(this).publishComment(this, moduleId, model.postId, model.commentId, userObj.replyId, reply, userObj.userId, userObj.content, 2, "successPublishReply", "error");
        }
    }

    @CallbackMethad(id = "successPublishReply")
    private void onPublishSuccess(CommentReplyModel result) {
        dismissLoadingDialog();
        Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();

        // Code 2 is invoked for both comment and post.
        CallbackManager.getInstance().invoke("updateCommentOpt", true, model.commentId, 2);
        CallbackManager.getInstance().invoke("updatePostOpt", true, postId, 2);
        model.replyNums++;
        // The new reply goes to the top whatever sortType is.
        replyList.add(0, result);
        commentAdapter.notifyDataSetChanged();
    }

    private void showLoginDialog() {
        // The dialog is built once and reused.
        if (loginDialog == null) {
            loginDialog = DialogUtils.createDialog(this, "需要登录才能操作哦", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Button 0 opens the login screen; any other button only closes the dialog.
                    if (which == 0) {
                        startActivity(new Intent(PostCommentDetailActivity.this, LoginActivity.class));
                    }
                }
            });
        }
        loginDialog.show();
    }

    @CallbackMethad(id = "error")
    private void onError(Object... arr) {
        dismissLoadingDialog();
        // Error callbacks pass the message as the second argument, matching the (code, msg) order
        // seen in onCommentError.
        String msg = (String) arr[1];
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadData(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // The page is advanced before loading, and loadData(false) keeps it.
        pageIndex++;
        loadData(false);
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        setSpinnerVisible(true);
        loadData(true);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        // A login change reloads everything from page 1.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        // For example, "12楼跟帖" becomes "12楼跟帖页面".
        return pageTitle + "页面";
    }
}
