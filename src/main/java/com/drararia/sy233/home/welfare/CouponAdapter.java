/*
 * Shows a list of coupons in a RecyclerView, one card per CouponModel, and exposes the card holder
 * so other lists can reuse it. setCoupons replaces the whole list and redraws it. onBindViewHolder
 * always binds with click handling on, so here a card opens the commodity or coupon detail page,
 * and its button receives the coupon through CouponHelper. bindData derives the card's text,
 * corner image and status from the coupon's fields.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons of one game (SingleGameCouponListActivity): one card each, with its receive button.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponView> {

    private BaseActivity activity;
    /**
     * Never null: setCoupons turns null into an empty list, so getItemCount returns 0 then.
     */
    private List<CouponModel> coupons = new ArrayList<>();

    public CouponAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setCoupons(List<CouponModel> coupons) {
        // The caller's list is stored by reference, so later changes to it show on the next
        // redraw.
        this.coupons = coupons == null ? new ArrayList<CouponModel>() : coupons;
        notifyDataSetChanged();
    }

    @Override
    public CouponView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_discount_coupon_list, parent, false);
        return new CouponView(view, activity);
    }

    @Override
    public void onBindViewHolder(CouponView holder, int position) {
        // true: this list handles its own card and button clicks.
        holder.bindData(coupons.get(position), true);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * One coupon card (item_discount_coupon_list): amount, threshold, name, validity and the
     * receive button. With handleClicks the card opens the coupon and the button receives it;
     * without, the caller sets its own listeners.
     */
    public static class CouponView extends RecyclerView.ViewHolder {
        /**
         * Public so that a caller binding with handleClicks false can set its own button listener.
         */
        public TextView receiveView;
        private ImageView statusView;
        private ImageView cornerView;
        private TextView nameView;
        private TextView timeView;
        private TextView moneyView;
        private TextView limitView;
        /**
         * Used to start the detail pages and passed to CouponHelper.
         */
        private BaseActivity activity;

        public CouponView(View itemView, BaseActivity activity) {
            super(itemView);
            this.activity = activity;
            receiveView = (TextView) itemView.findViewById(R.id.tv_receive);
            statusView = (ImageView) itemView.findViewById(R.id.iv_coupon_status);
            cornerView = (ImageView) itemView.findViewById(R.id.iv_corner);
            nameView = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_limit_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            limitView = (TextView) itemView.findViewById(R.id.tv_limit_money);
        }

        public void bindData(final CouponModel coupon, boolean handleClicks) {
            moneyView.setText(NumberFormatter.formatAmount(coupon.reducedMoney));
            // A limitMoney above 0 shows "满", the formatted threshold and "元可用"; 0 or less shows
            // the no-limit text.
            limitView.setText(coupon.limitMoney > 0 ? "满" + NumberFormatter.formatAmount(coupon.limitMoney)
                    + "元可用" : "无金额限制");
            nameView.setText(coupon.couponName);
            // Commodity coupons (type 1) show the server's timeDesc as it is. Other coupons show
            // when they were used or, if unused, when they expire, both formatted to the minute.
            if (coupon.couponType == 1) {
                timeView.setText(coupon.timeDesc);
            } else if (coupon.isUsed) {
                timeView.setText(DateUtils.formatDateMinute(coupon.usedTime) + " 使用");
            } else {
                timeView.setText("有效期至 " + DateUtils.formatDateMinute(coupon.limitTime));
            }
            // Uses the same threshold test as the limit text, so the corner image and the limit
            // text always agree.
            cornerView.setImageResource(coupon.limitMoney > 0 ? R.mipmap.corner_1 : R.mipmap.corner_2);
            // Button and status icon are set by CouponHelper, so every coupon view shows the same
            // states.
            CouponHelper.bindStatus(activity, receiveView, statusView, coupon);
            // Listeners are set only when true; a reused holder bound with false keeps whatever
            // listeners it had before.
            if (handleClicks) {
                receiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final coupon makes each listener act on the coupon of its own bind,
                        // not on the holder's latest one.
                        CouponHelper.receiveCoupon(activity, coupon);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commodity coupons open the commodity's detail by commodityId; other
                        // coupons open the coupon detail.
                        if (coupon.couponType == 1) {
                            Intent intent = new Intent(activity, CommodityDetailActivity.class);
                            intent.putExtra("commodityId", coupon.commodityId);
                            activity.startActivity(intent);
                        } else {
                            // The coupon goes through the public cache under "couponInfo" instead
                            // of the intent, so it must be put there before the page starts.
                            PublicCache.getInstance().put("couponInfo", coupon);
                            activity.startActivity(new Intent(activity, CouponDetailActivity.class));
                        }
                    }
                });
            }
        }
    }
}
