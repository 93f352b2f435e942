/*
 * Backs a list of coupons, inflating one sy233item_coupon row per entry and filling it through a
 * per-row view holder. The mode is fixed when the adapter is built and decides, for every row, the
 * left background, the state badge, the type-tag shape and the date caption. MODE_AVAILABLE and
 * MODE_SELECT show the expiry time in the enabled style, MODE_USED shows the use time with a used
 * badge, and MODE_EXPIRED shows the expiry time with an expired badge. The holder is an inner
 * class, so it reads the adapter's context and mode directly rather than keeping its own copies.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import util.ResourceUtil;

import image.ImageLoader;

import cn.sy233.sdk.usercenter.model.CouponModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
  * 优惠券列表适配器
  */
public class CouponAdapter extends android.widget.BaseAdapter {
    /**
     * Modes passed to the constructor and switched on in bind; a value outside 0 to 3 matches no
     * case, so the mode-specific views keep whatever the inflated layout or a recycled row last
     * set.
     */
    public static final int MODE_AVAILABLE = 0;
    public static final int MODE_USED = 1;
    public static final int MODE_EXPIRED = 2;
    public static final int MODE_SELECT = 3;
    private int mode = MODE_AVAILABLE;
    
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear once the list view
     * redraws, for example after notifyDataSetChanged.
     */
    private List<cn.sy233.sdk.usercenter.model.CouponModel> coupons;
    private ImageLoader imageLoader;
    
    public CouponAdapter(Context context, List<cn.sy233.sdk.usercenter.model.CouponModel> coupons, int mode) {
        this.context = context;
        this.coupons = coupons;
        this.mode = mode;
        this.imageLoader = ImageLoader.create(1, ImageLoader.TaskOrder.LIFO);
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView do not check for null and rely on the
        // list view asking only for positions below this count.
        return coupons == null ? 0 : coupons.size();
    }
    
    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // A recycled row already carries its holder in the view tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtil.layout(context, "sy233item_coupon"), null);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        
        cn.sy233.sdk.usercenter.model.CouponModel coupon = coupons.get(position);
        holder.bind(coupon);
        return convertView;
    }
    
    public class CouponViewHolder {
        public View itemView;
        public View leftLayout;
        public View lineView;
        public TextView tvCoupon;
        public TextView tvCash;
        public TextView tvPriceLimit;
        public TextView tvType;
        public TextView tvTitle;
        public TextView tvExpireDate;
        public TextView tvGameLimit;
        public CheckBox cbSelect;
        public ImageView ivState;
        
        public CouponViewHolder(View view) {
            this.itemView = view;
            this.leftLayout = view.findViewById(ResourceUtil.id(context, "sy233ll_coupon"));
            this.lineView = view.findViewById(ResourceUtil.id(context, "sy233line"));
            this.tvCoupon = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_coupon"));
            this.tvCash = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_cash"));
            this.tvPriceLimit = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_price_limit"));
            this.tvType = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_type"));
            this.tvTitle = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_title"));
            this.tvExpireDate = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_expire_date"));
            this.tvGameLimit = (TextView) view.findViewById(ResourceUtil.id(context, "sy233tv_game_limit"));
            this.cbSelect = (CheckBox) view.findViewById(ResourceUtil.id(context, "sy233cb_select_coupon"));
            this.ivState = (ImageView) view.findViewById(ResourceUtil.id(context, "iv_state"));
        }
        
        /**
         * Each field that varies between coupons must be overwritten here, because the holder may
         * belong to a recycled row that last showed another coupon.
         */
        public void bind(cn.sy233.sdk.usercenter.model.CouponModel coupon) {
            tvCash.setVisibility(View.VISIBLE);
            // reduceMoney is divided by 100 before display, the same scaling applied to limitMoney
            // below.
            tvCoupon.setText( coupon.reduceMoney/100+"");
            tvType.setText( "现金券");
             
            // 设置金额限制
            if (coupon.limitMoney > 0) {
                // %1$d receives limitMoney / 100, so a limitMoney of 5000 renders as 满50元可用; zero
                // or a negative value takes the no-limit text instead.
                tvPriceLimit.setText(String.format("满%1$d元可用", coupon.limitMoney / 100));
            } else {
                tvPriceLimit.setText("无金额限制");
            }
            
            // 根据不同的模式设置不同的UI
            switch (mode) {
                // ivState is hidden in this mode and in MODE_SELECT but shown in the other two, so
                // every branch sets its visibility explicitly to undo what a recycled row showed.
                case MODE_AVAILABLE:
                    leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.drawable(context, "sy233coupon_left_enable")));
                    ivState.setVisibility(View.GONE);
                    tvType.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.shape(context, "sy233coupon_type")));
                    tvExpireDate.setText(coupon.limitTime + " 过期");
                    break;
                // MODE_USED is the only mode that shows useTime in place of limitTime.
                case MODE_USED:
                    leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.drawable(context, "sy233coupon_left_disable")));
                    ivState.setImageResource(ResourceUtil.drawable(context, "sy233used_tip"));
                    ivState.setVisibility(View.VISIBLE);
                    tvType.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.shape(context, "sy233coupon_type_disable")));
                    // 用过时间
                    tvExpireDate.setText(coupon.useTime + " 使用");
                    break;
                case MODE_EXPIRED:
                    leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.drawable(context, "sy233coupon_left_disable")));
                    ivState.setImageResource(ResourceUtil.drawable(context, "sy233expiredate"));
                    ivState.setVisibility(View.VISIBLE);
                    tvType.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.shape(context, "sy233coupon_type_disable")));
                    tvExpireDate.setText(coupon.limitTime + " 过期");
                    break;
                case MODE_SELECT:
                    // Only this mode makes cbSelect visible; the checked state set below comes
                    // from coupon.isSelect in every mode.
                    cbSelect.setVisibility(View.VISIBLE);
                    leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.drawable(context, "sy233coupon_left_enable")));
                    ivState.setVisibility(View.GONE);
                    tvType.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.shape(context, "sy233coupon_type")));
                    tvExpireDate.setText(coupon.limitTime + " 过期");
                    break;
            }
            
            // 设置标题和限制说明
            tvTitle.setText("            " +  coupon.couponName);
            tvGameLimit.setText(coupon.couponDesc);
            
            // 设置选择状态
            cbSelect.setChecked(coupon.isSelect);
        }
    }
    
    /**
     * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone; a new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class between threads.
     */
    public String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }
}
