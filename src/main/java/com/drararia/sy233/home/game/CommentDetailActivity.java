/*
 * Shows one game comment with its replies, loaded page by page through GameService, with results
 * returned through CallbackManager ids. The comment lives in one fixed ReplyCommentParser whose
 * reply list is the replies field, so the adapter sees every change made here. The receive fields
 * record whom the reply being typed answers. That is the comment's author by default and after
 * each send, or a reply's author once that reply's row is tapped. Adapter callbacks reach every
 * open comment page, so taps, likes and deletes are first checked against this page's own comment
 * and replies.
 */
package com.drararia.sy233.home.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.ReplyCommentModel;
import com.drararia.sy233.home.game.model.ReplyCommentParser;
import com.drararia.sy233.home.usercenter.LoginActivity;

import app.account.GameService;
import app.comment.CommentDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A game comment ("commentId") with its replies, page by page: reply to the comment or to a
 * reply, like them, delete one's own reply.
 */
@ContentView(R.layout.activity_comment_detail)
public class CommentDetailActivity extends RefreshLimitActivity {
    @ViewInject(R.id.et_reply)
    private EditText replyEdit;
    @ViewInject(R.id.tv_reply_send)
    private TextView sendButton;

    private String commentId;
    /**
     * The adapter holds this object, so copyComment writes into it field by field instead of
     * replacing it.
     */
    private final ReplyCommentParser comment = new ReplyCommentParser();
    /**
     * This is also the comment's reply list (bound in onCreate), so it is cleared and refilled in
     * place.
     */
    private final List<ReplyCommentModel> replies = new ArrayList<>();
    private CommentDetailAdapter adapter;

    // whom the reply being written answers: the comment's author, or a reply's author
    private String userIdReceive = "";
    private String userNameReceive = "";
    private String replyId = "";
    private String toReceiveContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("点评详情", 1);
        initRecyclerView(savedInstanceState);
        commentId = getIntent().getStringExtra("commentId");
        // The list is bound before the adapter is built, so the adapter reads the replies through
        // comment.
        comment.setReplyList(replies);
        // The user is passed again with each loaded page, because logging in or out can change it
        // while the page is open.
        adapter = new CommentDetailAdapter(this, comment, recyclerView, getUserInfo());
        recyclerView.setAdapter(adapter);
        swipeLayout.setEnabled(true);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        setSpinnerVisible(true);
        refreshData();
    }

    /** After logging in or out the replies are read again, with the user's likes. */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        refreshData();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void refreshData() {
        // Every refresh starts again at page 1 and turns load-more back on. With pageIndex reset,
        // the flag passed by load is true.
        pageIndex = 1;
        recyclerView.setCanLoadMore(true);
        load();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        pageIndex++;
        load();
    }

    private void load() {
        // Shows the loading state before the request goes out.
        recyclerView.setLoadingMore(true);
        GameService.getInstance(this).loadCommentReplies(this, pageSize, pageIndex, commentId,
                "repliesLoaded", "repliesFailed", pageIndex == 1);
    }

    /**
     * The first page brings the comment and replaces the replies; later pages add replies.
     */
    @CallbackMethad(id = "repliesLoaded")
    private void onRepliesLoaded(ReplyCommentParser page, boolean firstPage) {
        // A null reply list is treated as empty, so addAll and onDataLoaded always get a list.
        List<ReplyCommentModel> items = page.getReplyList() == null ? new ArrayList<ReplyCommentModel>() : page.getReplyList();
        if (firstPage) {
            copyComment(page);
            replies.clear();
            // The comment's author becomes the target only when no target is set yet, so a reply
            // picked by tapping survives a refresh. This runs after copyComment, because
            // answerComment reads the author and content just copied.
            if (TextUtils.isEmpty(userIdReceive)) {
                answerComment();
            }
        }
        replies.addAll(items);
        adapter.setUserInfo(getUserInfo());
        adapter.notifyDataSetChanged();
        // Gets both the whole list and this page's items.
        onDataLoaded(replies, items);
        // the comment itself is shown even without replies
        recyclerView.setVisibility(View.VISIBLE);
        setBusyVisible(false);
    }

    @CallbackMethad(id = "repliesFailed")
    private void onRepliesFailed(int code, String message) {
        onLoadFailed(replies, message);
        // A 404 failure still goes through onLoadFailed but shows no toast. Any other code, for
        // example 500, also shows the message.
        if (code != 404) {
            showToast(message);
        }
    }

    /**
     * The reply list is not copied: comment keeps the replies field as its list. A null like list
     * becomes an empty list.
     */
    private void copyComment(ReplyCommentParser page) {
        comment.setCommentId(page.getCommentId());
        comment.setGameId(page.getGameId());
        comment.setUserId(page.getUserId());
        comment.setNickname(page.getNickname());
        comment.setUserIcon(page.getUserIcon());
        comment.setContent(page.getContent());
        comment.setStarNum(page.getStarNum());
        comment.setPublishTime(page.getPublishTime());
        comment.setIsGreate(page.getIsGreate());
        comment.setGreateCommLevel(page.getGreateCommLevel());
        comment.setCertification(page.getCertification());
        comment.setImgList(page.getImgList());
        comment.setLikeList(page.getLikeList() == null ? new ArrayList<ReplyCommentParser.LikeListEntity>() : page.getLikeList());
        comment.setTotalLike(page.getTotalLike());
        comment.setLiked(page.isLiked());
    }

    /**
     * Targets the comment itself. The empty replyId marks no reply, and the hint reads "回复 " plus
     * the author's nickname.
     */
    private void answerComment() {
        userIdReceive = comment.getUserId();
        userNameReceive = comment.getNickname();
        replyId = "";
        toReceiveContent = comment.getContent();
        replyEdit.setHint("回复 " + userNameReceive);
    }

    /**
     * A tap on the comment ("0", the comment) or on a reply ("1", the reply) chooses whom the
     * reply answers.
     */
    @CallbackMethad(id = "uploadReplyComment")
    private void onReplyTo(String type, Object target) {
        // the rows' taps reach every open comment page: only this page's own rows choose here
        if (target != comment && !replies.contains(target)) {
            return;
        }
        // Type "1" treats the target as a reply and answers its sender. Any other type answers the
        // comment.
        if ("1".equals(type)) {
            ReplyCommentModel reply = (ReplyCommentModel) target;
            userIdReceive = reply.getUserIdSend();
            userNameReceive = reply.getUserNickSend();
            replyId = reply.getReplyId();
            toReceiveContent = reply.getReplyContent();
            replyEdit.setHint("回复 " + userNameReceive);
        } else {
            answerComment();
        }
        // Focuses the input and brings up the keyboard so the user can type straight away.
        focusAndShowKeyboard(replyEdit);
    }

    private void sendReply() {
        // When no one is logged in, a dialog appears, and only the button reported as 0 opens
        // LoginActivity.
        if (getUserInfo() == null) {
            DialogUtils.createDialog(this, "需要登录账户才能回复哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(CommentDetailActivity.this, LoginActivity.class));
                    }
                }
            }).show();
            return;
        }
        // The text is trimmed, so input of only spaces counts as empty and gets the toast.
        String content = replyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入回复内容");
            return;
        }
        showLoadingDialog("正在回复");
        // Sends the current target fields. With replyId "" the reply answers the comment.
        GameService.getInstance(this).publishCommentReply(this, commentId, userIdReceive, userNameReceive, replyId,
                content, toReceiveContent, "replyPublished", "replyFailed");
    }

    @CallbackMethad(id = "replyPublished")
    private void onReplyPublished(int code) {
        dismissLoadingDialog();
        // After a successful send, the input is cleared, the target goes back to the comment and
        // the list is read again from page 1.
        replyEdit.setText("");
        hideKeyboard(replyEdit);
        answerComment();
        refreshData();
        // the game page's comment list shows the replies' count and the first of them
        CallbackManager.getInstance().post("upLoadCommentSuccess", true);
    }

    @CallbackMethad(id = "replyFailed")
    private void onReplyFailed(int code, String message) {
        dismissLoadingDialog();
        showToast(message);
    }

    /**
     * A like of the comment ("0") or of a reply ("1"); the adapter already shows it, and a reply's
     * model is marked here (the adapter leaves it to its caller).
     */
    @CallbackMethad(id = "uploadReplyZanCallBack")
    private void onLike(String action, String id, String userIdLiked) {
        // Ignores likes for ids this page doesn't show.
        if (!shows(id)) {
            return;
        }
        // Only action "1" (a reply) updates a local model. For example, reply "r7" with 3 likes
        // becomes liked with 4. A like of the comment changes nothing here.
        for (ReplyCommentModel reply : replies) {
            if ("1".equals(action) && id.equals(reply.getReplyId())) {
                reply.setReplyLiked(true);
                reply.setTotalLike(reply.getTotalLike() + 1);
            }
        }
        // The request is sent for both actions.
        GameService.getInstance(this).setUserLike(this, action, id, userIdLiked, "likeDone", "likeFailed");
    }

    @CallbackMethad(id = "likeDone")
    private void onLikeDone(Object... args) {
        CallbackManager.getInstance().post("upLoadCommentSuccess", true);
    }

    @CallbackMethad(id = "likeFailed")
    private void onLikeFailed(int code, String message) {
        showToast(message);
    }

    @CallbackMethad(id = "deleteReplyItemCommentCallback")
    private void onDeleteReply(String id, int position) {
        if (!shows(id)) {
            return;
        }
        // Sends type "1" for a reply. position is carried along, but onReplyDeleted reloads the
        // list rather than removing that row.
        GameService.getInstance(this).deleteCommentOrReply(this, id, "1", "replyDeleted", "deleteFailed", position);
    }

    /** Whether this page shows the comment or the reply with this id (the adapter's calls reach every open page). */
    private boolean shows(String id) {
        // Matches the comment id or any reply id and does not stop early. For example, an id equal
        // to the second reply's returns true.
        boolean shown = id.equals(commentId);
        for (ReplyCommentModel reply : replies) {
            shown |= id.equals(reply.getReplyId());
        }
        return shown;
    }

    @CallbackMethad(id = "replyDeleted")
    private void onReplyDeleted(int position) {
        // Reloads from page 1 and then tells the other comment pages.
        refreshData();
        CallbackManager.getInstance().post("upLoadCommentSuccess", true);
    }

    @CallbackMethad(id = "deleteFailed")
    private void onDeleteFailed(int code, String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "点评详情";
    }
}
