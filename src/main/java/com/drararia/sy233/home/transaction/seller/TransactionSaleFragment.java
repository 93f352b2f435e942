/*
 * Shows the seller side of the trading section: a header with the user's avatar, name and balance,
 * goods counts by shelf state and order counts, all filled from one merchant request. Loading
 * starts in checkLoginAndLoad, either when the view is created and the two arguments match or on
 * the first visibility hint after onCreate. Later reloads come through methods registered with
 * CallbackManager for login, user info, delete, upload and refresh events. GoodsApi answers
 * through the callback ids "success" and "error", and a successful answer also caches fee figures
 * and starts a countdown that reloads again when it ends.
 */
package com.drararia.sy233.home.transaction.seller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.points.pointsshop.VerifyPhoneActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashActivity;
import com.drararia.sy233.home.transaction.model.TransSellModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.imageload.RequestBuilder;

import app.account.GoodsApi;

import app.account.GroupManager;

import dialogs.WebPopupDialog;

import java.util.HashMap;
import java.util.Map;

public class TransactionSaleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key for the value compared with the "action" argument in onCreateView; when the two
     * are equal the first load starts as soon as the view exists.
     */
    private static final String DATA_KEY = "data";
    /**
     * PublicCache key under which showSellData stores a map with keys "factorge",
     * "minimumConsumption" and "minSalePrice"; it is public so other screens can read the same
     * map.
     */
    public static final String SALE_FEES_KEY = "saleFees";

    //控件
    protected SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;
    @ViewInject(R.id.user_name)
    private TextView userName;
    @ViewInject(R.id.user_introduce)
    private TextView balanceText;

    @ViewInject(R.id.tv_not_shelf)
    private TextView notOnShelfText;
    @ViewInject(R.id.tv_shelfing)
    private TextView onShelfText;
    @ViewInject(R.id.tv_Solded)
    private TextView soldText;
    @ViewInject(R.id.tv_all_goods)
    private TextView allGoodsText;

    @ViewInject(R.id.tv_wait_pay_number)
    private TextView waitPayText;
    @ViewInject(R.id.tv_transaction_number)
    private TextView transactionText;
    @ViewInject(R.id.tv_order_bumber)
    private TextView orderText;

    @ViewInject(R.id.ll_buy_list)
    private LinearLayout buyListLayout;

    @ViewInject(R.id.rl_game1)
    private RelativeLayout game1Layout;
    @ViewInject(R.id.game1_image)
    private ImageView game1Image;
    @ViewInject(R.id.tv_game1_name)
    private TextView game1Name;
    @ViewInject(R.id.tv_game1_name_desc1)
    private TextView game1Desc;

    @ViewInject(R.id.rl_game2)
    private RelativeLayout game2Layout;
    @ViewInject(R.id.game2_image)
    private ImageView game2Image;
    @ViewInject(R.id.tv_game2_name)
    private TextView game2Name;
    @ViewInject(R.id.tv_game2_name_desc1)
    private TextView game2Desc;
    @ViewInject(R.id.iv_service)
    private ImageView serviceIcon;

    /**
     * Read from the arguments in onCreateView, defaulting to 0 when absent.
     */
    private int action = 0;
    /**
     * Cleared by the first checkLoginAndLoad, so later visibility hints do not reload; the
     * callback methods call checkLoginAndLoad directly and are not blocked by it.
     */
    private boolean needsLoad = true;
    /**
     * setUserVisibleHint can be called before onCreate, so this flag keeps it from loading until
     * the fragment has been created.
     */
    private boolean created;
    private RequestBuilder<Drawable> imageLoader;

    /**
     * Replaced in startCountDown and cancelled on login change and in onDestroyView, so at most
     * one timer from this fragment is running.
     */
    private SaleCountDownTimer countDownTimer;

    /**
     * Taken from PublicCache under "UserInfo" in showSellData and again before publishing; the
     * header click reads its uid.
     */
    private UserInfo userInfo;
    /**
     * Built on the first publish attempt without a phone and reused afterwards.
     */
    private Dialog bindDialog;

    /**
     * Stores data under DATA_KEY and action under "action"; onCreateView compares the two to
     * decide whether to load at once.
     */
    public static TransactionSaleFragment newInstance(int data, String isLogin, int action) {
        TransactionSaleFragment f = new TransactionSaleFragment();
        Bundle args = new Bundle();
        args.putInt(DATA_KEY, data);
        args.putInt("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on the first hint after onCreate whatever the value of isVisibleToUser, since
        // checkLoginAndLoad clears needsLoad.
        if (created && needsLoad) checkLoginAndLoad();
    }

    /**
     * 判断登录
     */
    private void checkLoginAndLoad() {
        // Logged in: show the loading state and request data; otherwise show an empty state whose
        // button fires callback id "goLogin", handled by goToLogin.
        if (isUserLoggedIn()) {
            setLoadingState(true);
            loadSaleData();
        } else {
            showErrorWithRetry(R.mipmap.nothing, "登录后才可查看订单和发布商品", true, "登录/注册", "goLogin");
        }
        // Cleared in both branches, so a logged-out first view is not retried on the next
        // visibility change; a later login arrives through onLoginStateChanged.
        needsLoad = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //注册回调管理器
        CallbackManager.getInstance().register(this);
        View v = inflater.inflate(R.layout.fragment_transaction_sale, null);
        ViewInjector.inject(this, v);
        // Found by id rather than injected; this fragment is its refresh listener.
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipelayout);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first success or error enables it.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        bindLoadingView(v);

        // For example data 2 and action 2 load at once; with data 1 and action 2 the load waits
        // for setUserVisibleHint.
        int data = getArguments().getInt(DATA_KEY);
        action = getArguments().getInt("action", 0);
        // Request builder for head icons, reused by every showSellData call.
        imageLoader = ImageLoader.getUserHeadRequest(getActivity());
        if (data == action) {
            checkLoginAndLoad();
        }
        return v;
    }

    /**
     * 前往登录
     */
    @CallbackMethad(id = "goLogin")
    private void goToLogin(Object... args) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @CallbackMethad(id = "updataUserInfo")
    private void onUserInfoUpdated(Object... args) {
        checkLoginAndLoad();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        // Stops the timer started for the previous account before reloading, so its finish does
        // not trigger an extra request.
        if (countDownTimer != null) countDownTimer.cancel();
        checkLoginAndLoad();
    }

    @CallbackMethad(id = "upDeleteDataCallBack")
    private void onDeleteDataCallback(Object... args) {
        // Reloads without showing the loading state, unlike checkLoginAndLoad.
        loadSaleData();
    }

    @CallbackMethad(id = "uploadSuccessCallBack")
    private void onUploadSuccess(Object msg) {
        // Reloads only when the message is the string "0".
        if ("0".equals((String) msg)) {
            onRefresh();
        }
    }

    /**
     * 获取出售模块的全部数据，服务器
     */
    private void loadSaleData() {
        // Passes this fragment and two callback ids, so the result arrives at showSellData or
        // onLoadError.
        GoodsApi.getInstance(getActivity()).getMerchants(this, "success", "error");
    }

    @CallbackMethad(id = "upSaleData")
    private void onUpSaleData(Object... args) {
        onRefresh();
    }

    @CallbackMethad(id = "success")
    private void showSellData(TransSellModel transSellModel) {
        setLoadingState(false);
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        serviceIcon.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        // A new map on every success replaces the previous one in the cache; the model's fees
        // value is stored under "factorge".
        Map<String, Integer> saleFees = new HashMap<>();
        saleFees.put("factorge", transSellModel.fees);
        saleFees.put("minimumConsumption", transSellModel.minimumConsumption);
        saleFees.put("minSalePrice", transSellModel.minSalePrice);
        PublicCache.getInstance().put(SALE_FEES_KEY, saleFees);

        // The balance comes from the cached user, not from the model, formatted by
        // NumberFormatter.formatPrice.
        balanceText.setText("余额： " + NumberFormatter.formatPrice(userInfo.getBalance()) + " 元");
        // Counts are joined to "" so setText gets a String; an int argument would be taken as a
        // resource id.
        notOnShelfText.setText("" + transSellModel.notOnTheShelf);
        onShelfText.setText("" + transSellModel.onOffer);
        soldText.setText("" + transSellModel.sold);
        allGoodsText.setText("" + transSellModel.allGoods);
        waitPayText.setText("" + transSellModel.waitBuyerPay);
        transactionText.setText("" + transSellModel.successfulTrading);
        orderText.setText("" + transSellModel.fullOrder);
        // orderDuration is in milliseconds; zero or a negative value starts no timer and leaves
        // any running one untouched.
        startCountDown(transSellModel.orderDuration);
        imageLoader.load(userInfo.getUsericon()).into(headIcon);
        userName.setText(userInfo.getNickname());
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... msg) {
        // Enabling the refresh layout lets the user pull to retry after a failure.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        setLoadingState(false);
        showNetError();
        // The error callback is expected to carry its message at index 1.
        Toast.makeText(getActivity(), msg[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @ViewClick(values = {2131296987, 2131298603, 2131298048, 2131298421, 2131297698, 2131297711, 2131297634, 2131297640,
            2131297726, 2131297720, 2131297641, 2131296407, 2131297661, 2131297662, 2131297058})
    private void onClickView(View v) {
        // One handler for every view id listed in the annotation; the switch matches them against
        // R.id constants.
        switch (v.getId()) {
            case R.id.iv_head_icon:
            case R.id.user_name:
                Intent userIntent = new Intent(getActivity(), PersonalCenterActivity.class);
                // The uid comes from the userInfo set by the last successful load.
                userIntent.putExtra("uid", userInfo.getUid());
                startActivity(userIntent);
                break;
            case R.id.iv_service:
                if (isUserLoggedIn())
                    GroupManager.getInstance(getActivity()).openCustomerService((BaseActivity) getActivity());
                else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // titleStyle "0" to "3" picks the listing GoodsManageDetailActivity shows: all, not on
            // shelf, on shelf, sold.
            case R.id.rl_all_goods:
                Intent intent_all = new Intent(getActivity(), GoodsManageDetailActivity.class);
                intent_all.putExtra("titleStyle", "0");
                startActivity(intent_all);
                break;
            case R.id.rl_not_shelf:
                Intent intent_not_shelf = new Intent(getActivity(), GoodsManageDetailActivity.class);
                intent_not_shelf.putExtra("titleStyle", "1");
                startActivity(intent_not_shelf);
                break;
            case R.id.rl_shelfing:
                Intent intent_shelfing = new Intent(getActivity(), GoodsManageDetailActivity.class);
                intent_shelfing.putExtra("titleStyle", "2");
                startActivity(intent_shelfing);
                break;
            case R.id.rl_Solded:
                Intent intent_Solded = new Intent(getActivity(), GoodsManageDetailActivity.class);
                intent_Solded.putExtra("titleStyle", "3");
                startActivity(intent_Solded);
                break;
            // titleStyle "0" to "2" picks the order listing in SalerOrderDetailActivity: all,
            // waiting for payment, successful.
            case R.id.rl_all_order:
                Intent intent_all_order = new Intent(getActivity(), SalerOrderDetailActivity.class);
                intent_all_order.putExtra("titleStyle", "0");
                startActivity(intent_all_order);
                break;
            case R.id.rl_wait_pay:
                Intent intent_wait_pay = new Intent(getActivity(), SalerOrderDetailActivity.class);
                intent_wait_pay.putExtra("titleStyle", "1");
                startActivity(intent_wait_pay);
                break;
            case R.id.rl_transaction_success:
                Intent intent_transaction = new Intent(getActivity(), SalerOrderDetailActivity.class);
                intent_transaction.putExtra("titleStyle", "2");
                startActivity(intent_transaction);
                break;
            case R.id.tv_apply_cash:
                startActivity(new Intent(getActivity(), GetCashActivity.class));
                break;
            case R.id.tv_publish_goods:
                // Read again so a phone bound since the last load is seen.
                userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                if (TextUtils.isEmpty(userInfo.getPhone())) {
                    if (bindDialog == null) {
                        bindDialog = DialogUtils.createDialog(getActivity(), "为保障您的账户安全，请绑定手机后再发布商品哦！",
                                "", "取消", "立即绑定", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the button reported as 0 starts binding; the other closes
                                // the dialog.
                                if (which == 0) {
                                    Intent bindIntent = new Intent(getActivity(), BindPhoneActivity.class);
                                    bindIntent.putExtra("type", 21);
                                    // action is 0 when the account has a login password and 1
                                    // otherwise.
                                    bindIntent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                                    startActivity(bindIntent);
                                }
                            }
                        });
                    }
                    bindDialog.show();
                    // Publishing stops here until a phone is bound.
                    return;
                }
                // With the default of 0 the elapsed time is huge, so an account never verified
                // always goes to verification.
                long lastTime = (Long) PublicCache.getInstance().getOrDefault("VerifyTime", Long.valueOf(0L));
                // The window is 30 * 60 * 1000 = 1,800,000 ms; a check done 20 minutes ago
                // (1,200,000 ms) opens the popup directly.
                if (System.currentTimeMillis() - lastTime > 30 * 60 * 1000) {
                    //需要验证
                    startActivityForResult(new Intent(getActivity(), VerifyPhoneActivity.class), 291);
                } else {
                    showSalePopup();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification opens the popup; cancelling it does nothing.
        if (requestCode == 291 && resultCode == Activity.RESULT_OK) {
            showSalePopup();
        }
    }

    /**
     * 显示发布商品界面
     */
    private void showSalePopup() {
        // Shown through the activity's fragment manager under a fixed tag.
        WebPopupDialog.newInstance(getActivity(), "http://app.tradeapp.example/static/homePop/trade_notice/sale_pop.html")
                .show(getActivity().getFragmentManager(), "TransactionSalePopup");
    }

    @Override
    protected void onRetry() {
        // Same steps as the logged-in branch of checkLoginAndLoad, without the login check or
        // touching needsLoad.
        setLoadingState(true);
        loadSaleData();
    }

    private void startCountDown(long duration) {
        if (duration > 0) {
            // The old timer is cancelled before being replaced, so two timers never both end in a
            // reload.
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new SaleCountDownTimer(duration, 1000);
            countDownTimer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //销毁回调管理器
        CallbackManager.getInstance().unregister(this);

        // Cancelling keeps onFinish from reloading after the view is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by several callbacks; the spinner is stopped in
        // showSellData or onLoadError.
        loadSaleData();
    }

    /**
     * An inner class so onFinish can reach the fragment's views and loadSaleData.
     */
    public class SaleCountDownTimer extends CountDownTimer {

        public SaleCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // 订单倒计时结束后延迟刷新数据
            waitPayText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSaleData();
                }
            }, 5000);
        }
    }
}
