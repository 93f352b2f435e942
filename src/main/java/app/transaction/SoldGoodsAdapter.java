/*
 * Lists sold goods using the base goods rows, changing only the time line. The on-sale time slot
 * is relabeled as the trade completion time and shows the goods' payTime instead.
 */
package app.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.utils.DateUtils;

import app.goods.GoodsAdapter;

import java.util.List;

public class SoldGoodsAdapter extends GoodsAdapter {

    public SoldGoodsAdapter(Context context, CustomRecycler customRecycler, List<GoodsInfo> goodsInfos, int goodsType) {
        super(context, customRecycler, goodsInfos, goodsType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SoldGoodsHolder(inflater.inflate(R.layout.item_goods_base, null));
    }

    public class SoldGoodsHolder extends GoodsViewHolder {

        public SoldGoodsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindOnSaleTime(GoodsInfo goodsInfo) {
            // The base bind runs first so its other settings remain. The label and value are then
            // overwritten with the completion time.
            super.bindOnSaleTime(goodsInfo);
            timeDescView.setText("交易完成时间：");
            timeView.setText(DateUtils.formatSlashDateTime(goodsInfo.payTime));
        }
    }
}
