package com.drararia.sy233.home.usercenter.userhomepage;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.account.GameUserApi;
import app.comment.GoodsListAdapter;

/**
 * The goods a user put up for trade (the logged-in user's own without a uid), page by page.
 */
public class GoodsListFragment extends UserPageListFragment<GoodsInfo> {

    public static GoodsListFragment newInstance(int index, String title, String uid) {
        return withArguments(new GoodsListFragment(), index, title, uid);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new GoodsListAdapter(getActivity(), recyclerView, items);
    }

    @Override
    protected void loadItems() {
        GameUserApi.getInstance(getActivity()).getMyTransactions(this, pageSize, currentPage, uid, "successItems", "errorItems");
    }

    @CallbackMethad(id = "successItems")
    private void onItemsLoaded(GoodsListParse parser) {
        showPage(parser.itemList, parser.pageNext, "还没有交易过商品哦~");
        // The page's owner shows how many there are in all.
        CallbackManager.getInstance().post("upDataMyTotalGoodsCallBack", PersonalCenterActivity.cacheKeyPrefix + uid, true,
                parser.itemTotal);
    }
}
