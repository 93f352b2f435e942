package cn.sy233.sdk.view;

import android.content.Context;

/**
 * The gift dialog's body: a list (id 810) in a pull-to-refresh layout (id 811).
 */
public class GiftPackageLayout extends RecordListView {

    public GiftPackageLayout(Context context) {
        super(context, "礼包");
    }
}
