/*
 * Shows one gift pack taken from PublicCache under "GIFT": its name as the title, its content, and
 * a single button whose action depends on the pack's state. If the pack is unclaimed, the button
 * calls GiftController.receiveGift with the current sub-account id. The "receiveSuccess" callback
 * then updates the model, redraws through bindCode, tells the gift list through CallbackManager,
 * and copies the code. If the pack is already claimed, the button only copies the code.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import cn.sy233.sdk.usercenter.controller.GiftController;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;
import util.ResourceUtil;

/**
 * A gift pack in full (the one the gift list put in PublicCache under "GIFT"): what it holds, and
 * its button: it takes the pack for the current sub-account (and tells the gift list,
 * "receiveGift"), then copies the code.
 */
public class GiftDetailDialog extends BaseDialogFragment {

    private GiftModel gift;
    private TextView codeText;
    private TextView button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233gift_detail_popu"), null);
        setContentView(view);
        // Precondition: the gift list must have put a GiftModel under "GIFT" before this dialog is
        // shown, because the cast and gift.giftName rely on it.
        gift = (GiftModel) PublicCache.getInstance().get("GIFT");
        setTitle(gift.giftName);
        ((TextView) findViewByName("sy233tv_gift_content")).setText(gift.giftDetail);
        codeText = (TextView) findViewByName("sy233tv_gift_code");
        button = (TextView) findViewByName("sy233bt_copy");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift.isReceive) {
                    GiftPackageDialog.copyGiftCode(activity, gift);
                } else {
                    // The loading dialog shown next is closed by either receiveSuccess or
                    // receiveError through dismissLoadingDelayed.
                    GiftController.getInstance(activity).receiveGift(getDialogTag(), gift.giftId,
                            getUserInfo().getCurrentSubAccount().id, 0, "receiveSuccess", "receiveError");
                    showLoading("");
                }
            }
        });
        bindCode();
        return view;
    }

    private void bindCode() {
        // The code appears only once the pack is taken; otherwise the field is cleared.
        codeText.setText(gift.isReceive ? gift.giftCode : "");
        // as the list's row: a gift with no code left, not taken, is 已领完
        button.setText(gift.isReceive ? "复制礼包码" : gift.giftRemain > 0 ? "领取礼包" : "已领完");
        // Example: with isReceive false and giftRemain 0, the text is "已领完" and the button is
        // disabled; with giftRemain 3, it reads "领取礼包" and is enabled.
        button.setEnabled(gift.isReceive || gift.giftRemain > 0);
    }

    @CallbackMethad(id = "receiveSuccess")
    private void onReceived(GiftCode giftCode, int position) {
        dismissLoadingDelayed();
        gift.isReceive = true;
        gift.giftCode = giftCode.giftCode;
        // The local count drops by one, so the shown state matches the claim without reloading the
        // pack.
        gift.giftRemain = gift.giftRemain - 1;
        bindCode();
        // Addresses the list's "receiveGift" handler by the tag "GiftPackageDialog", passing the
        // updated model.
        CallbackManager.getInstance().invoke("receiveGift", "GiftPackageDialog", true, gift);
        GiftPackageDialog.copyGiftCode(activity, gift);
    }

    @CallbackMethad(id = "receiveError")
    private void onReceiveError(Object... params) {
        dismissLoadingDelayed();
        // params[1] carries the server's message, as in the other error callbacks of these
        // dialogs.
        showToast(params[1].toString());
    }

    @Override
    public String getDialogTag() {
        // This tag is passed to receiveGift together with the callback ids.
        return "GiftDetailDialog";
    }
}
