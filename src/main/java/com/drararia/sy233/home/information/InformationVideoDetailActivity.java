/*
 * Shows the detail page for a video news item: it reads the item stored in PublicCache under
 * "InformationDetail", sets up a 16:9 player when a video path is known, and requests full details
 * from GameUserApi. Results come back through CallbackManager methods matched by id string, which
 * update the same model object and redraw the author, text and related-game views through
 * bindInformation. The activity registers with CallbackManager in onCreate, before any request,
 * and unregisters it and its DataManager listener in onDestroy. Analytics events mark the page
 * view and the first playback.
 */
package com.drararia.sy233.home.information;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.FileSizeUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;
import com.drararia.sy233.utils.TimeUtils;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.VideoController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.OnPlayVideoListener;

import app.util.NetworkUtils;
import app.util.DensityUtils;

import app.imageload.RequestBuilder;

import popup.SharePopup;

import analytics.AnalyticsHelper;

import app.account.GameUserApi;

import app.goods.GameListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * class:视频资讯详情
 */
@ContentView(R.layout.activity_information_video_detail)
public class InformationVideoDetailActivity extends BaseActivity implements View.OnClickListener, StatusListener, OnPlayVideoListener {
    public static final String TAG = "InformationVideoDetailActivity";
    public static final int REQUEST_CODE=291;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;
    @ViewInject(R.id.tv_content)
    private TextView tvContent;
    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer nicePlayer;
    @ViewInject(R.id.rl_user_layout)
    private RelativeLayout userLayout;
    @ViewInject(R.id.ll_game_info)
    private LinearLayout gameInfoLayout;
    /**
     * The item being shown; detail, follow, like and collect results are written into this object,
     * and every view is redrawn from it.
     */
    private InformationModel information;
    private GameListAdapter.GameItemViewHolder gameAdapter;
    private RequestBuilder<Drawable> drawableRequest;
    private SharePopup sharePopup;
    /**
     * True until initPlayer first runs, so onDetailSuccess can set up the player when the path was
     * not known during setup.
     */
    private boolean autoPlayPending = true;
    @ViewInject(R.id.iv_user_head)
    private ImageView ivUserHead;
    @ViewInject(R.id.iv_vip)
    private ImageView ivVip;
    @ViewInject(R.id.tv_user_nickname)
    private TextView tvUserNickname;
    @ViewInject(R.id.tv_fans)
    private TextView tvFans;
    @ViewInject(R.id.tv_attent)
    private TextView tvAttent;
    /**
     * Both confirm dialogs are built on first use and reused afterwards.
     */
    private Dialog loginDialog;
    private Dialog unAttentionDialog;
    /**
     * Makes the play analytics event fire at most once per activity instance.
     */
    private boolean statsReported = false;


    /**
     * Repeats the onCreate setup for the cache entry present now, so a new item rebuilds the
     * player and reloads details; it relies on onCreate having already created drawableRequest and
     * enabled slide-back.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // started the activity.
        setIntent(intent);
        information = (InformationModel) PublicCache.getInstance().get("InformationDetail");
        if (information == null) {
            showStateMessage(R.mipmap.nothing, "参数错误", false);
            return;
        }
        if (!TextUtils.isEmpty(information.videoPath))
            initPlayer();
        setSpinnerVisible(true);
        loadDetail();
        initPermissionMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before loadDetail, because the result is delivered by
        // CallbackManager to this object by callback id.
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initStateHelper();
        // No intent extras are read; the item comes only from the cache, and a missing entry shows
        // an error state and stops setup.
        information = (InformationModel) PublicCache.getInstance().get("InformationDetail");
        if (information == null) {
            showStateMessage(R.mipmap.nothing, "参数错误", false);
            return;
        }
        drawableRequest = ImageLoader.getDefaultRequest(this);
        setSlideBackEnabled(true);
        // When the path is already known, the player is prepared before details load; initPlayer
        // then clears autoPlayPending so onDetailSuccess does not prepare it a second time.
        if (!TextUtils.isEmpty(information.videoPath))
            initPlayer();
        setSpinnerVisible(true);
        loadDetail();
        initPermissionMessages();
    }

    /**
     * 统计
     */
    private void initPermissionMessages() {
    // Sends analytics event "260" with the item id, once per onCreate or onNewIntent.
    Map<String,Object> maps=new HashMap<>();
        maps.put("informId",information.informId);
        AnalyticsHelper.onEvent(this,"260",maps);
    }

    /**
     * 统计:播放
     */
    private void requestUnknownSourcesPermission() {
        // Sends analytics event "270" with the item id; onPlayStateChanged calls it only on the
        // first state change.
        Map<String,Object> maps=new HashMap<>();
        maps.put("informId",information.informId);
        AnalyticsHelper.onEvent(this,"270",maps);
    }

    @Override
    public void onPlayStateChanged(int playerCurrentState) {
           // Any state value counts, including the -1 that initPlayer passes after auto-starting
           // playback.
           if (!statsReported){
               requestUnknownSourcesPermission();
               statsReported=true;
           }
    }

    private void loadDetail() {
        // The id strings route the result to onDetailSuccess or onDetailError below.
        GameUserApi.getInstance(this).getInformDetail(this, information.informId, "detailSuccess", "detailError");
    }


    /**
     * 绑定信息
     */
    private void bindInformation() {
        // Called after each state change, so it must redraw every view from scratch; it reads
        // information.user without a null check.
        userLayout.setVisibility(View.VISIBLE);
        // Appends a resize query asking the image service for a 160x160 version of the avatar.
        ImageLoader.getUserHeadRequest(this).load(information.user.getUsericon() + "?imageView2/2/w/160/h/160").into(ivUserHead);
        ivVip.setVisibility(information.user.isCertification()?View.VISIBLE:View.GONE);
        tvUserNickname.setText(information.user.getNickname());
        tvFans.setText(TimeUtils.formatTime(information.publishDate) + "发布");
        // attentionState 0 gives "关注" on the filled button with white text; 1 gives "已关注" and 2
        // gives "互相关注", both on the tag background with primary-colour text.
        tvAttent.setText(information.attentionState == 2 ? "互相关注" : information.attentionState == 1 ? "已关注" : "关注");
        tvAttent.setBackgroundResource(information.attentionState == 0 ? R.drawable.bt_login_bg_ripple : R.drawable.bt_game_tag_bg);
        tvAttent.setTextColor(information.attentionState == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorPrimary));
        // The follow button is hidden on the viewer's own post.
        tvAttent.setVisibility(information.isSelf?View.GONE:View.VISIBLE);
        tvTitle.setText(information.title);
        tvTip.setText(information.playCount + "次播放");
        // Content is HTML; empty content sets no text and hides the view.
        tvContent.setText(TextUtils.isEmpty(information.content) ? "" : Html.fromHtml(information.content));
        tvContent.setVisibility(TextUtils.isEmpty(information.content) ? View.GONE : View.VISIBLE);
        bindGames();
    }

    private void bindGames() {
        // A null games field hides the block; otherwise a new holder is built around the same
        // layout on each call, with this activity as click listener so its download button reaches
        // onClick.
        if (information.games == null) {
            gameInfoLayout.setVisibility(View.GONE);
        } else {
            gameInfoLayout.setVisibility(View.VISIBLE);
            gameAdapter = new GameListAdapter.GameItemViewHolder(findViewById(R.id.ll_game_info));
            gameAdapter.bindState(this, information.games, 70);
            gameAdapter.bind(this, information.games, null, drawableRequest, 4, this);
        }

    }

    @CallbackMethad(id = "detailSuccess")
    private void onDetailSuccess(InformationModel result) {
        setSpinnerVisible(false);
        // Merges the server result into the existing model instead of replacing the reference, so
        // the field keeps pointing at the object taken from the cache.
        information.copyValues(result);
        // The DataManager listener is added only here, so notifyStatus calls begin after details
        // have been bound.
        DataManager.getInstance(this).registerCallback(TAG, this);
        bindInformation();
        // Still true only when initPlayer did not run during setup, meaning videoPath was empty
        // then and may now be filled by the result.
        if (autoPlayPending)
            initPlayer();
    }

    @CallbackMethad(id = "detailError")
    private void onDetailError(Object... result) {
        setSpinnerVisible(false);
        userLayout.setVisibility(View.INVISIBLE);
        // result[0] is a status code and result[1] a message; 418 shows a final "deleted" message
        // and posts "refreshData" so listeners can reload, while any other code shows the
        // retryable error state; the message is toasted in both cases.
        if ((int) result[0] == 418) {
            showStateMessage(R.mipmap.nothing, "该资讯已被删除", false);
            CallbackManager.getInstance().post("refreshData",true);
        } else
            showErrorState();
        Toast.makeText(this, result[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        // Hides the busy overlay and shows the spinner before sending the same detail request
        // again.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadDetail();
    }


    /**
     * 登录相关事件
     */

    @CallbackMethad(id = "updateLoginState")
    private void onUpdateLoginState(Object... params) {
        // Reloads details after a login so follow state and the own-post flag match the new
        // account.
        loadDetail();
    }

    private void openUserHomepage() {
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("uid",information.user.getUid());
        startActivity(intent);
    }

    @Override
    public void notifyStatus(String tag, int progress) {
        // Rebuilds the game block from information.games on each download status report; the tag
        // and progress values are not read here.
        bindGames();
        if (gameAdapter != null)
            gameAdapter.bindState(this, information.games, 70);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_download:
                // Reads the GameInfo stored as the button's view tag and passes this page's name
                // along with it.
                GameButtonHelper.onButtonClick(this, (GameInfo) view.getTag(), "视频资讯详情");
                break;
        }
    }


    @ViewClick(values = {R.id.rl_user_head,R.id.tv_user_nickname,R.id.tv_attent})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.rl_user_head:
            case R.id.tv_user_nickname:
                openUserHomepage();
                break;
            case R.id.tv_attent:
                // When isStateShown() returns true the follow or unfollow flow runs; otherwise a
                // dialog offers to open LoginActivity.
                if (isStateShown()) {
                    // Only state 0 follows directly; the type passed to onAttentionSuccess becomes
                    // the new attentionState.
                    if (information.attentionState == 0) {
                        showLoadingDialog("正在关注");
                        GameUserApi.getInstance(this).getAttentionState(this, information.user.getUid(), "attentionSuccess", "error");
                    } else {
                        if (unAttentionDialog == null)
                            unAttentionDialog = DialogUtils.createConfirmDialog(this, "确定取消关注吗？", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Button index 0 is taken as the confirm choice; any other
                                    // index just closes the dialog.
                                    if (i == 0) {
                                        showLoadingDialog("正在取消关注");
                                        // The listener reads information at click time, so a
                                        // reused dialog still targets the current author.
                                        GameUserApi.getInstance(InformationVideoDetailActivity.this).unsubscribeUsers(InformationVideoDetailActivity.this, information.user.getUid(), "unAttentionSuccess", "error");
                                    }
                                }
                            });
                        unAttentionDialog.show();
                    }
                } else {
                    if (loginDialog == null)
                        loginDialog = DialogUtils.createConfirmDialog(this, "需要登录账号才能关注哦！", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0)
                                    startActivity(new Intent(InformationVideoDetailActivity.this, LoginActivity.class));
                            }
                        });
                    loginDialog.show();
                }
                break;
        }
    }


    /**
     * 分享事件
     */
    private void share() {
        final String title = information.title;
        final String shareUrl = information.shareUrl;
        String d = TextUtils.isEmpty(information.summary) ? "更多精彩内容，请上233手游！" : information.summary;
        final String desc = d.length() > 50 ? d.substring(0, 50) : d;
        final String icon = information.videoIcon;
        if (sharePopup == null)
            sharePopup = new SharePopup(this, new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup pop, int position) {
                    switch (position) {
                        case 1:
                            ShareHelper.startShare(InformationVideoDetailActivity.this, ShareType.WEIXIN, title, desc, shareUrl, icon);
                            break;
                        case 2:
                            ShareHelper.startShare(InformationVideoDetailActivity.this, ShareType.WEIXIN_FRIENDS, title, desc, shareUrl, icon);
                            break;
                        case 3:
                            ShareHelper.startShare(InformationVideoDetailActivity.this, ShareType.QQ, title, desc, shareUrl, icon);
                            break;
                        case 4:
                            ShareHelper.startShare(InformationVideoDetailActivity.this, ShareType.QQ_ZONE, title, desc, shareUrl, icon);
                            break;
                    }
                }
            });
        sharePopup.show();
    }

    /**
     * 点赞成功
     */
    @CallbackMethad(id = "likeSuccess")
    private void onLikeSuccess() {
        // Updates the like flag and count locally instead of refetching, and posts "notifyLikes"
        // so other screens can update.
        dismissLoadingDialog();
        information.likedState = true;
        information.likes += 1;
        CallbackManager.getInstance().post("notifyLikes",true);
        bindInformation();
    }


    /**
     * 收藏成功
     */
    @CallbackMethad(id = "collectionSuccess")
    private void onCollectSuccess() {
        dismissLoadingDialog();
        information.collectState = true;
        bindInformation();
    }

    @CallbackMethad(id = "unAttentionSuccess")
    private void onUnAttentionSuccess() {
        dismissLoadingDialog();
        // Resets to "not followed" locally, without another detail request.
        information.attentionState = 0;
        bindInformation();
    }

    @CallbackMethad(id = "attentionSuccess")
    private void onAttentionSuccess(int type) {
        dismissLoadingDialog();
        // Stores whatever state value the follow request returned, then redraws the button.
        information.attentionState = type;
        bindInformation();
    }

    @CallbackMethad(id = "error")
    private void onError(Object... params) {
        dismissLoadingDialog();
        // params[1] holds the message text, as in onDetailError.
        showToast(params[1].toString());
    }

    /**
     * 视频播放相关事件
     */
    private void initPlayer() {
        // The player height is 9/16 of the screen width; for example, 1080 px gives 1080 * 9 / 16
        // = 607.5, truncated to 607.
        int width = DensityUtils.getScreenWidth(this);
        int height = (int) (width * 9f / 16f);
        nicePlayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        final VideoController controller = new VideoController(this);
        controller.setCompleBg(R.drawable.bg_radius_trans);
        // Shows the video size as expected data usage before the user starts playback.
        controller.setVideoSize("播放将消耗" + FileSizeUtils.formatSize(information.videoSize) + "流量");
        // A duration of 0 is treated as unknown, and no length is set.
        if (information.videoDuration != 0){
            controller.setLength(information.videoDuration);
        }
        controller.setStartVisible(View.VISIBLE);
        controller.bindPosition(this, 0);
        nicePlayer.setContainerColor(-1);
        nicePlayer.setActivity(this);
        nicePlayer.setController(controller);
        nicePlayer.setUp(information.videoPath);
        // Requests a cover image sized to the player, here 1080 by 607 in the example above.
        ImageLoader.getColorPlaceholderRequest(this).load(information.videoIcon + "?imageView2/2/w/" + width + "/h/" + height).into(controller.getCoverView());
        // Starts playback automatically only on Wi-Fi, after 800 ms, skipping it if the activity
        // is already finishing.
        if (NetworkUtils.isWifi(this)) {
            nicePlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (InformationVideoDetailActivity.this.isFinishing())
                        return;
                    nicePlayer.start();
                    // Passes -1 so the first-play analytics event is sent even though the start
                    // came from code, not from the player.
                    onPlayStateChanged(-1);
                }
            }, 800);
        }
        // Cleared even when playback did not auto-start, since it marks that the player has been
        // set up.
        autoPlayPending = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the active player whenever the activity is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance(this).unregisterCallback(TAG);
        CallbackManager.getInstance().unregister(this);
        // The cache entry is removed only when the activity is really closing, so a recreated
        // instance can still read it.
        if (isFinishing()) PublicCache.getInstance().remove("InformationDetail");
    }

    @Override
    public void onBackPressed() {
        // When NiceVideoPlayerManager.instance().onBackPressd() returns true, the press is consumed and the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageTitle() {
        // Fixed page name, the same text passed with download clicks.
        return "视频资讯详情";
    }
}
