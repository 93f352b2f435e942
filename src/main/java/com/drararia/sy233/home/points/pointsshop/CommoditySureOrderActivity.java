/*
 * Confirms the exchange of one points-shop commodity. onCreate reads the commodity extras and the
 * DeliveryAddressModel passed as "model", then shows either the address block (deliveryType 4) or
 * the recharge input (any other type). Tapping the address opens EditDeliveryAddressActivity for a
 * result, and onActivityResult swaps in the edited address while keeping this order's type and
 * tips. submit checks the address or the typed account and calls PointsApi.exchangeCommodity,
 * whose reply comes back through CallbackManager to the "exchangeSuccess" or "exchangeError"
 * method; registering in onCreate and unregistering in onDestroy bracket those replies.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.utils.ImageLoader;

import app.account.PointsApi;

/**
 * 确认订单: the exchange of a commodity that is delivered (type 4: to the delivery address,
 * edited in EditDeliveryAddressActivity) or recharged (type 2: a phone number; type 3: an
 * account). Extras: commodityId, commodityLogo, commodityName, commodityPointsValue and the
 * "model" that checkPointsAndStocks returned.
 */
@ContentView(R.layout.activity_commodity_sure_order)
public class CommoditySureOrderActivity extends BaseActivity {
    /**
     * Request code for the address editor; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_ADDRESS = 292;

    @ViewInject(R.id.iv_commodity_logo)
    private ImageView logoView;
    @ViewInject(R.id.tv_commodity_name)
    private TextView nameView;
    @ViewInject(R.id.tv_points_value)
    private TextView pointsView;
    @ViewInject(R.id.ll_address)
    private LinearLayout addressLayout;
    @ViewInject(R.id.tv_address_name)
    private TextView addressNameView;
    @ViewInject(R.id.tv_address_detail)
    private TextView addressDetailView;
    @ViewInject(R.id.ll_recharge)
    private LinearLayout rechargeLayout;
    @ViewInject(R.id.et_recharge_account)
    private EditText accountInput;
    @ViewInject(R.id.tv_tips)
    private TextView tipsView;

    /**
     * Read once from the intent and sent as the commodity to exchange.
     */
    private String commodityId;
    /**
     * Holds both the order's delivery type and tips and the address fields; onActivityResult
     * replaces the whole object, so its fields are read at the time of use rather than copied.
     */
    private DeliveryAddressModel address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is made, so the exchange replies can reach this instance.
        CallbackManager.getInstance().register(this);
        showStatus("确认订单", 1);
        initStateHelper();

        Intent intent = getIntent();
        commodityId = intent.getStringExtra("commodityId");
        address = (DeliveryAddressModel) intent.getSerializableExtra("model");
        // Every later step reads address, so without a commodity id or model the page is left
        // unfilled.
        if (TextUtils.isEmpty(commodityId) || address == null) {
            showToast("参数错误");
            return;
        }
        ImageLoader.getDefaultRequest(this).load(intent.getStringExtra("commodityLogo")).into(logoView);
        nameView.setText(intent.getStringExtra("commodityName"));
        // A missing points extra shows as "0积分".
        pointsView.setText(intent.getIntExtra("commodityPointsValue", 0) + "积分");
        tipsView.setText(address.tips);
        // The tips line takes no space when there are no tips.
        tipsView.setVisibility(TextUtils.isEmpty(address.tips) ? View.GONE : View.VISIBLE);

        // As the order detail reads them: type 4 is posted to the address, type 2 recharges a phone
        // number, type 3 an account.
        boolean delivered = address.deliveryType == 4;
        addressLayout.setVisibility(delivered ? View.VISIBLE : View.GONE);
        rechargeLayout.setVisibility(delivered ? View.GONE : View.VISIBLE);
        // Type 2 asks for a phone number and any other recharge type for an account; for type 4
        // the input is hidden anyway.
        accountInput.setHint(address.deliveryType == 2 ? "充值手机号" : "充值账号");
        // Runs for every type; for recharge types the address block is hidden, so its text is not
        // seen.
        showAddress();
    }

    /**
     * An address counts as present only when both name and detail are non-empty; for example, name
     * "A" with an empty detail still shows the add prompt. submit applies the same test for type
     * 4.
     */
    private void showAddress() {
        if (TextUtils.isEmpty(address.name) || TextUtils.isEmpty(address.addressDetail)) {
            addressNameView.setText("添加收货地址");
            addressDetailView.setText("");
        } else {
            addressNameView.setText(address.name + "  " + address.phone);
            // Province, city, county and detail are joined with no separator.
            addressDetailView.setText(address.province + address.city + address.county + address.addressDetail);
        }
    }

    @ViewClick(values = {R.id.ll_address, R.id.tv_sure})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_address: {
                Intent intent = new Intent(this, EditDeliveryAddressActivity.class);
                // The editor starts from the current address.
                intent.putExtra("model", address);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            }
            case R.id.tv_sure:
                submit();
                break;
        }
    }

    private void submit() {
        // Stays empty for type 4, so both the account and phone values sent are empty then.
        String account = "";
        if (address.deliveryType == 4) {
            if (TextUtils.isEmpty(address.name) || TextUtils.isEmpty(address.addressDetail)) {
                showToast("请先填写收货地址");
                return;
            }
        } else {
            // Trimmed, so input made only of spaces counts as empty.
            account = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(address.deliveryType == 2 ? "请输入充值手机号" : "请输入充值账号");
                return;
            }
        }
        // Either callback dismisses the dialog. Type 2 sends the typed value as the phone with an
        // empty account; type 3 sends it as the account with an empty phone.
        showLoadingDialog("正在兑换");
        // exchangeCommodity sends its third value as rechargeAccount, its fourth as rechargePhone.
        PointsApi.getInstance(this).exchangeCommodity(this, commodityId, address.deliveryType == 2 ? "" : account,
                address.deliveryType == 2 ? account : "", "exchangeSuccess", "exchangeError");
    }

    @CallbackMethad(id = "exchangeSuccess")
    private void onExchangeSuccess() {
        dismissLoadingDialog();
        showToast("兑换成功");
        // The detail page reloads its stock and exchanged users.
        CallbackManager.getInstance().invoke("updateDetailDatas", true);
        Intent intent = new Intent(this, ExchangeSuccessActivity.class);
        // Only delivered (type 4) goods get showTips true on the success page.
        intent.putExtra("showTips", address.deliveryType == 4);
        startActivity(intent);
        // a kind's list that opened the form shows the stock left
        setResult(RESULT_OK);
        // Finishing after starting the success page takes this form off the back stack, so going
        // back from the success page does not return to it.
        finish();
    }

    @CallbackMethad(id = "exchangeError")
    private void onExchangeError(Object... args) {
        dismissLoadingDialog();
        // The second value of the error reply is shown as the message, so the reply must carry at
        // least two values.
        showToast(args[1].toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or an empty result keeps the previous address.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            DeliveryAddressModel edited = (DeliveryAddressModel) data.getSerializableExtra("model");
            if (edited != null) {
                // The type and tips are copied from the current model, so the edited address keeps
                // this order's delivery mode and tips for the layouts and submit.
                edited.deliveryType = address.deliveryType;
                edited.tips = address.tips;
                if (data.getBooleanExtra("delete", false)) {
                    // A deleted address becomes all empty strings, so showAddress shows the add
                    // prompt and submit refuses a type 4 order until a new address is set.
                    edited.name = edited.phone = edited.province = edited.city = edited.county = edited.addressDetail = "";
                }
                address = edited;
                showAddress();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so replies arriving later no longer reach this
        // finished page.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "确认订单页面";
    }
}
