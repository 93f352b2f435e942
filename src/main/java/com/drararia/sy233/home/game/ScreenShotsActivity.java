/*
 * Shows a game's screenshot URLs in a full-screen pager. onCreate reads the list and the start
 * index from PublicCache, loads the starting image into shareView, and builds a ScreenshotBanner
 * on the RollPagerView at that index. Clicking a page copies its rendered image into shareView and
 * then goes back.
 */
package com.drararia.sy233.home.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.comment.ScreenshotBanner;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

@ContentView(R.layout.screenshot_pager)
public class ScreenShotsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.roll_pager)
    private RollPagerView rollPager;
    @ViewInject(R.id.iv_share)
    private ImageView shareView;
    public static final String SCREEN_SHOT_DATA_KEY="screenShotData";
    public static final String SCREEN_SHOT_POSITION_KEY="screenShotPosotion";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> data= (List<String>) PublicCache.getInstance().get(SCREEN_SHOT_DATA_KEY);
        // Unboxed directly, so callers must put both keys before starting the activity.
        final int position=(Integer)PublicCache.getInstance().get(SCREEN_SHOT_POSITION_KEY);
        ImageLoader.getColorPlaceholderRequest(this).load(data.get(position)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                ViewGroup.LayoutParams layoutParams=shareView.getLayoutParams();
                // -1 is MATCH_PARENT, so the image view fills its parent once the picture loads.
                layoutParams.width=-1;
                layoutParams.height=-1;
                shareView.setImageDrawable(resource);
            }
        });
        rollPager.setAdapter(new ScreenshotBanner(this,rollPager,data,this));
        rollPager.setCurrentPosotion(position);
        // Keeps every page alive, so swiping back does not reload images.
        rollPager.setOffscreenPageLimit(data.size());
    }

    @Override
    public String getPageTitle() {
        return "游戏详情截图页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the list key is removed; the position key stays in the cache.
        if (isFinishing()) PublicCache.getInstance().remove(SCREEN_SHOT_DATA_KEY);
    }

    @Override
    public void onClick(View v) {
        // The clicked page's drawing cache is copied into shareView before closing, so the same
        // picture stays on screen while the activity leaves.
        v.setDrawingCacheEnabled(true);
        shareView.setImageBitmap(v.getDrawingCache());
        if(isFinishing())
            return;
        onBackPressed();
    }
}
