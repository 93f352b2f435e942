/*
 * Shows the user's transaction records as a paged list with pull-to-refresh and load-more.
 * pageIndex and pageSize are sent to UserController.queryTransactions, and each page comes back
 * under "getSuccess" or "getError". The loading flag stops a second pull request from starting
 * while one is in flight. The refreshing flag tells the success handler whether to replace the
 * list or append to it. Tapping a row opens TransactionDetailDialog for that record.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import adapter.TransactionRecordAdapter;
import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.view.RecordListView;

import com.drararia.custom_library.callback.CallbackMethad;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View emptyView;
    PullToRefreshLayout refreshLayout;
    private TransactionRecordAdapter adapter;
    /**
     * The same list instance is given to the adapter, so changing it and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<TransactionRecordModel> records;
    private boolean refreshing = false;
    protected int pageSize = 10;
    /**
     * Pages are numbered from 1. Refresh resets to page 1, and load-more advances by one page.
     */
    protected int pageIndex = 1;
    boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecordListView view = new RecordListView(inflater.getContext());
        setContentView(view);
        setupList(inflater.getContext());

        return view;
    }

    @Override
    public String getDialogTag() {
        return "RecordDialog";
    }

    public void setupList(Context context) {
        // Both views come from RecordListView and are looked up by its fixed ids.
        listView = (ListView) findViewById(810);
        refreshLayout = (PullToRefreshLayout) findViewById(811);
        refreshLayout.setRefreshListener(new cn.sy233.jwenfeng.library.pulltorefresh.BaseRefreshListener() {
            @Override
            public void refresh() {
                if (!loading) {
                    loading = true;
                    pageIndex = 1;
                    requestRecords();
                    refreshing = true;
                }
            }

            @Override
            public void loadMore() {
                // Load-more advances the page before requesting it. For example, with page 2 shown
                // it asks for page 3, and the error handler steps back to 2 if that request fails.
                if (!loading) {
                    loading = true;
                    refreshing = false;
                    pageIndex++;
                    requestRecords();
                }
            }
        });

        records = new ArrayList<>();
        adapter = new TransactionRecordAdapter(context, records);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // The first request runs with refreshing false, so its rows are appended to the
        // still-empty list.
        requestRecords();

        showLoading("加载数据中...");
    }

    private void requestRecords() {
        UserController.getInstance(activity).queryTransactions(getDialogTag(), pageSize, pageIndex, "getSuccess", "getError");
    }

    @CallbackMethad(id = "getSuccess")
    private void onRecordsLoaded(TransactionRecordParse parseData) {
        loading = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        // A non-empty page replaces the rows after a refresh and is appended otherwise. The rows
        // then slide in from the right edge over 300 ms, with each row starting 0.3 of that
        // duration after the previous one.
        if (parseData.itemList != null && parseData.itemList.size() > 0) {
            if (refreshing) {
                records.clear();
            }
            records.addAll(parseData.itemList);
            TranslateAnimation animation = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
        } else {
            // When nothing has ever loaded, the layout's view 2 is shown. When earlier rows exist
            // they are kept, and a toast says there are no more.
            if (records.size() == 0) {
                refreshLayout.showView(2);
            } else if (parseData.itemList == null || parseData.itemList.size() == 0) {
                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
            }
        }

        Logger.debug("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onRecordsError(Object... args) {
        loading = false;
        dismissLoadingDelayed();
        refreshLayout.finishRefresh();
        // Stepping back after a failed load-more makes the next load-more ask for the same page
        // again; page 1 is never decremented.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // When the list is empty, the layout's view 3 is shown, and tapping it retries from page
        // 1, hides the view and shows the loading indicator.
        if (records.size() == 0) {
            refreshLayout.showView(3);
            refreshLayout.getView(3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageIndex = 1;
                    requestRecords();

                    v.setVisibility(View.GONE);
                    showLoading("加载数据中...");
                }
            });
        }
        showToast(args[1].toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes records directly, because the adapter shows exactly that list in order.
        TransactionDetailDialog.newInstance(records.get(position)).show(getFragmentManager(), "TransactionDetailDialog");
    }
}
