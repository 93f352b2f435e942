/*
 * Shows a group's exchangeable coupons as a paged list and the user's points for that group, and
 * lets the user trade points for a coupon. loadData sends two requests at once. One is a paged
 * coupon list that fills couponList, which the adapter's single section holds. The other is an
 * unpaged top3 request that only sets the points label. refreshData, onLoadMore, onRetryClick and
 * a successful exchange all go through loadData, where the shared refreshing flag and the base
 * class's pageIndex decide whether a reply replaces or extends the list.
 */
package com.drararia.sy233.home.chatandmsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.RecyclerItem;
import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.customview.SpacingItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.chatandmsg.model.ExchangeCouponModel;
import com.drararia.sy233.home.chatandmsg.model.PointsTopModel;

import app.util.DensityUtils;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 群福利
 */
@ContentView(valueStr = "R.layout.activity_chat_warfare")
public class ChatWarfareActivity extends RefreshLimitActivity {
    /**
     * Intent key under which launch stores the group id and onCreate reads it back.
     */
    public static final String EXTRA_DATA = "data1";

    /**
     * The adapter's section shares this list by reference, and in this class only loadData's
     * success callback changes what it holds.
     */
    public List<ExchangeCouponModel.CouponItem> couponList = new ArrayList<>();
    private String groupId = "";

    public static void launch(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ChatWarfareActivity.class);
        intent.putExtra(EXTRA_DATA, groupId);
        activity.startActivity(intent);
    }

    private TextView tv_chat_points, tv_tip;
    /**
     * While true, loadData restarts from page 1, scrolls to the top and clears couponList when the
     * reply arrives. refreshData and a successful exchange set it, and only onLoadMore clears it,
     * so a retry after a refresh still reloads from page 1.
     */
    private boolean refreshing;//是否正在刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus(getPageTitle(), 1);
        initRecyclerView(savedInstanceState);
        initStateHelper();
        // prepareItems hands couponList to the section, and loadData only clears and refills that
        // list, so keep the same list object.
        recyclerView.setAdapter(new CouponAdapter(this, recyclerView));
        // Converts 15dp of left and right padding and 10dp of item spacing to pixels for this
        // screen's density.
        int normal_padding = DensityUtils.dp2px(this, 15.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 10.0F), 1));
        recyclerView.setPadding(normal_padding, 0, normal_padding, 0);
        swipeLayout.setEnabled(true);//开启下拉刷新
        tv_chat_points = (TextView) findViewById(R.id.tv_chat_points);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        setSpinnerVisible(true);
        // getStringExtra gives null when the extra is absent, which replaces the empty default;
        // the value is sent as groupId in every request.
        groupId = getIntent().getStringExtra(EXTRA_DATA);
        // refreshing is still false here, so the first load appends to the empty list at the base
        // class's starting pageIndex.
        loadData();
    }

    @Override
    public String getPageTitle() {
        return "群福利";
    }

    /**
     * 点击事件
     */
    @ViewClick(valuesStr = {"R.id.ll_chat_popu", "R.id.ll_my_points"})
    private void onViewClick(View v) {
        // ll_chat_popu only shows a toast, while ll_my_points opens the points detail screen for
        // the same group id.
        switch (v.getId()) {
            case R.id.ll_chat_popu:
                showToast("暂未开放");
                break;
            case R.id.ll_my_points:
                PointsDetailActivity.launch(this, groupId);
                break;
        }
    }

    private class CouponAdapter extends BaseRecyclerAdapter {

        public CouponAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        /**
         * onCreateViewHolder maps this view type to the coupon card layout, and prepareItems tags
         * the single section with it.
         */
        private static final int ITEM_TYPE_COUPON = 30001;

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerAdapter.BaseViewHolder holder = null;
            // Any view type that is not listed leaves holder null.
            switch (viewType) {
                case ITEM_TYPE_COUPON:
                    holder = new CouponViewHolder((View) inflater.inflate(R.layout.item_chat_point_warfare, parent, false));
                    break;
                // 其余类型交给基类处理
                case -23232325:
                case -23232324:
                case -23232323:
                    holder = super.createViewHolderForType(parent, viewType);
                    break;
            }
            return holder;
        }

        @Override
        protected void prepareItems() {
            // Rebuilds dataList as a new list holding one section that wraps couponList.
            dataList = new ArrayList<>();
            RecyclerItem listSection = new RecyclerItem<>(ITEM_TYPE_COUPON, couponList);
            listSection.setHeaderType(0);
            listSection.setType(100);
            listSection.setWholeData(false);
            dataList.add(listSection);
        }
    }

    private class CouponViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ExchangeCouponModel.CouponItem> implements View.OnClickListener {
        @ViewInject(valueStr = "R.id.bt_exchange")
        private TextView btExchange;

        @ViewInject(valueStr = "R.id.tv_money")
        private TextView tvMoney;

        @ViewInject(valueStr = "R.id.tv_limit_money")
        private TextView tvLimitMoney;

        @ViewInject(valueStr = "R.id.tv_expire")
        private TextView tvExpire;

        @ViewInject(valueStr = "R.id.tv_remain")
        private TextView tvRemain;

        @ViewInject(valueStr = "R.id.tv_points")
        private TextView tvPoints;

        /**
         * One listener serves every bind, and the clicked item is read back from the button's tag
         * rather than kept in a field.
         */
        public CouponViewHolder(View itemView) {
            super(itemView);
            btExchange.setOnClickListener(this);
        }

        @Override
        public void bindItem(ExchangeCouponModel.CouponItem couponItem, DataItem sectionInfo) {
            // The tag carries the bound item to onClick and is replaced on each bind as the holder
            // is recycled.
            btExchange.setTag(couponItem);
            tvMoney.setText("¥" + couponItem.amount);
            tvLimitMoney.setText("" + couponItem.condition);
            tvExpire.setText(couponItem.explain);
            tvRemain.setText("剩余：" + couponItem.leftPercentage);
            tvPoints.setText("" + couponItem.score);

            // Background and text color are reset on every bind because the sold-out branch below
            // changes them, and a recycled holder would otherwise keep the gray style for a coupon
            // that still has stock.
            btExchange.setBackgroundResource(R.drawable.bt_main_bg);
            btExchange.setTextColor(Color.WHITE);

            // There are three outcomes. An exchanged item (status true) gets a disabled button.
            // Otherwise a remaining share of exactly "0%" disables the button and turns it gray
            // with no background. Any other value, for example "35%", enables it.
            if (couponItem.status) {
                btExchange.setEnabled(false);
                btExchange.setText("已兑换");
            } else {
                if ("0%".equals(couponItem.leftPercentage)) {
                    btExchange.setEnabled(false);
                    btExchange.setText("已抢完");
                    btExchange.setBackgroundResource(0);
                    btExchange.setTextColor(getResources().getColor(R.color.graytextcolor));
                } else {
                    btExchange.setEnabled(true);
                    btExchange.setText("兑换");
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Exchanged items are skipped here as well as by the disabled button.
            ExchangeCouponModel.CouponItem item = (ExchangeCouponModel.CouponItem) v.getTag();
            if (!item.status) {
                exchangeCoupon(item);
            }
        }
    }

    /**
     * 加载福利和积分
     */
    private void loadData() {
        // The reset applies only to a refresh; on a load-more, pageIndex keeps the value
        // onLoadMore just gave it.
        if (refreshing) {
            recyclerView.setCanLoadMore(true);//可以上拉刷新
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);//提示 正在刷新
        new RequestBuilder.Builder().paged().url("https://app.game-portal.example/app/im/score/couponlist")
                .param("groupId", (Object) groupId)
                .param("pageIndex", pageIndex).param("pageSize", pageSize)
                .build()
                .enqueue(new JsonCallback<ExchangeCouponModel>(ExchangeCouponModel.class) {
                    @Override
                    public void onFailure(int code, String message) {
                        // The current list and the server message go to the base class, and
                        // couponList keeps its items.
                        onLoadFailed(couponList, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, ExchangeCouponModel data) {
                        // The list is cleared only after the reply arrives, so old coupons stay
                        // visible during a refresh; a load-more appends to them instead.
                        if (refreshing) {
                            couponList.clear();
                        }
                        // A null itemList adds nothing and, further down, leaves load-more
                        // unchanged.
                        if (data.itemList != null) {
                            couponList.addAll(data.itemList);
                        }
                        // The tip is shown when this reply brought at least one coupon and hidden
                        // otherwise.
                        if (data.itemList != null && data.itemList.size() > 0) {
                            tv_tip.setVisibility(View.VISIBLE);
                        } else {
                            tv_tip.setVisibility(View.GONE);
                        }
                        setSpinnerVisible(false);
                        recyclerView.setVisibility(View.VISIBLE);//显示内容
                        recyclerView.setLoadingMore(false);//关闭 正在刷新
                        swipeLayout.setRefreshing(false);//关闭刷新
                        // Redraws from couponList, which the adapter's section references
                        // directly.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // A short page marks the end of the list. With a page size of 10, a reply
                        // of 7 items turns load-more off until a refresh turns it back on.
                        if (data.itemList != null && data.itemList.size() < pageSize) {
                            recyclerView.setCanLoadMore(false);
                        }
                    }
                });

        // This request is not paged and runs on every loadData, including load-more pages and the
        // reload after an exchange, so the points label is fetched again each time.
        new RequestBuilder.Builder().url("https://app.game-portal.example/app/im/score/top3")
                .param("groupId", (Object) groupId).build()
                .enqueue(new JsonCallback<PointsTopModel>(PointsTopModel.class) {
                    @Override
                    public void onFailure(int code, String message) {
                        // Both requests hide the spinner, so whichever reply comes first removes
                        // it.
                        setSpinnerVisible(false);
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(int statusCode, PointsTopModel data) {
                        setSpinnerVisible(false);
                        // Only myScore is used from this reply.
                        tv_chat_points.setText("" + data.myScore);
                    }
                });
    }

    /**
     * 兑换福利
     */
    private void exchangeCoupon(ExchangeCouponModel.CouponItem item) {
        // The dialog stays up until one of the two callbacks dismisses it.
        showLoadingDialog("请稍后...");
        new RequestBuilder.Builder().url("https://app.game-portal.example/app/im/score/exchange")
                .param("groupId", (Object) groupId)
                .param("couponId", (Object) item.couponId)
                .build()
                .enqueue(new JsonCallback<PointsTopModel>(PointsTopModel.class) {
                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoadingDialog();
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(int statusCode, PointsTopModel data) {
                        dismissLoadingDialog();
                        // Setting refreshing makes loadData restart at page 1 and replace the
                        // list, so each coupon's status and remaining share are fetched again, and
                        // the top3 call rewrites the points label.
                        refreshing = true;
                        loadData();
                        showToast("兑换成功");
                    }
                });
    }

    @Override
    protected void onRetryClick() {
        // Hides the error view, shows the spinner and repeats loadData with the current pageIndex
        // and refreshing flag, so a failed load-more tries the same page again.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadData();
    }

    @Override
    protected void refreshData() {
        // Pull-to-refresh entry point: with refreshing set, loadData resets paging and replaces
        // the list when the reply arrives.
        pageIndex = 1;
        refreshing = true;
        loadData();
    }


    /**
     * pageIndex is increased before the request. With refreshing false, the new page is appended
     * to the list.
     */
    @Override
    public void onLoadMore(final CustomRecycler customRecycler) {
        //  加载更多，分页加载
        pageIndex++;
        refreshing = false;
        loadData();
    }
}
