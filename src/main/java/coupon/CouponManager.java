package coupon;

import android.content.Context;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.welfare.CouponAdapter.CouponView;
import com.drararia.sy233.home.welfare.CouponHelper;
import com.drararia.sy233.home.welfare.model.CouponModel;

/**
 * The month card's coupon, shared by the month card screens: the buy screen fills it from the
 * card's list, and either screen receives it (CouponHelper: log in first, once only). When it has
 * been received, the card that asked for it is shown again with the received coupon.
 */
public class CouponManager {

    private static CouponManager instance;

    private final CouponModel couponModel = new CouponModel();
    private CouponView pendingView;

    private CouponManager() {
        CallbackManager.getInstance().register(this);
    }

    public static synchronized CouponManager getInstance(Context context) {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    public CouponModel getCouponModel() {
        return couponModel;
    }

    /**
     * Receives the coupon for the logged-in user; couponView, when not null, is shown again once
     * it is received.
     */
    public void receiveCoupon(BaseActivity activity, CouponView couponView) {
        pendingView = couponView;
        CouponHelper.receiveCoupon(activity, couponModel);
    }

    @CallbackMethad(id = "receiveCoupon")
    private void onCouponReceived(CouponModel coupon) {
        if (coupon == couponModel && pendingView != null) {
            pendingView.bindData(couponModel, false);
            pendingView = null;
        }
    }
}
