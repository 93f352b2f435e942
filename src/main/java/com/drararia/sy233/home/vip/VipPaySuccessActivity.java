/*
 * Confirms a finished card payment by showing the added days passed in EXTRA_DAYS. It also asks
 * CouponManager to receive the coupon without passing a coupon view, and the back button just
 * closes the screen.
 */
package com.drararia.sy233.home.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.sy233.home.base.BaseActivity;

import coupon.CouponManager;

import java.util.Locale;

public class VipPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by PayVipActivity with the bought goods' dayCount; it is read with a default of 0
     * when absent.
     */
    public static final String EXTRA_DAYS = "data1";
    public static final String EXTRA_DATA2 = "data2";

    private TextView daysText;

    private int days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay_success);
        showStatus("", 1);
        days = getIntent().getIntExtra(EXTRA_DAYS, 0);
        initStateHelper();

        setupViews();
    }

    @Override
    public String getPageTitle() {
        return "购买盲盒成功";
    }

    private void setupViews() {
        findViewById(R.id.bt_back).setOnClickListener(this);

        daysText = (TextView) findViewById(R.id.tv_all_pcoin);
        // Example: days 30 shows 有效期+30天; Locale.CHINA fixes how the number is formatted.
        daysText.setText(String.format(Locale.CHINA, "有效期+%d天", days));

        // No coupon view exists on this screen, so null is passed in its place.
        CouponManager.getInstance(VipPaySuccessActivity.this).receiveCoupon(VipPaySuccessActivity.this, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }
}
