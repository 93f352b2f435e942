/*
 * Shows the paged list of card purchase records. Each page is fetched by POST with pageNumber and
 * pageSize and appended to the records list that RecordAdapter displays. The base
 * RefreshLimitActivity drives pull-to-refresh and load-more through refreshData and onLoadMore.
 * The isRefresh flag set by those two methods tells loadRecords and its callback whether to
 * restart from page one and clear the list, or to append.
 */
package com.drararia.sy233.home.vip;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.vip.model.RecordModel;
import com.drararia.sy233.home.vip.model.RecordParser;

import http.JsonCallback;
import http.RequestBuilder;

import vipadapter.RecordAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(valueStr = "R.layout.activity_points_detail")
public class VipRecordActivity extends RefreshLimitActivity {

    /**
     * True after refreshData and false after onLoadMore; it decides whether loadRecords resets
     * paging and whether the success callback clears records first.
     */
    private boolean isRefresh;
    /**
     * The same list instance is handed to RecordAdapter, so changes made here show after
     * notifyDataSetChanged.
     */
    public List<RecordModel> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showStatus("月卡购买记录", 1);
        initRecyclerView(savedInstanceState);
        initStateHelper();

        swipeLayout.setEnabled(true);

        recyclerView.setAdapter(new RecordAdapter(VipRecordActivity.this, recyclerView, records));
        recyclerView.addItemDecoration(new LineItemDecoration(VipRecordActivity.this, 0,
                1, getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                ContextCompat.getColor(VipRecordActivity.this, R.color.line1)));

        setSpinnerVisible(true);
        loadRecords();
    }

    private void loadRecords() {
        // A refresh re-enables load-more and returns to page one and the top of the list.
        if (isRefresh) {
            recyclerView.setCanLoadMore(true);
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        new RequestBuilder.Builder()
                .post()
                .url("https://app.vendor.example/app/monthlycard/buylist")
                .addParam("pageNumber", pageIndex)
                .addParam("pageSize", pageSize)
                .build()
                .execute(new JsonCallback<RecordParser>(RecordParser.class) {

                    @Override
                    public void onFailure(int code, String msg) {
                        onLoadFailed(records, msg);
                    }

                    @Override
                    public void onSuccess(int code, RecordParser result) {
                        // Clearing only after the new page arrives keeps the old rows on screen
                        // during the request. Example: a refresh requests page 1, clears and
                        // fills; one load-more then requests page 2 and appends.
                        if (isRefresh)
                            records.clear();
                        records.addAll(result.itemList);
                        onDataLoaded(records, result.itemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onRetryClick() {
        // Retry reuses the current pageIndex and isRefresh, so it repeats the request that failed.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadRecords();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        isRefresh = true;
        loadRecords();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Moves to the next page, and clearing isRefresh makes the result append to the existing
        // rows.
        pageIndex++;
        isRefresh = false;
        loadRecords();
    }

    @Override
    public String getPageTitle() {
        return "月卡购买记录";
    }
}
