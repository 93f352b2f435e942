/*
 * Lists the seller's own goods using the base goods rows. Its holder maps each item's status code
 * to a status label, an optional time and a set of action buttons. Tapping a row opens the seller
 * detail page for the goods id read from that row's tag.
 */
package app.transaction;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.seller.GoodsDetailSellerActivity;
import com.drararia.sy233.utils.DateUtils;

import app.goods.GoodsAdapter;

import java.util.List;

public class GoodsSellerAdapter extends GoodsAdapter {

    public GoodsSellerAdapter(Context context, CustomRecycler customRecycler, List<GoodsInfo> goodsInfos, int goodsType) {
        super(context, customRecycler, goodsInfos, goodsType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GoodsSellerHolder(inflater.inflate(R.layout.item_goods_base, null));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // Base binding runs first. The cast relies on createItemViewHolder always returning a
        // GoodsSellerHolder.
        super.bindViewHolder(holder, item);
        GoodsSellerHolder sellerHolder = (GoodsSellerHolder) holder;

        sellerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods are read from the view's tag at tap time, so a recycled row opens
                // whatever goods it currently shows.
                GoodsInfo goodsInfo = (GoodsInfo) v.getTag();

                Intent intent = new Intent(context, GoodsDetailSellerActivity.class);
                intent.putExtra("goodsId", goodsInfo.goodsId);
                context.startActivity(intent);
            }
        });
    }

    public class GoodsSellerHolder extends GoodsViewHolder {
        // The row's status line: the order-state views of GoodsViewHolder.
        protected final android.widget.TextView statusView = transDescView;
        protected final android.widget.TextView statusTimeView = transTimeView;

        public GoodsSellerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Both buttons are hidden first so a recycled row does not keep the previous item's
         * buttons. Statuses 0, 2 and 4 show cancel and edit; 3 shows cancel only, with the listing
         * time; 1, 5 and 6 show no buttons, and 6 adds the sale time. Any other code leaves the
         * status texts from the previous bind.
         */
        @Override
        public void bindSellerState(GoodsInfo goodsInfo) {
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);

            switch (goodsInfo.status) {
                case 0: {
                    statusView.setText("待审核");
                    statusTimeView.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    deleteButton.setText("取消出售");
                    payButton.setText("修改");
                } break;
                case 1: {
                    statusView.setText("审核中");
                    statusTimeView.setText("");
                } break;
                case 2: {
                    statusView.setText("审核失败");
                    statusTimeView.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    deleteButton.setText("取消出售");
                    payButton.setText("修改");
                } break;
                case 3: {
                    statusView.setText("已上架");
                    statusTimeView.setText(" (" + DateUtils.formatSlashDateTime(goodsInfo.onSaleTime) + "上架)");
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setText("取消出售");
                } break;
                case 4: {
                    statusView.setText("已下架");
                    statusTimeView.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    deleteButton.setText("取消出售");
                    payButton.setText("修改");
                } break;
                case 5: {
                    statusView.setText("交易中");
                    statusTimeView.setText("");
                } break;
                case 6: {
                    statusView.setText("已卖出");
                    statusTimeView.setText(" (" + DateUtils.formatSlashDateTime(goodsInfo.payTime) + " 卖出)");
                } break;
            }
        }
    }
}
