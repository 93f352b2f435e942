/*
 * Lists wallet transactions page by page, and with action extra non-zero lists platform-coin
 * income and spending instead. loadRecords asks AccountManager for a page, passing actionType,
 * pageSize, pageIndex and the callback ids "success" and "error". CallbackManager routes these to
 * the @CallbackMethad methods because the activity registers in onCreate and unregisters in
 * onDestroy. The refreshing flag decides whether a loaded page replaces the list or is appended to
 * it, and pageIndex is stepped back when a load-more fails.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.usercenter.model.TransactionRecordModel;
import com.drararia.sy233.home.usercenter.model.TransactionRecordParse;

import app.account.AccountManager;
import app.adapter.TransactionRecordAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_transaction_record)
public class TransactionRecordActivity extends RefreshLimitActivity {

    private List<TransactionRecordModel> recordList = new ArrayList<>();
    private TransactionRecordAdapter recordAdapter;
    /**
     * 是否是刷新操作
     */
    private boolean refreshing=true;
    /**
     * 0 for the transaction list, any other value for the platform-coin list; it picks the titles,
     * the empty-state text, the adapter mode and the request type.
     */
    private int actionType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        actionType = getIntent().getIntExtra("action",0);
        showStatusWithSubtitle(actionType==0?"交易记录":"平台币收支记录" , "", 1);

        // Order matters here: the recycler must exist before initRecordList attaches the adapter,
        // and the adapter must exist before loadRecords can deliver results into it.
        initRecyclerView(savedInstanceState);
        //初始化数据
        initRecordList();
        //显示等待条
        setSpinnerVisible(true);
        loadRecords();
    }

    private void loadRecords(){
        // pageSize, pageIndex, swipeLayout and recyclerView are inherited from
        // RefreshLimitActivity.
        AccountManager.getInstance(this).getTransactionList(this,actionType, pageSize, pageIndex, "success", "error");

    }

    private void initRecordList(){
        // The adapter is built with this same list instance, and the callbacks change it in place
        // before calling notifyDataSetChanged, so the field must not be reassigned afterward.
        recordList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        //设置信息列表适配器
        recordAdapter = new TransactionRecordAdapter(this, recyclerView, recordList,actionType);
        recyclerView.setAdapter(recordAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @CallbackMethad(id = "success")
    private void onRecordsLoaded(Object... params){
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // params[0] is expected to be the parsed page.
        TransactionRecordParse data = (TransactionRecordParse) params[0];
        List<TransactionRecordModel> itemList = data.getItemList();
        // An empty page leaves the list untouched even on a refresh. The empty-state message
        // appears only when no rows were loaded earlier.
        if(itemList!=null && itemList.size()>0){
            setBusyVisible(false);
            if(refreshing){
                recordList.clear();
            }
            recordList.addAll(itemList);
            recordAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // Further paging is allowed only while the server reports a next page.
            recyclerView.setCanLoadMore(data.isPageNext());
        }else {
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(data.isPageNext());
            if(recordList.size()==0){
                showStateMessage(R.mipmap.nothing,actionType==0?"暂无交易记录":"暂无平台币收支记录",false);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onRecordsLoadFailed(Object... params) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // The loading-more indicator is cleared after a 1000 ms delay, not at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        },1000);
        // Undoes the increment made by onLoadMore so the same page is requested again. For
        // example, a failed load of page 3 returns pageIndex to 2, and the next load-more asks for
        // 3 again; page 1 is never decremented.
        if(pageIndex > 1){
            pageIndex--;
        }
        if(recordList.size() == 0){
            showErrorState();
        }
        // params[1] carries the error message shown to the user.
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void refreshData() {
        // A refresh restarts at page 1 and sets refreshing so the result replaces the current
        // rows.
        pageIndex=1;
        refreshing=true;
        loadRecords();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // Advances to the next page and clears refreshing so the result is appended.
        pageIndex++;
        refreshing=false;
        loadRecords();
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadRecords();
    }

    @Override
    public String getPageTitle() {
        return "交易记录页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after the activity is destroyed keeps late responses from reaching these
        // callbacks.
        CallbackManager.getInstance().unregister(this);
    }
}
