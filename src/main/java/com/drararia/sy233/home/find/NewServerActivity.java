/*
 * Shows the server-opening table, grouped by open time, with pull-to-refresh and no paging. The
 * activity registers with CallbackManager so that GameService's replies reach the methods tagged
 * "success" and "error". Opening the page, pulling to refresh and tapping retry all call
 * loadServers. Each success empties and refills the one list the adapter holds. The registration
 * is removed in onDestroy.
 */
package com.drararia.sy233.home.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.find.model.NewServerModel;
import com.drararia.sy233.home.find.model.NewServerParse;
import com.drararia.sy233.home.search.OpenServerSearchActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.GameService;
import home.newserver.NewServerAdapter;

/**
 * 新游开服：按开服时间分组的开服列表，下拉刷新
 */
@ContentView(R.layout.activity_new_server)
public class NewServerActivity extends RefreshLimitActivity {

    /**
     * The adapter is given this same list instance, so a load clears and refills it rather than
     * replacing it.
     */
    private List<NewServerModel> servers = new ArrayList<>();
    private NewServerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load, so the "success" and "error" replies have a receiver.
        CallbackManager.getInstance().register(this);
        showStatus("开服表", 0x19);
        initRecyclerView(savedInstanceState);
        swipeLayout.setEnabled(true);
        // Paging is off, so onLoadMore only clears the loading indicator.
        recyclerView.setCanLoadMore(false);
        adapter = new NewServerAdapter(this, recyclerView, servers);
        recyclerView.setAdapter(adapter);
        setSpinnerVisible(true);
        loadServers();
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        if (view.getId() == R.id.toolbar_search) {
            startActivity(new Intent(this, OpenServerSearchActivity.class));
        }
    }

    private void loadServers() {
        // The two strings are the @CallbackMethad ids below that receive the result.
        GameService.getInstance(this).loadServices(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onServersLoaded(NewServerParse parse) {
        servers.clear();
        // A null itemList leaves the list empty instead of failing, so onDataLoaded then gets an
        // empty list.
        if (parse.itemList != null) {
            servers.addAll(parse.itemList);
        }
        adapter.notifyDataSetChanged();
        onDataLoaded(servers, null);
    }

    @CallbackMethad(id = "error")
    private void onServersError(Object... result) {
        // Expects at least two values and uses the second, turned to text, as the failure message.
        onLoadFailed(servers, String.valueOf(result[1]));
    }

    @Override
    protected void refreshData() {
        loadServers();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        loadServers();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Because load-more is disabled, any load-more call only resets the loading state.
        recyclerView.setLoadingMore(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

    /** The download count on the bar, as each download starts or ends (registered in onCreate). */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int count) {
        super.showStateCode(count);
    }

    @Override
    public String getPageTitle() {
        return "开服表";
    }
}
