/*
 * Lists the games being downloaded, grouped, in one scrolling page with a header and an
 * empty-state text. The list comes from DataManager's downloading games and is handed to a
 * DownloadListAdapter, which is also registered with DataManager under TAG so that download
 * changes reach it. The adapter reports emptiness back through onEmptyChanged. onResume rebuilds
 * the groups, and onDestroy removes the registration by the same key.
 */
package com.drararia.sy233.home.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;

import app.download.ui.DownloadListAdapter;

/**
 * 下载管理: the games being downloaded, paused, downloaded and to update, each group with its
 * batch action; a row's button pauses, resumes or installs.
 */
@ContentView(R.layout.activity_download_manager)
public class DownloadManagerActivity extends BaseActivity implements DownloadListAdapter.EmptyStateListener {
    /**
     * The key used both to register the adapter with DataManager and to unregister it, so both
     * calls must use the same value.
     */
    private static final String TAG = "DownloadManagerActivity";

    @ViewInject(R.id.recyclerview)
    private CustomRecycler recyclerView;
    @ViewInject(R.id.fl_download_header)
    private FrameLayout headerLayout;
    @ViewInject(R.id.tv_download_empty)
    private TextView emptyView;

    private DownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus(getPageTitle(), 1);
        initStateHelper();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every row is built from DataManager's list at once, so load-more stays off.
        recyclerView.setEnableLoad(false);
        DataManager dataManager = DataManager.getInstance(this);
        // This activity is passed as the EmptyStateListener, so the adapter decides when
        // onEmptyChanged runs.
        adapter = new DownloadListAdapter(this, recyclerView, dataManager.getDownloadingGames(), headerLayout, this);
        recyclerView.setAdapter(adapter);
        // The matching unregister is in onDestroy.
        dataManager.registerCallback(TAG, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the groups each time the page returns to the front, so changes made while
        // another page was in front show up.
        adapter.reloadGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance(this).unregisterCallback(TAG);
    }

    @Override
    public void onEmptyChanged(boolean isShowEmptyLayout) {
        // The empty text and the header are always opposite: when one is visible the other is
        // gone.
        emptyView.setVisibility(isShowEmptyLayout ? View.VISIBLE : View.GONE);
        headerLayout.setVisibility(isShowEmptyLayout ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getPageTitle() {
        return "下载管理";
    }
}
