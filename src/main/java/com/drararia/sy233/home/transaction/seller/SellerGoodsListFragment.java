/*
 * Shows one tab of a seller's own goods list, with the tab chosen by the "action" argument ("0" to
 * "3", each with its own empty-state message). Goods are loaded through
 * GoodsApi.manageCommodities, and the result comes back by name to the "successLoad" or
 * "errorLoad" methods registered with CallbackManager. Deletion works the same way through
 * "successDelete" and "errorDelete". Before each load, onRefresh or onLoadMore set the paging
 * state (currentPage, isRefresh), and the callbacks read it back. After a delete or an upload, a
 * CallbackManager post makes other registered lists refresh.
 */
package com.drararia.sy233.home.transaction.seller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.account.GoodsApi;
import app.goods.GoodsAdapter;
import app.transaction.GoodsSellerAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import java.util.ArrayList;
import java.util.List;

import dialogs.WebPopupDialog;

/**
 * 我卖的  未上架   售卖中   已卖出 列表
 */
public class SellerGoodsListFragment extends BaseListFragment {

    public static final int LOAD_DELAY_MS = 1500;
    private GoodsSellerAdapter adapter;

    private int columnCount;

    /**
     * Backing list shared with the adapter; initAdapter replaces it before building the adapter,
     * so the adapter holds the same instance that the callbacks clear and fill.
     */
    private List<GoodsInfo> goodsList = new ArrayList<>();

    private boolean isRefresh = true;
    private String action;
    private String titleStyle;
    /**
     * Cleared by every loadGoods call and set again only in onDestroy, so becoming visible starts
     * a load only if no load has run since creation.
     */
    private boolean shouldLoad = true;
    private boolean isCreated;

    /**
     * Goods chosen for deletion; kept in a field because the confirm dialog is built once and
     * reads it when clicked, and onDeleteSuccess removes it from the list.
     */
    public GoodsInfo selectedGoods;
    private Dialog deleteDialog;

    /**
     * The Bundle is attached before it is filled; being the same object, the later puts still
     * reach getArguments.
     */
    public static SellerGoodsListFragment newInstance(int columnCount, String tag, String catalog, String ctype) {
        SellerGoodsListFragment fragment = new SellerGoodsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putInt("columnCount", columnCount);
        args.putString("action", catalog);
        args.putString("titleStyle", ctype);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible, but only after onCreate has run and while shouldLoad
        // is still true.
        if (isCreated && isVisibleToUser && shouldLoad) {
            setLoadingState(true);
            loadGoods();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_category, null);
        // Arguments come from newInstance; titleStyle must be a numeric string, since it is parsed
        // below.
        columnCount = (Integer) getArguments().get("columnCount");
        action = (String) getArguments().get("action");
        titleStyle = (String) getArguments().get("titleStyle");
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initAdapter();
        // The tab whose index equals titleStyle loads at once; for example, columnCount 2 with
        // titleStyle "2" loads here, while the other tabs wait for setUserVisibleHint.
        if (columnCount == Integer.parseInt(titleStyle)) {
            setLoadingState(true);
            loadGoods();
        }
        return view;
    }

    private void initAdapter() {
        goodsList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new GoodsSellerAdapter(getActivity(), recyclerView, goodsList, 8);
        adapter.setOnGoodsActionListener(new GoodsAdapter.OnGoodsActionListener() {
            @Override
            public void onGoodsDeleted(GoodsInfo goodsInfo, int position) {

            }

            @Override
            public void onGoodsCancelled(GoodsInfo goodsInfo) {
                // Set on every tap so the single, reused dialog deletes the goods picked last
                // rather than the goods it was first built for.
                selectedGoods = goodsInfo;
                if (deleteDialog == null) {
                    deleteDialog = DialogUtils.showConfirmDialog(getActivity(), "您确定要删除此商品吗？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only when the dialog reports button index 0.
                            if (which == 0) {
                                deleteGoods(selectedGoods);
                            }
                        }
                    });
                }
                deleteDialog.show();
            }
        });
        adapter.setRole(GoodsAdapter.Role.SELLER);
        recyclerView.setAdapter(adapter);
    }

    private void deleteGoods(GoodsInfo goodsInfo) {
        // Either delete callback closes this progress dialog.
        showProgressDialog("正在删除");
        GoodsApi.getInstance(getActivity()).deleteGoods(this, goodsInfo.goodsId, "successDelete", "errorDelete");
    }

    @CallbackMethad(id = "upDeleteDataCallBack")
    private void onUpDeleteDataChanged(Object flag) {
        // Reference check: refreshes unless the received value is this instance.
        if (this != flag) {
            onRefresh();
        }
    }

    @CallbackMethad(id = "uploadSuccessCallBack")
    private void onUploadSuccess(Object flag)    //上传商品成功的回调
    {
        // The value must be a String; only "1" triggers a refresh.
        String successFlag = (String) flag;
        if ((this != flag) && "1".equals(successFlag)) {
            onRefresh();
        }
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess(Object... params) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        // Removes by equality on the stored object; the empty-state message then depends on
        // action, and an action outside "0" to "3" shows no message.
        goodsList.remove(selectedGoods);
        if (goodsList.size() == 0) {
            switch (action) {
                case "0":
                    showError(R.mipmap.nothing, "您还没有发布相关的商品", false);
                    break;
                case "1":
                    showError(R.mipmap.nothing, "暂无未上架商品", false);
                    break;
                case "2":
                    showError(R.mipmap.nothing, "暂无出售中商品", false);
                    break;
                case "3":
                    showError(R.mipmap.nothing, "暂无已卖出商品", false);
                    break;
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        // Passes this fragment along with true; onUpDeleteDataChanged skips its refresh when the
        // value it receives is this same instance.
        CallbackManager.getInstance().post("upDeleteDataCallBack", true, this);
    }

    @CallbackMethad(id = "errorDelete")
    private void onDeleteError(Object... params) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    private void loadGoods() {
        // pageSize and currentPage come from BaseListFragment; the call returns through
        // "successLoad" or "errorLoad".
        GoodsApi.getInstance(getActivity()).manageCommodities(this, pageSize, currentPage, action, "successLoad", "errorLoad");
        shouldLoad = false;
    }

    @CallbackMethad(id = "successLoad")
    private void onLoadSuccess(Object... params) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // A refresh replaces the list; a load-more appends to it.
        if (isRefresh) {
            goodsList.clear();
        }
        GoodsListParse parse = (GoodsListParse) params[0];
        List<GoodsInfo> list = parse.itemList;

        if (list != null && list.size() > 0) {
            goodsList.addAll(list);
            recyclerView.setLoadingMore(false);
            // Whether more pages exist comes from the server's pageNext; an empty page turns
            // load-more off.
            recyclerView.setCanLoadMore(parse.pageNext);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(false);
        }
        // Checked after appending, so it is true only when the whole list is empty, not just the
        // latest page; load-more is disabled then.
        if (goodsList.size() == 0) {
            recyclerView.setEnableLoad(false);
            switch (action) {
                case "0":
                    showError(R.mipmap.nothing, "您还没有发布相关的商品", false);
                    break;
                case "1":
                    showError(R.mipmap.nothing, "暂无未上架商品", false);
                    break;
                case "2":
                    showError(R.mipmap.nothing, "暂无出售中商品", false);
                    break;
                case "3":
                    showError(R.mipmap.nothing, "暂无已卖出商品", false);
                    break;
            }
        }
    }

    @CallbackMethad(id = "publishGoods")
    private void onPublishGoods() {
        // Only the "0" tab reacts to a publish request, by showing a web notice popup.
        if (action.equals("0")) {
            WebPopupDialog.newInstance(getActivity(), "http://app.example/static/homePop/trade_notice/sale_pop.html").show(getActivity().getFragmentManager(), "TransactionSalePopup");
        }
    }

    @CallbackMethad(id = "errorLoad")
    private void onLoadError(Object... params) {
        swipeLayout.setRefreshing(false);
        // The loading-more footer is reset a second later.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made by onLoadMore so the failed page is asked for again. If page 3
        // fails, currentPage goes back to 2 and the next load-more requests 3 again; page 1 stays
        // at 1.
        if (currentPage > 1) {
            currentPage -= 1;
        }
        // The network-error view replaces the list only when nothing is loaded; otherwise the
        // existing items stay and only a toast appears.
        if (goodsList.size() == 0) {
            showNetError();
        }
        // The error callback must supply at least two values, the second being the message.
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        onRefresh();
    }

    @Override
    protected void onRefresh() {
        // Jumps to the top and restarts from page 1 with isRefresh set, so the success callback
        // clears the old items first.
        recyclerView.scrollToPosition(0);
        currentPage = 1;
        isRefresh = true;
        loadGoods();
    }

    @Override
    public void onLoadMore(CustomRecycler recycleView) {
        // Advances the page before loading; onLoadError rolls it back on failure.
        currentPage++;
        isRefresh = false;
        loadGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so callbacks stop once the view is gone.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-arms the one-time visibility load for the next creation.
        shouldLoad = true;
    }
}
