/*
 * Pages through screenshot URLs without looping. Each page is a full-size LinearLayout wrapping a
 * PhotoView that fits the image inside it. Each page picks a GIF request or a color-placeholder
 * request based on the URL's extension, and forwards a tap on the image to an optional listener.
 */
package app.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.banner.BannerPagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

public class ScreenshotBanner extends BannerPagerAdapter {

    private Context context;
    /**
     * A null list gives zero pages.
     */
    private List<String> imageUrls;
    private View.OnClickListener clickListener;

    public ScreenshotBanner(Context context, RollPagerView viewPager, List<String> imageUrls, View.OnClickListener clickListener) {
        super(viewPager);
        this.context = context;
        this.imageUrls = imageUrls;
        this.clickListener = clickListener;
    }

    @Override
    public View createPageView(ViewGroup container, int position) {
        // The wrapper and the image both fill the page in both directions.
        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PhotoView imageView = new PhotoView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentView.addView(imageView);
        String url = imageUrls.get(position);
        // The suffix check ignores case, so "a.gif" and "b.GIF" both use the GIF request, but
        // "c.gif?x=1" does not. A null URL throws here.
        if (url.toUpperCase().endsWith(".GIF")) {
            ImageLoader.getGifRequest(context).load(url).into(imageView);
        } else {
            ImageLoader.getColorPlaceholderRequest(context).load(url).into(imageView);
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the image do nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return contentView;
    }

    @Override
    public int getRealCount() {
        return imageUrls==null?0:imageUrls.size();
    }

    @Override
    protected boolean canLoop() {
        return false;
    }
}
