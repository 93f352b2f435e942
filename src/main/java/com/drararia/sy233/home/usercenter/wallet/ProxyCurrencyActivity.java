/*
 * Shows the user's proxy currency as a paged list with pull-to-refresh and load-more.
 * loadProxyList sends one page request through AccountManager. On a refresh, the "success"
 * callback replaces the list; on load-more, it appends to it. The "error" callback rolls the page
 * number back so the same page is asked for again. pageIndex, pageSize, swipeLayout and
 * recyclerView come from RefreshLimitActivity.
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
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyModel;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyParser;

import app.adapter.ProxyCurrencyAdapter;

import app.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_transaction_record)
public class ProxyCurrencyActivity extends RefreshLimitActivity {

    private List<ProxyCurrencyModel> proxyList;
    private ProxyCurrencyAdapter proxyAdapter;
    /**
     * Records whether the request in flight is a refresh, so onListSuccess knows to clear the list
     * before adding the page.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("代币",1);
        initRecyclerView(savedInstanceState);
        initAdapter();
        setSpinnerVisible(true);
        loadProxyList(true);
    }

    private void loadProxyList(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            // A refresh always starts again from page 1 and turns load-more back on, in case an
            // earlier last page switched it off.
            pageIndex = 1;
            recyclerView.setCanLoadMore(true);
        }
        // Marks a load as in progress; both callbacks clear this flag.
        recyclerView.setLoadingMore(true);
        AccountManager.getInstance(this).getProxyCurrencyList(this, pageSize, pageIndex, "success", "error");
    }

    private void initAdapter(){
        proxyList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        proxyAdapter = new ProxyCurrencyAdapter(this, recyclerView, proxyList);
        recyclerView.setAdapter(proxyAdapter);
    }

    @CallbackMethad(id = "success")
    private void onListSuccess(ProxyCurrencyParser proxyCurrencyParser) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        if (isRefresh) {
            proxyList.clear();
        }
        if (proxyCurrencyParser.itemList != null && proxyCurrencyParser.itemList.size() > 0) {
            proxyList.addAll(proxyCurrencyParser.itemList);
            // The server's pageNext flag decides whether another page can be loaded.
            recyclerView.setCanLoadMore(proxyCurrencyParser.pageNext);
        } else if (proxyList.size() == 0) {
            showStateMessage(R.mipmap.nothing, "您没有代币哦~",false);
        }
        proxyAdapter.notifyDataSetChanged();
        recyclerView.setLoadingMore(false);
    }

    @CallbackMethad(id = "error")
    private void onListError(int code, String errorMsg) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes onLoadMore's increment. If page 3 fails, pageIndex returns to 2, and the next
        // load-more asks for page 3 again. A failed page 1 stays at 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // The error view replaces the list only when it is empty; otherwise only the toast reports
        // the failure.
        if (proxyList.size() == 0) {
            showErrorState();
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadProxyList(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // The page number moves forward before the request, and onListError moves it back if the
        // request fails.
        pageIndex++;
        loadProxyList(false);
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        loadProxyList(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "代币页面";
    }

}
