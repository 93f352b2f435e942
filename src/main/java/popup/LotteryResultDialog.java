/*
 * Shows the result of a draw and, through the action button, sends the user to a screen matching
 * the prize. awardType chooses the layout: -1 and 0 each show fixed texts, and any other value
 * shows a prize whose kind comes from awardPrice and whose amount comes from awardId. The kind is
 * stored, and after dismissal the button uses it to open the coupon list, switch the home screen
 * to tab 2, or open the platform currency screen.
 */
package popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.usercenter.MyCouponActivity;
import com.drararia.sy233.home.usercenter.wallet.PlatformCurrencyActivity;
import com.drararia.sy233.utils.NumberFormatter;

public class LotteryResultDialog extends PopupWindowBase implements android.view.View.OnClickListener {

    private TextView titleView;
    private ImageView prizeIcon;
    private TextView prizeName;
    private TextView goButton;

    /**
     * Copied from awardPrice, not awardType; onClick branches on it whichever awardType case was
     * shown.
     */
    private int prizeType;
    private LinearLayout couponLayout;
    private TextView couponValue;

    public LotteryResultDialog(Activity activity, int awardType, int awardPrice, int awardId) {
        super(activity);
        setAnimStyle(0);
        setContentView(R.layout.popu_lottery_result);

        prizeType = awardPrice;
        titleView = (TextView) findView(jiguang.chat.R.id.tv_title);
        prizeIcon = (ImageView) findView(R.id.iv_prize_icon);
        couponLayout = (LinearLayout) findView(R.id.ll_coupon_value);
        couponValue = (TextView) findView(R.id.tv_coupon_value);
        prizeName = (TextView) findView(R.id.tv_prize_name);
        goButton = (TextView) findView(R.id.tv_go);

        if (awardType == -1) {
            prizeIcon.setVisibility(View.GONE);
            prizeName.setVisibility(View.VISIBLE);
            titleView.setText("明日再来");
            prizeName.setText("今天机会用完了，\n记得明天再来抽奖哦");
            goButton.setText("我知道了");
        } else if (awardType == 0) {
            prizeIcon.setVisibility(View.VISIBLE);
            prizeName.setVisibility(View.GONE);
            titleView.setText("嘤嘤嘤，什么也没抽中哦");
            prizeIcon.setImageResource(R.mipmap.lottery_nothing);
            goButton.setText("明天再试");
        } else {
            prizeIcon.setVisibility(View.VISIBLE);
            prizeName.setVisibility(View.VISIBLE);
            titleView.setText("恭喜您抽中");
            goButton.setText("去看看");
            // Kinds 1, 2 and 3 pick the coupon, points and platform icons. Any other awardPrice
            // leaves the icon and name unset under the winning title.
            if (awardPrice == 1) {
                prizeIcon.setImageResource(R.mipmap.lottery_coupon);
                // awardId is used here as an amount: for a coupon, awardId 10 goes through
                // NumberFormatter.formatDecimal and is shown both in the name and in the separate
                // value view.
                prizeName.setText(NumberFormatter.formatDecimal((double) awardId) + "元优惠券");
                couponLayout.setVisibility(View.VISIBLE);
                couponValue.setText(NumberFormatter.formatDecimal((double) awardId));
            } else if (awardPrice == 2) {
                prizeIcon.setImageResource(R.mipmap.lottery_points);
                prizeName.setText(awardId + "积分");
                // Replaces the button text set above, for this kind only.
                goButton.setText("去换礼品");
            } else if (awardPrice == 3) {
                prizeIcon.setImageResource(R.mipmap.lottery_platform);
                prizeName.setText(awardId + "平台币");
            }
        }
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go:
                dismiss();
                // A prizeType outside 1 to 3 only dismisses.
                if (prizeType == 1) {
                    activity.startActivity(new Intent(activity, MyCouponActivity.class));
                } else if (prizeType == 2) {
                    // Asks the home screen to switch to tab 2 with extra 2 (the shop). The activity then
                    // finishes with -1, which equals Activity.RESULT_OK.
                    HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
                    tabSelection.index = 2;
                    tabSelection.extra = 2;
                    CallbackManager.getInstance().invoke("setCurrentPager", true, tabSelection);
                    activity.setResult(-1);
                    activity.finish();
                } else if (prizeType == 3) {
                    activity.startActivity(new Intent(activity, PlatformCurrencyActivity.class));
                }
                break;
        }
    }
}
