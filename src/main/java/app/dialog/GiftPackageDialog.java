/*
 * Lists gift packages for the current sub-account and lets the player claim one or copy its code.
 * Requests go through GiftController with this dialog's tag and a callback id. Results arrive at
 * the methods annotated with that id, and those methods update the shared gifts list behind the
 * adapter. The requesting flag keeps pull-to-refresh from overlapping an outstanding request. The
 * refreshing flag tells the success handler to replace the list rather than append to it.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import adapter.GiftAdapter;
import app.util.Logger;
import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import cn.sy233.sdk.usercenter.controller.GiftController;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;
import cn.sy233.sdk.view.GiftPackageLayout;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import java.util.ArrayList;
import java.util.List;

public class GiftPackageDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, GiftAdapter.OnGiftClickListener {
    private ListView listView;
    private GiftAdapter adapter;
    private List<GiftModel> gifts;
    
    // 下拉刷新
    PullToRefreshLayout refreshLayout;
    /**
     * Set by pull-to-refresh so that a successful load replaces the list rather than appending to
     * it.
     */
    private boolean refreshing = false;
    boolean requesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GiftPackageLayout view = new GiftPackageLayout(inflater.getContext());
        setContentView(view);
        setupList(inflater.getContext());
        return view;
    }

    @Override
    public String getDialogTag() {
        return "GiftPackageDialog";
    }

    /**
     * Records the length before appending so the span covers exactly the new text; for example, a
     * builder holding "ab" plus "cd" gets the span over 2 to 4. Returns the same builder for
     * chaining.
     */
    public static SpannableStringBuilder appendSpan(SpannableStringBuilder ssb, CharSequence text, Object what, int flags) {
        int start = ssb.length();
        ssb.append(text);
        ssb.setSpan(what, start, ssb.length(), flags);
        return ssb;
    }

    private void setupList(Context context) {
        // Without a current sub-account nothing is wired up and no request is sent, since every
        // request needs that account's id.
        if (getUserInfo().getCurrentSubAccount() == null) {
            showToast("");
            return;
        }

        this.listView = (ListView) findViewById(810);
        refreshLayout = (PullToRefreshLayout) findViewById(811);
        refreshLayout.setCanLoadMore(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Ignores pulls while a request is outstanding; either result callback clears the
                // flag.
                if (!requesting) {
                    requestGiftList();
                    requesting = true;
                    refreshing = true;
                }
            }
            @Override
            public void loadMore() {
                refreshing = false;
            }
        });
        this.gifts = new ArrayList<GiftModel>();
        this.adapter = new GiftAdapter(context, gifts);
        this.adapter.setOnGiftClickListener(this);
        this.listView.setAdapter(adapter);

        requestGiftList();

        showLoading("");
        this.listView.setOnItemClickListener(this);
    }

    private void requestGiftList() {
        GiftController.getInstance(activity).requestGiftList(getDialogTag(), getUserInfo().getCurrentSubAccount().id,
                "getSuccess", "getError");
    }

    /**
     * Success callback with the gift list in params[0]. A non-empty result replaces or extends the
     * list, and the rows then slide in from the list's right edge, each starting 90 ms after the
     * previous (0.3 × 300 ms). An empty result shows the layout's view 2 when nothing is listed
     * yet, and otherwise only a toast.
     */
    @CallbackMethad(id = "getSuccess")
    private void dismissOnCloseAll(Object... params) {
        requesting = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        List<GiftModel> gList = (List<GiftModel>) params[0];

        if (gList != null && gList.size() > 0) {
            if (refreshing) {
                gifts.clear();
            }
            gifts.addAll(gList);
            TranslateAnimation animation = new TranslateAnimation(listView.getWidth(), 0,0,0);
            animation.setDuration(300);
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
            //设置控制器
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
        } else if (gifts.size() == 0) {
            refreshLayout.showView(2);
        } else if (gList == null || gList.size() == 0){
            Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
        }
        Logger.debug("getSuccess");

    }

    /**
     * Error callback for both the list request and gift claims; params[1] holds the message for
     * the toast. When nothing is listed, the layout's view 3 is shown, and tapping it hides it and
     * retries the list request.
     */
    @CallbackMethad(id = "getError")
    private void onGiftsError(Object... params) {
        requesting = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        if (gifts.size() == 0) {
            refreshLayout.showView(3);
            View err = refreshLayout.getView(3);
            err.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    requestGiftList();
                    showLoading("");
                }
            });
        }
        showToast(params[1].toString());
    }

    /**
     * Applies a gift claim reported through this callback: every entry with the same giftId takes
     * the new code and remaining count. The counter i tracks its adapter position so that only
     * that row is rebound.
     */
    @CallbackMethad(id = "receiveGift")
    private void onGiftReceived(Object... params) {
        GiftModel gift = (GiftModel) params[0];
        int i = 0;
        for (GiftModel g : gifts) {
            if (g.giftId.equals(gift.giftId)) {
                g.isReceive = true;
                g.giftCode = gift.giftCode;
                g.giftRemain = gift.giftRemain;
                updateItemView(i);
            }
            i ++;
        }
    }

    /**
     * The position is the row index passed through receiveGift in onGiftClick. The remaining count
     * is decremented locally (for example 10 becomes 9), and the new code is copied to the
     * clipboard straight away.
     */
    @CallbackMethad(id = "receiveSuccess")
    private void onGiftReceiveSuccess(GiftCode giftCode, int position) {
        dismissLoadingDelayed();
        gifts.get(position).isReceive = true;
        gifts.get(position).giftCode = giftCode.giftCode;
        gifts.get(position).giftRemain = gifts.get(position).giftRemain - 1;
        updateItemView(position);
        showToast("\u9886\u53d6\u793c\u5305\u6210\u529f");
        copyGiftCode(activity, gifts.get(position));
    }

    /**
     * Rebinds one row in place instead of notifying the whole adapter. Children are indexed from
     * the first visible row, so with first visible 3, position 5 maps to child 2; positions above
     * the visible window are skipped.
     */
    private void updateItemView(int i) {
        // 重新绑定第i条数据
        int firstPosition = listView.getFirstVisiblePosition();
        if (i - firstPosition >= 0) {
            //得到要更新的item的view
            View view = listView.getChildAt(i - firstPosition);
            //重置数据
            adapter.bindGiftView(view, i);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PublicCache.getInstance().put("GIFT", parent.getAdapter().getItem(position));
        GiftDetailDialog dialog = new GiftDetailDialog();
        dialog.show(getFragmentManager(),"GiftDetailDialog");
    }

    @Override
    public void onGiftClick(GiftModel gift, int position) {
        // An already claimed gift is copied again. Otherwise a claim is sent with the row position
        // so the success callback can update that row, and failures go to the list's error
        // handler.
        if (gift.isReceive) {
            copyGiftCode(activity, gift);
        } else {
            GiftController.getInstance(activity)
                    .receiveGift(getDialogTag(), gift.giftId,
                            getUserInfo().getCurrentSubAccount().id , position,
                            "receiveSuccess", "getError");
            showLoading("");
        }
    }

    public static void copyGiftCode(Context context, GiftModel gift) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("", gift.giftCode));
        Toast.makeText(context, "\u590d\u5236\u793c\u5305\u6210\u529f", Toast.LENGTH_SHORT).show();
    }
}
