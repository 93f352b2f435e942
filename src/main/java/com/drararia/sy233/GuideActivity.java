/*
 * Shows a swipeable onboarding sequence, then opens HomeActivity and finishes. onCreate builds
 * every page view once in onDragStart before the pager adapter is set, because the adapter only
 * adds and removes those prebuilt views. The pages are the guide images, the last one inside a
 * clickable layout, followed by one extra solid-color page. Selecting that extra page, pressing
 * the skip button, clicking the last guide page and pressing the back key all lead to the same
 * exit.
 */
package com.drararia.sy233;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private int pageCount;
    private int[] guideImages = new int[]{R.mipmap.g1, R.mipmap.g2, R.mipmap.g3, R.mipmap.g4};
    private List<View> pages;
    private View skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingVisible(false);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.guide_page);
        // pageCount must be set before onDragStart, which reads it and may cap it.
        pageCount = guideImages.length;
        skipButton = findViewById(R.id.bt_jump);
        skipButton.setOnClickListener(this);
        onDragStart();
        pager.setAdapter(new GuidePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // With four images the pages are indexes 0 to 4: selecting 4, the color page,
                // leaves; selecting 3, the last image, hides the skip button; earlier pages show
                // it.
                if (i == pageCount) {
                    onClick(null);
                } else if (i == pageCount - 1) {
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageTitle() {
        return "新手引导页面";
    }

    private void onDragStart() {
        pages = new ArrayList<>();
        // At most five images are used; the last one used goes into the item_guide layout and the
        // others become plain ImageViews.
        if (pageCount > 5) {
            pageCount = 5;
        }
        for (int i = 0; i < pageCount - 1; i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(guideImages[i]);
            pages.add(view);
        }
        RelativeLayout viewGuide = (RelativeLayout) View.inflate(this, R.layout.item_guide, null);
        viewGuide.setOnClickListener(this);
        ((ImageView) viewGuide.findViewById(R.id.iv_guide)).setImageResource(guideImages[pageCount - 1]);
        pages.add(viewGuide);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.parseColor("#3fbb62"));
        pages.add(view);
    }

    @Override
    public void onClick(View v) {
        // v is ignored, which lets onPageSelected call this with null.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Each view is returned as its own key, matching the identity check in isViewFromObject,
         * and is never recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }
}
