/*
 * Supplies the pages for a looping banner carousel: getRealCount reports how many banners
 * LoopPagerAdapter cycles over, and getView builds the page for one banner index. Each page is a
 * LinearLayout wrapping one FIT_XY ImageView that loads the banner's imgPath through a
 * color-placeholder request. A click on the image opens CommodityDetailActivity with that banner's
 * commodityId, but only when ClickUtils.isFastClick() returns true.
 */
package app.points.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.sy233.home.points.model.PointsShopModel;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import app.imageload.RequestBuilder;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

/**
 * Banner pages for the points shop, cycled by LoopPagerAdapter. Each page is an image that opens
 * the banner's commodity.
 */
public class BannerPagerAdapter extends LoopPagerAdapter {

    /**
     * May be null, in which case getRealCount reports zero pages.
     */
    private List<PointsShopModel.ShopBannerModel> banners;
    private Context context;

    public BannerPagerAdapter(Context context, RollPagerView rollPagerView, List<PointsShopModel.ShopBannerModel> banners) {
        super(rollPagerView);
        this.context = context;
        this.banners = banners;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // position must lie in 0..getRealCount()-1 because it indexes banners directly.
        final PointsShopModel.ShopBannerModel banner = banners.get(position);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imageView);

        // A new request is built for every page from the adapter's context.
        RequestBuilder<Drawable> bannerLoader = ImageLoader.getColorPlaceholderRequest(context);
        bannerLoader.load(banner.imgPath).into(imageView);
        // These params are set after addView and replace the defaults, so the image fills the
        // wrapper.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only when isFastClick returns true.
                if (ClickUtils.isFastClick()) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    // banner is final and captured per page, so each listener sends its own
                    // commodityId.
                    intent.putExtra("commodityId", banner.commodityId);
                    context.startActivity(intent);
                }
            }
        });
        return layout;
    }

    @Override
    public int getRealCount() {
        return banners == null ? 0 : banners.size();
    }
}
