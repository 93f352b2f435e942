/*
 * Shows video posts in a vertical pager, starting from a list already placed in PublicCache under
 * "VideoList" and the start index passed in the intent. Each post has one PostVideoFragment at the
 * same index, and VideoPagerAdapter serves those fragments to the pager. When the selected page
 * comes within five of the end, the next page is requested from CommunityApi under the
 * "PostVideoPager" callback tag. The results are appended to both lists. The first time the screen
 * opens, an animated hand hint is shown, and playback position is kept across pause and resume in
 * PublicCache's "curPosition" entry.
 */
package com.drararia.sy233.home.community;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.VerticalViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.DensityUtils;
import app.util.Logger;
import app.account.CommunityApi;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;
import com.drararia.sy233.utils.PreferenceHelper;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_post_video_pager)
public class PostVideoPagerActivity extends BaseActivity {
    /**
     * canLoadMore comes from the intent and then from each reply's pageNext flag; loadingMore
     * stops a second request from starting while one is still pending.
     */
    private boolean canLoadMore = true;
    private boolean loadingMore;
    /**
     * page is the last page number taken to be held; onDragEnd asks for page + 1.
     */
    private int page = 1;
    private int pageSize = 15;

    /**
     * posts and fragments grow together so that fragment i belongs to post i; both stay null when
     * no video list was passed.
     */
    private List<PostModel> posts;
    private List<PostVideoFragment> fragments;
    private VideoPagerAdapter pagerAdapter;

    private int startPosition;
    private boolean wasPaused;
    private long savedPosition;

    @ViewInject(R.id.vertical_viewpager)
    private VerticalViewPager viewPager;
    @ViewInject(R.id.fl_first_tip)
    private FrameLayout firstTipLayout;
    @ViewInject(R.id.iv_hand)
    private ImageView handImage;

    private List<PostModel> videoList;    //存放视频信息ArrayList
    private float speedFactor = 0.44f;  //提示手势的移动速度
    private boolean tipDismissed;
    private float tipOffset; //提示手势增加位移

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().registerWithTag("PostVideoPager", this);
        showStatus("", 1);
        setSlideBackEnabled(true);
        startPosition = getIntent().getIntExtra("position", 0);
        canLoadMore = getIntent().getBooleanExtra("canLoadMore", true);
        // Nothing is fetched at start: the list must already be in PublicCache, otherwise only the
        // empty state is shown and the pager is never set up.
        videoList = (List<PostModel>) PublicCache.getInstance().get("VideoList");
        if (videoList != null && videoList.size() != 0) {
            // Integer division counts the full pages already held: 30 items give page 2, so the
            // next request asks for page 3, and 20 items give page 1, so page 2 is asked for.
            page = videoList.size() / pageSize;
            onDragStart();
            firstTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstTipLayout.setVisibility(View.GONE);
                }
            });
            // The hint shows only while the FirstOpen preference is false, and that preference is
            // set to true right after the animation starts, so later openings skip it.
            if (!PreferenceHelper.getInstance(this).getBoolean("FirstOpen", false)) {
                firstTipLayout.setVisibility(View.VISIBLE);
                tipOffset = DensityUtils.dp2px(this, 110.0f);
                // The hand moves up by 110 dp per cycle, and the cycle lasts that distance in
                // pixels divided by 0.44; at 330 px, for example, one cycle lasts 750 ms.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, -tipOffset).setDuration
                        ((long) (tipOffset / speedFactor));
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Tapping the hint hides it, and the next animation frame then cancels the
                        // repeating animation.
                        if (firstTipLayout.getVisibility() == View.GONE) {
                            valueAnimator.cancel();
                        }
                        Logger.log("value:" + valueAnimator.getAnimatedValue());
                        handImage.setTranslationY((float) valueAnimator.getAnimatedValue());
                    }
                });
                animator.setRepeatCount(10000);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.start();
                PreferenceHelper.getInstance(this).putBoolean("FirstOpen", true);
            } else {
                firstTipLayout.setVisibility(View.GONE);
            }
        } else {
            showStateMessage(R.mipmap.nothing, "", false);
        }
    }

    private void onDragStart() {
        posts = new ArrayList<>();
        fragments = new ArrayList<>();
        appendPosts(videoList);
        viewPager.addOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // load the next page when close to the end of the list
                if (canLoadMore && !loadingMore && posts.size() - position <= 5) {
                    // The flag is set before the request so that later page changes do not start
                    // another one before the reply; with 30 posts, for example, selecting index 25
                    // starts a load.
                    loadingMore = true;
                    onDragEnd();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // When the scroll state becomes 0, the fragment of the page now shown starts
                // playback.
                if (i == 0) {
                    fragments.get(viewPager.getCurrentItem()).startPlayback();
                }
            }
        });
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Up to five pages on each side of the current one stay attached.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // Jumps without animation to the index the caller passed in.
        viewPager.setCurrentItem(startPosition, false);
    }

    private void onDragEnd() {
        // page is raised before the request, and onPageError lowers it again so that the next
        // attempt asks for the same page.
        page += 1;
        CommunityApi.getInstance(this).loadVideoPosts("PostVideoPager",
                pageSize, page, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onPageLoaded(PostModelParser parser) {
        // An empty or missing item list adds no pages, but pageNext is still applied and decides
        // whether more loads happen.
        if (parser.itemList != null && parser.itemList.size() > 0) {
            appendPosts(parser.itemList);
            pagerAdapter.notifyDataSetChanged();
        }
        loadingMore = false;
        canLoadMore = parser.pageNext;
    }

    @CallbackMethad(id = "error")
    private void onPageError(Object... para) {
        // Only undoes the raise from onDragEnd and never goes below 1.
        if (page > 1)
            page--;
        loadingMore = false;
    }

    private void appendPosts(List<PostModel> v) {
        // Fragment indexes continue from the current count: with 15 posts held and 15 new ones,
        // fragments 15 to 29 are made, each also given startPosition, and only then are the posts
        // appended.
        for (int i = posts.size(); i < v.size() + posts.size(); i++) {
            PostVideoFragment videoFragment = PostVideoFragment.newInstance(i, startPosition);
            fragments.add(videoFragment);
        }
        posts.addAll(v);
    }

    public PostModel getPost(int index) {
        // Public lookup by index that returns null for any index outside the posts held.
        if (index >= 0 && index < posts.size()) {
            return posts.get(index);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restore the playback position saved in onPause, on a player that is there (one paused
        // before its page was first laid out has none yet)
        if (wasPaused && fragments != null && fragments.get(viewPager.getCurrentItem()).videoPlayer != null) {
            savedPosition = (Long) PublicCache.getInstance().getOrDefault("curPosition", Long.valueOf(0));
            fragments.get(viewPager.getCurrentItem()).playAt(savedPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        // fragments is null when no video list was passed, because onDragStart never ran; the
        // player is released and danmaku stopped in either case.
        PostVideoFragment fragment = fragments == null ? null : fragments.get(viewPager.getCurrentItem());
        if (fragment != null && fragment.videoPlayer != null) {
            PublicCache.getInstance().put("curPosition", fragment.videoPlayer.getCurrentPosition());
        }
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        DanmakuManager.getInstance(this).stopDanmaku();
    }

    @Override
    public void onBackPressed() {
        // The current page's fragment handles back first; the activity closes only when it returns
        // false or there is no pager content.
        if (fragments == null || !fragments.get(viewPager.getCurrentItem()).handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Passes the frozen flag to the pager's setLayoutFrozen, but only once the view is there.
     */
    public void setPagerFrozen(boolean b) {
        if (viewPager != null) {
            viewPager.setLayoutFrozen(b);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the callbacks registered under the tag in onCreate, so later replies for
        // "PostVideoPager" no longer reach this instance.
        CallbackManager.getInstance().unregisterTag("PostVideoPager");
    }

    @Override
    public String getPageTitle() {
        return "社区视频详情滚动页面";
    }

    /**
     * The adapter reads the fragments list directly, so new pages appear only after
     * notifyDataSetChanged follows appendPosts.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(@NonNull FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
