/*
 * Lists coupons by reusing the holder type from WelfareAdapter. A tap routes by coupon type: type
 * 1 opens the commodity detail screen with the commodityId extra. Every other type hands the
 * coupon to CouponDetailActivity through the shared PublicCache under "couponInfo".
 */
package app.welfare;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;

import java.util.List;

public class CouponAdapter extends SectionAdapter {
    private Context context;
    private List<CouponModel> coupons;

    public CouponAdapter(Context context, CustomRecycler customRecycler, List<CouponModel> list) {
        super(customRecycler);
        this.context = context;
        this.coupons = list;
    }

    @Override
    public int getRowCount(int i) {
        // A null list gives zero rows, whatever the section index.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        WelfareAdapter.CouponHolder viewHolder = (WelfareAdapter.CouponHolder) holder;
        CouponModel coupon = coupons.get(sectionItem.row);
        viewHolder.bind(coupon);

        // The listener reads the coupon back from the tag rather than the captured variable. A new
        // listener is attached on every bind, replacing the old one.
        viewHolder.itemView.setTag(coupon);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponModel couponModel = (CouponModel) v.getTag();
                Intent intent2;
                // Type 1 coupons lead to a commodity page and return early, so they never touch
                // the cache.
                if (couponModel.couponType == 1) {
                    intent2 = new Intent(context, CommodityDetailActivity.class);
                    intent2.putExtra("commodityId", couponModel.commodityId);
                    context.startActivity(intent2);
                    return;
                }
                // The detail screen receives the coupon through this cache entry, not the Intent,
                // so it must be put before the activity starts.
                PublicCache.getInstance().put("couponInfo", couponModel);
                intent2 = new Intent(context, CouponDetailActivity.class);
                context.startActivity(intent2);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // context is cast to BaseActivity here, so the constructor must be given a BaseActivity or
        // this throws ClassCastException.
        return new WelfareAdapter.CouponHolder((BaseActivity) context, View.inflate(this.context, R.layout.item_discount_coupon_list, null));
    }
}
