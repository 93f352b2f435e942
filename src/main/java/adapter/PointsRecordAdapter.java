/*
 * Lists point records through SingleListAdapter. The constructor hands over a view type, a row
 * layout and the list. For a row of that type, the base inflates the layout and asks createHolder
 * for a holder, which binds one record.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.chatandmsg.model.PointsRecordModel;

import java.util.List;

/**
 * A group member's activity point records: what earned or spent the points, when, and how many
 * (gains with a plus sign).
 */
public class PointsRecordAdapter extends SingleListAdapter<PointsRecordModel.RecordItem> {
    /**
     * SingleListAdapter.onCreateViewHolder inflates this adapter's row layout only for this view
     * type. Any other type goes to createViewHolderForType.
     */
    private static final int ITEM_TYPE_RECORD = 30002;

    public PointsRecordAdapter(Context context, RecyclerView recyclerView, List<PointsRecordModel.RecordItem> records) {
        super(context, recyclerView, ITEM_TYPE_RECORD, R.layout.item_points_record, records);
    }

    @Override
    protected BaseViewHolder<PointsRecordModel.RecordItem> createHolder(View itemView) {
        return new RecordHolder(itemView);
    }

    /**
     * Static, because binding needs no adapter state such as the context.
     */
    static class RecordHolder extends BaseViewHolder<PointsRecordModel.RecordItem> {
        private final TextView actionView;
        private final TextView dateView;
        private final TextView scoreView;

        RecordHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.tv_record_action);
            dateView = (TextView) itemView.findViewById(R.id.tv_record_date);
            scoreView = (TextView) itemView.findViewById(R.id.tv_record_score);
        }

        @Override
        public void bindItem(PointsRecordModel.RecordItem item, DataItem dataItem) {
            actionView.setText(item.action);
            dateView.setText(item.createDate);
            // Only positive scores get a sign added. Negative scores keep the minus from
            // String.valueOf, so 5 becomes "+5", -3 becomes "-3" and 0 becomes "0".
            scoreView.setText(item.score > 0 ? "+" + item.score : String.valueOf(item.score));
        }
    }
}
