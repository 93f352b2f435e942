/*
 * Shows one video post inside a pager or detail screen: it plays the video with a danmaku overlay,
 * shows counts and the post's comments, and opens a sliding panel with the replies to a chosen
 * comment. Network work goes through CommunityApi, which is given string ids. Results come back to
 * the @CallbackMethad methods carrying those ids, and only while the fragment is registered with
 * CallbackManager between onAttach and onDetach. The post object is shared with the hosting
 * activity. Its comment list, counters and like flags are changed in place, and refreshCounts
 * copies them into the views. Playback starts from startPlayback or playAt, and stops when the
 * page loses visibility.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.VideoScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.app.CustomApplication;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.ShortVideoController;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.CommentReplyParser;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.community.model.PostCommentParser;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.PreferenceHelper;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import app.util.NetworkUtils;

import app.community.adapter.CommentReplyAdapter;
import app.community.adapter.PostFollowAdapter;

import app.account.CommunityApi;

import popup.BottomCommentPopup;
import popup.SharePopup;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import android.support.v4.util.Pair;

/**
 * Acts as the listener for the scroll view's expand changes, both recyclers' load-more, tap and
 * double-tap on the video, the comment and reply adapters' actions, and the bottom reply popup.
 */
public class PostVideoFragment extends BaseFragment implements VideoScrollView.OnExpandListener,
        CustomRecycler.LoadingListener, DoubleClickListener.DoubleClickCallback,
        PostFollowAdapter.OnFollowActionListener, CommentReplyAdapter.OnReplyActionListener, BottomCommentPopup.ReplyListener {
    /**
     * Argument keys. ARG_COLUMN selects which post to show, with -1 meaning the detail activity.
     * ARG_INDEX is the page that should start playing on creation.
     */
    public static final String ARG_COLUMN = "column";
    public static final String ARG_INDEX = "index";
    /**
     * Reply last chosen for a like, delete or reply-to action. The success callbacks and onReply
     * read it, so it must be set before the matching request is sent.
     */
    private CommentReplyModel selectedReply;
    private Animation rightInAnim;
    private Animation rightOutAnim;
    /**
     * Selects the request in onReply: 0 posts a top-level comment, 1 replies to selectedComment,
     * and any other value replies to selectedReply.
     */
    private int replyType;
    private BottomCommentPopup replyDialog;
    private Dialog loginDialog;
    private Drawable likedIcon;
    private Drawable unlikedIcon;
    private SharePopup shareDialog;
    @ViewInject(R.id.video_view)
    public NiceVideoPlayer videoPlayer;

    @ViewInject(R.id.rl_video_opt_layout)
    private RelativeLayout optLayout;

    @ViewInject(R.id.iv_danmaku)
    private ImageView danmakuIcon;
    @ViewInject(R.id.danmaku_view)
    private DanmakuView danmakuView;

    @ViewInject(R.id.tv_comment_list)
    private TextView commentListView;

    @ViewInject(R.id.tv_like)
    private TextView likeView;

    @ViewInject(R.id.tv_post_title)
    private TextView titleView;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIconView;

    @ViewInject(R.id.tv_user_nickname)
    private TextView nicknameView;

    @ViewInject(R.id.recycler)
    private CustomRecycler commentRecycler;

    @ViewInject(R.id.tv_follow_count)
    private TextView followCountView;

    @ViewInject(R.id.scrollView)
    private VideoScrollView scrollView;

    @ViewInject(R.id.comment_reply_recycler)
    private CustomRecycler replyRecycler;

    @ViewInject(R.id.tv_reply_count)
    private TextView replyCountView;

    @ViewInject(R.id.ll_reply_layout)
    private RelativeLayout replyLayout;

    /**
     * Set in onCreate so that setUserVisibleHint does nothing for calls that arrive before the
     * fragment has been created.
     */
    private boolean created;
    private PostFollowAdapter commentAdapter;
    private CommentReplyAdapter replyAdapter;
    private List<CommentReplyModel> replyList;
    private PostModel post;
    private PostCommentModel selectedComment;
    /**
     * The user's danmaku choice from the toggle icon. It is separate from whether the view is
     * shown now, so that showInfo brings the overlay back only if the user left it on.
     */
    private boolean danmakuOn = true;
    /**
     * Limits the automatic start in onCreateView to the first view creation of this fragment
     * instance.
     */
    private boolean firstLoad = true;
    /**
     * Last reply page requested. 0 means none yet, because loadReplies increments before it sends,
     * so the first request asks for page 1.
     */
    private int replyPage = 0;

    /**
     * Both values go into the arguments Bundle, so they are read again in onCreateView after the
     * fragment is recreated.
     */
    public static PostVideoFragment newInstance(int column, int index) {
        PostVideoFragment fragment = new PostVideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putInt(ARG_COLUMN, column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (created) {
            if (isVisibleToUser) {
                loadPost();
            } else {
                NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                DanmakuManager.getInstance(getActivity()).stopDanmaku();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not applied from the
        // container.
        View view = View.inflate(getActivity(), R.layout.item_post_video_list, null);
        ViewInjector.inject(this, view);
        int position = getArguments().getInt(ARG_INDEX, 0);
        int column = getArguments().getInt(ARG_COLUMN, 0);
        // Column -1 takes the post from PostVideoDetailActivity. Any other column asks
        // PostVideoPagerActivity for the post at that index, so the cast only holds for the
        // matching host.
        if (column == -1) {
            post = ((PostVideoDetailActivity) getActivity()).onDragStart();
        } else {
            post = ((PostVideoPagerActivity) getActivity()).getPost(column);
        }

        // Both like icons are loaded once, because refreshCounts swaps them on every refresh.
        likedIcon = getResources().getDrawable(R.mipmap.like_big_l);
        unlikedIcon = getResources().getDrawable(R.mipmap.like_big_w);
        rightInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_in);
        rightInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        rightOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_right_out);
        rightOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Order matters: setupVideo and setupLists read post, and bindPostInfo ends with
        // refreshCounts, which needs the adapters' views in place.
        setupVideo();
        setupLists();
        bindPostInfo();

        // Starts playback only on the page whose column equals the requested index. For example,
        // with index 3 only the fragment for column 3 plays, and only on its first view creation.
        if (column == position && firstLoad) {
            startPlayback();
            firstLoad = false;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is what lets CallbackManager deliver the @CallbackMethad results here.
        // onDetach undoes it.
        CallbackManager.getInstance().register(this);
    }

    private void bindPostInfo() {
        nicknameView.setText(" @ " + post.userNickname);
        titleView.setText(post.title);
        ImageLoader.getDefaultRequest(getActivity()).load(post.moduleLogo).into(gameIconView);
        // The game icon is hidden when the post has no gameId, which also keeps the game-detail
        // click from firing without an id.
        gameIconView.setVisibility(TextUtils.isEmpty(post.gameId) ? View.GONE : View.VISIBLE);
        scrollView.setOnExpandListener(this);
        refreshCounts();
    }

    private void refreshCounts() {
        // A count of zero or less shows the plain like label instead of a number. The like
        // drawable follows isLikePost.
        likeView.setText(post.likeNums <= 0 ? " 赞" : " " + NumberFormatter.formatCompactCount(post.likeNums));
        likeView.setCompoundDrawablesWithIntrinsicBounds(post.isLikePost ? likedIcon : unlikedIcon,
                null, null, null);
        commentListView.setText(NumberFormatter.formatCompactCount(post.commentNums));
        followCountView.setText(post.commentNums <= 0 ? "暂无评论" :
                NumberFormatter.formatCompactCount(post.commentNums) + "条评论");
        // The reply header shows a count only while a comment is selected and has at least one
        // reply. Otherwise it shows the empty-replies text.
        replyCountView.setText(selectedComment != null && selectedComment.replyNums > 0
                ? NumberFormatter.formatCompactCount(selectedComment.replyNums) + "条回复" : "暂无回复");
    }

    public void setupVideo() {
        // Builds a fresh controller that shows the cover image and routes taps through
        // DoubleClickListener, which calls back onSingleClick or onDoubleClick. The video loops
        // from position 0 rather than resuming a saved position.
        videoPlayer.setActivity((AppCompatActivity) getActivity());
        ShortVideoController controller = new ShortVideoController(getActivity());
        ImageLoader.getColorPlaceholderRequest(getActivity())
                .load(post.videoCover)
                .into(controller.imageView());
        controller.setOnClickListener(new DoubleClickListener(this, scrollView));
        videoPlayer.setController(controller);
        videoPlayer.setEnableMediaCodec(true);
        videoPlayer.continueFromLastPosition(false);
        videoPlayer.setLoop(true);
        // The player is given the proxy's URL for the video instead of the raw address.
        String proxyUrl = CustomApplication.getProxy(getActivity()).getProxyUrl(post.videoUrl);
        videoPlayer.setUp(proxyUrl);
    }

    public void setupLists() {
        commentRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        commentRecycler.setLoadingListener(this);
        // The adapter is bound directly to post.postCommentList, so every change to that list must
        // be followed by notifyDataSetChanged.
        commentAdapter = new PostFollowAdapter(getActivity(), commentRecycler, post.postCommentList);
        commentAdapter.setListener(this);
        commentRecycler.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        // More comments may be loaded only while the post has not reached its final page, and load
        // is turned off entirely when the list is empty.
        commentRecycler.setCanLoadMore(!post.finalPage);
        commentRecycler.setEnableLoad(true);
        if (post.postCommentList.size() == 0) {
            commentRecycler.setEnableLoad(false);
        }
        // The reply list is owned here and shared by reference with replyAdapter. loadReplies
        // clears it instead of replacing it so the adapter keeps seeing the same list.
        replyList = new ArrayList<>();
        replyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        replyRecycler.setLoadingListener(this);
        replyAdapter = new CommentReplyAdapter(getActivity(), replyRecycler, replyList);
        replyAdapter.setListener(this);
        replyRecycler.setAdapter(replyAdapter);
        commentRecycler.setClipRound(true);
        replyRecycler.setClipRound(true);
    }

    /**
     * Clears any cached comments so the list starts again from page 1, and shows the info overlay.
     * After 50 ms it starts the video from 0, but only if the player is still idle, so a player
     * that is already running is left alone.
     */
    public void startPlayback() {
        resetComments();
        if (optLayout.getVisibility() != View.VISIBLE) {
            showInfo();
        }
        videoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer.isIdle()) {
                    // The mobile-data toast appears once per process cache: it needs the
                    // first-open flag, no Wi-Fi and the user's auto-play switch, and then clears
                    // the flag.
                    boolean firstVideo = (Boolean) PublicCache.getInstance()
                            .get("isFirstOpen", true);
                    boolean isWifi = NetworkUtils.isWifi(getActivity());
                    boolean switchOpen = PreferenceHelper.getInstance(getActivity())
                            .getBoolean("switchPlayVideo", true);
                    // Warn only once that playback is using mobile data
                    if (firstVideo && !isWifi && switchOpen) {
                        Toast.makeText(getActivity(), "正在使用流量播放", Toast.LENGTH_SHORT)
                                .show();
                        PublicCache.getInstance().put("isFirstOpen", false);
                    }
                    // Unlike playAt, the cover stays visible here while playback starts from the
                    // beginning.
                    videoPlayer.getController().imageView().setVisibility(View.VISIBLE);
                    videoPlayer.start(0L);
                    // Sizes the player from the post's video width and height. The danmaku then
                    // starts with the same post's comments.
                    scrollView.getVideoHolder().fitVideo(videoPlayer, post.videoWidth, post.videoHeight);
                    DanmakuManager.getInstance(getActivity()).startDanmaku(PostVideoFragment.this,
                            danmakuView, post);
                }
            }
        }, 50);
    }

    /**
     * Resets paging to page 1 with no final page and no load in progress. It does nothing when
     * post was never set.
     */
    private void resetComments() {
        if (post != null) {
            post.postCommentList.clear();
            post.danmakuCommentList.clear();
            post.finalPage = false;
            post.commentPage = 1;
            post.loadingFlag = false;
            commentAdapter.notifyDataSetChanged();
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts from a given position with the cover hidden, under the same 50 ms delay and idle
     * check as startPlayback.
     */
    public void playAt(final long position) {
        videoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer.isIdle()) {
                    videoPlayer.getController().imageView().setVisibility(View.GONE);
                    videoPlayer.start(position);
                    scrollView.getVideoHolder().fitVideo(videoPlayer,
                            post.videoWidth, post.videoHeight);
                    DanmakuManager.getInstance(getActivity()).startDanmaku(PostVideoFragment.this, danmakuView, post);
                }
            }
        }, 50);
    }

    @CallbackMethad(id = "loadCommentList")
    private void loadComments() {
        // Shows the loading footer before the request. Both result handlers turn it off.
        commentRecycler.setLoadingMore(true);
        CommunityApi.getInstance(getActivity()).loadNextPostComments(this, post, 15,
                "successComment", "errorComment");
    }

    @CallbackMethad(id = "successComment")
    private void onCommentsLoaded(PostCommentParser model) {
        commentAdapter.notifyDataSetChanged();
        commentRecycler.setLoadingMore(false);
        // The server's pageNext decides whether load-more stays possible. The comment list itself
        // is filled through the post object passed to loadNextPostComments, so this handler only
        // refreshes views.
        commentRecycler.setCanLoadMore(model.pageNext);
        commentRecycler.setEnableLoad(true);
        if (post.postCommentList.size() == 0) {
            commentRecycler.setEnableLoad(false);
        }
    }

    @CallbackMethad(id = "errorComment")
    private void onCommentsError(int errorCode, String info) {
        // On failure only the loading footer is cleared. The page state inside post is left as the
        // request left it.
        commentRecycler.setLoadingMore(false);
    }

    @CallbackMethad(id = "loadCommentReplyList")
    private void loadReplies(boolean reset) {
        if (reset) {
            replyPage = 0;
            replyList.clear();
            replyRecycler.setCanLoadMore(true);
        }
        replyPage++;
        replyRecycler.setLoadingMore(true);
        CommunityApi.getInstance(getActivity()).loadCommentReplies(this, 15, replyPage, selectedComment.commentId,
                post.moduleId, 1, "successReply", "errorReply");
    }

    @CallbackMethad(id = "successReply")
    private void onRepliesLoaded(CommentReplyParser model) {
        // An empty or null page turns loading off. A page with items is appended to the end of
        // replyList.
        replyRecycler.setEnableLoad(true);
        if (model.itemList == null || model.itemList.size() == 0) {
            replyRecycler.setEnableLoad(false);
        } else {
            replyList.addAll(model.itemList);
        }
        replyAdapter.notifyDataSetChanged();
        replyRecycler.setLoadingMore(false);
        replyRecycler.setCanLoadMore(model.pageNext);
    }

    @CallbackMethad(id = "errorReply")
    private void onReplyError(int errorCode, String info) {
        // Undoes the increment made in loadReplies, so the next load-more asks for the same page
        // again. For example, a failed page 2 leaves replyPage at 1.
        if (replyPage > 0) replyPage--;
        replyRecycler.setLoadingMore(false);
    }

    /**
     * The annotation binds clicks by raw resource id. It must list the id of every view handled in
     * the switch below.
     */
    @ViewClick(values = {2131296944, 2131298569, 2131296970, 2131298303, 2131298102, 2131297059, 2131298097,
            2131297173, 2131296388, 2131296389, 2131298098, 2131298099})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Scrolls from the current offset with false, which collapses the expanded comment
                // area. Tap and handleBack use the same call.
                scrollView.scrollToExpand(scrollView.getScrollY(), false);
                break;

            case R.id.iv_danmaku:
                // The toggle reads whether the overlay is actually shown, then records the new
                // choice in danmakuOn so that showInfo respects it.
                if (danmakuView.isShown()) {
                    danmakuOn = false;
                    danmakuIcon.setImageResource(R.mipmap.danmaku_close);
                    hideDanmaku();
                } else {
                    danmakuOn = true;
                    danmakuIcon.setImageResource(R.mipmap.danmaku_open);
                    showDanmaku();
                }
                break;

            case R.id.tv_like:
                // The like button reuses the double-tap path, so it has the same login check and
                // does nothing once the post is liked.
                onDoubleClick();
                break;

            case R.id.iv_share:
                share();
                break;

            case R.id.tv_user_nickname:
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                intent.putExtra("uid", post.userId);
                startActivity(intent);
                break;

            case R.id.tv_comment:
            case R.id.tv_comment_1:
                // Passing null with type 0 opens the reply popup in new-comment mode, with the
                // plain hint and replyType 0.
                onItemClicked(null, 0);
                break;

            case R.id.bt_back2:
                // Closing the reply panel animates it out, hides it and clears the second-expand
                // state, as handleBack does.
                replyLayout.startAnimation(rightOutAnim);
                replyLayout.setVisibility(View.GONE);
                scrollView.setSecondExpand(false);
                break;

            case R.id.tv_comment_list:
                // Scrolls to offset 0 with true, which expands the comment area.
                scrollView.scrollToExpand(0, true);
                break;

            case R.id.iv_game_icon:
                GameInfo gameInfo = new GameInfo();
                gameInfo.gameId = post.gameId;
                // The game detail screen reads its GameInfo from PublicCache under this key, so
                // the entry must be written before the activity starts. The icon is the
                // shared-element view for the transition.
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                Intent gameIntent = new Intent(getActivity(), GameDetailActivityNew.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        Pair.create(gameIconView, "shareAnim")
                );
                ContextCompat.startActivity(getActivity(), gameIntent, options.toBundle());
                break;

            case R.id.tv_comment_2:
                // Opens the popup with type 1, the mode that replies to selectedComment.
                onItemClicked(null, 1);
                break;
        }
    }

    private void share() {
        final String title = post.title;
        final String targetUrl = post.shareUrl;
        // The share text is cut to at most 50 characters. The fixed text is shorter than that, so
        // it passes through whole.
        final String content = "更多精彩内容，请上示例平台！".length() > 50
                ? "更多精彩内容，请上示例平台！".substring(0, 50) : "更多精彩内容，请上示例平台！";
        final String logoUrl = post.videoCoverShow;
        // The popup is built once. Its listener keeps the title, URL, text and logo read on that
        // first call. Share types 1 to 4 map to four ShareType targets, and any other value does
        // nothing.
        if (shareDialog == null) {
            shareDialog = new SharePopup(getActivity(), new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup popup, int shareType) {
                    switch (shareType) {
                        case 1:
                            ShareHelper.startShare(getActivity(), ShareType.WEIXIN, title, content, targetUrl, logoUrl);
                            break;
                        case 2:
                            ShareHelper.startShare(getActivity(), ShareType.WEIXIN_FRIENDS, title, content, targetUrl, logoUrl);
                            break;
                        case 3:
                            ShareHelper.startShare(getActivity(), ShareType.QQ, title, content, targetUrl, logoUrl);
                            break;
                        case 4:
                            ShareHelper.startShare(getActivity(), ShareType.QQ_ZONE, title, content, targetUrl, logoUrl);
                            break;
                    }
                }
            });
        }
        shareDialog.show();
    }

    private void showDanmaku() {
        // A paused danmaku view is resumed before it is shown, so showing it also restarts the
        // scrolling. hideDanmaku does the reverse.
        if (danmakuView.isPaused()) {
            danmakuView.resume();
        }
        danmakuView.show();
    }

    private void hideDanmaku() {
        if (!danmakuView.isPaused()) {
            danmakuView.pause();
        }
        danmakuView.hide();
    }

    @Override
    public void onSingleClick() {
        // When scrollView.isFirstExpand() holds, a tap scrolls back the same way bt_back does. Otherwise it
        // toggles the info overlay.
        if (scrollView.isFirstExpand()) {
            scrollView.scrollToExpand(scrollView.getScrollY(), false);
        } else {
            if (optLayout.getVisibility() == View.VISIBLE) {
                hideInfo();
            } else {
                showInfo();
            }
        }
    }

    /**
     * Showing the overlay brings the danmaku back only if the user left it on and it is not
     * already visible.
     */
    private void showInfo() {
        optLayout.setVisibility(View.VISIBLE);
        if (danmakuOn && !danmakuView.isShown()) {
            showDanmaku();
        }
    }

    /**
     * Hiding the overlay always hides a visible danmaku, whatever danmakuOn says, so it reappears
     * only through showInfo or the toggle.
     */
    private void hideInfo() {
        optLayout.setVisibility(View.GONE);
        if (danmakuView.isShown()) {
            hideDanmaku();
        }
    }

    @Override
    public void onDoubleClick() {
        if (isUserLoggedIn()) {
            if (!post.isLikePost) {
                showProgressDialog("正在点赞");
                CommunityApi.getInstance(getActivity()).likePost(this, post.postId, 0, 0,
                        "successLike", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onItemClicked(PostCommentModel model) {
        // Opening a comment sets it as the reply header, marks the second expand, resets and loads
        // replies from page 1, and slides the panel in at the top.
        selectedComment = model;
        scrollView.setSecondExpand(true);
        refreshCounts();
        loadReplies(true);
        replyLayout.startAnimation(rightInAnim);
        replyLayout.setVisibility(View.VISIBLE);
        replyRecycler.scrollToPosition(0);
        replyAdapter.setHeaderComment(model);
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeClicked(PostCommentModel model) {
        if (isUserLoggedIn()) {
            selectedComment = model;
            if (!selectedComment.isLikeComment) {
                showProgressDialog("正在点赞");
                CommunityApi.getInstance(getActivity()).likePost(this, selectedComment.commentId, 1, 0,
                        "successLike", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onDeleteClicked(PostCommentModel model) {
        selectedComment = model;
        showProgressDialog("正在删除");
        CommunityApi.getInstance(getActivity()).deletePost(this, selectedComment.commentId, 1,
                "successDelete", "error");
    }

    @Override
    public void onLikeClicked(CommentReplyModel model, int commentType) {
        if (isUserLoggedIn()) {
            if (commentType == 1 && !selectedComment.isLikeComment) {
                showProgressDialog("正在点赞");
                CommunityApi.getInstance(getActivity()).likePost(this, selectedComment.commentId, 1, 0,
                        "successCommentLike", "error");
            } else if (commentType == 2 && model != null && !model.isLikeReply) {
                selectedReply = model;
                showProgressDialog("正在点赞");
                CommunityApi.getInstance(getActivity()).likePost(this, selectedReply.replyId, 2, 0,
                        "successCommentLike", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onDeleteClicked(CommentReplyModel model, int commentType) {
        if (commentType == 1) {
            showProgressDialog("正在删除");
            CommunityApi.getInstance(getActivity()).deletePost(this, selectedComment.commentId, 1,
                    "successCommentDelete", "error");
        } else if (commentType == 2 && model != null) {
            selectedReply = model;
            showProgressDialog("正在删除");
            CommunityApi.getInstance(getActivity()).deletePost(this, selectedReply.replyId, 2,
                    "successCommentDelete", "error");
        }
    }

    @Override
    public void onItemClicked(CommentReplyModel model, int commentType) {
        if (isUserLoggedIn()) {
            selectedReply = model;
            replyType = commentType;
            if (replyDialog == null) {
                replyDialog = new BottomCommentPopup(getActivity(), this);
            }
            replyDialog.setHint(model == null ? "写回复" : "回复 " + model.userNickname);
            replyDialog.show();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        if (recyclerView == commentRecycler) {
            post.loadingFlag = true;
            loadComments();
        } else if (recyclerView == replyRecycler) {
            loadReplies(false);
        }
    }

    @CallbackMethad(id = "successLike")
    private void onLikeSuccess(int likeType) {
        dismissProgressDialog();
        if (likeType == 0) {
            post.isLikePost = true;
            post.likeNums++;
            refreshCounts();
            // The updatePostOpt broadcast carries the post id and an action code. This file sends
            // 0 after a like, 2 after a publish and 3 after a delete.
            CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 0);
        } else if (likeType == 1) {
            selectedComment.isLikeComment = true;
            selectedComment.likeNums++;
            commentAdapter.notifyDataSetChanged();
        }
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess(int type) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 3);
        post.postCommentList.remove(selectedComment);
        post.commentNums--;
        post.commentNums = post.commentNums - selectedComment.replyNums;
        if (post.commentNums < 0) {
            post.commentNums = 0;
        }
        commentAdapter.notifyDataSetChanged();
        refreshCounts();
    }

    @CallbackMethad(id = "successCommentLike")
    private void onReplyLikeSuccess(int likeType) {
        dismissProgressDialog();
        if (likeType == 1) {
            selectedComment.isLikeComment = true;
            selectedComment.likeNums++;
            commentAdapter.notifyDataSetChanged();
        } else if (likeType == 2) {
            selectedReply.isLikeReply = true;
            selectedReply.likeNums++;
        }
        replyAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "successCommentDelete")
    private void onReplyDeleteSuccess(int type) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        if (type == 1) {
            getActivity().onBackPressed();
            post.postCommentList.remove(selectedComment);
            post.commentNums--;
            post.commentNums = post.commentNums - selectedComment.replyNums;
            if (post.commentNums < 0) {
                post.commentNums = 0;
            }
            commentAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            replyList.remove(selectedReply);
            selectedComment.replyNums--;
            post.commentNums--;
            if (selectedComment.replyNums < 0) {
                selectedComment.replyNums = 0;
            }
            if (post.commentNums < 0) {
                post.commentNums = 0;
            }
            commentAdapter.notifyDataSetChanged();
        }
        CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 3);
        replyAdapter.notifyDataSetChanged();
        refreshCounts();
    }

    @Override
    public void onReply(BottomCommentPopup dialog, String content) {
        if (replyType == 0) {
            showProgressDialog("正在回复");
            CommunityApi.getInstance(getActivity()).publishComment(this, post.moduleId, post.postId, "", "",
                    content, "", "", 0, "successPublishComment", "error");
        } else if (replyType == 1) {
            showProgressDialog("正在回复");
            CommunityApi.getInstance(getActivity()).publishComment(this, post.moduleId, post.postId,
                    selectedComment.commentId, "", content,
                    selectedComment.userId, selectedComment.content, 1, "successPublishReply", "error");
        } else {
            showProgressDialog("正在回复");
            CommunityApi.getInstance(getActivity()).publishComment(this, post.moduleId, post.postId,
                    selectedComment.commentId, selectedReply.replyId, content,
                    selectedReply.userId, selectedReply.content, 2, "successPublishReply", "error");
        }
    }

    @CallbackMethad(id = "successPublishComment")
    private void onCommentPublished(PostCommentModel commentModel) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
        CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 2);
        post.postCommentList.add(0, commentModel);
        post.danmakuCommentList.add(commentModel);
        post.commentNums++;
        commentAdapter.notifyDataSetChanged();
        refreshCounts();
    }

    @CallbackMethad(id = "successPublishReply")
    private void onReplyPublished(CommentReplyModel model) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
        selectedComment.replyNums++;
        post.commentNums++;
        commentAdapter.notifyDataSetChanged();
        CallbackManager.getInstance().invoke("updatePostOpt", true, post.postId, 2);
        replyList.add(0, model);
        replyAdapter.notifyDataSetChanged();
        refreshCounts();
    }

    @CallbackMethad(id = "error")
    private void onError(Object... infos) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), (String) infos[1], Toast.LENGTH_SHORT).show();
    }

    private void showLoginDialog() {
        // The dialog is built once. A click with which equal to 0 opens LoginActivity.
        if (loginDialog == null) {
            loginDialog = DialogUtils.createConfirmDialog(getActivity(), "需要登录才能操作哦", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            });
        }
        loginDialog.show();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... infos) {
        if (getUserVisibleHint()) {
            loadPost();
        }
    }

    private void loadPost() {
        CommunityApi.getInstance(getActivity()).loadPostDetail(this, post.postId, "successPost", "errorPost");
    }

    @CallbackMethad(id = "successPost")
    private void onPostLoaded(PostModel post) {
        // Merges the fetched values into the existing object instead of replacing the field, so it
        // stays the instance the hosting activity handed out.
        this.post.addValues(post);
        refreshCounts();
    }

    @Override
    public void onExpandChanged(boolean isFirstExpand) {
        if (getActivity() instanceof PostVideoPagerActivity) {
            ((PostVideoPagerActivity) getActivity()).setPagerFrozen(isFirstExpand);
        }
        if (!isFirstExpand && scrollView.isSecondExpand()) {
            replyLayout.setVisibility(View.GONE);
            scrollView.setSecondExpand(false);
        }
    }

    /**
     * Returns true when back was used to close the reply panel or collapse the comments, checked
     * in that order, so the activity should then not handle it itself.
     */
    public boolean handleBack() {
        boolean has = false;
        if (scrollView.isSecondExpand()) {
            replyLayout.startAnimation(rightOutAnim);
            replyLayout.setVisibility(View.GONE);
            scrollView.setSecondExpand(false);
            has = true;
        } else if (scrollView.isFirstExpand()) {
            has = true;
            scrollView.scrollToExpand(scrollView.getScrollY(), false);
        }
        return has;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CallbackManager.getInstance().unregister(this);
        resetComments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
