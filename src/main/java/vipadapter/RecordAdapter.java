/*
 * Lists the user's month card purchase records in a RecyclerView through SingleListAdapter. The
 * constructor hands over one item type, the row layout and the records. createHolder wraps each
 * row view in a RecordHolder, whose bindItem writes the card name, creation date and paid price.
 */
package vipadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.vip.model.RecordModel;

import adapter.SingleListAdapter;

import java.util.List;

/**
 * The user's month card purchases: which card, when, and the price paid.
 */
public class RecordAdapter extends SingleListAdapter<RecordModel> {
    /**
     * The one item type that every row of this adapter shares, passed to the base adapter along
     * with the row layout.
     */
    private static final int ITEM_TYPE_RECORD = 30012;

    public RecordAdapter(Context context, RecyclerView recyclerView, List<RecordModel> records) {
        super(context, recyclerView, ITEM_TYPE_RECORD, R.layout.item_vip_record, records);
    }

    @Override
    protected BaseViewHolder<RecordModel> createHolder(View itemView) {
        return new RecordHolder(itemView);
    }

    static class RecordHolder extends BaseViewHolder<RecordModel> {
        private final TextView nameView;
        private final TextView dateView;
        private final TextView priceView;

        RecordHolder(View itemView) {
            super(itemView);
            // The three text views are looked up once per holder, so bindItem only has to set text
            // each time a record is bound.
            nameView = (TextView) itemView.findViewById(R.id.tv_goods_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_create_date);
            priceView = (TextView) itemView.findViewById(R.id.tv_cur_price);
        }

        @Override
        public void bindItem(RecordModel item, DataItem dataItem) {
            nameView.setText(item.goodsName);
            dateView.setText(item.createDate);
            // The price is shown as curPrice's string form after a ¥ sign, so a curPrice of 30
            // shows ¥30; no formatting happens here.
            priceView.setText("¥" + item.curPrice);
        }
    }
}
