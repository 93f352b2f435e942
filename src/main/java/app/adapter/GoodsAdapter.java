/*
 * Reuses app.goods.GoodsAdapter for goods rows, swapping in a holder that, for goods with status
 * 6, relabels the time line and shows the payment time instead of what the parent binds.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.utils.DateUtils;

import java.util.List;

public class GoodsAdapter extends app.goods.GoodsAdapter {

    public GoodsAdapter(Context context, CustomRecycler customRecycler, List<GoodsInfo> goodsList, int type) {
        super(context, customRecycler, goodsList, type);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // inflater comes from the parent adapter; the subclass holder must be created here, or the
        // override below would never run.
        return new GoodsViewHolder(inflater.inflate(R.layout.item_goods_base, null));
    }

    public class GoodsViewHolder extends app.goods.GoodsAdapter.GoodsViewHolder {

        public GoodsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindOnSaleTime(GoodsInfo goodsInfo) {
            // The parent binds first, so the status 6 label and payTime written next replace its
            // values; other statuses keep the parent's output.
            super.bindOnSaleTime(goodsInfo);
            if (goodsInfo.status == 6) {
                timeDescView.setText("交易完成时间：");
                timeView.setText(DateUtils.formatSlashDateTime(goodsInfo.payTime));
            }
        }
    }
}
