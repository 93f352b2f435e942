package com.drararia.sy233.home.usercenter.userhomepage;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.usercenter.model.MyCommentModel;
import com.drararia.sy233.home.usercenter.model.MyCommentParser;

import app.account.GameUserApi;
import app.adapter.CommentAdapter;

/**
 * A user's game comments (the logged-in user's own without a uid), newest first, page by page.
 */
public class CommentListFragment extends UserPageListFragment<MyCommentModel> {

    public static CommentListFragment newInstance(int index, String title, String uid) {
        return withArguments(new CommentListFragment(), index, title, uid);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new CommentAdapter(getActivity(), items, recyclerView);
    }

    @Override
    protected void loadItems() {
        GameUserApi.getInstance(getActivity()).getUserGameComments(this, pageSize, currentPage, uid, "successItems", "errorItems");
    }

    /** A comment liked, replied to or a reply deleted on the comment's own page: read the list again. */
    @CallbackMethad(id = "upLoadCommentSuccess")
    private void onCommentChanged(Object... params) {
        refreshWhenShown();
    }

    @CallbackMethad(id = "successItems")
    private void onItemsLoaded(MyCommentParser parser) {
        showPage(parser.itemList, parser.pageNext, "还没有点评过游戏哦~");
        // The page's owner shows how many there are in all.
        CallbackManager.getInstance().post("upDataMyTotalCommentCallBack", PersonalCenterActivity.cacheKeyPrefix + uid, true,
                parser.itemTotal);
    }
}
