/*
 * Draw result page for a paid blind-box order. It reads the order's transaction number and draw
 * count from the intent, asks the lotteryDraw service to draw, and lists each draw's guaranteed
 * and extra coins. showResult also totals the coins won for the headline. Callers put the two
 * extras under EXTRA_TX_NUMBER and EXTRA_DRAW_COUNTS, as both the main box page and the purchase
 * page do.
 */
package com.drararia.sy233.home.unknowbox;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.unknowbox.model.OpenBoxItem;
import com.drararia.sy233.home.unknowbox.model.PayResultModel;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.List;
import java.util.Locale;

public class UnknowBoxPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TX_NUMBER="data1";
    public static final String EXTRA_DRAW_COUNTS="data2";
    private RecyclerView recyclerView;
    private TextView totalPcoinText;
    private String txNumber="";
    private int drawCounts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknow_box_pay_success);
        showStatus("",1);
        txNumber=getIntent().getStringExtra(EXTRA_TX_NUMBER);
        // A missing draw count falls back to 0 and is sent as it is.
        drawCounts=getIntent().getIntExtra(EXTRA_DRAW_COUNTS,0);
        // Without a transaction number nothing is requested: the page shows only a toast, and
        // initViews never runs, so even the back button is left unwired.
        if(TextUtils.isEmpty(txNumber)){
            showToast("参数错误");
            return;
        }

        // The state helper is set up before the spinner and the request in initViews make use of
        // it.
        initStateHelper();
        setSpinnerVisible(true);
        initViews();


    }
    private void initViews(){
        findViewById(R.id.bt_back).setOnClickListener(this);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        totalPcoinText= (TextView) findViewById(R.id.tv_all_pcoin);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Sends one request per page creation, carrying the order number and draw count; on
        // failure the message appears in the state view.
        new RequestBuilder.Builder()
            .url("https://app.example/app/mysterbox/v16/lotteryDraw")
            .param("txNumber",txNumber)
            .param("drawCounts",drawCounts)
            .build()
            .enqueue(new JsonCallback<PayResultModel>(PayResultModel.class) {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                setSpinnerVisible(false);
                showStateMessage(R.mipmap.nothing,strMsg,false);
            }

            @Override
            public void onSuccess(int bizCode, PayResultModel result) {
                setSpinnerVisible(false);
                showResult(result);
            }
        });

    }
    private void showResult(PayResultModel resultModel){
        // The total is every item's extra coins plus the order's minPcoin, e.g. extras 0, 5 and 3
        // with minPcoin 10 give 获得18个平台币.
        int pcoin=0;
        for(OpenBoxItem item:resultModel.itemList){
            pcoin+=item.extPcoin;
        }
        totalPcoinText.setText(String.format(Locale.CHINA,"获得%d个平台币",pcoin+resultModel.minPcoin));
        recyclerView.setAdapter(new GainAdapter(this,resultModel.itemList));
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.bt_back){
            finish();
        }
    }

    @Override
    public String getPageTitle() {
        return "购买盲盒成功";
    }

    class GainViewHolder extends BaseRecyclerAdapter.BaseViewHolder<OpenBoxItem> {
        private TextView noText;
        private TextView minPcoinText;
        private TextView extPcoinText;
        public GainViewHolder(View itemView) {
            super(itemView);
            noText= (TextView) itemView.findViewById(R.id.tv_no);
            minPcoinText= (TextView) itemView.findViewById(R.id.tv_min_pcoin);
            extPcoinText= (TextView) itemView.findViewById(R.id.tv_gain_pcoin);
        }

        @Override
        public void bindItem(OpenBoxItem data, DataItem changeEvent) {
            noText.setText(""+data.no);
            minPcoinText.setText(""+data.minPcoin);
            extPcoinText.setText(""+data.extPcoin);
            // Extra coins above zero are drawn in #FB5047; zero or less in #444444.
            extPcoinText.setTextColor(Color.parseColor(data.extPcoin>0?"#FB5047":"#444444"));
        }
    }
    class GainAdapter extends RecyclerView.Adapter<GainViewHolder>{
        private LayoutInflater inflater;
        private List<OpenBoxItem> items;


        public GainAdapter(Context context, List<OpenBoxItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }
        @Override
        public GainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GainViewHolder(inflater.inflate(R.layout.item_box_gain_pcoin,parent,false));
        }

        @Override
        public void onBindViewHolder(GainViewHolder holder, int position) {
            // The holder is bound without a DataItem, passing null.
            holder.bindItem(items.get(position),null);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter shows no rows.
            return items==null?0:items.size();
        }
    }

}
