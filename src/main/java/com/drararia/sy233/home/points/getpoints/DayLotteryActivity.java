/*
 * Shows a daily prize wheel. On create it asks PointsApi for the wheel image, the remaining draw
 * count and recent winner records. A tap on go checks the login state, a bound phone and remaining
 * draws, then asks the server for a result, and that result picks the angle the wheel rotates to.
 * Replies come back to the methods whose @CallbackMethad id matches the string passed with each
 * request, so the instance is registered in onCreate and unregistered in onDestroy. The spinning
 * flag blocks new draws and back navigation while the wheel turns. hasDrawn makes back return
 * RESULT_OK.
 */
package com.drararia.sy233.home.points.getpoints;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.LotteryDishModel;
import com.drararia.sy233.home.points.model.LotteryResultModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.account.PointsApi;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import popup.LotteryResultDialog;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_day_lottery)
public class DayLotteryActivity extends BaseActivity {

    @ViewInject(R.id.iv_dish)
    private ImageView dishImageView;

    @ViewInject(R.id.tv_lottery_tip)
    private TextView lotteryTipView;

    @ViewInject(R.id.tv_rule)
    private TextView ruleView;

    @ViewInject(R.id.view_flipper)
    private ViewFlipper recordFlipper;

    /**
     * Fixed rule text, copied into ruleView once in onCreate.
     */
    private String ruleText = "1.每个用户每天有一次抽奖机会，记得每天来哦；\n" +
            "2.积分或者平台币直接发到账号；\n" +
            "3.优惠券直接发到账户，有效期3天，请前往我的优惠券查看哦；\n" +
            "4.若抽中实物礼品，则需要填写收货人信息（姓名、地址、联系电话），工作人员核实后将在1~3个工作日为您发货；\n" +
            "5.凡以恶意手段（包括但不限于供给作弊、攻击系统）参与的用户，示例平台有权清空其领取的奖励。";

    /**
     * Set only after the wheel image is actually drawn. The go button refuses to spin before then,
     * so a failed image load keeps showing the loading toast.
     */
    private boolean imageLoaded;

    /**
     * Rows for the winner ticker, each holding its LotteryRecordHolder in a tag. They are kept
     * across reloads and rebuilt only when the record count changes.
     */
    private List<View> recordViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the first request so the reply can reach this instance.
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initStateHelper();

        ruleView.setText(ruleText);

        getStateHelper().fadeToolbar(true);
        setLoadingVisible(true);
        setSpinnerVisible(true);

        // Only sends the request; the result arrives later in onDishLoaded or onErrorData.
        onDragStart();

    }

    private void onDragStart() {
        PointsApi.getInstance(this).getLotteryItem(this, "successData", "errorData");
    }

    @CallbackMethad(id = "successData")
    private void onDishLoaded(LotteryDishModel model) {
        setSpinnerVisible(false);
        // Stored before onDragEnd, which reads remainTime; startDraw also needs it to decide
        // whether a draw is left.
        dishModel = model;
        // The image loads asynchronously into a target rather than straight into the view, so
        // imageLoaded can flip at the moment the drawable is ready.
        ImageLoader.getColorPlaceholderRequest(this).load(model.plateImgUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable bitmap, Transition<? super Drawable> transition) {
                dishImageView.setImageDrawable(bitmap);
                imageLoaded = true;
            }
        });

        showRecords(model.lotteryRecordList);
        onDragEnd();
    }

    private void onDragEnd() {
        // Refreshes the tip from dishModel.remainTime. It runs after each load and after each
        // local decrement in onDrawSuccess.
        lotteryTipView.setText(buildRemainTimeText("" + dishModel.remainTime, Color.parseColor("#ed6b8c")));
    }

    public SpannableStringBuilder buildRemainTimeText(String validTime, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("您剩余 " + validTime + " 次抽奖机会");
        // Offset 4 is the length of the four-character prefix before the number, so the spans
        // cover exactly the digits. For example, validTime "12" styles characters 4 to 6.
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, validTime.length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), 4, validTime.length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @CallbackMethad(id = "errorData")
    private void onErrorData(Object... args) {
        setSpinnerVisible(false);
        showErrorState();
    }

    public void showRecords(List<LotteryDishModel.LotteryRecordModel> records) {

        // Rows are re-inflated only when the count differs. With the same count the old rows are
        // reused and only rebound below.
        if (recordViews.size() != records.size()) {
            recordViews.clear();
            for (LotteryDishModel.LotteryRecordModel r : records) {
                View v = View.inflate(this, R.layout.item_lottery_view_flipper_list, null);
                LotteryRecordHolder h = new LotteryRecordHolder(v);
                h.bindRecord(r);
                v.setTag(R.id.lottery_record, h);
                recordViews.add(v);
            }
        }

        // Every row is rebound by index, so reused rows show the latest records.
        for (int i = 0; i < records.size(); i++) {
            ((LotteryRecordHolder) recordViews.get(i).getTag(R.id.lottery_record)).bindRecord(records.get(i));
        }

        // The flipper is repopulated and restarted only when its child count no longer matches;
        // otherwise the rows updated in place keep flipping.
        if (recordFlipper.getChildCount() != recordViews.size()) {
            recordFlipper.removeAllViews();
            for (View v : recordViews) {
                recordFlipper.addView(v);
            }
            recordFlipper.startFlipping();
        }

    }

    @ViewClick(values = {R.id.iv_go, R.id.iv_my_lottery_record})
    private void onActionClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go:
                // A tap during a spin is ignored, and a tap before the image is ready only shows a
                // toast.
                if (imageLoaded) {
                    if (!spinning)
                        startDraw();
                } else {
                    showToast("图片正在加载中，请稍候");
                }
                break;
            case R.id.iv_my_lottery_record:
                // When isStateShown() is true the prize record page opens; otherwise the login
                // dialog is shown.
                if (isStateShown()) {
                    startActivity(new Intent(this, MyPrizeRecordActivity.class));
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * Sector offsets in steps of 60 degrees. In onDrawSuccess, results 0, 1, 2, 4 and 5 map to
     * these, while result 3 and any unknown value add no offset.
     */
    private static final int ANGLE_SIXTY = 60;
    private static final int ANGLE_ONE_TWENTY = 120;
    private static final int ANGLE_ONE_EIGHTY = 180;
    private static final int FULL_TURN = 360;
    private static final int ANGLE_MINUS_SIXTY = -60;
    private static final int ANGLE_MINUS_ONE_TWENTY = -120;

    private void spinWheel(float angle) {
        // The animation always starts from 0 degrees, so a second spin snaps the wheel back to
        // upright first.
        ObjectAnimator o = ObjectAnimator.ofFloat(dishImageView, "rotation", 0f, angle);
        o.setInterpolator(new CurveInterpolator());
        // Six seconds, shaped by CurveInterpolator.
        o.setDuration(6000);
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The flag is raised when the animation starts, which blocks further draws and
                // back presses.
                spinning = true;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After a 500 ms pause the dialog reads resultModel, which onDrawSuccess set
                // before starting the spin. spinning clears only after the dialog is shown, so the
                // pause is blocked too.
                dishImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultDialog = new LotteryResultDialog(DayLotteryActivity.this, resultModel.lotteryResult, resultModel.lotteryResultType, resultModel.prizeValue);
                        resultDialog.show();
                        spinning = false;
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        o.start();
    }

    private boolean spinning;
    private Dialog bindPhoneDialog, loginDialog;

    private void startDraw() {
        // Checks run in this order: login state, then a bound phone, then remaining draws. Without
        // draws left, the result dialog is shown with -1 for all three values instead of
        // contacting the server.
        if (isStateShown()) {
            // Also feeds gotoBindPhone, which is reached only through the bind dialog opened right
            // after this assignment.
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                showBindPhoneDialog();
            } else if (dishModel != null && (dishModel.remainTime > 0)) {
                showLoadingDialog("正在抽奖");
                // The reply lands in onDrawSuccess or onDrawError.
                PointsApi.getInstance(this).startLottery(this, "success", "error");
            } else {
                resultDialog = new LotteryResultDialog(this, -1, -1, -1);
                resultDialog.show();
            }
        } else {
            showLoginDialog();
        }
    }

    private LotteryDishModel dishModel;
    private LotteryResultModel resultModel;
    private boolean hasDrawn;

    @CallbackMethad(id = "success")
    private void onDrawSuccess(LotteryResultModel model) {
        dismissLoadingDialog();
        resultModel = model;
        // The count is decremented locally instead of reloading the wheel.
        dishModel.remainTime--;
        onDragEnd();
        // six full turns with up to 25 degrees of jitter, then the offset of the prize's sector
        float offset = (float) ((Math.random() * 2 - 1) * 25);
        float angle = 6 * FULL_TURN + offset;
        // For example, result 1 with a jitter of 10 gives 2160 + 10 + 120 = 2290 degrees.
        switch (model.lotteryResult) {
            case 0:
                angle += ANGLE_ONE_EIGHTY;
                break;
            case 1:
                angle += ANGLE_ONE_TWENTY;
                break;
            case 2:
                angle += ANGLE_SIXTY;
                break;
            case 4:
                angle += ANGLE_MINUS_SIXTY;
                break;
            case 5:
                angle += ANGLE_MINUS_ONE_TWENTY;
                break;
            default:
                break;
        }
        spinWheel(angle);
        // Once set, back returns RESULT_OK.
        hasDrawn = true;
    }

    @CallbackMethad(id = "error")
    private void onDrawError(Object... args) {
        dismissLoadingDialog();
        // The second callback argument is shown as the message.
        showToast(args[1].toString());
    }

    private void gotoBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", 21);
        // action is 0 when the user has a login password and 1 otherwise.
        intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
        startActivity(intent);
    }

    private LotteryResultDialog resultDialog;
    private UserInfo userInfo;

    private void showLoginDialog() {
        // Built lazily once and reused on later calls.
        if (loginDialog == null) {
            loginDialog = DialogUtils.createConfirmDialog(
                    this, "需要登录账号并绑定手机才能抽奖哦", "", "取消", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(DayLotteryActivity.this, LoginActivity.class));
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = DialogUtils.createConfirmDialog(
                    this, "需要绑定手机才能抽奖哦", "", "取消", "立即绑定", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                gotoBindPhone();
                            }
                        }
                    });
        }
        bindPhoneDialog.show();
    }

    /**
     * After a login change the wheel is reloaded to get fresh remaining draws and records.
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated() {
        onDragStart();
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUiUpdated() {
        onDragStart();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragStart();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while spinning.
        if (!spinning) {
            if (hasDrawn)
                setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public String getPageTitle() {
        return "幸运大转盘页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    /**
     * Holds the two text views of one ticker row so a reused row can be rebound without another
     * lookup.
     */
    public class LotteryRecordHolder {
        private TextView nicknameView, prizeNameView;

        public LotteryRecordHolder(View v) {
            nicknameView = (TextView) v.findViewById(R.id.tv_nickname);
            prizeNameView = (TextView) v.findViewById(R.id.tv_prize_name);
        }

        public void bindRecord(LotteryDishModel.LotteryRecordModel record) {
            nicknameView.setText(record.userNickname);
            prizeNameView.setText(record.prizeName);
        }
    }

}
