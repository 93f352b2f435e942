/*
 * Lists points-shop commodities in a single section, one row per CommodityModel. Each row shows
 * the logo, name, points price and stock. When stock runs out, the row shows a sold-out overlay
 * and disables the exchange button. A tap on the row opens the commodity detail screen for that
 * commodity. A tap on the exchange button is passed to the registered OnExchangeClickListener.
 * Both handlers read the model from the view's tag, which bindViewHolder refreshes each time a
 * holder is reused. One image request is built in the constructor and shared by every row.
 */
package app.points.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class CommodityAdapter extends SectionAdapter {

    private List<CommodityModel> commodities;
    private Context context;
    /**
     * Optional; when it is null, taps on the exchange button do nothing.
     */
    private OnExchangeClickListener listener;
    private app.imageload.RequestBuilder<Drawable> imageLoader;


    public void setOnExchangeClickListener(OnExchangeClickListener onExchangeClickListener) {
        this.listener = onExchangeClickListener;
    }

    public interface OnExchangeClickListener {
        /**
         * Receives the model of the row whose exchange button was tapped; that model comes from
         * the button's tag.
         */
        void onExchange(CommodityModel m);
    }

    public CommodityAdapter(Context context, CustomRecycler customRecycler, List<CommodityModel> commodities) {
        super(customRecycler);
        this.context = context;
        this.commodities = commodities;
        imageLoader = ImageLoader.getColorPlaceholderRequest(this.context);

    }

    @Override
    public int getRowCount(int section) {
        // The section index is ignored, and a null list yields zero rows.
        return commodities == null ? 0 : commodities.size();
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CommodityViewHolder(View.inflate(context, R.layout.item_commodity_kind_list, null));
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        CommodityViewHolder viewHolder = (CommodityViewHolder) holder;
        CommodityModel m = commodities.get(item.row);
        viewHolder.bind(m, imageLoader);
        // Both tags are set on every bind because recycled holders would otherwise keep the
        // previous row's model, and the click handlers read only the tag.
        viewHolder.exchangeButton.setTag(m);
        viewHolder.itemView.setTag(m);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the view's current tag rather than the model captured at bind
                // time, so it always opens the commodity now shown in the row.
                CommodityModel m = (CommodityModel) v.getTag();
                Intent intent = new Intent(context, CommodityDetailActivity.class);
                intent.putExtra("commodityId", m.commodityId);
                context.startActivity(intent);
            }
        });

    }

    /**
     * An inner, non-static class, so it can reach the adapter's context for colours and the
     * listener for exchange taps.
     */
    public class CommodityViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_commodity_logo)
        private ImageView logoView;

        @ViewInject(R.id.tv_commodity_name)
        private TextView nameView;

        @ViewInject(R.id.tv_points_value)
        private TextView pointsView;

        @ViewInject(R.id.tv_commodity_stocks)
        private TextView stocksView;

        @ViewInject(R.id.rl_commodity_over)
        private RelativeLayout soldOutOverlay;

        @ViewInject(R.id.tv_exchange)
        private TextView exchangeButton;

        public CommodityViewHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

        public void bind(final CommodityModel m, app.imageload.RequestBuilder<Drawable> imageLoader) {
            imageLoader.load(m.commodityLogoPath).into(logoView);
            nameView.setText(m.commodityName);
            pointsView.setText(m.commodityPointsValue + "");
            // The concatenation turns the numeric stock into a string, so setText treats it as
            // text and not as a resource id.
            stocksView.setText("" + m.commodityStocks + "");
            // Stock above zero makes the row exchangeable. Zero or negative stock disables the
            // button and shows the overlay. Every property is set in both branches, so a recycled
            // view never carries over the other state.
            if (m.commodityStocks > 0) {
                exchangeButton.setBackgroundResource(R.drawable.bt_exchange_bg);
                exchangeButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                exchangeButton.setText("");
                exchangeButton.setEnabled(true);
                soldOutOverlay.setVisibility(View.GONE);
            } else {
                exchangeButton.setBackgroundResource(R.drawable.bt_exchange_over_bg);
                exchangeButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
                exchangeButton.setText("");
                exchangeButton.setEnabled(false);
                soldOutOverlay.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Bound to tv_exchange through the ViewClick annotation; the switch lets more ids be added
         * later.
         */
        @ViewClick(values = {R.id.tv_exchange})
        private void onExchangeClick(View v) {
            switch (v.getId()) {
                case R.id.tv_exchange:
                    CommodityModel model = (CommodityModel) v.getTag();
                    if (listener != null) {
                        listener.onExchange(model);
                    }
                    break;
            }
        }

    }


}
