/*
 * Paged notice list with pull-to-refresh and load-more, both feeding one loader. isRefreshing
 * decides whether a page replaces the list or is appended to it, and pageIndex chooses the page
 * sent to the server. The same list instance is handed to the adapter, so it is changed in place
 * and never reassigned.
 */
package com.drararia.sy233.home.noticecenter;

import android.os.Bundle;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.noticecenter.model.NoticeModel;
import com.drararia.sy233.home.noticecenter.model.NoticeParser;

import adapter.NoticeAdapter;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知界面
 */
@ContentView(valueStr = "R.layout.activity_notice_center")
public class NoticeCenterActivity extends RefreshLimitActivity {

    @Override
    public String getPageTitle() {
        return "通知中心";
    }

    private boolean isRefreshing;
    private List<NoticeModel> noticeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("消息通知", 1);
        initRecyclerView(savedInstanceState);
        noticeList = new ArrayList<>();
        recyclerView.setAdapter(new NoticeAdapter(this, noticeList, recyclerView));
        swipeLayout.setEnabled(true);
        setLoadingVisible(true);
        loadNoticeList();
    }


    private void loadNoticeList() {
        // A refresh re-enables load-more, restarts at page 1 and scrolls back to the top.
        if (isRefreshing) {
            recyclerView.setCanLoadMore(true);
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        // Posts type "all" with the current page number and size; the tag equals the request URL.
        RequestBuilder builder = new RequestBuilder.Builder().post()
                .url("http://app.gamebox.example/app/message/getMsgList")
                .tag((Object) "http://app.gamebox.example/app/message/getMsgList")
                .param("type", (Object) "all")
                .param("pageNumber", pageIndex).param("pageSize", pageSize).build();
        builder.execute(new JsonCallback<NoticeParser>(NoticeParser.class) {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onLoadFailed(noticeList, errorMsg);
            }

            @Override
            public void onSuccess(int code, NoticeParser noticeParser) {
                // Only a refresh drops old rows; a load-more result, e.g. page 2, is appended
                // after page 1.
                if (isRefreshing) noticeList.clear();
                noticeList.addAll(noticeParser.itemList);
                // Receives both the whole list and just this page's items.
                onDataLoaded(noticeList, noticeParser.itemList);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onRetryClick() {
        // Retries with whatever page and refresh mode failed last.
        setBusyVisible(false);
        setLoadingVisible(true);
        loadNoticeList();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        isRefreshing = true;
        loadNoticeList();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Advances one page, e.g. from 1 to 2, and clears the refresh mode so results append.
        pageIndex++;
        isRefreshing = false;
        loadNoticeList();
    }

}
