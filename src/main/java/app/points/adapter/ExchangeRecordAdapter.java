/*
 * Lists the user's exchange records in a single section, one row per CommodityModel. Each row
 * shows the logo, name, exchange time and order status. A tap on a row opens the order detail
 * screen for that record's orderId. One image request is built in the constructor and reused for
 * every row.
 */
package app.points.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.mypoints.ExchangeOrderDetailActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class ExchangeRecordAdapter extends SectionAdapter {


    private List<CommodityModel> records;
    private Context context;
    private app.imageload.RequestBuilder<Drawable> imageLoader;

    public ExchangeRecordAdapter(Context context, CustomRecycler customRecycler, List<CommodityModel> records) {
        super(customRecycler);
        this.context = context;
        this.records = records;
        imageLoader = ImageLoader.getColorPlaceholderRequest(this.context);

    }

    @Override
    public int getRowCount(int section) {
        // The section index is ignored, and a null records list yields zero rows.
        return records == null ? 0 : records.size();
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ExchangeRecordViewHolder(View.inflate(context, R.layout.item_exchange_record_list, null));
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        CommodityModel m = records.get(item.row);
        ExchangeRecordViewHolder viewHolder = (ExchangeRecordViewHolder) holder;
        viewHolder.bind(m, imageLoader);
        // The model is stored in the row's tag so the shared click handler knows which order to
        // open after the holder has been recycled.
        viewHolder.itemView.setTag(m);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommodityModel m = (CommodityModel) v.getTag();
                Intent intent = new Intent(context, ExchangeOrderDetailActivity.class);
                // The detail screen receives the order id, not the commodity id the shop list
                // sends.
                intent.putExtra("orderId", m.orderId);
                context.startActivity(intent);
            }
        });

    }


    public class ExchangeRecordViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_commodity_logo)
        private ImageView logoView;

        @ViewInject(R.id.tv_commodity_name)
        private TextView nameView;

        @ViewInject(R.id.tv_exchange_time)
        private TextView timeView;

        @ViewInject(R.id.tv_order_status)
        private TextView statusView;


        public ExchangeRecordViewHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

        public void bind(CommodityModel m, app.imageload.RequestBuilder<Drawable> imageLoader) {
            imageLoader.load(m.commodityLogoPath).into(logoView);
            nameView.setText(m.commodityName);
            // The exchange time is formatted to minute precision by DateUtils.formatDateMinute.
            timeView.setText("" + DateUtils.formatDateMinute(m.exchangedTime));

            // Picks one of four status labels: one each for orderStatus 3, 2 and 1, and a fallback
            // for any other value, including 0 or negative numbers.
            statusView.setText(m.orderStatus == 3 ? "" :
                    (m.orderStatus == 2 ? "" : (m.orderStatus == 1 ? "" : "")));
        }

    }


}
