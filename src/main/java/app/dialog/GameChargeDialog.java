/*
 * Runs the checkout for one game item. It reads the item from PublicCache, asks PayController for
 * the user's balances and coupons, then lets the user pick a coupon, toggle deductions and choose
 * a pay method before placing an order. Results arrive later at the private @CallbackMethad
 * handlers, whose ids match the success and error ids passed with each request; the dialog is
 * registered with CallbackManager under DIALOG_TAG in onResume and unregistered in onDestroy.
 * Every change of coupon, deduction or balance ends in refreshPriceViews, which resets and reruns
 * the shared PriceCalculator and redraws every amount. Outcomes go to UserCenterSdk.onPayResult: 0
 * for success, -1 for failures and -2 for cancels.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.ApiMonitor;
import util.ClickGuard;
import util.MoneyFormatter;
import util.PasswordEncoder;
import util.PayAppChecker;
import util.ResourceUtil;

import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import java.util.List;

import usercenter.UserCenterSdk;

/**
 * Implements DeductionCalculator so the deduction picker can hand back its toggles through
 * calculate and get the recomputed calculator back.
 */
public class GameChargeDialog extends BaseDialogFragment implements View.OnClickListener, DeductionDialog.DeductionCalculator {
    /**
     * PublicCache key holding the GameItem read in onCreateView; it is removed after a successful
     * payment and again in onDestroy.
     */
    public static final String PAY_ITEM_KEY = "payitem";
    /**
     * Passed as the first argument of every PayController query, sent as the order's callbackId,
     * and used as the CallbackManager registration key.
     */
    public static final String DIALOG_TAG = "GameChargeDialog";
    /**
     * Pay channel sent as payType: 1 after selecting wxPayIcon, 2 after aliPayIcon, and 0 when
     * deductions cover everything or a password payment is made.
     */
    private int payMethod = 1;
    private ImageView wxPayIcon;
    private ImageView aliPayIcon;
    private View couponLayout;
    private View alertView;
    private TextView selectCouponText;
    private TextView needPriceText;
    private TextView itemPriceText;
    private TextView otherDiscountText;
    private TextView discountText;
    private TextView afterDiscountPriceText;
    private Button payButton;
    private Dialog passwordDialog;

    /**
     * Reentrancy guard for refreshPriceViews; it is true only while one refresh is running.
     */
    private boolean calculating = false;
    private UserInfo userInfo;
    private GameItem gameItem;
    /**
     * Coupon passed to PriceCalculator.reset; null means no coupon. After autoSelectCoupon it may
     * hold a zero-value coupon that is not marked as selected.
     */
    private CouponModel selectedCoupon;
    /**
     * Created once and kept when the view is recreated; its use flags persist between refreshes
     * because reset leaves them alone.
     */
    private PriceCalculator priceCalc;
    private View rootView2;
    private boolean balanceReady = true;
    /**
     * Stays null until the coupon query succeeds, so a coupon error leaves it null.
     */
    private List<CouponModel> couponList;
    /**
     * Bound to the Looper of the thread that runs onCreate; used only to delay the guest prompt.
     */
    private Handler handler;
    private View thirdPayLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen from the orientation each time the view is created;
        // onConfigurationChanged only defers to the base class.
        if (this.activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            this.rootView2 = inflater.inflate(
                    ResourceUtil.getLayoutId(this.activity, "sy233game_charge_horizontal"), null);
        } else {
            this.rootView2 = inflater.inflate(
                    ResourceUtil.getLayoutId(this.activity, "sy233game_charge_vertical"), null);
        }
        // The item must already be in PublicCache, because later steps read gameItem.price,
        // itemCode and itemName directly.
        this.gameItem = (GameItem) PublicCache.getInstance().get(PAY_ITEM_KEY);
        this.setContentView(this.rootView2);
        this.setTitle("支付");
        userInfo = this.getUserInfo();
        userInfo.getCurrentSubAccount();
        // Guarded so a recreated view keeps the same calculator and its deduction flags.
        if (priceCalc == null) {
            priceCalc = new PriceCalculator();
        }
        // Views must be bound before any refresh, since refreshPriceViews writes into them.
        initViews();
        // Guests load no data. After a 100 ms delay they are asked to bind, and only a successful
        // bind, seen in onBindResult, starts the balance and coupon queries.
        if (userInfo.isGuest()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = DialogFactory.createDialog(activity, "为了您的账号安全，请立即绑定手机或用户名", "取消", "绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 opens the bind dialog with "onBind", the id of onBindResult.
                            // Any other index reports -2 and closes.
                            if (which == 0) {
                                BindPhoneDialog.newInstance("onBind", false, true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                            } else {
                                UserCenterSdk.getInstance().onPayResult(-2, "取消支付");
                                dismiss();
                            }
                        }
                    });
                    // Not cancelable, so the user has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }, 100);


        } else {
            // The balance and coupon queries are both started. The balance handler and a non-empty
            // coupon result each refresh the prices, so the two answers can arrive in either
            // order.
            this.showLoading("加载数据中...");
            PayController.getInstance(this.activity).queryBalance(DIALOG_TAG, this.userInfo.getCurrentSubAccount().zoneId,
                    this.userInfo.getCurrentSubAccount().zoneName, this.gameItem.price,
                    "getBalanceSuccess", "getBalanceError");

            this.loadCoupons();
        }
        return this.rootView2;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean shouldLimitWidth() {
        return false;
    }

    /**
     * Binds views by resource name and sends the clickable ones to onClick. It ends by
     * preselecting wxPayIcon so the highlight matches the initial payMethod of 1.
     */
    public void initViews() {
        this.findViewByName("back").setVisibility(View.GONE);
        this.payButton = (Button) this.findViewByName("sy233bt_pay");
        this.payButton.setOnClickListener(this);
        this.alertView = this.findViewByName("sy233tv_alrt");
        this.wxPayIcon = (ImageView) this.findViewByName("sy233iv_wxpay");
        this.aliPayIcon = (ImageView) this.findViewByName("sy233iv_alipay");
        this.couponLayout = this.findViewByName("sy233ll_coupon");
        this.findViewByName("sy233ll_other_balance").setOnClickListener(this);
        this.couponLayout.setOnClickListener(this);
        this.wxPayIcon.setOnClickListener(this);
        this.aliPayIcon.setOnClickListener(this);
        this.selectCouponText = (TextView) this.findViewByName("sy233tv_select_coupon");
        this.itemPriceText = (TextView) this.findViewByName("sy233tv_item_price");
        this.discountText = (TextView) this.findViewByName("sy233_tv_discount");
        this.afterDiscountPriceText = (TextView) this.findViewByName("sy233_tv_after_discount_price");
        this.otherDiscountText = (TextView) this.findViewByName("sy233_tv_other_discount");
        this.needPriceText = (TextView) this.findViewByName("sy233tv_need_price");
        this.thirdPayLayout = this.findViewByName("sy233ll_thrid_pay");
        this.selectPayMethod(true);
    }

    private void loadCoupons() {
        this.showLoading("加载数据中...");
        PayController.getInstance(this.activity).queryCoupons(DIALOG_TAG, 0, this.gameItem.price, 100, 1,
                "getCouponSuccess", "getCouponError");
    }

    /**
     * Result of the guest bind prompt. A positive code loads balance and coupons just like the
     * non-guest path; anything else shows a toast and closes.
     */
    @CallbackMethad(id="onBind")
    private void onBindResult(int resultCode) {
        if(resultCode>0){
            this.showLoading("加载数据中...");
            PayController.getInstance(this.activity).queryBalance(DIALOG_TAG, this.userInfo.getCurrentSubAccount().zoneId,
                    this.userInfo.getCurrentSubAccount().zoneName, this.gameItem.price,
                    "getBalanceSuccess", "getBalanceError");

            this.loadCoupons();
        }else{
            showToast("绑定失败");
            dismiss();
        }

    }

    @CallbackMethad(id = "getCouponSuccess")
    private void onCouponLoaded(CouponParser couponParser) {
        // couponList is set before autoSelectCoupon runs, because the refresh it triggers reads
        // the list's size for the coupon label.
        this.couponList = couponParser.couponList;
        this.dismissLoadingDelayed();
        // With an empty list the coupon row is not enabled here and the label shows the none text.
        if (this.couponList.size() > 0) {
            this.couponLayout.setEnabled(true);
            this.selectCouponText.setText(
                    Html.fromHtml(String.format("<font ><strong>%1$s</strong>张可用</font>", couponParser.couponList.size())));
            this.autoSelectCoupon(couponParser.couponList);
        } else {
            this.selectCouponText.setText("无");
        }
    }

    @CallbackMethad(id = "getCouponError")
    private void dismissOnCloseAll(Object... args) {
        this.dismissLoadingDelayed();
    }

    @CallbackMethad(id = "onCouponSelect")
    private void onCouponSelected(CouponModel coupon) {
        // The mark is cleared on the whole loaded list first, so at most one coupon in it stays
        // marked.
        for (CouponModel c : this.couponList) {
            c.isSelect = false;
        }

        // A placeholder (isNull) or zero-value coupon counts as no coupon, and the price is
        // recomputed without one.
        if (!coupon.isNull && coupon.reduceMoney > 0) {
            // a coupon of a reloaded list has not been through autoSelectCoupon
            coupon.couponPrice = coupon.reduceMoney;
            coupon.isSelect = true;
            this.selectedCoupon = coupon;
        } else {
            this.selectedCoupon = null;
        }

        this.refreshPriceViews();
    }

    /**
     * Picks the coupon with the largest reduceMoney; on a tie the earlier one wins because the
     * comparison is strict. Example: values 500, 800, 800 select the first 800. The only caller
     * passes a non-empty list, so bestCoupon is set once the loop ends.
     */
    private void autoSelectCoupon(List<CouponModel> coupons) {
        CouponModel bestCoupon = null;

        for (CouponModel c : coupons) {
            c.couponPrice = c.reduceMoney;

            if (bestCoupon == null) {
                bestCoupon = c;
            } else if (bestCoupon.couponPrice < c.couponPrice) {
                bestCoupon = c;
            }
        }

        // A best value of 0 is still stored in selectedCoupon but not marked, and it then deducts
        // nothing.
        bestCoupon.isSelect = bestCoupon.reduceMoney > 0;
        this.selectedCoupon = bestCoupon;
        this.refreshPriceViews();
    }

    private int calcPercentAmount(float ratio, int amount) {
        return (int) Math.round(amount / 100.0f * ratio + 0.4);
    }

    /**
     * Returns the amount truncated when full is true; otherwise it applies disVal as a percentage
     * and rounds with a 0.4 bias, so any fraction of 0.1 or more rounds up. Example: disVal 85 and
     * amount 999 give 849.15 + 0.4 = 849.55, rounded to 850; amount 1000 gives 850.4, rounded to
     * 850.
     */
    private int calcDiscountAmount(boolean full, float amount) {
        return full ? (int) amount : (int) Math.round(this.userInfo.disVal / 100.0f * amount + 0.4);
    }

    private String formatAmount(int amount) {
        return MoneyFormatter.format(Math.round(amount * (userInfo.pVal / 100.0f) + 0.4));
    }

    /**
     * The guard stops nested calls from recalculating mid-update. The only repeat is the tail call
     * made after calculating has been cleared.
     */
    private void refreshPriceViews() {
        if (!this.calculating) {
            this.calculating = true;
            // The pay button stays disabled while the values are rebuilt and is enabled again
            // before the labels further down are written.
            this.payButton.setEnabled(false);
            this.setTitle("购买道具：" + this.gameItem.itemName);
            this.itemPriceText.setText(Html.fromHtml(String.format("%1$s元", MoneyFormatter.format(gameItem.price))));
            // reset reloads the price and funds from userInfo and takes the coupon, but keeps the
            // use flags. A source turned off by an earlier calculation therefore stays off until
            // some caller sets its flag again.
            this.priceCalc.reset(this.gameItem.price, userInfo.platformMoney, userInfo.balance, this.userInfo.pGameMoney, this.selectedCoupon);
            this.priceCalc.calculate();
            this.afterDiscountPriceText.setText(Html.fromHtml(String.format("￥%1$s", MoneyFormatter.format(priceCalc.priceAfterDiscount))));

            // calculate passes useGameMoney as the full flag, so the discount is skipped while
            // game money is used; the label then says it is unavailable whenever a real discount
            // exists.
            if (this.priceCalc.useGameMoney && this.userInfo.disVal < 100) {
                discountText.setText("折扣不可用");
            } else {
                // disVal is read as a percentage, and only values strictly between 0 and 100 count
                // as a discount.
                if (userInfo.disVal < 100 && userInfo.disVal > 0) {
                    discountText.setText(Html.fromHtml(String.format("<font >%1$s</font>", userInfo.disDec)));
                } else {
                    discountText.setText("无");
                }
            }

            // The outside pay icons are enabled only when something is left to pay.
            this.updatePayMethodIcons(priceCalc.payableAmount > 0);
            this.payButton.setEnabled(true);
            this.payButton.setText("立即支付");


            if (this.priceCalc.couponDeduction > 0) {
                this.selectCouponText.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>-￥%1$s</font></strong>",
                        MoneyFormatter.format(priceCalc.couponDeduction))));
            } else {
                if (this.couponList == null) {
                    this.selectCouponText.setText("无");
                } else {
                    this.selectCouponText.setText(Html.fromHtml(
                            String.format("<font ><strong>%1$s</strong>张可用</font>", this.couponList.size())));
                }
            }

            // After calculate each flag is still true only if its source deducted a positive
            // amount, so this sum covers exactly the sources in use.
            if (this.priceCalc.useBalance || this.priceCalc.usePlatformMoney || this.priceCalc.useGameMoney) {
                this.otherDiscountText.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>-￥%1$s</font></strong>",
                        MoneyFormatter.format(this.priceCalc.balanceDeducted + this.priceCalc.platformDeducted +
                                this.priceCalc.gameMoneyDeducted))));
            } else {
                // Some funds exist but none is applied, so the label shows the not-selected text
                // instead of none.
                if (this.userInfo.pGameMoney > 0 || this.userInfo.platformMoney > 0 || this.userInfo.balance > 0) {
                    this.otherDiscountText.setText("未选择");
                } else {
                    this.otherDiscountText.setText("无");
                }
            }

            this.needPriceText.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>￥%1$s</font></strong>",
                    MoneyFormatter.format(this.priceCalc.payableAmount))));
            this.calculating = false;

            // The calculator changed its own flags, so the views are refreshed once more
            if (this.priceCalc.fullyPaid) {
                // fullyPaid is only set when calculate also turns off useGameMoney. The second
                // pass therefore runs without game money, leaves fullyPaid false and does not
                // recurse again.
                this.refreshPriceViews();
            }
        }
    }

    /**
     * Each click compares the view id with resource ids looked up by name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(this.activity, "sy233iv_wxpay")) {
            this.selectPayMethod(true);
        } else if (id == ResourceUtil.getId(this.activity, "sy233iv_alipay")) {
            this.selectPayMethod(false);
        } else if (id == ResourceUtil.getId(this.activity, "sy233ll_coupon")) {
            // The coupon picker opens only when the loaded list has entries.
            if (this.couponList.isEmpty()) {
                this.showToast("无可用优惠券");
            } else {
            SelectCouponDialog.newInstance(0, this.couponList).show(this.getFragmentManager(), "SelectCouponListDialog");
            }
        } else if (id == ResourceUtil.getId(this.activity, "sy233ll_other_balance")) {
            // The deduction picker opens only if balance, platform money or game money is
            // positive. It gets this dialog as its DeductionCalculator and the current calculator
            // as its selection.
            if (this.userInfo.balance <= 0 && this.userInfo.platformMoney <= 0 && userInfo.pGameMoney <= 0) {
                showToast("无可用抵扣");
            } else {
            DeductionDialog deductionDialog = DeductionDialog.newInstance();
                deductionDialog.setListener(this);
                deductionDialog.setSelection(priceCalc);
            deductionDialog.show(this.getFragmentManager(), "SelectOtherBalanceDialog");
            }
        } else if (id == ResourceUtil.getId(this.activity, "sy233bt_pay")) {
            // ClickGuard.isAllowed gates the whole pay flow.
            if (ClickGuard.isAllowed()) {
                // A zero payable amount with a payment password set asks for the password. Every
                // other case asks for confirmation, and only index 0 submits, with an empty
                // password.
                if (this.priceCalc.payableAmount == 0 && userInfo.isPayPwd) {
                    showPasswordDialog();
                } else {
                    DialogFactory.createDialog(this.activity, "确定要支付吗?",
                            "取消", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    if (which == 0) {
                                        submitOrder("");
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * When nothing is left to pay, both icons are grayed, disabled and unhighlighted. Otherwise
     * the icon matching payMethod 1 or 2 is highlighted, while payMethod 0 leaves both plain.
     */
    private void updatePayMethodIcons(boolean enabled) {
        this.wxPayIcon.setImageResource(ResourceUtil.getDrawableId(this.activity, enabled ? "sy233wx" : "sy233wx_gray"));
        this.aliPayIcon.setImageResource(ResourceUtil.getDrawableId(this.activity, enabled ? "sy233alipay" : "sy233alipay_gray"));
        this.aliPayIcon.setEnabled(enabled);
        this.wxPayIcon.setEnabled(enabled);

        if (enabled && payMethod != 0) {
            if (payMethod == 1) {
                this.wxPayIcon.setBackgroundResource(ResourceUtil.getBackgroundId(this.activity, "sy233wxselect_bg"));
            } else if (payMethod == 2) {
                this.aliPayIcon.setBackgroundResource(ResourceUtil.getBackgroundId(this.activity, "sy233wxselect_bg"));
            }
        } else {
            this.aliPayIcon.setBackgroundColor(0);
            this.wxPayIcon.setBackgroundColor(0);
        }
    }

    /**
     * Highlights one icon, clears the other and stores the choice as 1 or 2 in payMethod.
     */
    private void selectPayMethod(boolean isWx) {
        if (isWx) {
            this.wxPayIcon.setBackgroundResource(ResourceUtil.getBackgroundId(this.activity, "sy233wxselect_bg"));
            this.aliPayIcon.setBackgroundColor(0);
        } else {
            this.wxPayIcon.setBackgroundColor(0);
            this.aliPayIcon.setBackgroundResource(ResourceUtil.getBackgroundId(this.activity, "sy233wxselect_bg"));
        }

        this.payMethod = isWx ? 1 : 2;
    }

    /**
     * If PayAppChecker reports the pay app as installed, its proxy activity is started in a new
     * task first; then the order is built from the calculator's latest results.
     */
    private void submitOrder(String password) {
        if(PayAppChecker.isInstalled(this.activity)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity");
            intent.setComponent(comp);
            this.activity.startActivity(intent);
        }
        this.showLoading("生成订单中...");
        PayController.PayParams payParams = new PayController.PayParams();

        // Nothing is left for an outside channel to collect, so payType is sent as 0.
        if (priceCalc.payableAmount == 0) {
            payMethod = 0;
        }

        payParams.callbackId = getDialogTag();
        payParams.activity = this.activity;
        payParams.itemCode = this.gameItem.itemCode;
        payParams.type = 2;
        payParams.payType = payMethod;
        payParams.txAmount = this.gameItem.price;
        payParams.amountPay = priceCalc.payableAmount;
        // Each deducted amount is sent only while its flag is still set; otherwise 0 is sent.
        payParams.vMoney = priceCalc.useBalance ? priceCalc.balanceDeducted : 0;
        payParams.pMoney = priceCalc.usePlatformMoney ? priceCalc.platformDeducted : 0;
        payParams.pGameMoney = priceCalc.useGameMoney ? priceCalc.gameMoneyDeducted : 0;
        // mMoney is the price after the coupon and the discount, but before any fund is deducted.
        payParams.mMoney = priceCalc.priceAfterDiscount;
        // Without a coupon, couponId is empty and yMoney is 0. With one, yMoney is its full
        // reduceMoney, not the deduction capped at the price.
        payParams.couponId = this.selectedCoupon == null ? "" : this.selectedCoupon.couponId;
        payParams.yMoney = this.selectedCoupon == null ? 0 : this.selectedCoupon.reduceMoney;
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        // Without a current sub-account no order is placed; the user is told to log in again and
        // loading is hidden.
        if (subAccount != null) {
        payParams.id = subAccount.id;
        payParams.subAccount = subAccount;
        payParams.payPwd = password;
        payParams.gameOrderId = this.gameItem.gameOrderId;
        payParams.itemName = this.gameItem.itemName;
            payParams.successEvent = "paySuccess";
            payParams.errorEvent = "payError";
            PayController.getInstance(this.activity).placeOrder(payParams);
            PayController.getInstance(this.activity).setDialog(this.loadingDialog);
        } else {
            showToast("请重新登录游戏");
            dismissLoadingDelayed();
        }

        }

    /** Returns true if the string is not made of a single repeated character. */
    private boolean hasDifferentChars(String str) {
        char c = str.charAt(0);
        int count = 0;

        for (char c1 : str.toCharArray()) {
            if (c == c1) {
                count++;
            }
        }

        return count != str.length();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * The dialog is kept in passwordDialog so that onPaySuccess can close it.
     */
    private void showPasswordDialog() {
        this.passwordDialog = DialogFactory.createDialog(this.activity, "输入支付密码", "取消", "确认",
                new DialogFactory.InputListener() {
                    @Override
                    public void onInput(final EditText editText, int whichButton) {
                        // Only index 0 validates. After trimming, an empty entry or one shorter
                        // than 6 characters refocuses the field and shows a toast; otherwise the
                        // text is encoded with PasswordEncoder and submitted with payMethod 0.
                        if (whichButton == 0) {
                            String input = editText.getText().toString().trim();
                            if (TextUtils.isEmpty(input)) {
                                editText.requestFocus();
                                showToast(ResourceUtil.getString(activity, "sy233input_newpwd"));
                            } else if (input.length() < 6) {
                                editText.requestFocus();
                                showToast("密码长度不够");
                            } else {
                                payMethod = 0;
                                String encoded = PasswordEncoder.encode(input);
                                submitOrder(encoded);
                            }
                        }
                    }
                });
        this.passwordDialog.show();
    }

    /**
     * Stores the fetched balances on userInfo, saves them, and turns on platform money and balance
     * by default. Game money is preset only when there is no discount to lose (disVal 100), since
     * calculate skips the discount while game money is used.
     */
    @CallbackMethad(id="getBalanceSuccess")
    private void onBalanceLoaded(UserBalance balance) {
        this.dismissLoadingDelayed();
        if (userInfo == null) {
            userInfo = getUserInfo();
        }
        this.userInfo.setMoney(balance);
        this.saveUserInfo(this.userInfo);
        this.balanceReady = true;
        priceCalc.usePlatformMoney = true;
        priceCalc.useBalance = true;

        // usePlatformMoney was set just above, so this compares the undiscounted price with 0, and
        // a price of 0 or less ends the payment.
        if (calcDiscountAmount(priceCalc.usePlatformMoney, this.gameItem.price) <= 0) {
            this.failAndDismiss("支付金额太小");
        } else {
            if (this.userInfo.pGameMoney > 0 && this.userInfo.disVal == 100) {
                priceCalc.useGameMoney = true;
            }
            this.refreshPriceViews();
        }
    }

    /**
     * Shows message as a toast, reports -1 with a fixed text and closes.
     */
    private void failAndDismiss(String message) {
        this.showToast(message);
        UserCenterSdk.getInstance().onPayResult(-1, "支付金额太小");
        this.dismiss();
    }

    /**
     * args[0] holds an Integer error code and args[1] the message. Code 401 reloads the user info
     * and keeps the dialog open; any other code reports -1 with the message and closes.
     */
    @CallbackMethad(id="getBalanceError")
    private void onBalanceError(Object... args) {
        this.dismissLoadingDelayed();
        this.showToast(args[1]+"");
        int errorCode = (Integer)args[0];
        if (errorCode == 401) {
            this.reloadUserInfo();
        }else{
            UserCenterSdk.getInstance().onPayResult(-1, args[1].toString());
            this.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume lets pending PayController results reach the @CallbackMethad
        // handlers under DIALOG_TAG.
        CallbackManager.getInstance().register(DIALOG_TAG, this);
    }

    /**
     * Repeats only the balance query; coupons are not reloaded.
     */
    @Override
    public void onUserInfoRefreshed() {
        this.showLoading("加载数据中...");
        PayController.getInstance(this.activity).queryBalance(DIALOG_TAG, this.userInfo.getCurrentSubAccount().zoneId,
                this.userInfo.getCurrentSubAccount().zoneName, this.gameItem.price,
                "getBalanceSuccess", "getBalanceError");
    }

    @Override
    public String getDialogTag() {
        return DIALOG_TAG;
    }

    /**
     * Marks the user info for refresh and saves it, closes any open password dialog, drops the
     * cached item, reports 0 and closes.
     */
    @CallbackMethad(id="paySuccess")
    private void onPaySuccess(Object... args) {
        this.dismissLoadingDelayed();
        this.userInfo.isReflash = true;
        this.saveUserInfo(this.userInfo);
        if (this.passwordDialog != null && this.passwordDialog.isShowing()) {
            this.passwordDialog.dismiss();
        }

        PublicCache.getInstance().remove(PAY_ITEM_KEY);
        UserCenterSdk.getInstance().onPayResult(0, "支付成功");
        this.dismiss();
    }

    /**
     * Hides loading and shows args[1] as a toast; the dialog stays open for another attempt.
     */
    @CallbackMethad(id="payError")
    private void onPayError(Object... args) {
        this.dismissLoadingDelayed();
        this.showToast("" + (String) args[1]);
        if (((Integer)args[0]) == 502) {

        }
    }

    /**
     * Stops callbacks, drops the cached item and cancels the balance and coupon-list requests that
     * may still be running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(DIALOG_TAG);
        PublicCache.getInstance().remove(PAY_ITEM_KEY);
        ApiMonitor.getInstance().cancel("https://api.game-sdk.example/sdk/user/balance");
        ApiMonitor.getInstance().cancel("https://api.game-sdk.example/sdk/user3rd/couponlist");
        this.dismissLoadingDelayed();
        if (this.passwordDialog != null && this.passwordDialog.isShowing()) {
        }
    }

    /**
     * Any dismiss request counts as a cancel and reports -2.
     */
    @Override
    public void onDismissRequested(boolean isForceQuit) {
        super.onDismissRequested(isForceQuit);
        UserCenterSdk.getInstance().onPayResult(-2, "取消支付");
    }

    /**
     * Sets the three source flags, refreshes every view and returns the same calculator, whose
     * flags the calculation may have cleared.
     */
    @Override
    public PriceCalculator calculate(boolean usePlatform, boolean useBalance, boolean useGame) {
        priceCalc.usePlatformMoney = usePlatform;
        priceCalc.useBalance = useBalance;
        priceCalc.useGameMoney = useGame;
        refreshPriceViews();
        return priceCalc;
    }

    /**
     * Holds one price computation. reset loads its inputs and calculate derives every amount from
     * them, using the outer dialog's discount and toasts.
     */
    public class PriceCalculator implements Cloneable {
        public int totalPrice;
        public int payableAmount;
        public int platformDeducted;
        public int balanceDeducted;
        public int gameMoneyDeducted;
        public int couponDeduction = 0;
        /**
         * True only when game money was on but nothing was left to pay before it applied;
         * calculate then turns game money off.
         */
        public boolean fullyPaid = false;
        public int priceAfterDiscount;
        /**
         * Set by the dialog before calculate. Calculate clears them when a source has no funds or
         * nothing is left to pay.
         */
        boolean useBalance;
        boolean usePlatformMoney;
        boolean useGameMoney;
        private int balance;
        private int platformMoney;
        private int gameMoney;

        /**
         * Object.clone copies the fields one by one, and all of them here are primitives.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Zeroes the deductions and fullyPaid, starts payableAmount at the full price and takes
         * the coupon's couponPrice as the coupon deduction; the three use flags are left as they
         * were.
         */
        public void reset(int totalPrice, int platformMoney, int balance, int gameMoney, CouponModel couponModel) {
            this.platformDeducted = 0;
            this.balanceDeducted = 0;
            this.gameMoneyDeducted = 0;
            this.totalPrice = totalPrice;
            this.payableAmount = totalPrice;
            this.platformMoney = platformMoney;
            this.balance = balance;
            this.couponDeduction = couponModel == null ? 0 : couponModel.couponPrice;
            this.gameMoney = gameMoney;
            this.fullyPaid = false;
            this.priceAfterDiscount = 0;
        }

        /** Applies the coupon, the discount, then game money, platform money and balance in that order. */
        public void calculate() {
            if (couponDeduction > 0) {

            }
            // changed keeps the enough-to-pay toast to at most one per run.
            boolean changed = false;
            if (couponDeduction > 0) {
                // A coupon that covers the whole price leaves nothing for game money, so it is
                // switched off before the discount step.
                if (this.useGameMoney && this.totalPrice <= this.couponDeduction) {
                    this.useGameMoney = false;
                    this.fullyPaid = true;
                    showToast("已足够支付");
                    changed = true;
                }

                // The coupon lowers the amount to 0 at most. Example: price 1000 with a 200 coupon
                // leaves 800; a 1500 coupon leaves 0.
                int deduct = this.totalPrice >= this.couponDeduction ? this.couponDeduction : this.totalPrice;
                this.payableAmount -= deduct;
            }
            // Continuing the example, 800 with disVal 90 and no game money becomes 720. That value
            // is also kept as priceAfterDiscount.
            this.payableAmount = calcDiscountAmount(this.useGameMoney, this.payableAmount);
            this.priceAfterDiscount = this.payableAmount;
            if (this.useGameMoney && this.gameMoney > 0) {
                if (this.payableAmount > 0) {
                    // Each source takes the smaller of its funds and what is still unpaid.
                    this.gameMoneyDeducted = this.payableAmount >= this.gameMoney ? this.gameMoney : this.payableAmount;
                    this.payableAmount -= this.gameMoneyDeducted;
                } else {
                    // Nothing is left to pay, so game money is turned off and fullyPaid makes
                    // refreshPriceViews run once more.
                    this.useGameMoney = false;
                    this.fullyPaid = true;
                    if (!changed) {
                        changed = true;
                        showToast("已足够支付");
                    }
                }
            } else {
                this.useGameMoney = false;
            }

            // Continuing with 300 platform money and 1000 balance: platform money deducts 300 and
            // leaves 420, then balance deducts 420 and leaves 0.
            if (this.usePlatformMoney && this.platformMoney > 0) {
                if (payableAmount > 0) {
                    this.platformDeducted = this.payableAmount >= this.platformMoney ? this.platformMoney : this.payableAmount;
                    this.payableAmount -= this.platformDeducted;
                } else {
                    // Nothing is left, so the flag is cleared and stays off on later refreshes
                    // until it is set again.
                    this.usePlatformMoney = false;
                    if (!changed) {
                        changed = true;
                        showToast("已足够支付");
                    }
                }
            } else {
                this.usePlatformMoney = false;
            }

            if (this.useBalance && this.balance > 0) {
                if (this.payableAmount > 0) {
                    this.balanceDeducted = this.payableAmount >= this.balance ? this.balance : this.payableAmount;
                    this.payableAmount -= this.balanceDeducted;
                } else {
                    this.useBalance = false;
                    if (!changed) {
                        showToast("已足够支付");
                    }
                }
            } else {
                this.useBalance = false;
            }

        }
    }
}
