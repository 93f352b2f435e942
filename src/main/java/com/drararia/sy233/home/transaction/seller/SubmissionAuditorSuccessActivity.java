/*
 * Shows a read-only summary of a sale submitted for review, filled entirely from the starting
 * Intent's extras. The buyer row appears only when a buyer is passed, and the complete button
 * posts "upSaleData" through CallbackManager before closing the page.
 */
package com.drararia.sy233.home.transaction.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

/**
 * The layout and the ViewInject fields below come from these annotations, and clicks reach the
 * method marked ViewClick.
 */
@ContentView(R.layout.activity_submission_auditor_success)
public class SubmissionAuditorSuccessActivity extends BaseActivity {

    @ViewInject(R.id.select_game_iamge)
    private ImageView gameImage; //游戏图片

    @ViewInject(R.id.game_name)
    private TextView gameNameText; //游戏名字

    @ViewInject(R.id.small_account)
    private TextView smallAccountText; //小号

    @ViewInject(R.id.tv_qufu)
    private TextView qufuText;  //区服

    @ViewInject(R.id.tv_price)
    private TextView priceText;

    @ViewInject(R.id.tv_self_price)
    private TextView selfPriceText;

    @ViewInject(R.id.tv_given_buyer)
    private TextView buyerText;

    @ViewInject(R.id.rl_user_layout)
    private RelativeLayout userLayout;

    @ViewInject(R.id.line)
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("提交审核", 0);
        // Re-lays the header title set by showStatus so it sits centred in its parent at
        // wrap-content size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        getStateHelper().titleText.setLayoutParams(layoutParams);
        onDragStart();
    }

    private void onDragStart() {
        Intent intent = getIntent();
        // Every value is read from the Intent by key; a missing string extra gives null text.
        ImageLoader.getColorPlaceholderRequest(this).load(intent.getStringExtra("gameIcon"))
                .into(gameImage);
        gameNameText.setText(intent.getStringExtra("gameName"));
        smallAccountText.setText(intent.getStringExtra("smallAccountName"));
        qufuText.setText(intent.getStringExtra("qufuContent"));
        // Prices arrive as ints and are shown with a "¥" prefix through
        // NumberFormatter.formatDecimal; a missing extra shows the formatted 0.
        priceText.setText("¥" + NumberFormatter.formatDecimal(intent.getIntExtra("price", 0)));
        selfPriceText.setText("¥"+ NumberFormatter.formatDecimal(intent.getIntExtra("selfPrice", 0)));
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("BuyerInfo");
        // The buyer row and divider are made visible only when a UserInfo is passed under
        // "BuyerInfo"; the text shows the nickname, then outUserId in brackets.
        if (userInfo != null) {
            userLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            buyerText.setText(userInfo.getNickname() + " (ID：" + userInfo.outUserId + ")");
        }
    }

    @ViewClick(values = R.id.complete)
    private void onCompleteClick(View view) {
        switch (view.getId()) {
            case R.id.complete:
                // Posts true under "upSaleData" to the registered receivers, then closes the page.
                CallbackManager.getInstance().post("upSaleData", true);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "提交审核页面";
    }
}
