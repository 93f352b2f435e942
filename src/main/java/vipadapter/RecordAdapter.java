package vipadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.custom_library.view.recyclerview.RecyclerItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.vip.model.RecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's month card purchases: which card, when, and the price paid.
 */
public class RecordAdapter extends BaseRecyclerAdapter {
    private static final int ITEM_TYPE_RECORD = 30012;
    private final List<RecordModel> records;

    public RecordAdapter(Context context, RecyclerView recyclerView, List<RecordModel> records) {
        super(context, recyclerView);
        this.records = records;
    }

    @Override
    protected void prepareItems() {
        dataList = new ArrayList<>();
        RecyclerItem<List<RecordModel>> section = new RecyclerItem<>(ITEM_TYPE_RECORD, records);
        section.setHeaderType(0);
        section.setType(100);
        section.setWholeData(false);
        dataList.add(section);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == ITEM_TYPE_RECORD) {
            return new RecordHolder(inflater.inflate(R.layout.item_vip_record, parent, false));
        }
        return createViewHolderForType(parent, type);
    }

    static class RecordHolder extends BaseViewHolder<RecordModel> {
        private final TextView nameView;
        private final TextView dateView;
        private final TextView priceView;

        RecordHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_goods_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_create_date);
            priceView = (TextView) itemView.findViewById(R.id.tv_cur_price);
        }

        @Override
        public void bindItem(RecordModel item, DataItem dataItem) {
            nameView.setText(item.goodsName);
            dateView.setText(item.createDate);
            priceView.setText("¥" + item.curPrice);
        }
    }
}
