/*
 * Lists coupons to pick for a payment, starting from the list given to the constructor.
 * Pull-to-refresh and load-more ask PayController for a page of coupons, priced from the GameItem
 * held in PublicCache under GameChargeDialog.PAY_ITEM_KEY. Results arrive at the "getSuccess" and
 * "getError" callbacks, which append or replace rows and keep pageIndex in step. Tapping a row
 * sends "onCouponSelect" to GameChargeDialog and then closes the dialog. The fixed header row
 * sends an empty coupon marked isNull; any other row sends the matching coupon.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.CouponAdapter;

import util.DensityUtil;
import app.util.Logger;
import util.ResourceUtil;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameItem;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private static String argKey = "data1";
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private CouponAdapter adapter;
    protected int pageSize = 100;
    protected int pageIndex = 1;
    /**
     * isRefresh decides whether a successful page replaces the list or is appended. isLoading
     * blocks a second request while one is pending; both result handlers reset it.
     */
    private boolean isRefresh = false;
    boolean isLoading = false;
    private List<CouponModel> coupons;

    public SelectCouponDialog() {
    }

    /**
     * The list is held only in this field, not in the arguments. A dialog re-created by the system
     * through the empty constructor therefore starts with an empty list.
     */
    public SelectCouponDialog(List<CouponModel> coupons) {
        this.coupons = coupons;
    }

    public static SelectCouponDialog newInstance(int index, List<CouponModel> selCoupons) {
        SelectCouponDialog dialog = new SelectCouponDialog(selCoupons);
        Bundle bundle = new Bundle();
        // Only the index goes into the arguments; the coupon list travels through the constructor.
        bundle.putInt(argKey, index);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_select_coupon"), null);
        setContentView(rootView);
        setTitle("选择优惠券");
        initViews(inflater.getContext());
        return rootView;
    }

    @Override
    public String getDialogTag() {
        return "SelectCouponListDialog";
    }

    private void initViews(Context context) {
        findViewByName("close").setVisibility(View.GONE);
        refreshLayout = (PullToRefreshLayout) findViewByName("sy233refresh_layout");
        listView = (ListView) findViewByName("sy233list_view");
        listView.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "sy233bg")));
        refreshLayout.setRefreshListener(new BaseRefreshListener() {

            @Override
            public void loadMore() {
                if (!isLoading) {
                    isLoading = true;
                    isRefresh = false;
                    // pageIndex is advanced before the request; the error handler steps it back so
                    // the same page is asked for again next time.
                    pageIndex++;
                    loadCoupons();
                }
            }

            @Override
            public void refresh() {
                if (!isLoading) {
                    isLoading = true;
                    // A refresh restarts at page 1, and isRefresh makes a successful result clear
                    // the old rows first.
                    pageIndex = 1;
                    loadCoupons();
                    isRefresh = true;
                }
            }
        });

        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        // The adapter shares the coupons list, so the handlers' clear and addAll calls, followed
        // by notifyDataSetChanged, update the rows.
        adapter = new CouponAdapter(context, coupons, 3);
        listView.setAdapter(adapter);
        TextView textView = new TextView(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        FrameLayout layout = new FrameLayout(activity);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DensityUtil.dp2px(activity, 10), DensityUtil.dp2px(activity, 10), DensityUtil.dp2px(activity, 10), DensityUtil.dp2px(activity, 10));
        textView.setText("不使用优惠券");
        textView.setTextSize(16);
        textView.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "sy233no_select_coupon_bg")));
        layout.addView(textView);
        // The header takes list position 0 and shifts every coupon down by one; onItemClick undoes
        // that shift.
        listView.addHeaderView(layout);
        listView.setOnItemClickListener(this);
    }

    private void loadCoupons() {
        // The cast expects a GameItem to be stored under PAY_ITEM_KEY before any load starts; its
        // price goes into the query along with pageSize and pageIndex.
        PayController.getInstance(activity).queryCoupons(getDialogTag(), 0,
                ((GameItem) PublicCache.getInstance().get(GameChargeDialog.PAY_ITEM_KEY)).price, pageSize, pageIndex, "getSuccess", "getError");
    }

    @CallbackMethad(id = "getSuccess")
    private void onLoadSuccess(CouponParser parser) {
        isLoading = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        // There are three cases. A non-empty page is added and animated in. An empty page with no
        // rows at all shows empty view 2. An empty page after earlier rows only shows a toast.
        if (parser.couponList != null && parser.couponList.size() > 0) {
            if (isRefresh) {
                coupons.clear();
            }
            coupons.addAll(parser.couponList);
            // 实例化一个移动动画(从右边移动进来)
            TranslateAnimation trAnimation = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
            // 动画时间设置
            trAnimation.setDuration(300);
            LayoutAnimationController laC = new LayoutAnimationController(trAnimation, 0.3f);
            laC.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(laC);
            adapter.notifyDataSetChanged();
        } else if (coupons.size() == 0) {
            refreshLayout.showView(2);
        } else if (parser.couponList == null || parser.couponList.size() == 0) {
            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
        }
        Logger.debug("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void dismissOnCloseAll(Object... params) {
        isLoading = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        // Rolls back a failed load-more; for example, a failed page 3 returns pageIndex to 2, so
        // the next load-more asks for 3 again. Page 1 is never lowered.
        if (pageIndex > 1)
            pageIndex--;
        // The retry view appears only when nothing is listed yet. Its click restarts at page 1,
        // hides itself and shows a loading indicator.
        if (coupons.size() == 0) {
            refreshLayout.showView(3);
            View tryAgain = refreshLayout.getView(3);
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageIndex = 1;
                    loadCoupons();
                    v.setVisibility(View.GONE);
                    showLoading("加载数据中...");
                }
            });
        }
        // Expects the message as the second parameter.
        showToast(params[1].toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so position 3, for example, maps to coupons.get(2). The "no
        // coupon" choice is sent as a new CouponModel with isNull set.
        if (position == 0) {
            CouponModel couponModel = new CouponModel();
            couponModel.isNull = true;
            CallbackManager.getInstance().invoke("onCouponSelect", "GameChargeDialog", true, couponModel);
        } else
            CallbackManager.getInstance().invoke("onCouponSelect", "GameChargeDialog", true, coupons.get(position - 1));
        dismiss();
    }
}
