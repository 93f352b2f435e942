/*
 * Shows one commodity, chosen by the "commodityId" intent extra, and runs the flow for exchanging
 * it for points. onDragEnd requests the detail from PointsApi, and CallbackManager delivers the
 * reply to the method whose CallbackMethad id matches, so the activity registers in onCreate and
 * unregisters in onDestroy. A loaded detail fills the banner, the basic info, an HTML description,
 * the exchanged users and the other commodities, then sets the exchange button from stock and from
 * the points total cached in PublicCache. The exchange button checks login and a bound phone, then
 * checkPointsAndStocks. The returned delivery type leads to a direct exchange after a confirm
 * dialog, or to the order screen after a phone check that is at most 30 minutes old.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.PointsApi;
import app.comment.UserListAdapter;
import app.points.adapter.BannerAdapter;
import app.points.adapter.KindGridAdapter;
import app.util.DensityUtils;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.reflect.Reflect;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

@ContentView(R.layout.activity_commodity_detail)
public class CommodityDetailActivity extends BaseActivity {

    @ViewInject(R.id.nestedScrollView)
    private NestedScrollView scrollView;
    @ViewInject(R.id.roll_pager)
    private RollPagerView rollPager;
    @ViewInject(R.id.tv_commodity_name)
    private TextView nameView;
    @ViewInject(R.id.tv_points_value)
    private TextView pointsView;
    @ViewInject(R.id.tv_commodity_stocks)
    private TextView stocksView;
    @ViewInject(R.id.ll_commodity_desp)
    private LinearLayout descContainer;
    @ViewInject(R.id.content_webview)
    private CustomWebView webView;
    @ViewInject(R.id.ll_exchange)
    private LinearLayout exchangeContainer;
    @ViewInject(R.id.exchange_recycler)
    private RecyclerView exchangeRecycler;
    @ViewInject(R.id.ll_other)
    private LinearLayout otherContainer;
    @ViewInject(R.id.other_recycler)
    private RecyclerView otherRecycler;

    @ViewInject(R.id.tv_exchange)
    private TextView exchangeButton;

    /**
     * The last loaded detail; it stays null until the first successful load, and
     * updateExchangeButton and goToConfirmOrder read it.
     */
    private CommodityModel commodity;


    private String commodityId;
    /**
     * Banner height in pixels, set in onDragStart to 9/16 of the screen width: a 1080 px wide
     * screen gives 607.
     */
    private int bannerHeight;
    /**
     * The user's points from PublicCache, or a fresh PointsValueModel when nothing is cached; the
     * "updateMyPoints" callback reads it again.
     */
    private PointsValueModel pointsValue;
    /**
     * The three dialogs are created on first use and then reused.
     */
    private Dialog loginDialog;
    private Dialog bindPhoneDialog;
    private Dialog exchangeConfirmDialog;
    /**
     * Read from PublicCache on each exchange click; the bind-phone listener reads this field when
     * clicked, not when the dialog was built.
     */
    private UserInfo userInfo;
    /**
     * Stored by onAddressChecked and passed on by goToConfirmOrder.
     */
    private DeliveryAddressModel deliveryAddress;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntent returns the new extras instead of those the activity
        // started with.
        setIntent(intent);
        commodityId = getIntent().getStringExtra("commodityId");
        if (TextUtils.isEmpty(commodityId)) {
            showToast("参数错误");
        } else {
            // Scrolls back to the top before showing the spinner and loading the new commodity
            // into the same views.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
            setSpinnerVisible(true);
            onDragEnd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        showStatus("礼品详情", 1);

        initStateHelper();

        // Must run before any detail load, because setupBanner relies on bannerHeight and the
        // recyclers need their layout managers.
        onDragStart();
        getStateHelper().fadeToolbar(true);
        setLoadingVisible(true);

        // Falls back to an empty model when no points value is cached.
        pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());

        commodityId = getIntent().getStringExtra("commodityId");
        if (TextUtils.isEmpty(commodityId)) {
            showToast("参数错误");
        } else {
            setSpinnerVisible(true);
            onDragEnd();
        }
    }

    private void onDragStart() {
        bannerHeight = (int) (DensityUtils.getScreenWidth(this) * 9f / 16);
        final float appBarHeight = getResources().getDimension(R.dimen.app_bar_height);
        final float topOffset = DensityUtils.dp2px(this, 26);
        // Nested scrolling is turned off on both lists so that the NestedScrollView scrolls the
        // whole page as one.
        exchangeRecycler.setHasFixedSize(true);
        exchangeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        exchangeRecycler.setNestedScrollingEnabled(false);

        otherRecycler.setHasFixedSize(true);
        otherRecycler.setLayoutManager(new LinearLayoutManager(this));
        otherRecycler.setNestedScrollingEnabled(false);

        // With T = bannerHeight - appBarHeight - topOffset and half = T / 2, scrolling below half
        // gives fadeToolbar(true), scrolling past T gives fadeToolbar(false), and scrolling
        // between them sets the alpha to (scrollY - half) / half. For example, with 607, 168 and
        // 78, T is 361 and half is 180, so scrollY 270 gives an alpha of 0.5.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                /*画渐变*/
                int halfHeight = (int) ((bannerHeight - appBarHeight - topOffset) / 2);
                if (scrollY < halfHeight) {
                    getStateHelper().fadeToolbar(true);
                } else if (scrollY > bannerHeight - appBarHeight - topOffset) {
                    getStateHelper().fadeToolbar(false);
                } else {
                    getStateHelper().setToolbarAlpha((scrollY - halfHeight) * 1f / halfHeight);
                }
            }
        });
    }

    private void onDragEnd() {
        // The single entry point for detail loads: onCreate, onNewIntent, retry, the
        // "updateDetailDatas" callback and a successful exchange all call it. Replies arrive on
        // "success" or "error".
        PointsApi.getInstance(this).loadCommodityDetail(this, commodityId, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onDetailLoaded(CommodityModel commodity) {
        setSpinnerVisible(false);
        this.commodity = commodity;

        // A null detail shows the empty state; its button id "goPointsShop" runs goToPointsShop.
        if (this.commodity != null) {
            setupBanner(this.commodity.commodityBannerList);//绘制轮播图
            showBasicInfo(this.commodity);//显示基本信息
            showDesc(this.commodity);//显示介绍
            showExchangedUsers(this.commodity.userExchangedList);//显示已兑换用户
            showOtherCommodities(this.commodity.otherCommodityList);//显示其他礼品
            updateExchangeButton();
        } else {
            showStateDetail(R.mipmap.nothing, "这个礼品飞走了，看看其他的吧", true, "前往换礼品", "goPointsShop");
        }
    }

    private void updateExchangeButton() {
        // Stock comes first: with 0 in stock the item is shown as sold out whatever the points.
        // The points test applies only while isStateShown() is true, so a 500-point item with 300
        // points available is disabled. Otherwise any item in stock gets the enabled exchange
        // button.
        if (commodity.commodityStocks > 0) {
            if (isStateShown() && (commodity.commodityPointsValue > pointsValue.totalPointsValue)) {
                exchangeButton.setText("啊！积分不够，换不了");
                exchangeButton.setEnabled(false);
                exchangeButton.setBackgroundResource(R.drawable.bt_not_exchange_bg);
            } else {
                exchangeButton.setText("兑换");
                exchangeButton.setEnabled(true);
                exchangeButton.setBackgroundResource(R.drawable.bt_detail_down_solid_bg);
            }
        } else {
            exchangeButton.setText("嘤嘤嘤，被抢光了");
            exchangeButton.setEnabled(false);
            exchangeButton.setBackgroundResource(R.drawable.bt_not_exchange_bg);
        }
    }

    @CallbackMethad(id = "error")
    private void onDetailError(Object... errors) {
        setSpinnerVisible(false);
        // errors[0] is cast to int and errors[1] carries the message; code 501 shows that message
        // both in the empty state and as a toast, and any other code shows the error state, whose
        // retry leads to onRetryClick.
        if (((int) errors[0]) == 501) {
            showStateDetail(R.mipmap.nothing, errors[1].toString(), true, "前往换礼品", "goPointsShop");
            showToast(errors[1].toString());
        } else {
            showErrorState();
        }
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragEnd();
    }

    @CallbackMethad(id = "goPointsShop")
    private void goToPointsShop() {
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        tabSelection.index = 2;
        tabSelection.extra = 2;
        CallbackManager.getInstance().call("setCurrentPager", true, tabSelection);
        startActivity(new Intent(this, HomeActivity.class));
    }

    private void setupBanner(List<String> banners) {
        // 通过反射将 ViewPager 的 mFirstLayout 置为 true
        Reflect.on(rollPager.getViewPager()).set("mFirstLayout", true);

        // The height is set on every load, even when the banner is then hidden because the list is
        // null or empty.
        rollPager.getLayoutParams().height = bannerHeight;
        if (banners != null && banners.size() > 0) {
            rollPager.setVisibility(View.VISIBLE);
            BannerAdapter bannerAdapter = new BannerAdapter(this, rollPager, banners);
            rollPager.setAdapter(bannerAdapter);
        } else {
            rollPager.setVisibility(View.GONE);
        }
    }

    private void showBasicInfo(CommodityModel commodity) {
        nameView.setText(commodity.commodityName);
        pointsView.setText(commodity.commodityPointsValue + "积分");
        stocksView.setText("库存：" + commodity.commodityStocks + "件 | 已兑换：" + commodity.exchangedTotalCount + "件");
    }

    private void showDesc(CommodityModel commodity) {
        if (!TextUtils.isEmpty(commodity.commodityDesp)) {
            descContainer.setVisibility(View.VISIBLE);
            // The description is HTML, loaded with no base URL; an empty description hides its
            // whole section.
            webView.loadDataWithBaseURL(null, commodity.commodityDesp, "text/html", "UTF-8", null);
        } else {
            descContainer.setVisibility(View.GONE);
        }
    }

    private void showExchangedUsers(List<GameInfo.User> users) {
        if (users != null && users.size() > 0) {
            exchangeContainer.setVisibility(View.VISIBLE);
            // The adapter is created on the first load and afterwards only gets new data, so
            // reloads after onNewIntent or an exchange reuse it.
            if (exchangeRecycler.getAdapter() == null) {
                UserListAdapter userListAdapter = new UserListAdapter(this, users);
                exchangeRecycler.setAdapter(userListAdapter);
            } else {
                ((UserListAdapter) exchangeRecycler.getAdapter()).setUsers(users);
            }
        } else {
            exchangeContainer.setVisibility(View.GONE);
        }
    }

    private void showOtherCommodities(List<CommodityModel> commodities) {
        if (commodities != null && commodities.size() > 0) {
            otherContainer.setVisibility(View.VISIBLE);
            // Same pattern as the exchanged-users list: created once, then updated through
            // setData.
            if (otherRecycler.getAdapter() == null) {
                KindGridAdapter kindGridAdapter = new KindGridAdapter(this, commodities);
                otherRecycler.setAdapter(kindGridAdapter);
            } else {
                ((KindGridAdapter) otherRecycler.getAdapter()).setData(commodities);
            }
        } else {
            otherContainer.setVisibility(View.GONE);
        }
    }

    @CallbackMethad(id = "updateMyPoints")
    private void refreshPoints() {
        pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());
        // The button is refreshed only after a detail has loaded, because updateExchangeButton
        // reads commodity.
        if (commodity != null) {
            updateExchangeButton();
        }
    }

    @CallbackMethad(id = "updateDetailDatas")
    private void reloadDetail() {
        onDragEnd();
    }

    @ViewClick(values = {R.id.tv_exchange, R.id.tv_exchange_more, R.id.tv_other_more})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exchange:
                // With no cached user the login dialog opens; with a user but no phone the
                // bind-phone dialog opens; only a user with a phone reaches checkPointsAndStocks,
                // whose reply arrives on "checkSuccess" or "checkError".
                userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.getPhone())) {
                        showLoadingDialog("正在检查");
                        PointsApi.getInstance(CommodityDetailActivity.this).checkPointsAndStocks(this, commodityId, "checkSuccess", "checkError");
                    } else {
                        if (bindPhoneDialog == null) {
                            bindPhoneDialog = DialogUtils.createChoiceDialog(this, "为保障您的账户安全，请绑定手机后再兑换礼品哦！", "", "取消", "立即绑定", true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only which == 0 opens the bind-phone screen, with
                                            // type 21 and an action of 0 or 1 taken from
                                            // userInfo.isLoginPwd.
                                            if (which == 0) {
                                                Intent intent = new Intent(CommodityDetailActivity.this, BindPhoneActivity.class);
                                                intent.putExtra("type", 21);
                                                intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                        bindPhoneDialog.show();
                    }
                } else {
                    if (loginDialog == null) {
                        loginDialog = DialogUtils.createConfirmDialog(this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As in the bind-phone dialog, only which == 0 opens the login
                                // screen.
                                if (which == 0) {
                                    startActivity(new Intent(CommodityDetailActivity.this, LoginActivity.class));
                                }
                            }
                        });
                    }
                    loginDialog.show();
                }
                break;
            case R.id.tv_exchange_more:
                Intent intent = new Intent(this, ExchangeUserListActivity.class);
                intent.putExtra("commodityId", commodityId);
                startActivity(intent);
                break;
            case R.id.tv_other_more:
                goToPointsShop();
                break;
        }
    }

    @CallbackMethad(id = "checkSuccess")
    private void onAddressChecked(DeliveryAddressModel deliveryAddress) {
        dismissLoadingDialog();
        this.deliveryAddress = deliveryAddress;
        // Delivery types 0 and 1 exchange straight away after confirmation; types 2, 3 and 4 go to
        // the order screen; any other value only dismisses the loading dialog.
        if ((deliveryAddress.deliveryType == 0) || (deliveryAddress.deliveryType == 1)) {
            if (exchangeConfirmDialog == null) {
                exchangeConfirmDialog = DialogUtils.createConfirmDialog(this, "确认要兑换吗？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The exchange is sent with two empty strings, and its reply arrives
                            // on "exChangeSuccess" or "exchangeError".
                            PointsApi.getInstance(CommodityDetailActivity.this).exchangeCommodity(CommodityDetailActivity.this, commodityId, "", "", "exChangeSuccess", "exchangeError");
                        }
                    }
                });
            }
            exchangeConfirmDialog.show();
        } else if ((deliveryAddress.deliveryType == 2) || (deliveryAddress.deliveryType == 3)
                || (deliveryAddress.deliveryType == 4)) {
            // 距上次手机验证超过 30 分钟需重新验证
            long lastVerify = (long) PublicCache.getInstance().getOrDefault("VerifyTime", 0L);
            // The limit is 30 × 60 × 1000 = 1,800,000 ms. The default of 0 when no time is cached
            // always forces verification, whose result comes back to onActivityResult under
            // request code 291.
            if (System.currentTimeMillis() - lastVerify > 30 * 60 * 1000) {
                startActivityForResult(new Intent(this, VerifyPhoneActivity.class), 291);
            } else {
                goToConfirmOrder();
            }
        }
    }

    @CallbackMethad(id = "exChangeSuccess")
    private void onExchangeSuccess() {
        dismissLoadingDialog();
        showToast("兑换成功");
        // Reloads the detail so stock and the exchanged users reflect this exchange, then opens
        // the success screen.
        onDragEnd();
        startActivity(new Intent(this, ExchangeSuccessActivity.class));
    }

    @CallbackMethad(id = "exchangeError")
    private void onExchangeError(Object... errors) {
        dismissLoadingDialog();
        // errors[1] is taken as the message to show; the check error below reads it the same way.
        showToast(errors[1].toString());
    }

    @CallbackMethad(id = "checkError")
    private void onCheckError(Object... errors) {
        dismissLoadingDialog();
        showToast(errors[1].toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a verification that returns RESULT_OK under 291 continues to the order screen.
        if (requestCode == 291 && resultCode == RESULT_OK) {
            goToConfirmOrder();
        }
    }

    private void goToConfirmOrder() {
        // Reached only after onAddressChecked has stored deliveryAddress, and it reads commodity
        // from the last detail load.
        Intent intent = new Intent(this, CommoditySureOrderActivity.class);
        intent.putExtra("commodityId", commodityId);
        intent.putExtra("commodityLogo", commodity.commodityLogoPath);
        intent.putExtra("commodityName", commodity.commodityName);
        intent.putExtra("commodityPointsValue", commodity.commodityPointsValue);
        intent.putExtra("model", deliveryAddress);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "礼品详情页面";
    }
}
