package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;

import cn.sy233.sdk.usercenter.model.GiftModel;
import util.ResourceUtil;

/**
 * A gift pack in full (the one the gift list put in PublicCache under "GIFT"): what it holds and,
 * once taken, its code to copy.
 */
public class GiftDetailDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233gift_detail_popu"), null);
        setContentView(view);
        final GiftModel gift = (GiftModel) PublicCache.getInstance().get("GIFT");
        setTitle(gift.giftName);
        ((TextView) findViewByName("sy233tv_gift_content")).setText(gift.giftDetail);
        ((TextView) findViewByName("sy233tv_gift_code")).setText(gift.isReceive ? gift.giftCode : "");
        View copy = findViewByName("sy233bt_copy");
        copy.setVisibility(gift.isReceive ? View.VISIBLE : View.GONE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftPackageDialog.copyGiftCode(activity, gift);
            }
        });
        return view;
    }

    @Override
    public String getDialogTag() {
        return "GiftDetailDialog";
    }
}
