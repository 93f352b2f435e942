/*
 * Main blind-box page: it shows the user's box count, earned platform coins, rank, coin balance
 * and a flipping feed of other users' wins, and links to buying, the ranking and login. onCreate
 * fills the views from an empty MyBoxInfo, then each onResume re-fetches the info and re-renders
 * it through showBoxInfo. The open button pulses through glowAnimator, which runs only while the
 * page is resumed. When the fetched info reports an unfinished order, the draw page is opened for
 * that order once per transaction number.
 */
package com.drararia.sy233.home.unknowbox;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sy233.homegame.R;

import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.unknowbox.model.MyBoxInfo;
import com.drararia.sy233.home.unknowbox.model.OpenBoxItem;
import com.drararia.sy233.utils.PreferenceHelper;

import popup.BoxRuleAlertPopu;

import login.LoginHelper;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.Locale;

public class UnknowBoxActivity extends BaseActivity implements View.OnClickListener {
    private View ruleDescView;
    private ImageView expandButton;
    /**
     * Whether the rule description is shown; each tap on the rule row flips it.
     */
    private boolean expanded = false;
    private ViewFlipper boxFlipper;
    private View loginView;
    private View infoView;
    private TextView boxCountText;
    private TextView pcoinText;
    private TextView topText;
    private TextView myCoinText;
    private ImageView openButton;
    private ValueAnimator glowAnimator;
    /**
     * Transaction number of the last unfinished order whose draw page was opened; it starts empty
     * so the first such order is opened.
     */
    private String lastTxNumber="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknow_box);
        showStatus("开盲盒送平台币",1);
        initViews();
        // The rule popup appears only on the first visit: the flag is written before the dialog
        // shows, so later visits skip it.
        if(!PreferenceHelper.getInstance(this).getBoolean("boxShowed",false)){
            PreferenceHelper.getInstance(this).putBoolean("boxShowed",true);
            BoxRuleAlertPopu dialog=new BoxRuleAlertPopu();
            dialog.show(getFragmentManager(),"BoxRuleAlertPopu");
        }
        // Renders default values at once, so the page has content before the loadBoxInfo call in
        // onResume answers.
        showBoxInfo(new MyBoxInfo());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // initViews started and then paused glowAnimator, so resuming here continues the pulse;
        // onPause stops it again while the page is hidden.
        glowAnimator.resume();
        loadBoxInfo();
       }
    @Override
    protected void onPause() {
        super.onPause();
        glowAnimator.pause();
    }
    private void loadBoxInfo(){
        setSpinnerVisible(true);
        new RequestBuilder.Builder().url("https://app.example/app/mysterbox/v16/earlyPublicity").build().
            enqueue(new JsonCallback<MyBoxInfo>(MyBoxInfo.class) {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                   setSpinnerVisible(false);
                   showStateMessage(R.mipmap.nothing,strMsg,false);
                }

                @Override
                public void onSuccess(int bizCode, MyBoxInfo result) {
                     setSpinnerVisible(false);
                     showBoxInfo(result);
                     // an unfinished order that has not been shown yet: open its draw page
                     if(!result.completionStatus&&!result.txNumber.equals(lastTxNumber)){
                         Intent intent=new Intent(UnknowBoxActivity.this, UnknowBoxPaySuccessActivity.class);
                         intent.putExtra(UnknowBoxPaySuccessActivity.EXTRA_TX_NUMBER,result.txNumber);
                         intent.putExtra(UnknowBoxPaySuccessActivity.EXTRA_DRAW_COUNTS,result.drawCounts);
                         startActivity(intent);
                         // Remembers this order so that a later onResume reload reporting the same
                         // unfinished order does not open its draw page a second time.
                         lastTxNumber=result.txNumber;
                     }
                }
            });

    }
    private void initViews() {
        initStateHelper();
        ruleDescView=findViewById(R.id.ll_rule_desc);
        expandButton= (ImageView) findViewById(R.id.bt_expend);
        boxFlipper= (ViewFlipper) findViewById(R.id.view_flipper);
        // Stays hidden until showBoxInfo receives at least one win to flip through.
        boxFlipper.setVisibility(View.INVISIBLE);
        loginView=findViewById(R.id.ll_login);
        infoView=findViewById(R.id.ll_info);
        boxCountText= (TextView) findViewById(R.id.tv_box_count);
        pcoinText= (TextView) findViewById(R.id.tv_pcoin);
        topText= (TextView) findViewById(R.id.tv_top);
        myCoinText= (TextView) findViewById(R.id.tv_my_coin);
        loginView.setOnClickListener(this);
        openButton= (ImageView) findViewById(R.id.bt_open);
        findViewById(R.id.ll_rule).setOnClickListener(this);
        openButton.setOnClickListener(this);
        findViewById(R.id.ll_private_coin).setOnClickListener(this);
        // The scale pulses between 0.85 and 1.15: the animated value runs from 0 to 0.3 and gets
        // 0.85 added, reversing every 1200 ms so the button grows and shrinks.
        glowAnimator=ValueAnimator.ofFloat(0,0.3f);
        glowAnimator.setDuration(1200);
        glowAnimator.setRepeatCount(99999);
        glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        glowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openButton.setScaleX((Float) animation.getAnimatedValue()+0.85f);
                openButton.setScaleY((Float) animation.getAnimatedValue()+0.85f);
            }
        });
        glowAnimator.start();
        // Paused right after starting, so the pulse runs only once onResume resumes it.
        glowAnimator.pause();
    }

    private void showBoxInfo(MyBoxInfo info){
        // isStateShown() picks the layout: true shows the info block and coin balance and hides
        // the login row; false does the opposite, but the balance only goes invisible, so its
        // space in the layout is kept.
        loginView.setVisibility(isStateShown()?View.GONE:View.VISIBLE);
        infoView.setVisibility(isStateShown()?View.VISIBLE:View.GONE);
        myCoinText.setVisibility(isStateShown()?View.VISIBLE:View.INVISIBLE);
        boxCountText.setText(""+info.currentUserDrawCouts);
        pcoinText.setText(""+info.currentUserTotalPcoin);
        // A rank of 0 shows the not-on-list text; any other value shows the number itself, e.g. 3
        // shows 3.
        topText.setText(""+(info.currentUserNo==0?"未上榜":info.currentUserNo));
        myCoinText.setText("我的平台币:"+info.leftPcoin);
        // Old feed entries are cleared before rebuilding, so each reload replaces the feed rather
        // than appending to it.
        boxFlipper.removeAllViews();
        LayoutInflater inflater=LayoutInflater.from(this);
         // Flipping starts only when there are wins to show.
         if(info.itemList!=null&&info.itemList.size()>0){
             boxFlipper.setVisibility(View.VISIBLE);
             boxFlipper.startFlipping();
         }
        for(OpenBoxItem item:info.itemList){
            View itemView=inflater.inflate(R.layout.item_box_notice,boxFlipper,false);
            boxFlipper.addView(itemView);
            new BoxItemHolder(itemView).bind(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.ll_rule){
            expanded=!expanded;
            ruleDescView.setVisibility(expanded?View.VISIBLE:View.GONE);
            expandButton.setImageResource(expanded?(R.mipmap.ic_box_close):(R.mipmap.ic_box_expend));
        }else if(id==R.id.bt_open){
            // Uses the same isStateShown() check as showBoxInfo: true opens the purchase page,
            // false sends the user to log in first.
            if(isStateShown()){
                startActivity(new Intent(this, UnknowBoxPayActivity.class));
            }else{
                LoginHelper.startLogin(this);
            }
        }else if(id==R.id.ll_private_coin){
            startActivity(new Intent(this, UnknowBoxTopActivity.class));
        }else if(id==R.id.ll_login){
            LoginHelper.startLogin(this);
        }
    }
    class BoxItemHolder{
        public View itemView;
        private TextView contentText;
        BoxItemHolder(View itemView){
            this.itemView=itemView;
            contentText= (TextView) itemView.findViewById(R.id.tv_content);
        }
        public void bind(OpenBoxItem item){
            // Builds one feed line from the nickname and coin total, e.g. nickname A with 20 coins
            // gives A获得20个平台币.
            contentText.setText(String.format(Locale.CANADA,"%1$s获得%2$d个平台币",item.nickname,item.totalPcoin));
        }

    }
    @Override
    public String getPageTitle() {
        return "开盲盒送平台币";
    }

}
