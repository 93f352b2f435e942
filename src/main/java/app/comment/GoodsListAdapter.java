/*
 * Shows goods in a sectioned recycler, one row per entry of the supplied list, and opens a detail
 * screen when a row is tapped. Each holder fills the image, title, service, formatted price and
 * buyer badge from the GoodsInfo at its row index, then recolors them if a theme is set. The
 * tapped GoodsInfo travels through the row's view tag and then PublicCache under "goodsInfo", not
 * through the Intent. The theme is read at bind time, so only rows bound after setTheme pick it
 * up.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

public class GoodsListAdapter extends SectionAdapter {

    private Context context;
    /**
     * Kept by reference, so changes to the caller's list show once the recycler rebinds.
     */
    private List<GoodsInfo> goods;
    private RequestBuilder<Drawable> imageRequester;
    private ThemeConfig theme;

    public GoodsListAdapter(Context context, CustomRecycler recycler, List<GoodsInfo> goods) {
        super(recycler);
        this.context = context;
        this.goods = goods;
        // One placeholder-backed image request is built per adapter and reused by every row.
        imageRequester = ImageLoader.getColorPlaceholderRequest(context);
    }

    /**
     * Besides storing the theme for later binds, this recolors the alert text of the recycler's
     * progress holder; a null theme is stored but changes no color. Nothing is rebound here, so
     * rows already on screen keep their colors until they are bound again.
     */
    public void setTheme(ThemeConfig theme) {
        this.theme = theme;
        if (theme != null) {
            recycler.getOnProgressHolder().alertView.setTextColor(theme.mainTextColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(View.inflate(context, R.layout.item_goods_single_list, null));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionAdapter.SectionItem sectionItem) {
        GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
        // sectionItem.row indexes straight into goods; getRowCount reports the size of the same
        // list, which keeps row in range.
        GoodsInfo goodsInfo = goods.get(sectionItem.row);
        holder.bind(goodsInfo);
        // The tag carries the current item to the click listener, so a recycled view opens the
        // goods it now shows.
        holder.itemView.setTag(goodsInfo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsInfo goodsInfo = (GoodsInfo) v.getTag();
                PublicCache.getInstance().put("goodsInfo", goodsInfo);
                context.startActivity(new Intent(context, GoodsDetailActivity.class));
            }
        });
    }

    @Override
    public int getRowCount(int row) {
        // The row argument is ignored and every call reports the whole list size; a null list
        // counts as zero rows.
        return goods == null ? 0 : goods.size();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_goods_pic)
        private ImageView goodsPicView;

        @ViewInject(R.id.tv_goods_title)
        private TextView goodsTitleText;

        @ViewInject(R.id.tv_game_service)
        private TextView serviceText;

        @ViewInject(R.id.tv_goods_price)
        private TextView priceText;

        @ViewInject(R.id.tv_unit)
        private TextView unitText;

        @ViewInject(R.id.tv_given_buyer_2)
        private TextView buyerText;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }


        public void bind(GoodsInfo goodsInfo) {
            imageRequester.load(goodsInfo.goodsPic).into(goodsPicView);
            goodsTitleText.setText(goodsInfo.goodsTitle);
            // Concatenation builds a String, so the text overload of setText is used.
            serviceText.setText("" + goodsInfo.txService);
            priceText.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));
            // The badge shows only when the goods has a buyer id; a null or empty id removes it
            // from the layout.
            buyerText.setVisibility(TextUtils.isEmpty(goodsInfo.buyerId) ? View.GONE : View.VISIBLE);
            if (theme != null) {
                goodsTitleText.setTextColor(theme.mainTextColor);
                serviceText.setTextColor(theme.otherTextColor);
                priceText.setTextColor(theme.tabSelectColor);
                unitText.setTextColor(theme.tabSelectColor);
                // A fresh outline with 15 dp corners and a 1 dp stroke in the tab color, with no
                // fill, is built on each bind.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtils.dpToPx(itemView.getContext(), 15));
                drawable.setStroke(DensityUtils.dpToPx(itemView.getContext(), 1), theme.tabSelectColor);
                buyerText.setTextColor(theme.tabSelectColor);
                buyerText.setBackgroundDrawable(drawable);
            }
        }
    }
}
