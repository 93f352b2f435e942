/*
 * Supplies the pages of a looping banner on a RollPagerView. Each page is a full-size image loaded
 * from the banner's imgPath. A tap, when ClickUtils allows it, opens either gift or coupon details
 * according to the banner type, passing data through PublicCache. getRealCount gives the base
 * adapter the number of actual banners.
 */
package app.welfare;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.GiftBannerModel;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

public class GiftBannerAdapter extends LoopPagerAdapter {
    private List<GiftBannerModel> banners;
    private Context context;

    public GiftBannerAdapter(Context context, RollPagerView rollPagerView, List<GiftBannerModel> list) {
        super(rollPagerView);
        this.context = context;
        this.banners = list;
    }

    @Override
    public View getView(ViewGroup viewGroup, int i) {
        final GiftBannerModel banner = banners.get(i);
        LinearLayout layout = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the page fills the width and wraps its
        // height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ImageView imageView = new ImageView(viewGroup.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imageView);
        // The image loads through ImageLoader's colour-placeholder request, into a view scaled
        // FIT_XY, so the picture stretches to the page bounds.
        ImageLoader.getColorPlaceholderRequest(context).load(banner.imgPath).into(imageView);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.canClick()) {
                    // Type 0 opens gift details and type 1 opens coupon details; any other type
                    // does nothing on tap.
                    if (banner.type == 0) {
                        // The cached GameInfo is freshly constructed and the gift carries only
                        // giftId, so the detail screen gets no other fields from here.
                        GameInfo gameInfo = new GameInfo();
                        GiftModel gift = new GiftModel();
                        gift.giftId = banner.giftId;
                        PublicCache.getInstance().put("GIFT_GAMEINFO", gameInfo);
                        PublicCache.getInstance().put("GIFT", gift);
                        GiftBannerAdapter.this.context.startActivity(new Intent(context, GiftDetailActivity.class));
                    } else if (banner.type == 1) {
                        // Only couponId is set on the cached coupon, under the same "couponInfo"
                        // key CouponAdapter uses.
                        CouponModel couponModel = new CouponModel();
                        couponModel.couponId = banner.couponId;
                        PublicCache.getInstance().put("couponInfo", couponModel);
                        GiftBannerAdapter.this.context.startActivity(new Intent(context, CouponDetailActivity.class));
                    }
                }
            }
        });
        return layout;
    }

    @Override
    public int getRealCount() {
        // A null list reports zero real pages.
        return this.banners == null ? 0 : this.banners.size();
    }
}
