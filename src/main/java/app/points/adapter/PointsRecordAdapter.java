/*
 * Lists the points history in a single section, one row per PointsItemModel, with no click
 * handling. Each row shows the description, the record time to the minute, and the points change.
 * Gains and spends are coloured differently, and gains carry an explicit plus sign.
 */
package app.points.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.PointsItemModel;
import com.drararia.sy233.utils.DateUtils;

import java.util.List;

public class PointsRecordAdapter extends SectionAdapter {

    private List<PointsItemModel> records;
    private Context context;


    public PointsRecordAdapter(Context context, CustomRecycler customRecycler, List<PointsItemModel> records) {
        super(customRecycler);
        this.context = context;
        this.records = records;

    }

    @Override
    public int getRowCount(int section) {
        // The section index is ignored, and a null list yields zero rows.
        return records == null ? 0 : records.size();
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PointsRecordViewHolder(View.inflate(context, R.layout.item_points_record_list, null));
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        PointsItemModel m = records.get(item.row);
        PointsRecordViewHolder viewHolder = (PointsRecordViewHolder) holder;
        viewHolder.bind(m);
    }


    /**
     * Inner, so bind can use the adapter's context to resolve colours.
     */
    public class PointsRecordViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_points_desp)
        private TextView descriptionView;

        @ViewInject(R.id.tv_record_time)
        private TextView timeView;

        @ViewInject(R.id.tv_points_value)
        private TextView valueView;

        public PointsRecordViewHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

        public void bind(PointsItemModel m) {
            descriptionView.setText(m.pointsDesp);
            timeView.setText(DateUtils.formatDateMinute(m.recordTime));

            // Only strictly positive values count as gains: 20 shows "+20" in yellow. A value of
            // -15 shows "-15" and 0 shows "0", both in the primary colour, because negative
            // numbers already carry their sign.
            if (m.pointsValue > 0) {
                valueView.setTextColor(context.getResources().getColor(R.color.yellow));
                valueView.setText("+" + m.pointsValue + "");
            } else {
                valueView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                valueView.setText(m.pointsValue + "");
            }

        }


    }


}
