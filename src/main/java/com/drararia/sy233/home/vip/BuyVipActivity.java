/*
 * Shows the month-card purchase screen. On each resume it fetches the goods list and a scrolling
 * notice list. It fills the three fixed card rows through GoodsAdapter and shows either user info
 * with card status and a coupon, or a login entry. When the buy button is tapped, it hands the
 * goods list to PayVipActivity through PublicCache. The coupon data lives in the CouponModel
 * returned by CouponManager, which this screen overwrites from each goods response.
 */
package com.drararia.sy233.home.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.vip.model.NoticeVipNoticeParser;
import com.drararia.sy233.home.vip.model.VipGoods;
import com.drararia.sy233.home.vip.model.VipGoodsParser;
import com.drararia.sy233.home.welfare.CouponAdapter.CouponView;
import com.drararia.sy233.home.welfare.model.CouponModel;
import app.imageload.ImageLoader;

import coupon.CouponManager;

import dialog.TextDialog;

import http.JsonCallback;
import http.RequestBuilder;

import login.LoginHelper;

import vipadapter.GoodsAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(valueStr = "R.layout.activity_vip")
public class BuyVipActivity extends BaseActivity implements GoodsAdapter.OnGoodsSelectListener {
    /**
     * Key under which this screen registers on CallbackBus in onCreate and unregisters in
     * onDestroy.
     */
    private final String TAG = "BuyVipActivity";

    @ViewInject(valueStr = "R.id.iv_vip")
    private View vipIconView;
    @ViewInject(valueStr = "R.id.tv_vip_time")
    private TextView vipTimeText;
    private TextView vipDetailText;

    @ViewInject(valueStr = "R.id.rl_vip7")
    private RelativeLayout rl7Day;
    @ViewInject(valueStr = "R.id.rl_vip30")
    private RelativeLayout rl30Day;
    @ViewInject(valueStr = "R.id.rl_vip90")
    private RelativeLayout rl90Day;

    @ViewInject(valueStr = "R.id.fl_coupon")
    private View couponLayout;

    /**
     * Rebuilt on each successful goods response and null until the first one; if the buy button is
     * tapped before then, null is cached and PayVipActivity finishes with an error toast.
     */
    private List<VipGoods> goodsList;
    /**
     * Created anew in updateVipView on every goods response, so it stays null until the first one.
     */
    private GoodsAdapter goodsAdapter;
    /**
     * Set only when updateVipView takes the isStateShown() branch, which is why the goods callback
     * checks it for null before rebinding.
     */
    private CouponView couponView;

    //公告
    private LayoutInflater inflater;
    @ViewInject(valueStr = "R.id.view_flipper")
    private ViewFlipper noticeFlipper;

    @ViewInject(valueStr = "R.id.ll_login")
    private View loginLayout;
    @ViewInject(valueStr = "R.id.ll_user_info")
    private View userInfoLayout;
    @ViewInject(valueStr = "R.id.iv_user_icon")
    private ImageView userIcon;
    @ViewInject(valueStr = "R.id.tv_nickname")
    private TextView nicknameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallbackBus.getInstance().register(TAG, this);
        showStatusFull("示例游戏月卡", "示例游戏月卡", "规则", 65);

        initStateHelper();

        inflater = LayoutInflater.from(this);

        setLoadingVisible(true);

        findViewById(R.id.bt_buy_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PayVipActivity reads the list under this key in initData, including the isSelect
                // flag set on the first entry, so it opens with the same default choice.
                PublicCache.getInstance().put(PayVipActivity.EXTRA_DATA, goodsList);
                startActivity(new Intent(BuyVipActivity.this, PayVipActivity.class));
            }
        });

        // GoodsAdapter receives the rows in the order 7, 30, 90 days; the field is initialized at
        // construction, so it already exists here even though it is declared further down.
        viewList.add(rl7Day);
        viewList.add(rl30Day);
        viewList.add(rl90Day);
    }

    @Override
    public String getPageTitle() {
        return "月卡";
    }

    @Override
    public void onGoodsSelected(VipGoods goods) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes card status, goods and notices whenever
        // the screen returns to the front, such as after paying or logging in.
        loadVipData();
    }

    /**
     * Wraps one notice row: the view is inflated with noticeFlipper as parent only for its layout
     * params and is not attached, so the caller adds it to the flipper.
     */
    private class NoticeItem {
        View itemView;
        TextView contentText;

        NoticeItem(String info) {
            itemView = inflater.inflate(R.layout.vf_vip_notice, noticeFlipper, false);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            contentText.setText(info);
        }
    }

    /**
     * Fires the goods request and the notice request one after the other without waiting; each
     * callback updates only its own part of the screen.
     */
    private void loadVipData() {
        setSpinnerVisible(true);
        new RequestBuilder.Builder()
                .url("https://app.vendor.example/app/monthlycard/list")
                .build()
                .execute(new JsonCallback<VipGoodsParser>(VipGoodsParser.class) {

                    @Override
                    public void onFailure(int code, String msg) {
                        setSpinnerVisible(false);
                        // Shows the server message in the state view; onRetryClick calls
                        // loadVipData again, repeating both requests.
                        showStateMessage(R.mipmap.nothing, msg, true);
                    }

                    @Override
                    public void onSuccess(int code, VipGoodsParser result) {
                        setSpinnerVisible(false);

                        goodsList = new ArrayList<>();

                        // 已有7天卡时去掉7天卡商品，末尾补一个不可用的占位商品
                        if (result.exist7daysCard) {
                            // Example: items of 7, 30 and 90 days become 30, 90 and a disabled
                            // empty VipGoods appended last.
                            for (VipGoods goods : result.itemList) {
                                if (goods.dayCount != 7)
                                    goodsList.add(goods);
                            }

                            VipGoods goods = new VipGoods();
                            goods.enable = false;
                            goodsList.add(goods);
                        } else {
                            goodsList.addAll(result.itemList);
                        }

                        // Must run before the lines below, because it creates the goodsAdapter
                        // they use and the couponView they may rebind.
                        updateVipView(result);

                        // The first entry becomes the default selection, so the list must hold at
                        // least one item at this point.
                        goodsList.get(0).isSelect = true;
                        goodsAdapter.setGoodsList(goodsList);

                        // Copies the response coupon into the shared CouponModel; updateVipView
                        // already bound that model before these fields were set, so it is bound
                        // again below with the new values.
                        CouponModel couponModel = CouponManager.getInstance(BuyVipActivity.this).getCouponModel();
                        couponModel.couponId = result.coupon.couponId;
                        couponModel.isReceive = result.existCurCoupon;
                        couponModel.couponDesc = result.coupon.couponDesc;
                        couponModel.gameName = result.coupon.gameName;
                        couponModel.couponName = result.coupon.couponName;
                        couponModel.reducedMoney = result.coupon.reducedMoney;
                        couponModel.limitMoney = result.coupon.limitMoney;
                        if (couponView != null) {
                            couponView.bindData(couponModel, false);
                        }
                    }
                });

        new RequestBuilder.Builder()
                .url("https://app.vendor.example/app/monthlycard/scrollinginfo")
                .build()
                .execute(new JsonCallback<NoticeVipNoticeParser>(NoticeVipNoticeParser.class) {

                    @Override
                    public void onFailure(int code, String msg) {
                        noticeFlipper.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int code, NoticeVipNoticeParser result) {
                        if (result.itemList.size() == 0) {
                            noticeFlipper.setVisibility(View.GONE);
                        } else {
                            noticeFlipper.setVisibility(View.VISIBLE);

                            // Drops rows from an earlier load, since onResume runs this request
                            // again on every return to the screen.
                            noticeFlipper.removeAllViews();
                            noticeFlipper.startFlipping();

                            for (NoticeVipNoticeParser.Msg msg : result.itemList) {
                                noticeFlipper.addView(new NoticeItem(msg.info).itemView);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        loadVipData();
    }

    private void updateVipView(VipGoodsParser result) {
        goodsAdapter = new GoodsAdapter(viewList, BuyVipActivity.this);

        // Stays hidden unless the isStateShown() branch below binds a coupon and shows it.
        couponLayout.setVisibility(View.INVISIBLE);

        if (isStateShown()) {
            loginLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(BuyVipActivity.this)
                    .load(getUserInfo().getUsericon())
                    .into(userIcon);
            nicknameText.setText(getUserInfo().getNickname());

            // A monthlyCardStatus of 2 shows the card icon and the end time; any other value hides
            // the icon and shows the not-bought-or-expired text.
            vipIconView.setVisibility(result.monthlyCardStatus == 2 ? View.VISIBLE : View.GONE);
            if (result.monthlyCardStatus == 2) {
                vipTimeText.setText(String.format("月卡有效期：%s", result.endTime));
            } else {
                vipTimeText.setText("未购买月卡或已过期");
            }

            couponView = new CouponView(couponLayout, this);
            // Only limitTime is set before this first bind; the other coupon fields are filled by
            // the goods callback after this method returns.
            CouponManager.getInstance(BuyVipActivity.this).getCouponModel().limitTime = result.CouponEndTime;
            couponView.bindData(CouponManager.getInstance(BuyVipActivity.this).getCouponModel(), false);
            couponLayout.setVisibility(View.VISIBLE);

            couponView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            couponView.receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //领取代金券
                    boolean isReceive = CouponManager.getInstance(BuyVipActivity.this).getCouponModel().isReceive;
                    // Requests the coupon only while the shared model's isReceive is false, so a
                    // tap does nothing once it is true.
                    if (!isReceive) {
                        CouponManager.getInstance(BuyVipActivity.this).receiveCoupon(BuyVipActivity.this, couponView);
                    }
                }
            });
        } else {
            // Only the login entry shows here; its click reaches onVipClick, which starts the
            // login flow.
            loginLayout.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles clicks, bound by annotation, on the login entry and on the purchase-record link.
     */
    @ViewClick(valuesStr = {
            "R.id.ll_login",
            "R.id.tv_vip_record",
    })
    private void onVipClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login:
                LoginHelper.startLogin(BuyVipActivity.this);
                break;
            case R.id.tv_vip_record:
                startActivity(new Intent(BuyVipActivity.this, VipRecordActivity.class));
                break;
        }
    }

    private List<View> viewList = new ArrayList<>();

    /**
     * Base handling runs first for every click; only toolbar_commit adds the rules dialog.
     */
    @Override
    public void onViewClickListener(View clickView) {
        super.onViewClickListener(clickView);
        switch (clickView.getId()) {
            case R.id.toolbar_commit:
                new TextDialog(BuyVipActivity.this, "月卡规则", null).showDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister(TAG);
    }
}
