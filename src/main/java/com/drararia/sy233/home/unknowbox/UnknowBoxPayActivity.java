/*
 * Purchase page for blind boxes: the user picks a bundle of one, five or ten draws and a payment
 * method, then pays through PayManager. loadProbability fetches the chances, guaranteed coins and
 * prices of the three bundles into options; until it answers, updateOption and pay do nothing. The
 * radio group sets selectedIndex and refreshes the texts. Payment results come back through
 * CallbackBus to the methods tagged successPay and errorPay. These are registered under className
 * in onCreate and dropped in onDestroy. On success, the draw page opens for the new order and this
 * page closes.
 */
package com.drararia.sy233.home.unknowbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.unknowbox.model.ProbabilityModel;
import com.drararia.sy233.utils.NumberFormatter;

import pay.PayManager;

import http.JsonCallback;
import http.RequestBuilder;

public class UnknowBoxPayActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private CheckBox wxCheck;
    private CheckBox aliCheck;
    private RadioGroup countGroup;
    private TextView pcoinText;
    private TextView minPcoinText;
    private TextView probabilityText;
    private TextView priceText;
    private TextView countText;
    private TextView probabilityText2;
    private TextView payButton;
    /**
     * Index into options: 0, 1 or 2 for the one-, five- and ten-draw bundles, set by
     * onCheckedChanged.
     */
    private int selectedIndex=0;
    private boolean payFinished;
    private Handler payHandler=new Handler();
    /**
     * Null until loadProbability succeeds; after that it holds exactly three entries in bundle
     * order.
     */
    private ProbabilityOption[] options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknow_box_pay);
        // pay() hands PayManager this same className together with the successPay and errorPay
        // ids, which match the annotated methods below; registering here is what lets those
        // results reach this object.
        CallbackBus.getInstance().register(this.className,this);
        showStatus("购买盲盒",1);

        initViews();
    }
    private void initViews(){
        initStateHelper();
        pcoinText= (TextView) findViewById(R.id.tv_pcoin);
        priceText= (TextView) findViewById(R.id.tv_price);
        countText= (TextView) findViewById(R.id.tv_count);
        probabilityText= (TextView) findViewById(R.id.tv_probability);
        probabilityText2= (TextView) findViewById(R.id.tv_probability2);
        countGroup= (RadioGroup) findViewById(R.id.rg_count_group);
        wxCheck= (CheckBox) findViewById(R.id.cb_wx);
        aliCheck= (CheckBox) findViewById(R.id.cb_ali);
        minPcoinText= (TextView) findViewById(R.id.tv_min_pcoin);
        payButton= (TextView) findViewById(R.id.tv_pay);
        countGroup.setOnCheckedChangeListener(this);
        // The wx box starts checked, and selectPayMethod keeps the two boxes mutually exclusive.
        wxCheck.setChecked(true);
        findViewById(R.id.ll_wxpay).setOnClickListener(this);
        findViewById(R.id.ll_alipay).setOnClickListener(this);
        payButton.setOnClickListener(this);
        loadProbability();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateOption(){
        if (options == null) return; // the chances are not read (yet)
        // Both coin texts show the bundle's guaranteed minimum; prices pass through
        // NumberFormatter.formatPrice before the ¥ sign is added.
        pcoinText.setText(String.format("%d个平台币", options[selectedIndex].minPcoin));
        minPcoinText.setText(String.format("保底送%d个平台币", options[selectedIndex].minPcoin));
        priceText.setText(String.format("¥%s", NumberFormatter.formatPrice(options[selectedIndex].txAmount)));
        probabilityText.setText(options[selectedIndex].label);
        probabilityText2.setText(options[selectedIndex].label);
        payButton.setText(String.format("¥%s",NumberFormatter.formatPrice(options[selectedIndex].txAmount)));
    }
    /**
     * 获取概率值
     */
    private void loadProbability(){
        setSpinnerVisible(true);
        new RequestBuilder.Builder().url("https://app.example/app/mysterbox/v16/probabilityValue").build().
            enqueue(new JsonCallback<ProbabilityModel>(ProbabilityModel.class) {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                   setSpinnerVisible(false);
                   showStateMessage(R.mipmap.nothing,strMsg,false);
                }

                @Override
                public void onSuccess(int bizCode, ProbabilityModel result) {
                    setSpinnerVisible(false);
                    // Each label is the probability value times 100, followed by the extra-reward
                    // text; the minimum coins, price and draw count come from the matching One,
                    // Five and Ten fields.
                    options=new ProbabilityOption[3];
                    options[0]=new ProbabilityOption(result.probabilityVauleOne*100+"%概率获得额外奖励",result.minPcoinOne,result.txAmountOne,1);
                    options[1]=new ProbabilityOption(result.probabilityVauleFive*100+"%概率获得额外奖励",result.minPcoinFive,result.txAmountFive,5);
                    options[2]=new ProbabilityOption(result.probabilityVauleTen*100+"%概率获得额外奖励",result.minPcoinTen,result.txAmountTen,10);
                    // When this changes the checked button, onCheckedChanged sets selectedIndex to
                    // 0 and updateOption fills the texts.
                    countGroup.check(R.id.tv_count_1);
                }
            });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.ll_wxpay){
            selectPayMethod(true);
        }else if(id==R.id.ll_alipay){
            selectPayMethod(false);
        }else if(id==R.id.tv_pay){
            pay();
        }
    }
    private void pay(){
            if (options == null) return; // no price to pay before the chances are read
            showLoadingDialog("正在下单");
            payFinished=false;
            // Before each payment, PayManager receives this page's handler. It then gets the
            // method code (1 when the wx box is checked, otherwise 2), the bundle's price and draw
            // count, and the className and ids to answer on.
            PayManager.getInstance(this).setHandler(payHandler);
            PayManager.getInstance(this)
                .pay(wxCheck.isChecked()?1:2,
                        options[selectedIndex].txAmount,
                        options[selectedIndex].drawCount,
                        this,className,"successPay","errorPay");
    }
    /**
     * 选择支付方式
     */
    private void selectPayMethod(boolean wx){
        wxCheck.setChecked(wx);
        aliCheck.setChecked(!wx);
    }

    @Override
    public String getPageTitle() {
        return "购买盲盒";
    }

    class ProbabilityOption{
        public ProbabilityOption(String label, int minPcoin, int txAmount,int count) {
            this.label = label;
            this.minPcoin = minPcoin;
            this.txAmount = txAmount;
            this.drawCount=count;
        }
        public String label;
        public int minPcoin;
        public int txAmount;
        public int  drawCount;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId==R.id.tv_count_1){
            selectedIndex=0;
        }else if(checkedId==R.id.tv_count_5){
            selectedIndex=1;
        }else if(checkedId==R.id.tv_count_10){
            selectedIndex=2;
        }
        updateOption();
    }
    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... attrs) {
        dismissLoadingDialog();
        Intent intent=new Intent(this, UnknowBoxPaySuccessActivity.class);
        intent.putExtra(UnknowBoxPaySuccessActivity.EXTRA_TX_NUMBER,PayManager.getInstance(this).getOrderNumber());
        intent.putExtra(UnknowBoxPaySuccessActivity.EXTRA_DRAW_COUNTS,options[selectedIndex].drawCount);
        startActivity(intent);
        finish();
    }

    @CallbackMethad(id = "errorPay")
    private void onPayError(int responseCode, String result) {
        dismissLoadingDialog();
        showToast(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registration made in onCreate, so payment results no longer reach this
        // destroyed page.
        CallbackBus.getInstance().unregister(this.className);
    }
}
