/*
 * Puts a ListView inside a PullToRefreshLayout as the dialog's body, 320dp high. Subclasses give
 * their own title through the package-private constructor, as GiftPackageLayout does.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.widget.ListView;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

/**
 * The transaction dialog's body: a list (id 810) in a pull-to-refresh layout (id 811).
 */
public class RecordListView extends PopupFrame {

    public RecordListView(Context context) {
        this(context, "交易记录");
    }

    RecordListView(Context context, String title) {
        super(context, title);
        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(context);
        refreshLayout.setId(811);
        ListView listView = new ListView(context);
        listView.setId(810);
        // The list is the refresh layout's only child.
        refreshLayout.addView(listView);
        addBody(refreshLayout, 320f);
    }
}
