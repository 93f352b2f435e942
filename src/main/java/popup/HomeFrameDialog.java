/*
 * Shows a promotional image popup described by a HomeFrameModel and sends a tap on the image to a
 * detail screen chosen by frame.type. The image loads asynchronously, and its height is scaled so
 * that it keeps its aspect ratio at a fixed width of 234 dp. A row toggles a "don't show again"
 * flag, and a tap on the content background only dismisses. On any dismissal, a set flag makes
 * ServerApiClient.closeTop run with the frame's topId.
 */
package popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.account.ServerApiClient;
import app.util.DensityUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.HomeFrameModel;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.DeepLinkRouter;
import com.drararia.sy233.utils.ImageLoader;

public class HomeFrameDialog extends PopupWindowBase implements android.view.View.OnClickListener {

    private HomeFrameModel frame;
    private ImageView imageView;
    /**
     * Pixel width for 234 dp, computed once in the constructor; the load callback reads it to
     * scale the image height.
     */
    private final int imageWidth;
    private LinearLayout notTipLayout;
    private CheckBox notTipCheckBox;
    /**
     * Toggled by the not-tip row and read only in onPopupDismissed, so its effect happens only
     * when the popup closes.
     */
    private boolean dontShowAgain;

    public HomeFrameDialog(Activity activity, HomeFrameModel frame) {
        super(activity);
        setContentView(R.layout.popu_home_frame);
        setAnimStyle(0);
        this.frame = frame;
        imageView = (ImageView) findView(jiguang.chat.R.id.iv_img);
        notTipLayout = (LinearLayout) findView(R.id.ll_not_tip);
        notTipCheckBox = (CheckBox) findView(R.id.cb_not_tip);
        findView(cn.sy233.pay.R.id.popu_contentview).setOnClickListener(this);
        notTipLayout.setOnClickListener(this);
        imageView.setOnClickListener(HomeFrameDialog.this);
        imageWidth = DensityUtils.dpToPx(this.activity, 234.0F);

        // The target gets the drawable when loading finishes, which can be after the constructor
        // has returned.
        ImageLoader.getColorPlaceholderRequest(this.activity).load(frame.imgPath).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                // Keeps the aspect ratio at the fixed width. The int product height * width is
                // formed first, and the 1.0f makes the division a float division, so the fraction
                // is kept until the cast truncates. Example: a 600 x 900 image at 702 px wide
                // gives 900 * 702 / 600 = 1053.
                int showHeight = (int) (drawableHeight * imageWidth * 1.0f / drawableWidth);
                // Only the height in the existing layout params is edited; the width still comes
                // from the layout.
                imageView.getLayoutParams().height = showHeight;
                imageView.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case jiguang.chat.R.id.iv_img:
                dismiss();
                // Routing by type: 0 game, 1 gift, 2 coupon, 3 post, 4 commodity, 5 special page;
                // any other value only dismisses. Types 0 to 2 put a new model holding only the
                // target id into PublicCache under a fixed key, while types 3 to 5 pass intent
                // extras instead.
                switch (frame.type) {
                    case 0:
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.gameId = frame.targetId;
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                        activity.startActivity(new Intent(activity, GameDetailActivityNew.class));
                        break;
                    case 1:
                        GiftModel giftModel = new GiftModel();
                        giftModel.giftId = frame.targetId;
                        PublicCache.getInstance().put("GIFT", giftModel);
                        activity.startActivity(new Intent(activity, GiftDetailActivity.class));
                        break;
                    case 2:
                        CouponModel couponModel = new CouponModel();
                        couponModel.couponId = frame.targetId;
                        PublicCache.getInstance().put("couponInfo", couponModel);
                        activity.startActivity(new Intent(activity, CouponDetailActivity.class));
                        break;
                    case 3:
                        Intent intent = new Intent(activity, PostDetailActivity.class);
                        intent.putExtra("postId", frame.targetId);
                        // remarkId is sent to the post screen as the moduleId extra.
                        intent.putExtra("moduleId", frame.remarkId);
                        activity.startActivity(intent);
                        break;
                    case 4:
                        Intent intent2 = new Intent(activity, CommodityDetailActivity.class);
                        intent2.putExtra("commodityId", frame.targetId);
                        activity.startActivity(intent2);
                        break;
                    case 5:
                        Intent intent3 = new Intent(activity, SpecialDetailActivity.class);
                        intent3.putExtra("title", frame.title);
                        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                        // For this type, targetId is used as a page URL. It goes through
                        // DeepLinkRouter.appendUserId together with the UserInfo read from
                        // PublicCache, and the result becomes the url extra.
                        intent3.putExtra("url", DeepLinkRouter.appendUserId(frame.targetId, userInfo));
                        activity.startActivity(intent3);
                        break;
                }
                break;
            case R.id.ll_not_tip:
                // The row takes the click, flips the flag and mirrors it onto the checkbox;
                // dismissal reads the flag, not the checkbox.
                dontShowAgain = !dontShowAgain;
                notTipCheckBox.setChecked(dontShowAgain);
                break;
            case cn.sy233.pay.R.id.popu_contentview:
                dismiss();
                break;
        }
    }

    @Override
    public void onPopupDismissed() {
        // The base dismissal handling runs first, and the close request is sent only if the user
        // opted out.
        super.onPopupDismissed();
        if (dontShowAgain) {
            ServerApiClient.getInstance(activity).closeTop(activity, frame.topId, "successCloseFrame", "error");
        }
    }
}
