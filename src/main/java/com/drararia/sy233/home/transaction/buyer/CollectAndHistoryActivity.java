/*
 * Lists goods from GoodsApi, with the "type" extra choosing the list: type 0 is the browsing
 * history, and any other value is the favourites. loadData requests one page. refreshData resets
 * to page 1 and marks a replace, while onLoadMore moves to the next page and marks an append. A
 * toolbar button toggles a select mode. The adapter reports selection changes to onDataChanged,
 * which rebuilds selectedIds and the delete button label. Deleting sends the selected ids, then
 * resets the selection and reloads from page 1. The activity registers with CallbackManager for
 * its handlers and unregisters in onDestroy.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;
import com.drararia.sy233.utils.ClickUtils;

import app.account.GoodsApi;

import app.goods.GoodsAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_goods_list)
public class CollectAndHistoryActivity extends RefreshLimitActivity implements GoodsAdapter.OnDataChangedListener {

    /**
     * Read from the intent, defaulting to 0. It picks the page title and is sent with both the
     * list and delete requests.
     */
    private int type;

    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteLayout;
    @ViewInject(R.id.tv_delete)
    private TextView deleteButton;
    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllBox;


    //列表数据
    private List<String> selectedIds;
    private List<GoodsInfo> goodsList = new ArrayList<>();

    //适配器
    private GoodsAdapter adapter;

    /**
     * Starts true, so the first load from onCreate replaces the list. onLoadMore sets it to false
     * so the next page is appended.
     */
    private boolean refreshing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        type = getIntent().getIntExtra("type", 0);
        showStatusFull(type==0 ? "" : "", "", "", 0x41);

        initStateHelper();
        initRecyclerView(savedInstanceState);
        setupAdapter();

        setSpinnerVisible(true);
        loadData();
    }

    private void setupAdapter() {
        // selectedIds is created before the adapter, because onDataChanged and updateDeleteButton
        // both read it.
        selectedIds = new ArrayList<>();
        goodsList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new GoodsAdapter(this, recyclerView, goodsList, 1);
        adapter.setOnDataChangedListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(){
        // The ids "successLoad" and "errorLoad" match the handlers below, and type selects which
        // goods list is fetched.
        GoodsApi.getInstance(this).getBuyerLikedGoodsList(this,pageIndex, pageSize, type, "successLoad", "errorLoad");
    }

    @CallbackMethad(id = "successLoad")
    private void onLoadSuccess(GoodsListParse parse){
        // Stops every loading indicator before the rows change.
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        setBusyVisible(false);

        // On a refresh, the old rows and selected ids are cleared. The select-all box and the
        // adapter's select action are reset, and the delete button is updated to its disabled
        // state.
        if(refreshing) {
            goodsList.clear();
            selectedIds.clear();

            //清除选择操作
            selectAllBox.setChecked(false);
            adapter.setSelectAction(0);
            updateDeleteButton();
        }

        List<GoodsInfo> orderList = parse.itemList;
        if(orderList!=null&&orderList.size()>0){
            goodsList.addAll(orderList);
            // Called after the new rows are added, so the adapter's selection state covers them
            // too.
            adapter.applySelection();
            recyclerView.setLoadingMore(false);
            // Whether more pages exist comes from parse.pageNext, and it is updated only when a
            // non-empty page arrives.
            recyclerView.setCanLoadMore(parse.pageNext);
        }else{
            // The empty message shows only when no rows are loaded at all, so an empty later page
            // keeps the existing rows.
            if(goodsList.size()==0) showStateMessage(R.mipmap.nothing, "", false);
        }
        // The toolbar commit button is shown only while the list has rows.
        updateEmptyView();
    }

    @CallbackMethad(id = "errorLoad")
    private void onLoadError(Object...objs){
        updateEmptyView();
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // After a one-second delay, the load-more state is cleared and the adapter is refreshed.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);

        // Undoes the increment made by onLoadMore, so the next attempt asks for the same page: a
        // failed load of page 3 returns pageIndex to 2. Page 1 stays at 1.
        if (pageIndex > 1) pageIndex--;
        // The error state replaces the list only when nothing is shown yet.
        if (goodsList.size() == 0) {
            showErrorState();
        }
        // Assumes the second callback argument carries the message to show.
        Toast.makeText(this, objs[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /*有数据时才显示标题栏按钮*/
    private void updateEmptyView(){
        if (goodsList != null && goodsList.size() > 0) {
            getStateHelper().commitText.setVisibility(View.VISIBLE);
        } else {
            getStateHelper().commitText.setVisibility(View.GONE);
        }
    }

    private void updateDeleteButton(){
        // With no selection the button is disabled and greyed; otherwise it is enabled and its
        // label includes the selected count.
        if(selectedIds==null||selectedIds.size()==0){
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.graytextcolor2));
            deleteButton.setText("");
        }else{
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.titleBlackColor));
            deleteButton.setText(""+selectedIds.size()+")");
        }
    }

    @ViewClick(values = {R.id.tv_delete,R.id.ll_all_select})
    private void onBottomClick(View view){
        switch (view.getId()){
            case R.id.ll_all_select:
                // Flips the select-all box, then sets the adapter's action to 1 when it is now
                // checked or 2 when it is unchecked, and applies it.
                selectAllBox.setChecked(!selectAllBox.isChecked());
                adapter.setSelectAction(selectAllBox.isChecked()?1: 2);
                adapter.applySelection();
                break;
            case R.id.tv_delete:
                showLoadingDialog("");

                // Joins the ids with a comma after each one, so ids A and B are sent as "A,B,".
                StringBuffer buffer = new StringBuffer();
                for(String id:selectedIds){
                    buffer.append(id+",");
                }

                GoodsApi.getInstance(this).deleteInterestedGoods(this,type, buffer.toString(),"deleteSuccess","deleteError");
                break;
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()){
            case R.id.toolbar_commit:
                // Only acts when ClickUtils.isValidClick returns true.
                if(ClickUtils.isValidClick()){
                    // The current label decides the branch. One branch shows the delete bar and
                    // turns select mode on. The other hides the bar, turns select mode off, and
                    // clears the select action and the select-all box.
                    if("".equals(getStateHelper().commitText.getText())){
                        deleteLayout.setVisibility(View.VISIBLE);
                        getStateHelper().commitText.setText("");
                        adapter.setSelectMode(true);
                        adapter.applySelection();
                    }else{
                        deleteLayout.setVisibility(View.GONE);
                        getStateHelper().commitText.setText("");
                        adapter.setSelectMode(false);
                        adapter.setSelectAction(0);
                        selectAllBox.setChecked(false);
                        adapter.applySelection();
                    }
                }
                break;
        }
    }

    /*反馈选择状态改变*/
    @Override
    public void onDataChanged() {
        // Rebuilds selectedIds from the rows' isSelect flags instead of tracking the changes.
        // Select-all is checked when the count equals the list size, which is also true for an
        // empty list.
        selectedIds.clear();
        if(goodsList==null) return;
        int count = 0;
        for(GoodsInfo info : goodsList){
            if(info.isSelect){
                count++;
                selectedIds.add(info.goodsId);
            }
        }
        if(count==goodsList.size())selectAllBox.setChecked(true);
        else selectAllBox.setChecked(false);
        updateDeleteButton();
    }


    /*反馈删除状态改变*/
    @CallbackMethad(id = "deleteSuccess")
    private void onDeleteSuccess(){
        // Leaves select mode the same way the toolbar toggle does, then reloads from page 1, which
        // also clears selectedIds.
        dismissLoadingDialog();

        deleteLayout.setVisibility(View.GONE);
        getStateHelper().commitText.setText("");
        adapter.setSelectMode(false);
        adapter.setSelectAction(0);
        selectAllBox.setChecked(false);

        refreshData();
    }

    @CallbackMethad(id = "deleteError")
    private void onDeleteError(Object...objs){
        dismissLoadingDialog();
        Toast.makeText(this, objs[1].toString(), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onRetryClick() {
        // Retry hides the busy view, shows the spinner and reloads from the first page.
        setBusyVisible(false);
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void refreshData() {
        // Sets refreshing before loadData, so onLoadSuccess replaces the rows instead of appending
        // to them.
        swipeLayout.setRefreshing(true);
        pageIndex = 1;
        refreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore(CustomRecycler v) {
        // Moves to the next page and marks an append; onLoadError steps pageIndex back if this
        // load fails.
        pageIndex++;
        refreshing = false;
        loadData();
    }

    @Override
    public String getPageTitle() {
        // Type 0 is the browsing history page; every other value is the favourites page.
        return type==0 ? "商品浏览记录页面" : "商品收藏页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }
}
