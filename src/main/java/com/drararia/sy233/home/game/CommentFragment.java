package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ScrollLinearLayoutManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.CommentModel;
import com.drararia.sy233.home.game.model.CommentParser;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;

import app.account.GameService;
import app.comment.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The 点评 page of the game detail: the score summary and the game's comments, page by page;
 * liking and deleting one's own comment. The comment count goes to the page's tab.
 */
public class CommentFragment extends BaseListFragment {
    private GameInfo gameInfo;
    private ThemeConfig themeConfig;
    /**
     * The adapter's data: the summary of the last page read and every comment read so far.
     */
    private CommentParser parser;
    private final List<CommentModel> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private String loadedGameId;

    public static CommentFragment newInstance(int position, String title) {
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_game_comment, container, false);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, recyclerView));
        parser = new CommentParser();
        parser.setGameCommentReplyList(comments);
        adapter = new CommentAdapter(getActivity(), parser, recyclerView, getUserInfo(), themeConfig);
        recyclerView.setAdapter(adapter);
        if (gameInfo != null) {
            reload();
        }
        return view;
    }

    /**
     * The game shown (and its colours); the first page is read for a game not read yet.
     */
    public void setData(GameInfo gameInfo, ThemeConfig themeConfig) {
        this.gameInfo = gameInfo;
        this.themeConfig = themeConfig;
        if (adapter != null) {
            adapter.setTheme(themeConfig);
            if (!gameInfo.gameId.equals(loadedGameId)) {
                reload();
            }
        }
    }

    /** After logging in or out the comments are read again, with the user's likes and own comments. */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        reloadWhenShown();
    }

    /** News of a change: the comments are read again (now, or once this page is back). */
    private void reloadWhenShown() {
        if (gameInfo != null && adapter != null) {
            refreshWhenShown();
        }
    }

    private void reload() {
        loadedGameId = gameInfo.gameId;
        currentPage = getStartPage();
        recyclerView.setCanLoadMore(true);
        setLoadingState(true);
        loadPage();
    }

    private void loadPage() {
        GameService.getInstance(getActivity()).loadGameComments(this, pageSize, currentPage, gameInfo.gameId,
                "commentsLoaded", "commentsFailed", currentPage == getStartPage());
    }

    @Override
    protected void onRefresh() {
        reload();
    }

    @Override
    protected void onRetry() {
        if (gameInfo != null && adapter != null) {
            reload();
        }
    }

    @Override
    public void loadMore() {
        if (gameInfo == null) {
            super.loadMore();
            return;
        }
        currentPage++;
        recyclerView.setLoadingMore(true);
        loadPage();
    }

    /**
     * A page of comments: the first page replaces the list, later pages add to it.
     */
    @CallbackMethad(id = "commentsLoaded")
    private void onCommentsLoaded(CommentParser page, boolean firstPage) {
        if (firstPage) {
            comments.clear();
        }
        List<CommentModel> items = page.getGameCommentReplyList() == null
                ? new ArrayList<CommentModel>() : page.getGameCommentReplyList();
        comments.addAll(items);
        parser.setTotalComments(page.getTotalComments());
        parser.setCommentScore(page.getCommentScore());
        parser.setStar1(page.getStar1());
        parser.setStar2(page.getStar2());
        parser.setStar3(page.getStar3());
        parser.setStar4(page.getStar4());
        parser.setStar5(page.getStar5());
        adapter.setUserInfo(getUserInfo());
        adapter.notifyDataSetChanged();
        showListResult(comments, items, "还没有人点评");
        if (!comments.isEmpty() || page.getTotalComments() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            setContentState(false);
        }
        CallbackManager.getInstance().invoke("gameCommentTotalCallBack", getActivity(), true, page.getTotalComments());
    }

    @CallbackMethad(id = "commentsFailed")
    private void onCommentsFailed(int code, String message) {
        showLoadFailed(comments, message);
    }

    /**
     * The like of a comment (CommentAdapter already shows it).
     */
    @CallbackMethad(id = "toUploadZan")
    private void onLikeComment(CommentModel comment) {
        if (!comments.contains(comment)) {
            return;
        }
        comment.setLiked(true);
        comment.setTotalLike(comment.getTotalLike() + 1);
        GameService.getInstance(getActivity()).setUserLike(this, "0", comment.getCommentId(), comment.getUserId(),
                "likeDone", "likeFailed");
    }

    @CallbackMethad(id = "likeFailed")
    private void onLikeFailed(int code, String message) {
        showToast(message);
    }

    /**
     * The delete of the user's own comment, sent by the list that shows it (every open comment list
     * hears the adapter's call; the same game's page beneath, not shown, leaves it to the one on top).
     */
    @CallbackMethad(id = "deleteItemComment")
    private void onDeleteComment(String commentId, Integer position) {
        boolean shown = false;
        for (CommentModel comment : comments) {
            shown |= commentId.equals(comment.getCommentId());
        }
        if (!shown || !isResumed()) {
            return;
        }
        GameService.getInstance(getActivity()).deleteCommentOrReply(this, commentId, "0",
                "commentDeleted", "deleteFailed", position);
    }

    /** The comment is gone: this list and the other lists of comments read theirs again. */
    @CallbackMethad(id = "commentDeleted")
    private void onCommentDeleted(int position) {
        CallbackManager.getInstance().post("upLoadCommentSuccess", true);
    }

    @CallbackMethad(id = "deleteFailed")
    private void onDeleteFailed(int code, String message) {
        showToast(message);
    }

    private void showToast(String message) {
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A comment published on PublishCommentActivity: read the list again.
     */
    @CallbackMethad(id = "upLoadCommentSuccess")
    private void onCommentPublished(Object... params) {
        reloadWhenShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
