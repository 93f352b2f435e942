/*
 * Shows currency records as rows of a sectioned recycler list. The row count comes from the
 * records list, and each bind fills the row's title, its time formatted to the minute, and its
 * amount with a "元" suffix. Row views are fetched by annotation injection when the holder is
 * built.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyRecordModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

public class ProxyCurrencyRecordAdapter extends SectionAdapter {
    private Context context;
    private List<ProxyCurrencyRecordModel> records;

    public ProxyCurrencyRecordAdapter(Context context, CustomRecycler recycler, List<ProxyCurrencyRecordModel> records) {
        super(recycler);
        this.context = context;
        this.records = records;
    }

    @Override
    public int getRowCount(int i) {
        // A null list gives zero rows. The section index is ignored, so every section reports the
        // full list size.
        return records == null ? 0 : records.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the parent's layout params apply to the
        // row without adding it yet; the recycler attaches it later.
        return new ProxyCurrencyRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_proxy_currency_record_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionAdapter.SectionItem from) {
        ProxyCurrencyRecordViewHolder holder = (ProxyCurrencyRecordViewHolder) viewHolder;
        // from.row indexes straight into records, so it must stay below the size getRowCount
        // reported.
        ProxyCurrencyRecordModel record = records.get(from.row);
        holder.nameView.setText(record.title);
        holder.timeView.setText(DateUtils.formatDateMinute(record.time));
        // Only values above zero get a "+" prefix; zero and negative values get none added. For
        // example, money 5 becomes "+", then the comma-formatted 5, then "元".
        holder.amountView.setText((record.money > 0 ? "+" : "") + NumberFormatter.formatPriceWithComma((double) record.money) + "元");
    }

    public class ProxyCurrencyRecordViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_record_name)
        private TextView nameView;
        @ViewInject(R.id.tv_record_time)
        private TextView timeView;
        @ViewInject(R.id.tv_record_amount)
        private TextView amountView;

        public ProxyCurrencyRecordViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView; bindViewHolder relies on them being set
            // here.
            ViewInjector.inject(this, itemView);
        }
    }
}
