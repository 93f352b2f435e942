/*
 * Lists the user's prizes in a single section, one row per PrizeItemModel, showing the prize name
 * and the winning time to the minute. Unlike the other section adapters here, the holder has no
 * bind method. bindViewHolder writes straight into the holder's injected views.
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
import com.drararia.sy233.home.points.model.PrizeItemModel;
import com.drararia.sy233.utils.DateUtils;

import java.util.List;

public class PrizeAdapter extends SectionAdapter {

    private List<PrizeItemModel> prizes;
    private Context context;


    public PrizeAdapter(Context context, CustomRecycler customRecycler, List<PrizeItemModel> prizes) {
        super(customRecycler);
        this.context = context;
        this.prizes = prizes;

    }

    @Override
    public int getRowCount(int section) {
        // The section index is ignored, and a null list yields zero rows.
        return prizes == null ? 0 : prizes.size();
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PrizeViewHolder(View.inflate(context, R.layout.item_my_prize_list, null));
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        PrizeViewHolder viewHolder = (PrizeViewHolder) holder;
        PrizeItemModel m = prizes.get(item.row);
        // The holder's fields are private but still reachable here, because the holder is an inner
        // class of this adapter.
        viewHolder.prizeNameView.setText(m.prizeName);
        viewHolder.timeView.setText(DateUtils.formatDateMinute(m.winningTime));
    }

    public class PrizeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_prize_name)
        private TextView prizeNameView;

        @ViewInject(R.id.tv_time)
        private TextView timeView;

        /**
         * ViewInjector fills the annotated fields from the inflated row, so it must run before
         * bindViewHolder touches them.
         */
        public PrizeViewHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

    }


}
