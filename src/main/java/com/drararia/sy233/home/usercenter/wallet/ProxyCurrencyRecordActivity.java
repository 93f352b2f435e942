/*
 * Shows the proxy currency records for one game as a paged list. The game id and name arrive as
 * intent extras: the id filters every request, and the name goes into the title. loadRecords asks
 * AccountManager for one page. onRecordsSuccess replaces or extends recordList, depending on
 * whether the request was a refresh. onRecordsError steps pageIndex back so the failed page is
 * fetched again. Paging state and views come from RefreshLimitActivity.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyRecordModel;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyRecordParser;

import app.adapter.ProxyCurrencyRecordAdapter;

import app.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_transaction_record)
public class ProxyCurrencyRecordActivity extends RefreshLimitActivity {

    private List<ProxyCurrencyRecordModel> recordList; //代币明细集合
    private ProxyCurrencyRecordAdapter recordAdapter;

    /**
     * Set by loadRecords for the request in flight and read in onRecordsSuccess to decide whether
     * to clear the list first.
     */
    private boolean isRefresh;
    private String gameId; //游戏id
    private String gameName; //游戏名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        Intent intent = getIntent();
        // The same gameId goes with every page request, refreshes included.
        gameId = intent.getStringExtra("gameId");
        gameName = intent.getStringExtra("gameName");
        showStatus(gameName + " - 代币明细",1);
        initRecyclerView(savedInstanceState);
        initAdapter();
        setSpinnerVisible(true);
        loadRecords(true);
    }

    private void initAdapter(){
        recordList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        recordAdapter = new ProxyCurrencyRecordAdapter(this, recyclerView, recordList);
        recyclerView.setAdapter(recordAdapter);
    }

    private void loadRecords(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            // A refresh restarts at page 1 and turns load-more back on.
            pageIndex = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        AccountManager.getInstance(this).getProxyCurrencyRecordList(this,gameId ,pageSize, pageIndex, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onRecordsSuccess(ProxyCurrencyRecordParser proxyCurrencyRecordParser){
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        if (isRefresh) {
            recordList.clear();
        }
        // A page with items is appended, and pageNext decides whether load-more stays enabled.
        if (proxyCurrencyRecordParser.itemList != null && proxyCurrencyRecordParser.itemList.size() > 0) {
            recordList.addAll(proxyCurrencyRecordParser.itemList);
            recordAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(proxyCurrencyRecordParser.pageNext);
        } else {
            recordAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            if (recordList.size() == 0) {
                showStateMessage(R.mipmap.nothing, "暂无明细哦~",false);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onRecordsError(int code, String errorMsg){
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // On failure, the loading-more indicator is reset after 1000 ms and the list is redrawn.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // A failed page 2 brings pageIndex back to 1, so the next load-more retries page 2. A
        // failed first page stays at 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // When records are already shown, only the toast reports the failure.
        if (recordList.size() == 0) {
            showErrorState();
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadRecords(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // The page number moves forward before the request, and onRecordsError moves it back on
        // failure.
        pageIndex++;
        loadRecords(false);
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        loadRecords(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        // Uses the same gameName extra as the toolbar title set in onCreate.
        return gameName +"-代币明细页面";
    }
}
