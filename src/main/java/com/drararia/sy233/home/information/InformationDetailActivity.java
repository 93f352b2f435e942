/*
 * Shows the detail screen for one article. It reads the article model from PublicCache under TAG
 * and loads a bundled HTML template into a web view. It then pushes the model into the page
 * through a JavaScript call: once with the cached data, and again after the detail request
 * succeeds. Server results come back through string-keyed methods that CallbackManager reaches
 * once onCreate registers the activity, and most of them end in updateActionState, which redraws
 * the native like, collect and game bar. Link clicks inside the page are intercepted by URL
 * substring to follow the author, open an image viewer or open the author's page. Like, collect
 * and follow actions run only when isStateShown is true; otherwise a login prompt is offered.
 */
package com.drararia.sy233.home.information;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;

import app.imageload.RequestBuilder;

import app.account.GameUserApi;

import app.goods.GameListAdapter;

import app.util.Logger;

import analytics.AnalyticsTracker;

import popup.SharePopup;

import java.util.HashMap;
import java.util.Map;

/**
 * webView and the other annotated views are never assigned in this class, yet onCreate reaches
 * setupWebView, which dereferences webView, right after super.onCreate.
 */
@ContentView(R.layout.activity_information_detail)
public class InformationDetailActivity extends BaseActivity implements View.OnClickListener, StatusListener {
    /**
     * Serves as the PublicCache key that holds the InformationModel for this screen, read in
     * onCreate and onNewIntent and removed in onDestroy once the activity is finishing.
     */
    public static final String TAG = "InformationDetail";
    /**
     * Serves as the key for the DataManager status listener registered in onDetailSuccess and
     * unregistered in onDestroy.
     */
    public static final String CLASS_TAG = "InformationDetailActivity";
    @ViewInject(R.id.webview)
    private CustomWebView webView;
    /**
     * Taken from the cache rather than the intent; onDetailSuccess merges the response into this
     * object through copyValues instead of reassigning the field.
     */
    private InformationModel informationModel;
    @ViewInject(R.id.iv_like)
    private ImageView likeIcon;
    @ViewInject(R.id.tv_like)
    private TextView likeText;
    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(R.id.tv_collect)
    private TextView collectText;
    @ViewInject(R.id.ll_layout)
    private LinearLayout contentLayout;
    @ViewInject(R.id.ll_game_info)
    private LinearLayout gameInfoLayout;
    /**
     * Stays null until informationModel.games is non-null, and is replaced by a new holder on
     * every refreshGameList call.
     */
    private GameListAdapter.GameItemViewHolder gameItemHolder;
    private RequestBuilder<Drawable> drawableRequest;
    private SharePopup shareDialog;
    /**
     * Volatile because the polling thread in postDataToWebView reads it while onPageFinished
     * writes it on the UI thread.
     */
    private volatile boolean pageLoaded;
    /**
     * These four dialogs are built on first use and then reused by show on later taps.
     */
    private Dialog likeLoginDialog;
    private Dialog collectLoginDialog;
    private Dialog attentionLoginDialog;
    private Dialog unAttentionDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this activity for a new article and runs the same steps as onCreate, minus the
        // one-time registration and icon setup.
        super.onNewIntent(intent);
        this.setIntent(intent);
        informationModel = (InformationModel) PublicCache.getInstance().get(TAG);
        // Dropping the popup makes onDragEnd build a new one, so the share listener captures the
        // new article's title, summary, link and image.
        shareDialog = null;
        setupWebView();
        requestDetail();
        onDragStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("", 9);
        getStateHelper().searchIcon.setImageResource(R.mipmap.share);
        // Sharing stays disabled until onDetailSuccess enables the icon.
        getStateHelper().searchIcon.setEnabled(false);
        initStateHelper();
        drawableRequest = ImageLoader.getDefaultRequest(this);
        // The model must already be in the cache; onDragStart and requestDetail read informId from
        // it straight away, so a missing entry throws a NullPointerException here.
        informationModel = (InformationModel) PublicCache.getInstance().get(TAG);
        setupWebView();
        requestDetail();
        onDragStart();
    }

    //上报资讯统计事件
    private void onDragStart() {
        // Reports analytics event "260" with the article's informId as its only parameter.
        Map<String, Object> params = new HashMap<>();
        params.put("informId", informationModel.informId);
        AnalyticsTracker.trackEventWithParams(this, "260",  params);
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            // toolbar_search carries the share icon set in onCreate, so this tap opens the share
            // popup.
            case R.id.toolbar_search:
                onDragEnd();
                break;
        }
    }

    //分享资讯
    private void onDragEnd() {
        final String title = informationModel.title;
        final String shareUrl = informationModel.shareUrl;
        // An empty or null summary falls back to the fixed promo line; a 120-character summary is
        // cut to characters 0 to 49.
        String subString = TextUtils.isEmpty(informationModel.summary) ? "更多精彩内容，请上233游戏！" : informationModel.summary;
        if (subString.length() > 50) {
            subString = subString.substring(0, 50);
        }
        final String desc = subString;
        // Uses the first image as the share thumbnail, or an empty string when the list is empty;
        // imgList must be non-null here.
        final String image = informationModel.imgList.size() > 0 ? informationModel.imgList.get(0) : "";
        if (shareDialog == null) {
            // The popup and its listener are created once per article, so later shares reuse the title,
            // desc, shareUrl and image captured on the first call. Share types 1 to 4 map to
            // targets; any other value does nothing.
            shareDialog = new SharePopup(this, new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup popup, int shareType) {
                    switch (shareType) {
                        case 1:
                            ShareHelper.startShare(InformationDetailActivity.this, ShareType.WEIXIN, title, desc, shareUrl, image);
                            break;
                        case 2:
                            ShareHelper.startShare(InformationDetailActivity.this, ShareType.WEIXIN_FRIENDS, title, desc, shareUrl, image);
                            break;
                        case 3:
                            ShareHelper.startShare(InformationDetailActivity.this, ShareType.QQ, title, desc, shareUrl, image);
                            break;
                        case 4:
                            ShareHelper.startShare(InformationDetailActivity.this, ShareType.QQ_ZONE, title, desc, shareUrl, image);
                            break;
                    }
                }
            });
        }
        shareDialog.show();
    }


    private void setupWebView() {
        // Cleared before the new load so the polling thread started just below waits for this page
        // rather than treating an earlier load as finished.
        pageLoaded = false;
        webView.loadUrl("file:///android_asset/newsTpl.html");
        postDataToWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = true;
                if (url.contains("focus")) {
                    handleAttention();
                } else if (url.contains("img?position=")) {
                    // The index is the text after the first '=' in the URL, so
                    // ".../img?position=2" opens image 2.
                    int imagePosition = Integer.parseInt(url.substring(url.indexOf("=") + 1));
                    openScreenShots(imagePosition);
                } else if (url.contains("personal")) {
                    openPersonalCenter();
                } else {
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
            }
        });
    }

    private void openPersonalCenter() {
        Intent detail = new Intent(this, PersonalCenterActivity.class);
        // Passes the author's uid as the "uid" extra; informationModel.user must be set by this
        // point.
        detail.putExtra("uid", informationModel.user.getUid());
        startActivity(detail);
    }

    private void openScreenShots(int imagePosition) {
        // Opens the viewer only when the list has items and the index is below its size, e.g.
        // index 3 with 3 images does nothing. The list and index travel through PublicCache under
        // the keys written below, spelled as they stand.
        if (informationModel.imgList != null && informationModel.imgList.size() > 0 && imagePosition < informationModel.imgList.size()) {
            PublicCache.getInstance().put("screenShotData", informationModel.imgList);
            PublicCache.getInstance().put("screenShotPosotion", imagePosition);
            startActivity(new Intent(this, ScreenShotsActivity.class));
        }
    }

    private void requestDetail() {
        // The answer arrives through the "detailSuccess" or "detailError" callback id, handled by
        // onDetailSuccess and onDetailError below.
        GameUserApi.getInstance(this).getInformDetail(this, informationModel.informId, "detailSuccess", "detailError");
    }

    //等待页面加载完成后再把数据传给网页
    private void postDataToWebView() {
        // Polls every 100 ms off the UI thread until onPageFinished sets pageLoaded, then hands
        // the JavaScript call back to the UI thread. pageLoaded is set only in onPageFinished and
        // cleared by setupWebView before each load, so once the page has loaded, later calls push at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops waiting when the page finishes or the activity is finishing; the check
                // after the loop skips the push in the second case.
                while (!pageLoaded && !isFinishing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!pageLoaded) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The model is serialized twice, once for the log line and once for the
                        // script the page runs.
                        Logger.log("javascript:postData(" + JSON.toJSONString(informationModel) + ")");
                        webView.loadUrl("javascript:postData(" + JSON.toJSONString(informationModel) + ")");
                        // Runs after each push, so the native bar always shows the same model the
                        // page just received.
                        updateActionState();
                    }
                });
            }
        }).start();
    }

    private void updateActionState() {
        contentLayout.setVisibility(View.VISIBLE);
        // A count of 0 shows the "点赞" label instead of a number; 12 likes show "12". Liked state
        // switches both text color and icon.
        likeText.setText(informationModel.likes == 0 ? "点赞" : informationModel.likes + "");
        likeText.setTextColor(informationModel.likedState ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.blacktextcolor));
        likeIcon.setImageResource(informationModel.likedState ? R.mipmap.like_big_l : R.mipmap.like_big_d);
        collectText.setText(informationModel.collectState ? "已收藏" : "收藏");
        collectText.setTextColor(informationModel.collectState ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.blacktextcolor));
        collectIcon.setImageResource(informationModel.collectState ? R.mipmap.collect_l : R.mipmap.collect_d);
        refreshGameList();
    }

    private void refreshGameList() {
        // With no games the block is hidden. Otherwise a new holder is built over ll_game_info and
        // bound again, so repeated calls replace the old holder.
        if (informationModel.games == null) {
            gameInfoLayout.setVisibility(View.GONE);
        } else {
            gameInfoLayout.setVisibility(View.VISIBLE);
            gameItemHolder = new GameListAdapter.GameItemViewHolder(findViewById(R.id.ll_game_info));
            gameItemHolder.bind(this, informationModel.games, null, drawableRequest, 4, this);
            gameItemHolder.bindState(this, informationModel.games, 70);
        }
    }

    @CallbackMethad(id = "detailSuccess")
    private void onDetailSuccess(InformationModel newInformModel) {
        // Merges the fresh data, hides the spinner and enables sharing, then registers for
        // download status updates before pushing the merged model to the page.
        informationModel.copyValues(newInformModel);
        setSpinnerVisible(false);
        getStateHelper().searchIcon.setEnabled(true);
        DataManager.getInstance(this).registerCallback(CLASS_TAG, this);
        postDataToWebView();
    }

    @CallbackMethad(id = "detailError")
    private void onDetailError(Object... args) {
        // args[0] is read as an int error code and args[1] as the message that is toasted in both
        // branches.
        int errorCode = (int) args[0];
        //数据删除了
        if (errorCode == 418) {
            showStateMessage(R.mipmap.nothing, "该资讯已被删除", false);
            CallbackManager.getInstance().callMethod("refreshData", true);
        } else {
            showErrorState();
        }
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        // Clears the current state view and shows the spinner before fetching the details again.
        setBusyVisible(false);
        setSpinnerVisible(true);
        requestDetail();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... args) {
        // Fetches the details again after a login change so like, collect and follow states match
        // the account.
        requestDetail();
    }

    @Override
    public void notifyStatus(String packageName, int loadingProgress) {
        // Ignores which package changed and rebuilds the whole game block, then binds state once
        // more when a holder exists.
        refreshGameList();
        if (gameItemHolder != null) {
            gameItemHolder.bindState(this, informationModel.games, 70);
        }
    }

    private void handleAttention() {
        // With isStateShown true, follows or unfollows; otherwise shows the login prompt.
        if (isStateShown()) {
            // An attentionState of 0 starts a follow request; any other value asks first, then
            // unfollows.
            if (informationModel.attentionState == 0) {
                showLoadingDialog("正在关注");
                GameUserApi.getInstance(this).getAttentionState(this, informationModel.user.getUid(), "attentionSuccess", "error");
            } else {
                if (unAttentionDialog == null) {
                    unAttentionDialog = DialogUtils.createConfirmDialog(this, "确定取消关注吗？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only which == 0 goes ahead with the unfollow; any other button just
                            // closes the dialog.
                            if (which == 0) {
                                showLoadingDialog("正在取消关注");
                                GameUserApi.getInstance(InformationDetailActivity.this).unsubscribeUsers(InformationDetailActivity.this, informationModel.user.getUid(), "unAttentionSuccess", "error");
                            }
                        }
                    });
                }
                unAttentionDialog.show();
            }
        } else {
            if (attentionLoginDialog == null) {
                attentionLoginDialog = DialogUtils.createConfirmDialog(this, "需要登录账号才能关注哦！", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            startActivity(new Intent(InformationDetailActivity.this, LoginActivity.class));
                    }
                });
            }
            attentionLoginDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_download:
                // The download button's tag is cast to GameInfo and passed on with this page's
                // label as its source.
                GameButtonHelper.onButtonClick(this, (GameInfo) view.getTag(), "资讯页面");
                break;
        }
    }

    @ViewClick(values = {R.id.ll_like, R.id.ll_collect})
    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.ll_like:
                // Only an unliked article sends a like; tapping when already liked does nothing,
                // and collect below works the same way.
                if (isStateShown()) {
                    if (!informationModel.likedState) {
                        showLoadingDialog("正在点赞");
                        GameUserApi.getInstance(InformationDetailActivity.this).getUserLike(InformationDetailActivity.this, informationModel.informId, "3", "likeSuccess", "error");
                    }
                } else {
                    if (likeLoginDialog == null)
                        likeLoginDialog = DialogUtils.createConfirmDialog(this, "需要登录账号才能点赞哦！", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    startActivity(new Intent(InformationDetailActivity.this, LoginActivity.class));
                            }
                        });
                    likeLoginDialog.show();
                }
                break;
            case R.id.ll_collect:
                if (isStateShown()) {
                    if (!informationModel.collectState) {
                        showLoadingDialog("正在收藏");
                        GameUserApi.getInstance(InformationDetailActivity.this).collectInformation(InformationDetailActivity.this, informationModel.informId, "collectionSuccess", "error");
                    }
                } else {
                    if (collectLoginDialog == null)
                        collectLoginDialog = DialogUtils.createConfirmDialog(this, "需要登录账号才能收藏哦！", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    startActivity(new Intent(InformationDetailActivity.this, LoginActivity.class));
                            }
                        });
                    collectLoginDialog.show();
                }
                break;
        }
    }

    @CallbackMethad(id = "likeSuccess")
    private void onLikeSuccess() {
        dismissLoadingDialog();
        // Updates the model locally instead of refetching, e.g. 5 likes become 6, then fires
        // "notifyLikes" with true before redrawing the bar.
        informationModel.likedState = true;
        informationModel.likes++;
        CallbackManager.getInstance().callMethod("notifyLikes", true);
        updateActionState();
    }

    @CallbackMethad(id = "collectionSuccess")
    private void onCollectionSuccess() {
        dismissLoadingDialog();
        informationModel.collectState = true;
        updateActionState();
    }

    @CallbackMethad(id = "unAttentionSuccess")
    private void onUnAttentionSuccess() {
        dismissLoadingDialog();
        informationModel.attentionState = 0;
        // Tells the page to redraw its follow button with the new state of 0.
        webView.loadUrl("javascript:renderFocus(" + informationModel.attentionState + ")");
        updateActionState();
    }

    @CallbackMethad(id = "attentionSuccess")
    private void onAttentionSuccess(int attentionState) {
        dismissLoadingDialog();
        // Stores whatever state the follow request returned and hands the same value to the page.
        informationModel.attentionState = attentionState;
        webView.loadUrl("javascript:renderFocus(" + informationModel.attentionState + ")");
        updateActionState();
    }

    @CallbackMethad(id = "error")
    private void onActionError(Object... args) {
        dismissLoadingDialog();
        showToast(args[1].toString());
    }

    @Override
    public String getPageTitle() {
        return "资讯详情页面";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case the injected web view was never set.
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both callback sources; the cache entry is removed only when finishing,
        // so an activity recreated after a configuration change can still read the model in
        // onCreate.
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        DataManager.getInstance(this).unregisterCallback(CLASS_TAG);
        if (isFinishing()) PublicCache.getInstance().remove(TAG);
        if (webView != null)
            webView.destroy();
    }

}
