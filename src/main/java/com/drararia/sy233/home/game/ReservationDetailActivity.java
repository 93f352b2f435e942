/*
 * Shows the detail page for a game that can be reserved. It takes the chosen GameInfo from
 * PublicCache and fills a header, a themed toolbar and a one-item RecyclerView. onCreate and
 * onNewIntent both run initViews and then loadData. loadData binds the cached data, then asks
 * DataManager for the full detail and GameUserApi for the information list. Their replies come
 * back by callback id and either rebind the page or refresh item 0. The themeConfig field chooses
 * between a themed look and a plain white one, and the scroll listener fades the header and
 * toolbar pieces to match.
 */
package com.drararia.sy233.home.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DetailScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.account.GameUserApi;
import app.gamedetail.GameDetailViewHolder;
import app.goods.GameListAdapter;
import app.util.DensityUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ScrollLinearLayoutManager;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DetailBlurView;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.information.model.InformationListParse;
import com.drararia.sy233.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_reservation_detail)
public class ReservationDetailActivity extends BaseActivity implements StatusListener {
    /**
     * Callers must put the GameInfo under this PublicCache key before starting the activity.
     * onCreate and onNewIntent cast it, and onDestroy removes it once the activity is finishing.
     */
    public static final String GAME_INFO_KEY = "DetailGameInfo";
    @ViewInject(R.id.fl_header_layout)
    private ViewGroup headerFrame;
    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIconView;
    @ViewInject(R.id.tv_game_name)
    private TextView gameNameView;
    @ViewInject(R.id.tv_size_and_downcount)
    private TextView sizeAndCountView;
    @ViewInject(R.id.fl_discount)
    private View discountLayout;
    @ViewInject(R.id.tv_discount)
    private TextView discountView;
    @ViewInject(R.id.scroll_layout)
    private DetailScrollView scrollView;
    @ViewInject(R.id.ll_paddingLayout)
    private LinearLayout paddingLayout;
    @ViewInject(R.id.bv_blur)
    private DetailBlurView blurView;
    @ViewInject(R.id.v_down_line)
    private View downLine;
    @ViewInject(R.id.ll_download)
    private View downloadLayout;
    @ViewInject(R.id.ll_progress)
    private LinearLayout progressLayout;
    @ViewInject(R.id.tv_speed)
    private TextView speedView;
    @ViewInject(R.id.tv_current_so_far)
    private TextView currentSoFarView;
    @ViewInject(R.id.pb_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.bt_download)
    private TextView downloadButton;
    @ViewInject(R.id.bt_reservation)
    private TextView reservationButton;
    @ViewInject(R.id.recyclerview)
    private CustomRecycler recyclerView;

    /**
     * Null selects the plain look. It is set in bindGameInfo and read by applyTheme, the scroll
     * listener, applyProgressStyle and the list item.
     */
    private ThemeConfig themeConfig;
    private app.imageload.RequestBuilder<Drawable> iconRequest;
    /**
     * Wraps the views under main_content as a game-list row, so notifyStatus can style their
     * download button and progress bar.
     */
    private GameListAdapter.GameItemViewHolder contentHolder;
    private Activity activity;
    private ReservationAdapter adapter;
    /**
     * Built once by applyProgressStyle and only recoloured on later calls.
     */
    GradientDrawable progressShape;
    ClipDrawable progressClip;

    private GameInfo gameInfo;
    @ViewInject(R.id.ll_header_layout)
    private ViewGroup headerLayout;

    /**
     * The same code goes to loadGameDetail and to removeGameGroup in onDestroy, so both refer to
     * one request group.
     */
    private final int requestCode = 200;
    private final String TAG = "ReservationDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Created before bindGameInfo runs, because that method loads the icon through it.
        iconRequest= ImageLoader.getRoundedRequest(this,true);
        gameInfo = (GameInfo) PublicCache.getInstance().get(GAME_INFO_KEY);
        // Registration comes before loadData so that replies sent to the ids named there reach
        // this object's annotated methods.
        CallbackManager.getInstance().register(this);
        initStateHelper();
        initViews();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Releases any video still playing from the previous game before the page is rebound.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        gameInfo = (GameInfo) PublicCache.getInstance().get(GAME_INFO_KEY);
        // Returns both scroll containers to the top; the large negative delta scrolls the list
        // upward by up to 5600 pixels.
        scrollView.scrollTo(0, 0);
        recyclerView.smoothScrollBy(0, -5600);
        // Clearing the adapter makes bindGameInfo create a fresh ReservationAdapter instead of
        // only refreshing item 0.
        adapter=null;
        themeConfig = null; // the new game's own theme
        initViews();
        loadData();
    }

    private void initViews() {
        // 15dp in pixels is applied left, top and right, with no bottom padding.
        int padding = DensityUtils.dip2px(this, 15.0F);
        paddingLayout.setPadding(padding, padding, padding, 0);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(this, 1,recyclerView));
        // Rebuilt on every initViews call, so after onNewIntent notifyStatus styles a new holder
        // over the same views.
        contentHolder=new GameListAdapter.GameItemViewHolder(findViewById(R.id.main_content));
    }

    private void loadData() {
        // Binds the cached data first so the page has content while the two requests run.
        bindGameInfo();
        // Registered under the activity's name; onDestroy unregisters the same key.
        DataManager.getInstance(this).registerCallback("ReservationDetailActivity", this);
        // The reply arrives at onDetailSuccess or onDetailError through the ids "success" and
        // "error".
        DataManager.getInstance(this).loadGameDetail(this, gameInfo.gameId, this.requestCode, "success", "error");
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("gameId",gameInfo.gameId);
        String url="http://app.gamecenter.example/app/game3rd/getGameInformationList";
        // The reply arrives at onInformationSuccess or onInformationError.
        GameUserApi.getInstance(this).getInformationList(this, 100, 1, params, url, "informationSuccess", "informationError");
    }

    /**
     * Called on every bind. It adds a layout listener that feeds measured heights to the blur
     * view, and a scroll listener that fades the header.
     */
    public void onDragStart() {
        getStateHelper().toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int appbarHeight = headerLayout.getBottom();
                int tooBarHeight = (int) getStateHelper().toolbar.getMeasuredHeight();
                // A zero height means layout has not been measured yet, so nothing is passed until
                // both heights are known.
                if (appbarHeight == 0 || tooBarHeight == 0) {
                    return;
                }
                blurView.setToolBarHeight(tooBarHeight);
                blurView.setTabBarHeight(0);
                blurView.setmTitleHeight(headerFrame.getMeasuredHeight());
                blurView.setAlphaHeight(getResources().getDimensionPixelOffset(R.dimen.tab_bar_height));
                blurView.setmTitleLayoutHeight(appbarHeight);
            }

        });
        scrollView.setOnScrollChangeListener(new DetailScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(DetailScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
                // Fade the header out as it scrolls under the toolbar
                int appbarAlphaHeight = headerLayout.getMeasuredHeight() - getStateHelper().toolbar.getHeight();
                // Worked example: header 600 and toolbar 150 give 450; scrollY 225 gives a ratio
                // of 0.5, so the header and title are both half transparent. Past 450 the ratio is
                // clamped to 1.
                float alphaRatio = Math.abs(scrollY / (float) appbarAlphaHeight);
                if (alphaRatio > 1) {
                    alphaRatio = 1;
                }
                if (alphaRatio < 0) {
                    alphaRatio = 0;
                }
                blurView.onTopChanged(scrollView, scrollY);
                headerLayout.setAlpha(1 - alphaRatio);

                // Only a themed page restyles the toolbar. Above a ratio of 0.9 the back and
                // download backgrounds turn transparent; below it they return to the colour
                // applyTheme set. The title fades in as the header fades out.
                if (themeConfig != null) {
                    // The cast relies on applyTheme having set bg_round_appbar on this view.
                    GradientDrawable titleShape = (GradientDrawable) getStateHelper().backLayout.getBackground();
                    if (titleShape != null) {
                        titleShape.setColor(alphaRatio > 0.9 ? Color.TRANSPARENT : -1560281088);
                    }

                    GradientDrawable shape = (GradientDrawable) getStateHelper().downloadLayout.getBackground();
                    if (shape != null) {
                        shape.setColor(alphaRatio > 0.9 ? Color.TRANSPARENT : -1560281088);
                    }

                    ViewCompat.setAlpha(getStateHelper().titleText, alphaRatio);
                }
            }
        });
    }

    /**
     * Rebuilds the page from gameInfo. It runs with cached data from loadData and again with
     * server data from onDetailSuccess.
     */
    private void bindGameInfo() {
        if (gameInfo == null) {
            return;
        }
        showStatus(gameInfo.gameName, 17);
        showStateCode(DataManager.getInstance(this).getDownloadCount());
        // The theme is derived from the game when either value is missing; when both exist the
        // current themeConfig is kept. onNewIntent nulls the field, so a new game always
        // recomputes it.
        if (gameInfo.themeConfig == null || themeConfig == null) {
            themeConfig = gameInfo.convertTheme();
        }
        // applyTheme must come before onDragStart's listeners act, since they cast the backgrounds
        // applyTheme installs.
        applyTheme();
        onDragStart();
        // The appended query asks for a resized 160 by 160 image.
        iconRequest.load(gameInfo.gameIcon + "?imageView2/2/w/160/h/160").into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                gameIconView.setImageDrawable(resource);
            }
        });
        gameNameView.setText(gameInfo.gameName);
        GameButtonHelper.setDiscountText(discountView, discountLayout, gameInfo, 4);
        // Shows the launch time (empty when missing) and the reservation count. notifyStatus
        // rebuilds the same text.
        sizeAndCountView.setText(String.format("上线：%1$s    %2$d人已预约", TextUtils.isEmpty(gameInfo.uploadingTimeStr) ? "" : gameInfo.uploadingTimeStr, gameInfo.reservationTotal));
        setLoadingVisible(true);
        // Applies the current state to the buttons through the same path that DataManager status
        // updates use.
        notifyStatus(gameInfo.gameId, gameInfo.state);
        gameInfo.convertScreenshot();
        if (themeConfig != null) {
            blurView.applyTheme(themeConfig, ImageLoader.getBitmapRequest(this));
        }

        // The first bind creates the adapter; later binds only refresh item 0 with payload "1".
        if(adapter==null){
            adapter=new ReservationAdapter();
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyItemChanged(0,"1");
        }
    }

    @CallbackMethad(id = "updateLoginState")
    private void reloadOnLoginChange() {
        // Reloads the detail after a login change, so the reservation state follows the current
        // account.
        DataManager.getInstance(this).loadGameDetail(this, gameInfo.gameId, this.requestCode, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onDetailSuccess(GameInfo gameInfo) {
        // Replaces the cached object with the server's copy; later callbacks and the list item
        // read this one.
        this.gameInfo = gameInfo;
        bindGameInfo();
        DataManager.getInstance(this).registerCallback("ReservationDetailActivity", this);
    }

    @CallbackMethad(id = "error")
    private void onDetailError(Object... params) {
        gameInfo.downloadUrl = "";
        // params[1] is shown both in the state view and as a toast.
        showStateMessage(R.mipmap.nothing, params[1].toString(), false);
        setStateCode(DensityUtils.dip2px(this, 100));
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "informationSuccess")
    private void onInformationSuccess(InformationListParse itemList) {
        // The list is stored on gameInfo so the item's bindInformation can read it when item 0 is
        // refreshed.
        gameInfo.informItemList = itemList.itemList;
        recyclerView.getAdapter().notifyItemChanged(0,"1");
    }

    @CallbackMethad(id = "informationError")
    private void onInformationError(Object... params) {
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Styles the toolbar, header, download bar and reservation button according to whether
     * themeConfig is set.
     */
    private void applyTheme() {
        if (themeConfig != null) {
            getStateHelper().backLayout.setBackgroundResource(R.drawable.bg_round_appbar);
            getStateHelper().downloadLayout.setBackgroundResource(R.drawable.bg_round_appbar);

            // This reads back the bg_round_appbar drawable set just above, which is why the
            // GradientDrawable cast matches.
            GradientDrawable shape = (GradientDrawable) getStateHelper().backLayout.getBackground();
            if (shape != null) {
                shape.setColor(-1560281088);
            }
            GradientDrawable shapeT = (GradientDrawable) getStateHelper().downloadLayout.getBackground();
            if (shapeT != null) {
                shapeT.setColor(-1560281088);
            }
            getStateHelper().titleText.setTextColor(Color.WHITE);
            getStateHelper().fadeToolbar(true);
            // The toolbar title starts invisible; the scroll listener raises its alpha as the
            // header scrolls away.
            ViewCompat.setAlpha(getStateHelper().titleText, 0.0F);

            scrollView.setBackgroundColor(Color.TRANSPARENT);
            gameNameView.setTextColor(themeConfig.mainTextColor);
            sizeAndCountView.setTextColor(themeConfig.mainTextColor);
            downloadLayout.setBackgroundColor(themeConfig.downloadLayoutColor);
            applyProgressStyle();
            downLine.setBackgroundColor(Color.TRANSPARENT);
            GradientDrawable shapeRes = new GradientDrawable();
            shapeRes.setCornerRadius(DensityUtils.dip2px(this, 3));
            shapeRes.setColor(themeConfig.downloadBtColor);
            reservationButton.setBackground(shapeRes);
        } else {
            // Plain branch: it resets the blur to the current scroll and uses fixed white and grey
            // colours.
            blurView.onTopChanged(scrollView, blurView.getCurrentScrollY());
            getStateHelper().titleText.setTextColor(getResources().getColor(R.color.titleBlackColor));
            getStateHelper().fadeToolbar(false);
            findViewById(R.id.main_content).setBackgroundColor(0xFFF2F2F2);
            scrollView.setBackgroundColor(0xffffffff);

            gameNameView.setTextColor(getResources().getColor(R.color.blacktextcolor));
            sizeAndCountView.setTextColor(getResources().getColor(R.color.graytextcolor));
            downloadLayout.setBackgroundColor(0xffffffff);
            applyProgressStyle();
            downLine.setBackgroundColor(getResources().getColor(R.color.line));
            reservationButton.setBackgroundResource(R.drawable.bt_detail_down_solid_bg);
        }
    }

    /**
     * The fill drawable is created only on the first call, and its colour follows the theme or
     * colorPrimary. The track background is rebuilt on every call.
     */
    private void applyProgressStyle() {
        if (progressShape == null) {
            progressShape = new GradientDrawable();
            progressShape.setCornerRadius(DensityUtils.dip2px(this, 3));
            // Clipping horizontally from the left lets the ProgressBar level reveal the fill in
            // proportion to progress.
            progressClip = new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(progressClip);
        }
        progressShape.setColor(themeConfig != null ? themeConfig.downloadBtColor : getResources().getColor(R.color.colorPrimary));
        GradientDrawable pbshape = new GradientDrawable();
        pbshape.setCornerRadius(DensityUtils.dip2px(this, 3));
        pbshape.setColor(getResources().getColor(R.color.line));
        progressBar.setBackground(pbshape);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        if (gameId.equals(gameInfo.gameId)) {
            sizeAndCountView.setText(String.format("上线：%1$s    %2$d人已预约", TextUtils.isEmpty(gameInfo.uploadingTimeStr) ? "" : gameInfo.uploadingTimeStr, gameInfo.reservationTotal));
            reservationButton.setText(gameInfo.reservation?getString(R.string.reservationed):getString(R.string.reservation));
            GameButtonHelper.applyStateToHolder(this, gameInfo, contentHolder);
            // Overrides the button styling applied just before by applyStateToHolder.
            contentHolder.downloadButton.setBackgroundResource(android.R.color.transparent);
            contentHolder.downloadButton.setTextColor(getResources().getColor(R.color.white));

            // With no download URL the button is disabled and blank. Otherwise, for any status
            // other than 201, 198 or 193, the bar is shown full.
            if (TextUtils.isEmpty(gameInfo.downloadUrl)) {
                contentHolder.progressBar.setMax(0);
                contentHolder.progressBar.setProgress(0);
                contentHolder.downloadButton.setEnabled(false);
                contentHolder.downloadButton.setText("");
            }else if(status!= 201&&status!= 198&&status!= 193){
                contentHolder.progressBar.setMax(100);
                contentHolder.progressBar.setProgress(100);
            }
        }
    }

    @ViewClick(values = {R.id.bt_download, R.id.bt_reservation})
    private void onActionClick(View view) {
        if (view.getId() == R.id.bt_reservation) {
            GameButtonHelper.onReserveClick(this, gameInfo, "");
        } else if (view.getId() == R.id.bt_download) {
            GameButtonHelper.onButtonClick(this, gameInfo, "");
        }
    }

    /**
     * Puts the config in PublicCache under "GameListParams" and then starts GameListActivity. A
     * tagType of 0 picks the tags URL; any other value picks the theme URL.
     */
    private void openGameList(String id, String name, int tagType) {
        GameTagListFragment.GameListConfig config = new GameTagListFragment.GameListConfig();
        config.remark = tagType == 0 ? "" : "";

        config.requestId = 26;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tagId", id);
        config.params = params;
        config.hasTags = true;
        config.tagType = tagType;
        config.tagName = name;
        config.viewType = 70;
        config.url = tagType == 0 ? "http://app.gamecenter.example/app/gameFour/showByTags2" : "http://app.gamecenter.example/app/gameFour/showByTheme2";
        PublicCache.getInstance().put("GameListParams", config);
        startActivity(new Intent(activity, GameListActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Leaves the page only when the video player manager does not take the back press.
        // onDragEnd runs first.
        if (!com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().onBackPressd()) {
            onDragEnd();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        DataManager.getInstance(this).unregisterCallback("ReservationDetailActivity");
        DataManager.getInstance(this).removeGameGroup(requestCode);
        // The entry is removed only when finishing, so a recreated activity can still read the
        // cached game.
        if (isFinishing()) PublicCache.getInstance().remove(GAME_INFO_KEY);
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * Always holds exactly one item of a single type, bound from the outer gameInfo and
     * themeConfig.
     */
    private class ReservationAdapter extends RecyclerView.Adapter {
        private int baseViewType = 9000;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailItemHolder(View.inflate(activity, R.layout.item_reservation_detail, null));
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DetailItemHolder) {
                ((DetailItemHolder) holder).bind(gameInfo,themeConfig);
            }
        }
        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Disables screenshot clicks in item 0 before leaving. It returns early when nothing is bound,
     * and does nothing when the item is not laid out.
     */
    public void onDragEnd() {
        if (gameInfo == null || recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        DetailItemHolder holder = (DetailItemHolder) recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.disableScreenshotClicks();
        }
    }

    /**
     * Binds through GameDetailViewHolder, then adds the group chat, information and recommendation
     * sections using the outer gameInfo.
     */
    private class DetailItemHolder extends GameDetailViewHolder {
        public DetailItemHolder(View itemView) {
            super(itemView, ReservationDetailActivity.this);
        }

        @Override
        protected void bind(GameInfo gameInfoParam,ThemeConfig themConfig) {
            super.bind(gameInfoParam, themConfig);
            if (gameInfo != null) {
                bindGroupChat();
                bindInformation();
                bindRecommend(gameInfo.gamesList);
            }
        }

        @Override
        protected void openPlayerTo() {
            // Opens PlayerToListActivity with the game id and false under "data1".
            Intent intent = new Intent(activity, PlayerToListActivity.class);
            intent.putExtra("gameId", gameInfo.gameId);
            intent.putExtra("data1",false);
            activity.startActivity(intent);
        }

    }
}
