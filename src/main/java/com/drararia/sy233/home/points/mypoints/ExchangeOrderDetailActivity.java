/*
 * Shows the detail of one exchange order named by the orderId intent extra. onCreate registers
 * this object with CallbackManager and asks PointsApi for the order under the callback ids
 * "success" and "error"; the methods annotated with those ids receive the outcome, and onDragEnd
 * fills the views from the loaded CommodityModel. Which fields appear depends on orderStatus and
 * deliveryType, and the copy buttons act only once the order has arrived. onDestroy undoes the
 * registration.
 */
package com.drararia.sy233.home.points.mypoints;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.account.GroupManager;
import app.account.PointsApi;
import app.util.DensityUtils;

@ContentView(R.layout.activity_exchange_order_detail)
public class ExchangeOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_order_status)
    private ImageView orderStatusView;
    @ViewInject(R.id.iv_commodity_logo)
    private ImageView logoView;
    @ViewInject(R.id.tv_commodity_name)
    private TextView commodityNameView;
    @ViewInject(R.id.tv_points_value)
    private TextView pointsValueView;
    @ViewInject(R.id.tv_exchange_time)
    private TextView exchangeTimeView;
    @ViewInject(R.id.tv_order_number)
    private TextView orderNumberView;
    @ViewInject(R.id.tv_delivery_time)
    private TextView deliveryTimeView;

    @ViewInject(R.id.tv_recharge_account)
    private TextView rechargeAccountView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.tv_phone)
    private TextView phoneView;
    @ViewInject(R.id.ll_address)
    private LinearLayout addressLayout;
    @ViewInject(R.id.tv_address)
    private TextView addressView;
    @ViewInject(R.id.ll_remark)
    private LinearLayout remarkLayout;
    @ViewInject(R.id.tv_remark)
    private TextView remarkView;

    @ViewInject(R.id.ll_express_layout)
    private LinearLayout expressLayout;
    @ViewInject(R.id.tv_express_number)
    private TextView expressNumberView;
    @ViewInject(R.id.tv_express_company)
    private TextView expressCompanyView;

    private String orderId;
    /**
     * Null until the success callback arrives; the copy handlers check it before use.
     */
    private CommodityModel commodity;

    private ClipboardManager clipboardManager; //复制对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first lets the callback ids named in the load request reach the annotated
        // methods of this instance.
        CallbackManager.getInstance().register(this);
        showStatus("",1);
        initStateHelper();
        orderId = getIntent().getStringExtra("orderId");
        // With no order id nothing is requested: only a toast shows and the spinner is not turned
        // on.
        if (TextUtils.isEmpty(orderId)){
            showToast("");
        }else {
            setSpinnerVisible(true);
            onDragStart();
        }
    }

    private void onDragStart(){
        PointsApi.getInstance(this).loadOrderDetail(this,orderId,"success","error");
    }

    @CallbackMethad(id = "success")
    private void onDetailSuccess(CommodityModel commodity){
        setSpinnerVisible(false);
        this.commodity = commodity;
        onDragEnd();
    }

    @CallbackMethad(id = "error")
    private void onDetailError(Object... objs){
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragStart();
    }

    private void onDragEnd(){
        //设置订单状态图高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)orderStatusView.getLayoutParams();
        // The status image height is 4/9 of the screen width, truncated to int: a 1080-pixel-wide
        // screen gives 480, a 720-pixel one 320. The existing params object is changed in place.
        params.height = (int)(DensityUtils.getScreenWidth(this) * 4d / 9d);

        //显示订单状态
        orderStatusView.setImageResource(commodity.orderStatus == 3 ? R.mipmap.order_back
                : commodity.orderStatus == 2 ? R.mipmap.order_close
                : commodity.orderStatus == 1 ? R.mipmap.order_finish
                : R.mipmap.order_wait);

        //显示商品图片
        ImageLoader.getColorPlaceholderRequest(this).load(commodity.commodityLogoPath).into(logoView);
        //显示商品名称
        commodityNameView.setText(commodity.commodityName);
        //显示商品积分
        pointsValueView.setText(commodity.commodityPointsValue + "");
        //显示商品兑换时间
        exchangeTimeView.setText(DateUtils.formatDateMinute(commodity.exchangedTime) + "");
        //显示商品订单编号
        orderNumberView.setText(commodity.orderNumber + "");
        //显示商品发货时间
        deliveryTimeView.setText(DateUtils.formatDateMinute(commodity.deliveryTime) + "");
        // Delivery time shows only for orderStatus 1, the status that also picks order_finish
        // above (3 picks order_back, 2 order_close, any other value order_wait).
        deliveryTimeView.setVisibility(commodity.orderStatus == 1 ? View.VISIBLE : View.GONE);

        // deliveryType picks the contact block: 2 puts rechargePhone and 3 puts rechargeAccount
        // into the same account view, 4 shows name, phone and address, and any other type leaves
        // these views as the layout set them.
        if (commodity.deliveryType == 2){
            //兑换账号地址
            rechargeAccountView.setVisibility(View.VISIBLE);
            rechargeAccountView.setText(commodity.rechargePhone + "");
        }else if (commodity.deliveryType == 3){
            rechargeAccountView.setVisibility(View.VISIBLE);
            rechargeAccountView.setText(commodity.rechargeAccount + "");
        }else if (commodity.deliveryType == 4){
            //收货地址
            nameView.setText(commodity.name + "");
            nameView.setVisibility(View.VISIBLE);

            phoneView.setText(commodity.phone + "");
            phoneView.setVisibility(View.VISIBLE);

            // Parts are joined with no separator, so province "A", city "B", county "C" and detail
            // "D" display as "ABCD".
            addressView.setText(commodity.province + commodity.city + commodity.county + commodity.addressDetail);
            addressLayout.setVisibility(View.VISIBLE);
        }

        remarkView.setText(commodity.remark);
        // The remark shows only for orderStatus 2 or 3 and only when non-empty; status 1 with a
        // remark keeps it hidden.
        remarkLayout.setVisibility((commodity.orderStatus == 2 || commodity.orderStatus == 3)
                && !TextUtils.isEmpty(commodity.remark) ? View.VISIBLE : View.GONE);


        //快递信息
        expressNumberView.setText(commodity.expressNumber + "");
        expressCompanyView.setText(commodity.expressCompany + "");
        // Express number and company are set for every order, but their block shows only when
        // deliveryType is 4 and orderStatus is 1.
        expressLayout.setVisibility(commodity.deliveryType == 4 && commodity.orderStatus == 1 ? View.VISIBLE : View.GONE);
    }

    @ViewClick(values = {R.id.tv_order_number_copy,R.id.tv_express_number_copy,R.id.tv_contact})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.tv_order_number_copy:
                //订单编号　拷贝
                if (commodity == null) break; // the order is not read yet
                clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the order number as plain text under an empty label, then confirms with a
                // toast.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("",commodity.orderNumber));
                showToast("");
                break;
            case R.id.tv_express_number_copy:
                //快递编号
                if (commodity == null) break;
                clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("",commodity.expressNumber));
                showToast("");
                break;
            case R.id.tv_contact:
                //联系客服
                GroupManager.getInstance((Context) this).openCustomerService(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so this instance stops receiving callbacks once
        // destroyed.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "兑换订单详情页面";
    }
}
