/*
 * Shows one community post: its body in a WebView page loaded from a bundled asset and its paged
 * comments in a list below, inside one scroll view. loadPostDetail starts the post and comment
 * requests together; the results return through CallbackManager to the methods whose
 * @CallbackMethad id matches the id string given with each request. refreshView draws nothing
 * until both requests have answered. Likes, collects, follows, comments and deletes go through the
 * same request-and-callback path and report through "updatePostOpt". Handlers tagged getPostDetail
 * and getTitleHeight answer requests from the page through the JsBridgeRouter path registered in
 * onCreate.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CustomScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.community.model.PostCommentParser;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;
import com.drararia.sy233.webviewroute.JsBridgeRouter;
import com.drararia.sy233.webviewroute.Request;
import com.drararia.sy233.webviewroute.Respons;

import app.account.CommunityApi;
import app.account.GameService;

import adapter.PostDetailAdapter;

import app.imageload.AppStorage;

import analytics.AnalyticsTracker;

import app.util.DensityUtils;
import app.util.Logger;

import org.jsoup.nodes.Document;

import popup.BottomCommentPopup;
import popup.ShareOptionPopup;
import popup.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

@ContentView(R.layout.activity_post_detail)
public class PostDetailActivity extends RefreshLimitActivity implements PostDetailAdapter.PostActionListener, BottomCommentPopup.ReplyListener {

    /**
     * Backing list shared with commentAdapter; it is changed only here, then the adapter is
     * rebuilt with buildItems.
     */
    private List<PostCommentModel> commentList;
    private PostDetailAdapter commentAdapter;

    private String postId;
    private String moduleId;

    //加载 帖子、评论的状态：0-加载中，1-加载成功，2-加载失败
    private int postLoadState;
    /**
     * Each of the two load states is reset to 0 when its request starts, and set to 1 or 2 by its
     * callback.
     */
    private int commentLoadState;

    /**
     * True while a full reload is pending, so the next successful refreshView reloads the page and
     * rebinds the post; refreshView clears it after doing so.
     */
    private boolean isRefreshingPost;
    /**
     * True when the pending comment request is page one of a fresh load, so the old list is
     * cleared before the new items are added.
     */
    private boolean isRefreshingComments;

    /**
     * Sent with each comment request and changed only by onOrderChange; the default 0 is used
     * until then.
     */
    private int commentSortType;

    private TextView commentCountView;
    private BottomCommentPopup commentDialog;
    /**
     * Comment targeted by the last like or delete action, read again in onLikeSuccess and
     * onDeleteSuccess when the result arrives.
     */
    private PostCommentModel selectedComment;
    private Dialog loginDialog;
    private Dialog deleteDialog;
    private SharePopup shareDialog;
    /**
     * Post the current shareDialog was built for, compared by reference to tell when the popup
     * must be rebuilt.
     */
    private PostModel sharedPost;
    private ShareOptionPopup moreDialog;

    private PostModel post;
    private PostCommentParser commentParser;
    /**
     * Computed in onPostSuccess; decides whether the toolbar button offers delete as well as
     * share.
     */
    private boolean isSelfPost;

    private CustomWebView webView;
    private CustomScrollView scrollView;
    /**
     * False from the start of each page load until one second after it finishes; the
     * jump-to-comments button waits on it.
     */
    private boolean isPageLoaded;

    /**
     * MAX_VALUE keeps the scroll check scrollY > titleHeight false until the page reports its
     * title height, so the toolbar keeps the default title.
     */
    private int titleHeight = Integer.MAX_VALUE;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent call on the next line and later reads see
        // the new extras.
        setIntent(intent);
        postId = intent.getStringExtra("postId");
        moduleId = getIntent().getStringExtra("moduleId");
        setSpinnerVisible(true);
        // Reuses this activity for another post with a full reload.
        loadPostDetail(true);

        reportPageView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the first request, since every response reaches this activity through
        // CallbackManager by its id.
        CallbackManager.getInstance().register(this);
        showStatus("帖子详情", 9);
        getStateHelper().searchIcon.setImageResource(R.mipmap.share);
        // Share stays disabled until onPostSuccess sets post, because showShareDialog reads post's
        // fields.
        getStateHelper().searchIcon.setEnabled(false);
        initRecyclerView(savedInstanceState);
        initViews();
        postId = getIntent().getStringExtra("postId");
        moduleId = getIntent().getStringExtra("moduleId");
        setSpinnerVisible(true);
        loadPostDetail(true);

        reportPageView();

        // Lets the page's scripts reach the getPostDetail and getTitleHeight handlers; undone in
        // onDestroy.
        JsBridgeRouter.getInstance().register(JsBridgeRouter.defaultPath,this);
    }

    /**
     * 页面访问计数
     */
    private void reportPageView() {
        Map<String, Object> map = new HashMap<>();
        map.put("postId", postId);
        AnalyticsTracker.trackEventWithParams(this, "40", map);
    }

    /**
     * 请求帖子详情
     */
    private void loadPostDetail(boolean showLoading) {
        // Both requests are in flight at once; refreshView runs after each answer but acts only
        // once neither state is 0.
        isRefreshingPost = showLoading;
        recyclerView.setLoadingMore(true);
        postLoadState = 0;
        CommunityApi.getInstance(this).loadPostDetail(this,postId, "successPost", "errorPost");
        //加载评论
        loadComments(showLoading);

    }

    /**
     * 请求评论
     */
    private void loadComments(boolean showLoading) {

        isRefreshingComments = showLoading;
        if (showLoading) {
            // A fresh load always restarts at page one; for load-more, onLoadMore has already
            // advanced pageIndex.
            pageIndex = 1;
            //重新回到第一页
            recyclerView.setCanLoadMore(true);
        }

        recyclerView.setLoadingMore(true);
        commentLoadState = 0;
        // Results arrive at onCommentSuccess or onCommentError through the two id strings.
        CommunityApi.getInstance(this).loadPostComments(this,pageSize, pageIndex, postId, moduleId,
                commentSortType, "successComment", "errorComment");
    }


    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            case R.id.toolbar_search://右上角按钮
                // Own posts get a popup with share at position 0 and delete at 1; others go
                // straight to sharing.
                if (isSelfPost) {
                    if (null == moreDialog) {
                        moreDialog = new ShareOptionPopup(this, new ShareOptionPopup.OptionListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if (0 == position) {
                                    showShareDialog();
                                } else if (1 == position) {
                                    showDeleteDialog();
                                }
                            }
                        });
                    }
                    // Reapplied on every show so the popup sits under the toolbar's current bottom
                    // edge.
                    moreDialog.setTopMargin(getStateHelper().toolbar.getBottom());
                    moreDialog.show();
                } else {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * 确认删除
     */
    private void showDeleteDialog() {
        if (null == deleteDialog) {
            // The dialog is built once and reused; only button index 0 starts the delete.
            deleteDialog = DialogUtils.createConfirmDialog(this, "确认删除此贴吗？",true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        showLoadingDialog("正在删除");
                        //帖子
                        CommunityApi.getInstance(PostDetailActivity.this).deletePost(PostDetailActivity.this,post.postId, 0,
                                "successDelete", "error");
                    }
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        final String title = post.title;
        final String url = post.shareUrl;
        final String desc;
        if ("更多精彩内容，请上示例乐园！".length() > 50) {
            desc = "更多精彩内容，请上示例乐园！".substring(0, 50);
        } else {
            desc = "更多精彩内容，请上示例乐园！";
        }

        // Uses the first image as the share picture, or an empty string when the post has none.
        final String image = post.imgList.size() > 0 ? post.imgList.get(0) : "";

        // Rebuilds when no popup exists or when post now refers to a different object, as after a
        // reload.
        if (null == shareDialog || sharedPost != post) {
            // The listener is created again whenever the post changes, so it keeps the title, desc,
            // url and image of the current post.
            sharedPost = post;
            shareDialog = new SharePopup(this, new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup dialog, int from) {
                    // Each target number selects a ShareType; any other number does nothing.
                    switch (from) {
                        case 1://微信
                            ShareHelper.startShare(PostDetailActivity.this, ShareType.WEIXIN, title, desc, url, image);
                            break;
                        case 2://朋友圈
                            ShareHelper.startShare(PostDetailActivity.this, ShareType.WEIXIN_FRIENDS, title, desc, url, image);
                            break;
                        case 3://QQ
                            ShareHelper.startShare(PostDetailActivity.this, ShareType.QQ, title, desc, url, image);
                            break;
                        case 4://QQ空间
                            ShareHelper.startShare(PostDetailActivity.this, ShareType.QQ_ZONE, title, desc, url, image);
                            break;
                    }
                }
            });
        }
        shareDialog.show();

    }

    /**
     * 帖子详情
     *
     * @param postModel
     */
    @CallbackMethad(id = "successPost")
    private void onPostSuccess(PostModel postModel) {
        // Runs before post is stored so a freshly published post shows its locally cached images.
        fillLocalImages(postModel);
        this.post = postModel;
        final UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // False when no user is cached in PublicCache under "UserInfo".
        isSelfPost = userInfo != null && postModel.userId.equals(userInfo.getUid());

        //打开分享
        getStateHelper().searchIcon.setEnabled(true);
        postLoadState = 1;
        refreshView();
    }

    /**
     * 帖子异常
     */
    @CallbackMethad(id = "errorPost")
    private void onPostError(int code, String msg) {

        /**<h1>不显示页面</h1><br/>
         * 417:当前用户被 拉黑
         */
        if (code == 417) {
            // For code 417 postLoadState is left at 0, so refreshView keeps returning early and
            // only this message is shown.
            showStateMessage(R.mipmap.nothing, msg, false);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Any other code marks the post failed; refreshView then shows the error state once
            // comments have answered.
            postLoadState = 2;
            refreshView();
        }

    }


    /**
     * 对于新发布的帖子，填充缓存到本地的图片
     *
     * @param post
     */
    private void fillLocalImages(PostModel post) {
        // Ids of posts published on this device; other posts keep their remote image URLs.
        final List<String> newPosts = (List<String>) PublicCache.getInstance().getOrDefault("NewPostList", new LinkedList<String>());
        if (newPosts.contains(post.postId)) {
            List<String> paths = new ArrayList<>();
            for (String url : post.imgList) {
                String fileName = url.substring(url.lastIndexOf("/"));
                paths.add(AppStorage.getTempDir(this).getAbsolutePath() + fileName);
            }
            post.imgList = paths;
            // Must follow the imgList assignment, since rewriteImageSources reads the local paths
            // from post.imgList.
            post.content = rewriteImageSources(post);
        }
    }

    /**
     * @param post
     * @return 填充本地图片后的内容
     */
    private String rewriteImageSources(PostModel post) {
        // Parses the post's HTML so each img tag's src can be replaced in place.
        final Document doc = Jsoup.parse(post.content);
        Elements list = doc.getElementsByTag("img");
        for (int i = 0; i < list.size(); i++) {
            if ("img".equals(list.get(i).tagName())) {
                // Pairs the i-th img tag with the i-th imgList entry, so content must hold no more
                // img tags than imgList has entries.
                list.get(i).attr("src", "file://" + post.imgList.get(i));
            }
        }
        // 去掉外层的 <body> 与 </body>
        String str = doc.body().toString();
        // "<body>" is 6 characters and "</body>" is 7, so this keeps only the inner markup.
        return str.substring(6, str.length() - 7);
    }


    /**
     * 评论
     *
     * @param parser
     */
    @CallbackMethad(id = "successComment")
    private void onCommentSuccess(PostCommentParser parser) {
        // The parser is kept until refreshView merges its items, since the post request may still
        // be pending.
        this.commentParser = parser;

        commentLoadState = 1;
        refreshView();

    }

    /**
     * 评论加载失败
     *
     * @param msg
     */
    @CallbackMethad(id = "errorComment")
    private void onCommentError(int code, String msg) {
        // A failed load-more steps pageIndex back so the same page is asked for next time, and
        // marks comments done so the list stays as it was.
        if (!isRefreshingComments) {
            pageIndex--;
            commentLoadState = 1;
            recyclerView.setLoadingMore(false);
            return;
        }
        // A failed fresh load marks comments failed and ends in the error state.
        commentLoadState = 2;
        refreshView();
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        Logger.debug("postFlag:" + postLoadState + ",commentFlag:" + commentLoadState);

        // Waits for both answers, e.g. post done (1) and comments still loading (0) returns here.
        if (0 == postLoadState || 0 == commentLoadState) return;

        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);

        if (postLoadState == 1 && commentLoadState == 1) {

            //帖子详情刷新
            if (isRefreshingPost) {
                // Reloading the container page makes it ask for the post again through
                // getPostDetail.
                webView.loadUrl("file:///android_asset/richEditorContainer.html");
                commentAdapter.setPost(post);

                isRefreshingPost = false;
            }
            //评论列表刷新
            if (isRefreshingComments) commentList.clear();

            /**
             * 更新 评论数量
             */
            updateCommentCount(post.commentNums);

            //如果当前页无分页数据加载完成，返回空数组，则禁止加载更多
            recyclerView.setEnableLoad(true);
            // New items are appended; an empty first page with an empty list turns loading off
            // entirely.
            if (null != commentParser && commentParser.itemList.size() > 0) {
                commentList.addAll(commentParser.itemList);
            } else if (commentList.size() == 0) {
                recyclerView.setEnableLoad(false);
            }
            commentAdapter.buildItems();
            recyclerView.setLoadingMore(false);
            // Whether more pages exist comes from the parser's pageNext flag.
            recyclerView.setCanLoadMore(commentParser.pageNext);

        } else {
            // Reached when either request ended with state 2.
            showErrorState();
        }
    }

    /**
     * 获取当前帖子信息回调js
     *
     * @param request
     * @param respons
     */
    @CallbackMethad(id = "getPostDetail")
    private void handleGetPostDetail(Request request, Respons respons) {
        try {
            final UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            // isSelf is recomputed at each request so the page sees the current login.
            post.isSelf = userInfo != null && userInfo.getUid().equals(post.userId);

            final String json = JSON.toJSONString(post);
            // The JSON.toJSONString text is parsed into a JSONObject and sent as "data"; on a
            // JSONException only the stack trace is printed and no response is returned.
            respons.putResult("data", new JSONObject(json));
            respons.returnRespons();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @CallbackMethad(id = "getTitleHeight")
    private void handleGetTitleHeight(Request request, Respons respons) {
        // The page sends the height in dp; it is stored in pixels to compare with scroll offsets.
        titleHeight = DensityUtils.dpToPx(this, Integer.parseInt(request.parameters.get("titleHeight")));
    }

    private void updateCommentCount(int count) {
        // Zero or below hides the badge.
        if (count <= 0) {
            commentCountView.setVisibility(View.GONE);
        } else {

            commentCountView.setVisibility(View.VISIBLE);
            // For example 42 shows "42" and 150 shows "99+".
            commentCountView.setText(count < 100 ? "" + count : "99+");
        }
    }

    private void initViews() {
        commentCountView = (TextView) findViewById(R.id.tv_follow_count);
        findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
        findViewById(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {//跳转评论
            @Override
            public void onClick(View v) {
                if (isPageLoaded) {
                    Logger.debug("scrollRange：" + webView.computeVerticalScrollRange());
                    // Scroll target is the web content height in pixels plus the action row and
                    // section header, e.g. content 800 at scale 2.0 gives 1600, plus 120 and 60 is
                    // 1780.
                    int webHeight = (int) (webView.getContentHeight() * webView.getScale());
                    Logger.debug("webHeight：" + webHeight);

                    // Reads the adapter's holders directly, so the header rows must already be
                    // bound and measured.
                    final int optHeight = commentAdapter.optHolder.itemView.getMeasuredHeight();
                    Logger.debug("optHeight：" + optHeight);

                    final int sectionHeight = commentAdapter.sectionHolder.itemView.getMeasuredHeight();
                    Logger.debug("sectionHeight：" + sectionHeight);

                    scrollView.animateScrollTo(0, webHeight + optHeight + sectionHeight);
                } else {
                    Toast.makeText(PostDetailActivity.this, "页面正在加载，请稍候", Toast.LENGTH_SHORT).show();
                }
            }
        });

        commentList = new ArrayList<>();

        // Enables pull-to-refresh, which calls refreshData.
        swipeLayout.setEnabled(true);
        commentAdapter = new PostDetailAdapter(PostDetailActivity.this, recyclerView, commentList);
        commentAdapter.setActionListener(this);

        // The list does not scroll itself; the outer scroll view scrolls it and triggers paging.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(commentAdapter);

        scrollView = (CustomScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Logger.debug("onScrollChange：" + scrollY);
                // Past the title height the toolbar shows the post's title instead of the default
                // text.
                if (scrollY > titleHeight) {
                    getStateHelper().titleText.setText(post.title);
                } else {
                    getStateHelper().titleText.setText("帖子详情");
                }
                // the floor list lies in the page and does not scroll itself: the page's end asks for its next floors
                if (!v.canScrollVertically(1) && recyclerView.isEnableLoad() && recyclerView.isCanLoadMore()
                        && !recyclerView.isLoadingMore()) {
                    onLoadMore(recyclerView);
                }
            }
        });

        webView = (CustomWebView) findViewById(R.id.webview);
        webView.setActivity(this);

        webView.setDelegate(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                // Checked in this order, so a URL containing "focus" is treated as a follow
                // request even if it also matches a later test.
                if (url.contains("focus")) {//关注
                    toggleFollow();
                    flag = true;
                } else if (url.contains("img?position=")) {
                    // Takes the text after the first "=", e.g. "img?position=3" opens image 3.
                    int position = Integer.parseInt(url.substring(url.indexOf("=") + 1));
                    openScreenShots(position);
                    flag = true;
                } else if (url.contains("personal")) {//个人中心
                    openPersonalCenter();
                    flag = true;
                } else {
                    // Other URLs fall back to the default WebViewClient handling.
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any new load, including the reload from refreshView, blocks the comment jump
                // again.
                isPageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge is injected once the page has loaded, so its scripts can call back.
                webView.injectBridge();
                // A one-second delay follows before the page is counted as loaded.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPageLoaded = true;
                    }
                }, 1000);
            }
        });
    }

    /**
     * 点击图片预览图片
     *
     * @param position
     */
    private void openScreenShots(int position) {

        // Ignores missing image lists and positions past their end.
        if (null == post.imgList ||
                post.imgList.size() <= 0 ||
                position >= post.imgList.size()) return;

        // The image list and start position are passed through PublicCache, not the intent.
        PublicCache.getInstance().put("screenShotData", post.imgList);
        PublicCache.getInstance().put("screenShotPosotion", position);
        Intent intent = new Intent(this, ScreenShotsActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到 个人主页
     */
    private void openPersonalCenter() {

        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("uid", post.userId);
        startActivity(intent);
    }

    /**
     * 关注、取消关注作者
     */
    private void toggleFollow() {
        // When isStateShown() is false a login prompt is shown instead of sending the request.
        if (isStateShown()) {
            if (post.followStatus == 0) {//关注
                showLoadingDialog("正在关注");
                // followStatus 0 means not followed, so this follows; any other value unfollows.
                GameService.getInstance(this).attentionUser(this,post.userId, 0, "successFollow", "error");

            } else {//取消关注
                showLoadingDialog("正在取消关注");
                GameService.getInstance(this).unsubscribeUsers(this,post.userId, 0, "successCancelFollow", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * 我来评论
     */
    private void showCommentDialog() {
        if (isStateShown()) {
            // The popup is created once with this activity as its reply listener and reused.
            if (null == commentDialog) {
                commentDialog = new BottomCommentPopup(this, this);
            }
            commentDialog.show();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onReply(BottomCommentPopup dialog, String content) {

        showLoadingDialog("正在回复");
        // Uses the module id from the loaded post rather than the intent's moduleId.
        CommunityApi.getInstance(this).publishComment(this, post.moduleId, postId, "", "", content, "", "", 0,
                "successPublishComment", "error");
    }

    @CallbackMethad(id = "successPublishComment")
    private void onPublishCommentSuccess(PostCommentModel commentModel) {
        dismissLoadingDialog();
        Toast.makeText(PostDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();

        //通知其他页面更新
        CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 2);

        // The new comment goes to the top of the list without reloading, and the count rises by
        // one.
        commentList.add(0, commentModel);
        post.commentNums++;
        updateCommentCount(post.commentNums);
        commentAdapter.buildItems();
    }

    /**
     * 赞
     * 收藏
     */
    @Override
    public void onOptionClick(int position) {
        if (isStateShown()) {
            if (position == 0) {//赞
                // Liking an already liked post does nothing; there is no unlike here.
                if (!post.isLikePost) {
                    showLoadingDialog("正在点赞");
                    CommunityApi.getInstance(this).likePost(this, postId, 0, 0, "successLike", "error");
                }
            } else if (position == 1) {//收藏
                // Sends 0 to collect and 1 to cancel; onCollectSuccess receives the same meaning
                // as isCancel.
                if (!post.isCollectPost) {
                    showLoadingDialog("正在收藏");
                    CommunityApi.getInstance(this).collectPost(this, postId, 0, "successCollect", "error");

                } else {
                    showLoadingDialog("正在取消收藏");
                    CommunityApi.getInstance(this).collectPost(this, postId, 1, "successCollect", "error");
                }

            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * 点赞评论
     *
     * @param comment
     */
    @Override
    public void onLikeComment(PostCommentModel comment) {
        if (isStateShown()) {
            // Remembered so onLikeSuccess can update this comment when the request answers.
            selectedComment = comment;
            if (!selectedComment.isLikeComment) {
                showLoadingDialog("正在点赞");
                CommunityApi.getInstance(this).likePost(this,selectedComment.commentId, 1, 0, "successLike", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * 删除评论
     *
     * @param comment
     */
    @Override
    public void onDeleteComment(PostCommentModel comment) {
        // Remembered so onDeleteSuccess can remove this comment from the list.
        selectedComment = comment;
        showLoadingDialog("正在删除");
        CommunityApi.getInstance(this).deletePost(this,selectedComment.commentId, 1, "successDelete", "error");
    }

    /**
     * 用户未登录弹出
     */
    private void showLoginDialog() {
        if (null == loginDialog) {
            // Built once; button index 0 opens the login screen.
            loginDialog = DialogUtils.createConfirmDialog(PostDetailActivity.this, "需要登录才能操作哦", true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(PostDetailActivity.this, LoginActivity.class));
                    }
                }
            });
        }
        loginDialog.show();
    }

    @Override
    public void onAuthorClick(String authorId) {

    }


    @CallbackMethad(id = "successCollect")
    private void onCollectSuccess(int isCancel) {
        dismissLoadingDialog();

        // isCancel 0 means the post is now collected and the count rises; otherwise it falls but
        // never below 0.
        post.isCollectPost = (0 == isCancel);
        if (0 == isCancel) {
            post.collectionNums++;
        } else {
            post.collectionNums--;
            if (post.collectionNums < 0) post.collectionNums = 0;
        }
        // Rebinds only the action row at optPosition.
        commentAdapter.notifyItemChanged(commentAdapter.optPosition, "");
    }

    @CallbackMethad(id = "successLike")
    private void onLikeSuccess(int from) {
        dismissLoadingDialog();

        // 0 updates the post, 1 updates selectedComment; other values change nothing.
        if (0 == from) {

            post.isLikePost = true;
            post.likeNums++;
            CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 0);
            commentAdapter.notifyItemChanged(commentAdapter.optPosition, "");

        } else if (1 == from) {

            selectedComment.isLikeComment = true;
            selectedComment.likeNums++;
            // Rebinds every row from headerPosition on except the last, e.g. headerPosition 2 with
            // 10 items updates 7 rows.
            commentAdapter.notifyItemRangeChanged(commentAdapter.headerPosition,
                    commentAdapter.getItemCount() - 1 - commentAdapter.headerPosition, "");
        }
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess(int from) {
        dismissLoadingDialog();
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

        // 0 means the post itself was deleted, so the screen closes; 1 means a comment was
        // deleted.
        if (0 == from) {
            //帖子
            onBackPressed();

            /**
             * 通知其他页面删除该帖子
             */
            CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 1);
        } else if (1 == from) {
            //评论
            CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 3);
            commentList.remove(selectedComment);
            post.commentNums--;
            // its replies go with it, as on the video post's page
            post.commentNums -= selectedComment.replyNums;
            updateCommentCount(post.commentNums);
            commentAdapter.buildItems();
        }
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(int getValue, int codeValue) {
        dismissLoadingDialog();
        // The new status comes from the callback's second value and is passed to the page's
        // renderFocus script.
        post.followStatus = codeValue;
        webView.loadUrl("javascript:renderFocus(" + post.followStatus + ")");
    }

    @CallbackMethad(id = "successCancelFollow")
    private void onCancelFollowSuccess(int getValue) {
        dismissLoadingDialog();
        // After an unfollow the status is always reset to 0, then drawn by the page.
        post.followStatus = 0;
        webView.loadUrl("javascript:renderFocus(" + post.followStatus + ")");
    }

    @CallbackMethad(id = "error")
    private void onRequestError(Object... params) {
        dismissLoadingDialog();
        // The second callback value is shown as the message, so every "error" callback must carry
        // a String there.
        Toast.makeText(this, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    /**
     * 其他页面对评论的操作
     *
     * @param postId 评论id
     * @param opt    0:赞，1：删除，2：回复
     */
    @CallbackMethad(id = "updateCommentOpt")
    private void updateCommentState(String postId, int opt) {

        // The iterator allows removing the matching comment during the loop.
        Iterator<PostCommentModel> iterator = commentList.iterator();
        while (iterator.hasNext()) {
            PostCommentModel comment = iterator.next();
            if (postId.equals(comment.commentId)) {
                if (0 == opt) {
                    comment.likeNums++;
                    comment.isLikeComment = true;
                } else if (1 == opt) {

                    post.commentNums--;
                    // Delete removes the comment and its replies from the total, clamped at 0, as
                    // in onDeleteSuccess.
                    post.commentNums -= comment.replyNums;
                    if (post.commentNums < 0) post.commentNums = 0;
                    updateCommentCount(post.commentNums);

                    iterator.remove();
                } else if (2 == opt) {
                    //回复评论
                    post.commentNums++;
                    // Codes 2 and 3 adjust the count, then reload page one so the list shows the
                    // change.
                    loadComments(true);
                } else if (3 == opt) {
                    post.commentNums--;
                    if (post.commentNums < 0) post.commentNums = 0;
                    loadComments(true);
                }
            }
        }
        commentAdapter.buildItems();
    }

    /**
     * 热/新
     *
     * @param order
     */
    @Override
    public void onOrderChange(int order) {
        // A repeated choice of the current order is ignored.
        if (commentSortType != order) {
            commentSortType = order;
            commentAdapter.setSortOrder(order);

            swipeLayout.setRefreshing(true);
            loadComments(true);
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Pull-to-refresh reloads both the post and page one of the comments.
        loadPostDetail(true);
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        setSpinnerVisible(true);
        loadPostDetail(true);
    }


    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // Advances the page first; onCommentError steps it back if this page fails.
        pageIndex++;
        loadComments(false);
    }

    @Override
    public String getPageTitle() {
        return "帖子详情页面";
    }

    /**
     * 登录状态变化回调
     *
     * @param params
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        //重新加载
        loadPostDetail(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are dropped so no late response reaches this
        // finished activity.
        CallbackManager.getInstance().unregister(this);
        JsBridgeRouter.getInstance().unregister(JsBridgeRouter.defaultPath);
    }
}
