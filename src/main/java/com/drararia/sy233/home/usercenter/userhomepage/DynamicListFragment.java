package com.drararia.sy233.home.usercenter.userhomepage;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.usercenter.model.MyDynamicModel;
import com.drararia.sy233.home.usercenter.model.MyDynamicParser;

import app.account.GameUserApi;
import app.adapter.DynamicAdapter;

/**
 * A user's activity (the logged-in user's own without a uid), newest first, page by page.
 */
public class DynamicListFragment extends UserPageListFragment<MyDynamicModel> {

    public static DynamicListFragment newInstance(int index, String title, String uid) {
        return withArguments(new DynamicListFragment(), index, title, uid);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new DynamicAdapter(getActivity(), items, recyclerView);
    }

    @Override
    protected void loadItems() {
        GameUserApi.getInstance(getActivity()).getMyDynamic(this, pageSize, currentPage, uid, "successItems", "errorItems");
    }

    /** A post deleted on its page (action 1): read the list again. */
    @CallbackMethad(id = "updatePostOpt")
    private void onPostChanged(String postId, int action) {
        if (action == 1) {
            refreshWhenShown();
        }
    }

    /** A game comment published, changed or deleted: read the list again. */
    @CallbackMethad(id = "upLoadCommentSuccess")
    private void onCommentChanged(Object... params) {
        refreshWhenShown();
    }

    @CallbackMethad(id = "successItems")
    private void onItemsLoaded(MyDynamicParser parser) {
        showPage(parser.itemList, parser.pageNext, "还没有动态哦~");
        // The page's owner shows how many there are in all.
        CallbackManager.getInstance().post("upDataMyTotalDynamicCallBack", PersonalCenterActivity.cacheKeyPrefix + uid, true,
                parser.itemTotal);
    }
}
