/*
 * Shows one topic page. The topic id comes from the EXTRA_DATA string extra; loadTopic posts it,
 * and on success bindTopic styles the header while a TopicAdapter fills the list. The toolbar over
 * the list starts with an invisible title and blurred backdrop. A scroll listener adds up the
 * list's vertical offset, and when that offset crosses a threshold, setTitleBarTransparent fades
 * the backdrop and title in or back out. A setDownCount callback through CallbackBus updates the
 * download badge, and the toolbar buttons go back, open search or open downloads.
 */
package com.drararia.sy233.home.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.customview.SpaceItemDecoration;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.HomeTopicParser;
import app.imageload.ImageLoader;
import com.qiushui.blurredview.BlurredView;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import adapter.TopicAdapter;

import app.util.DensityUtils;
import app.util.Logger;

import navigation.Navigator;

import http.JsonCallback;
import http.RequestBuilder;

@ContentView(valueStr = "R.layout.activity_topic_detail")
public class TopicDetailActivity extends BaseActivity {

    /**
     * This screen registers with CallbackBus under this key; it is not used with PublicCache here.
     */
    public static String PROXY_CACHE_KEY = "ProxyActivity";
    @ViewInject(valueStr = "R.id.toolbar_title")
    private TextView titleText;
    @ViewInject(valueStr = "R.id.tv_toolbar_dcount")
    private TextView downloadCountText;
    @ViewInject(valueStr = "R.id.toolbar_back")
    private View backView;
    @ViewInject(valueStr = "R.id.recyclerview")
    private RecyclerView recyclerView;

    public static final String EXTRA_DATA = "data";

    @ViewInject(valueStr = "R.id.ll_title_bar")
    private View titleBar;

    @ViewInject(valueStr = "R.id.status_bar_space")
    private View statusBarSpace;

    @ViewInject(valueStr = "R.id.bv_title_blur")
    private BlurredView blurredView;

    private String topicId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicCache.init(this);
        CallbackBus.getInstance().register(PROXY_CACHE_KEY, this);
        // backView is used right after super.onCreate, so it must already be injected by then. The
        // background must be a shape drawable, because setTitleBarTransparent casts it to
        // GradientDrawable to recolor it.
        backView.setBackgroundResource(R.drawable.bg_round_appbar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of every dy since the listener was added, used as the list's scroll offset.
            int scrollY = 0;
            // The switch point is the screen width divided by 2.8: on a 1080 px wide screen, 1080
            // / 2.8 = 385.7, which truncates to 385.
            int threshold = (int) (DensityUtils.getScreenWidth(TopicDetailActivity.this) / 2.8f);
            // Tracks which state is applied, so the animation runs only when the threshold is
            // crossed, not on every scroll event.
            boolean titleBarOpaque = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                Logger.d("scrollY=" + scrollY);
                // At exactly the threshold neither branch runs, and the current state stays.
                if (scrollY > threshold && !titleBarOpaque) {
                    titleBarOpaque = true;
                    setTitleBarTransparent(true);
                } else if (scrollY < threshold && titleBarOpaque) {
                    titleBarOpaque = false;
                    setTitleBarTransparent(false);
                }

            }
        });
        initStateHelper();
        setSpinnerVisible(true);
        loadTopic();
    }

    /**
     * true clears the back button's background and animates the alpha of the blurred backdrop and
     * the title from 0 to 1 over 300 ms. false gives the back button the fixed color 0xA3000000
     * and animates them from 1 to 0.
     */
    private void setTitleBarTransparent(boolean transparent) {
        GradientDrawable backViewDrawable = (GradientDrawable) backView.getBackground();
        if (backViewDrawable != null) {
            backViewDrawable.setColor(transparent ? Color.TRANSPARENT : 0xA3000000);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(transparent ? 0f : 1f, transparent ? 1f : 0f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                blurredView.setAlpha(v);
                titleText.setAlpha(v);
            }
        });
        animator.start();
    }


    private void bindTopic(HomeTopicParser topic) {
        // Only values containing # are passed to Color.parseColor; anything else leaves the list
        // background as it was.
        if (topic.bgcolor.contains("#")) {
            recyclerView.setBackgroundColor(Color.parseColor(topic.bgcolor));
        }
        titleText.setText(topic.title);
        // Starting at zero alpha matches the scroll listener's initial state, so the first
        // threshold crossing fades them in.
        titleText.setAlpha(0f);
        blurredView.setAlpha(0f);
        ViewGroup.LayoutParams layoutParams = statusBarSpace.getLayoutParams();
        // Sizes the spacer to the status bar height so the title bar content sits below it.
        layoutParams.height = DensityUtils.getStatusBarHeight(this);
        statusBarSpace.setLayoutParams(layoutParams);
        ImageLoader.with(this).asBitmap().load(topic.thumbnail).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                blurredView.setBlurredImg(resource);
                blurredView.setBlurredLevel(100);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // When the thumbnail fails to load, a 1x1 bitmap filled with the black color
                // resource still gives the blurred view an image.
                Bitmap temp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                temp.eraseColor(getResources().getColor(R.color.black));
                blurredView.setBlurredImg(temp);
                blurredView.setBlurredLevel(100);
            }
        });

    }


    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int count) {
        // Badge text: 3 shows 3, any count of 10 or more shows 9+, and zero or less hides the
        // badge.
        if (count > 0) {
            downloadCountText.setText(count >= 10 ? "9+" : count + "");
            downloadCountText.setVisibility(View.VISIBLE);
        } else {
            downloadCountText.setVisibility(View.GONE);
        }
    }

    @ViewClick(valuesStr = {"R.id.toolbar_back", "R.id.bt_search", "R.id.tv_download"})
    private void onToolbarClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.bt_search:
                Navigator.openSearch((Context) this);
                break;
            case R.id.tv_download:
                Navigator.openDownload((Context) this);
                break;
        }
    }

    /**
     * Reads the topic id from the intent on each call and keeps it in topicId.
     */
    private synchronized void loadTopic() {
        topicId = getIntent().getStringExtra(EXTRA_DATA);
        RequestBuilder.Builder builder = new RequestBuilder.Builder().post().param("topicId", topicId).tag("http://app.gamebox.example/app/home/index/topicDetail").url("http://app.gamebox.example/app/home/index/topicDetail");
        RequestBuilder build = builder.build();
        build.enqueue(new JsonCallback<HomeTopicParser>(HomeTopicParser.class) {

            @Override
            public void onError(int id, String error) {
                if (isFinishing()) return;
                Logger.e(error);
                // Without a topic there is no blurred backdrop, so the title bar gets the primary
                // color instead.
                titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showStateMessage(R.mipmap.nothing, error, false);
            }

            @Override
            public void onSuccess(int id, HomeTopicParser response) {
                if (isFinishing()) return;
                setSpinnerVisible(false);
                bindTopic(response);
                // The adapter and the 15dp item gap are added only after a successful reply.
                recyclerView.setAdapter(new TopicAdapter(TopicDetailActivity.this, recyclerView, response));
                recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getApplicationContext(), 15), RecyclerView.VERTICAL));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy, and onCreate registers the new instance again after a
        // rotation.
        CallbackBus.getInstance().unregister(PROXY_CACHE_KEY);
    }

    @Override
    public String getPageTitle() {
        return "专题详情";
    }
}
