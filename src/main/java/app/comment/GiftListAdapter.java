/*
 * Lists the gifts, coupons and rebates of one GameInfo as a single flat list of mixed model
 * objects, all shown in the same row layout. setGameInfo rebuilds that list, and RowHolder.bind
 * picks the texts by the type of each object. The same object is stored as the tag of the action
 * button, and of the row itself for rebates, so onClick can dispatch on its type. The game info
 * and theme are shared by all holders through the adapter's fields.
 */
package app.comment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.rebate.RebateDetailActivity;
import com.drararia.sy233.home.welfare.CouponHelper;
import com.drararia.sy233.home.welfare.GiftReceiver;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The welfare page of a game's detail: its gifts (tap the button to receive one, or to copy the
 * code of one received), then its coupons (tap to receive one) and its rebates (tap to open one).
 */
public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.RowHolder> {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private GameInfo gameInfo;
    private ThemeConfig themeConfig;
    /**
     * Gifts first, then coupons, then rebates; a row's position is its index here.
     */
    private final List<Object> rows = new ArrayList<>();

    public GiftListAdapter(BaseActivity activity, CustomRecycler recyclerView) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Rebinds every row so bind applies the new colors.
     */
    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        notifyDataSetChanged();
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        // gameInfo must not be null. A null sub-list is skipped, so a game with only rebates has
        // rebate rows from position 0.
        rows.clear();
        if (gameInfo.gifts != null) {
            rows.addAll(gameInfo.gifts);
        }
        if (gameInfo.couponList != null) {
            rows.addAll(gameInfo.couponList);
        }
        if (gameInfo.rebateList != null) {
            rows.addAll(gameInfo.rebateList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type: every row, whatever its model, uses the same layout.
        return new RowHolder(inflater.inflate(R.layout.item_game_detail_gift_n, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private final TextView contentText;
        private final TextView codeText;
        private final TextView progressText;
        private final TextView actionText;

        RowHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_gift_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_gift_content);
            codeText = (TextView) itemView.findViewById(R.id.tv_gift_code);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            actionText = (TextView) itemView.findViewById(R.id.tv_reciver);
            actionText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(Object row) {
            actionText.setTag(row);
            // only a rebate row acts on a tap of the row: it opens the rebate's page
            itemView.setTag(row instanceof RebateModel ? row : null);
            // Holders are recycled across types, so every visibility is reset here; otherwise a
            // row that showed a gift code could keep it when rebound to a coupon.
            codeText.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
            if (row instanceof GiftModel) {
                GiftModel gift = (GiftModel) row;
                nameText.setText(gift.giftName);
                contentText.setText(gift.giftDetail);
                if (gift.isReceive) {
                    codeText.setVisibility(View.VISIBLE);
                    codeText.setText(gift.giftCode);
                    actionText.setText("复制");
                } else {
                    // Percentage left, truncated: 3 remaining of 8 gives 37.5 and shows 37%. A
                    // count of 0 shows 0% instead of dividing by zero.
                    int left = gift.giftCount == 0 ? 0 : (int) ((float) gift.giftRemain * 100 / gift.giftCount);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("剩余" + left + "%");
                    // The button reads 领取 (receive) while any remain and 已领完 (all taken) at zero;
                    // a received gift instead shows its code with 复制 (copy).
                    actionText.setText(gift.giftRemain > 0 ? "领取" : "已领完");
                }
            } else if (row instanceof CouponModel) {
                CouponModel coupon = (CouponModel) row;
                nameText.setText(coupon.couponName);
                contentText.setText(coupon.couponDesc);
                actionText.setText(coupon.isReceive ? "已领取" : "领取");
            } else if (row instanceof RebateModel) {
                RebateModel rebate = (RebateModel) row;
                nameText.setText(rebate.title);
                contentText.setText("最高返利" + NumberFormatter.formatDecimal(rebate.maxMoney) + "元");
                // With its button hidden, a rebate is reached only by a tap on the row.
                actionText.setVisibility(View.GONE);
            }
            // Colors are set after the content so every row type gets the same theme.
            if (themeConfig != null) {
                nameText.setTextColor(themeConfig.mainTextColor);
                contentText.setTextColor(themeConfig.mainTextColor);
                actionText.setTextColor(themeConfig.tabSelectColor);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag comes from the button or, for rebates, from the row; a row tapped for any
            // other type has a null tag and matches no branch.
            Object row = v.getTag();
            // A gift needs gameInfo, so a tap before setGameInfo does nothing.
            if (row instanceof GiftModel && gameInfo != null) {
                GiftReceiver.handleReceive(activity, gameInfo, (GiftModel) row);
            } else if (row instanceof CouponModel) {
                CouponHelper.receiveCoupon(activity, (CouponModel) row);
            } else if (row instanceof RebateModel) {
                // The rebate goes to its page through the shared cache under the activity's key,
                // not as an intent extra.
                PublicCache.getInstance().put(RebateDetailActivity.REBATE_DATA_KEY, row);
                activity.startActivity(new Intent(activity, RebateDetailActivity.class));
            }
        }
    }
}
