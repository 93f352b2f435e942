package vipadapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.vip.model.VipGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the month card goods to the screen's fixed goods views (7, 30 and 90 days), one goods per
 * view in order. Tapping an enabled goods selects it: its isSelect flag is set and the others'
 * cleared, and the listener is told. A disabled goods (the placeholder for a 7-day card already
 * bought) keeps its place but shows nothing.
 */
public class GoodsAdapter {

    public interface OnGoodsSelectListener {
        void onGoodsSelected(VipGoods goods);
    }

    private final List<View> views;
    private final OnGoodsSelectListener listener;
    private List<VipGoods> goodsList = new ArrayList<>();

    public GoodsAdapter(List<View> views, OnGoodsSelectListener listener) {
        this.views = views;
        this.listener = listener;
    }

    /**
     * Shows the goods and tells the listener which one is selected (the last flagged isSelect).
     */
    public void setGoodsList(List<VipGoods> goodsList) {
        this.goodsList = goodsList;
        VipGoods selected = null;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (i >= goodsList.size()) {
                view.setVisibility(View.GONE);
                continue;
            }
            VipGoods goods = goodsList.get(i);
            bind(view, goods);
            if (goods.isSelect) {
                selected = goods;
            }
        }
        if (selected != null) {
            listener.onGoodsSelected(selected);
        }
    }

    private void bind(View view, final VipGoods goods) {
        if (!goods.enable) {
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setSelected(goods.isSelect);
        ((TextView) view.findViewById(R.id.tv_goods_name)).setText(goods.goodsName);
        ((TextView) view.findViewById(R.id.tv_cur_price)).setText("¥" + goods.curPrice);
        TextView orgPriceText = (TextView) view.findViewById(R.id.tv_org_price);
        orgPriceText.setText("¥" + goods.orgPrice);
        orgPriceText.setPaintFlags(orgPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // buyCount -1: no limit; otherwise how many the user has bought of how many allowed.
        TextView limitText = (TextView) view.findViewById(R.id.tv_buy_limit);
        if (goods.buyCount < 0) {
            limitText.setVisibility(View.GONE);
        } else {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(String.format("限购%d次（已购%d次）", goods.buyCount, goods.userBuyCount));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(goods);
            }
        });
    }

    private void select(VipGoods goods) {
        for (int i = 0; i < goodsList.size(); i++) {
            VipGoods each = goodsList.get(i);
            each.isSelect = each == goods;
            if (i < views.size()) {
                views.get(i).setSelected(each.isSelect);
            }
        }
        listener.onGoodsSelected(goods);
    }
}
