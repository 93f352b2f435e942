/*
 * Shows the user's collected information items as a paged list and lets the user select and delete
 * entries. Each request goes through GameUserApi with string callback ids, and CallbackManager
 * routes these to the methods tagged with matching @CallbackMethad ids. The refreshing flag
 * decides whether a successful page replaces the items or extends them. currentPage moves forward
 * on load-more and moves back when a load fails. When listMode is 1, the adapter reports selection
 * changes and selectedItems is rebuilt from each model's isSelect flag; deleting sends the
 * selected ids and then removes those items locally. Item counts and the edit label are pushed to
 * the host activity, which must be a MyCollectActivity.
 */
package com.drararia.sy233.home.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.information.model.InformationListParse;
import com.drararia.sy233.home.information.model.InformationModel;

import app.account.GameUserApi;
import information.InformationAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCollectFragment extends BaseListFragment implements EditModeListener, InformationAdapter.SelectionChangeListener {

    private static final String KEY_DATA = "data";
    /**
     * Read into listMode in onCreateView; it defaults to 0 when absent.
     */
    private static final String KEY_ACTION = "action";
    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteLayout;
    @ViewInject(R.id.tv_delete)
    private TextView deleteButton;
    private InformationAdapter adapter;
    private List<InformationModel> items;
    private List<InformationModel> selectedItems;
    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllBox;
    /**
     * Only loadPage clears this flag, so the visibility hint can trigger at most one automatic
     * load.
     */
    private boolean needsLoad = true;
    /**
     * setUserVisibleHint can arrive before onCreate; until this flag is set, no load starts.
     */
    private boolean created;
    /**
     * Copied from KEY_ACTION. Only the value 1 attaches this fragment as the adapter's selection
     * listener.
     */
    private int listMode;
    /**
     * True means the next successful page replaces the list and resets the selection; false means
     * the page is appended.
     */
    private boolean refreshing = true;

    public MyCollectFragment() {
    }

    /**
     * Stores only KEY_DATA, so listMode stays 0 and selection changes are not reported.
     */
    public static MyCollectFragment newInstance(int list, String title) {
        MyCollectFragment fragment = new MyCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA, list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * homeIndex becomes listMode; pass 1 to get selection tracking for edit mode.
     */
    public static MyCollectFragment newInstance(int data, String list, int homeIndex) {
        MyCollectFragment fragment = new MyCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA, data);
        bundle.putInt(KEY_ACTION, homeIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.created && isVisibleToUser && this.needsLoad) {
            this.setLoadingState(true);
            this.loadPage();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration lets responses reach the annotated callback methods below; onDestroyView
        // undoes it.
        CallbackManager.getInstance().register(this);
        View view = View.inflate(this.getActivity(), R.layout.fragment_collect_information, (ViewGroup)null);
        ViewInjector.inject(this, view);
        this.bindLoadingView(view);
        this.initViews(savedInstanceState, view);
        // listMode must be read before initList, which checks it.
        this.listMode = this.getArguments().getInt(KEY_ACTION, 0);
        this.initList();
        return view;
    }

    private void initList() {
        // Both lists must exist before the adapter is built from items and before any callback
        // touches them.
        this.selectedItems = new ArrayList();
        this.items = new ArrayList();
        this.swipeLayout.setEnabled(true);
        this.adapter = new InformationAdapter(this.getActivity(), this.items, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        if(this.listMode == 1) {
            this.adapter.setSelectionListener(this);
        }

    }

    private void loadPage() {
        // pageSize and currentPage come from the base class; the outcome arrives at "success" or
        // "error".
        GameUserApi.getInstance(this.getActivity()).getMyCollection(this, this.pageSize, this.currentPage, "success", "error");
        this.needsLoad = false;
    }

    @CallbackMethad(
            id = "refreshData"
    )
    private void reloadFirstPage() {
        // Reached through the "refreshData" callback id and from onRetry.
        this.refreshing = true;
        this.currentPage = 1;
        this.loadPage();
    }

    @CallbackMethad(
            id = "success"
    )
    private void onLoadSuccess(InformationListParse result) {
        this.setLoadingState(false);
        this.swipeLayout.setRefreshing(false);
        this.setContentState(false);
        // On a refresh, the old rows, the selection, the select-all box and the delete button are
        // reset before page 1 is added.
        if(this.refreshing) {
            this.items.clear();
            this.selectedItems.clear();
            this.selectAllBox.setChecked(false);
            this.adapter.setSelectMode(0);
            this.updateDeleteButton();
        }

        List result1 = result.getItemList();
        // A non-empty page is appended, and load-more stays possible only while the result reports
        // a next page.
        if(result1 != null && result1.size() > 0) {
            this.setContentState(false);
            this.items.addAll(result1);
            this.adapter.applySelectMode();
            this.recyclerView.setLoadingMore(false);
            this.recyclerView.setCanLoadMore(result.isPageNext());
        } else if(this.items.size() == 0) {
            this.showError(R.mipmap.nothing, "您还没收藏资讯哦~", false);
        }

        this.updateCount();
    }

    @CallbackMethad(
            id = "error"
    )
    private void onLoadError(Object... error) {
        // error[1] holds the message shown in the toast, so the error callback must pass at least
        // two values.
        this.updateCount();
        this.setLoadingState(false);
        this.swipeLayout.setRefreshing(false);
        // After one second, the load-more indicator is stopped and the rows are redrawn.
        this.recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyCollectFragment.this.recyclerView.setLoadingMore(false);
                MyCollectFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000L);
        // Rolls back the failed page so the next load-more asks for it again. For example, page 3
        // failing resets to 2, and the next onLoadMore requests 3 again; the page never drops
        // below 1.
        if(this.currentPage > 1) {
            --this.currentPage;
        }

        if(this.items.size() == 0) {
            this.showNetError();
        }

        Toast.makeText(this.getActivity(), error[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        this.setContentState(false);
        this.setLoadingState(true);
        this.reloadFirstPage();
    }

    /**
     * Like reloadFirstPage, but also shows the swipe spinner.
     */
    @Override
    protected void onRefresh() {
        this.swipeLayout.setRefreshing(true);
        this.currentPage = 1;
        this.refreshing = true;
        this.loadPage();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Requests the following page in append mode.
        ++this.currentPage;
        this.refreshing = false;
        this.loadPage();
    }

    @CallbackMethad(
            id = "notifyLikes"
    )
    private void onLikesChanged() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showEditMode() {
        this.deleteLayout.setVisibility(View.VISIBLE);
        this.adapter.setIntercept(true);
        this.adapter.applySelectMode();
    }

    @Override
    public void hideEditMode() {
        // Acts only while the delete bar is showing, so calling it when edit mode is already off
        // changes nothing.
        if(this.deleteLayout.getVisibility() != View.GONE) {
            this.deleteLayout.setVisibility(View.GONE);
            this.adapter.setIntercept(false);
            this.adapter.setSelectMode(0);
            this.selectAllBox.setChecked(false);
            this.adapter.applySelectMode();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before initList has created the list.
        return this.items == null ? 0 : this.items.size();
    }

    @ViewClick(
            values = {R.id.tv_delete, R.id.ll_all_select}
    )
    private void onViewClick(View view) {
        switch(view.getId()) {
            case R.id.tv_delete:
                this.showProgressDialog("正在删除");
                // Joins each selected informId with a trailing comma; ids 5 and 9 give "5,9,".
                StringBuffer idStringBuffer = new StringBuffer();
                Iterator iterator = this.selectedItems.iterator();

                while(iterator.hasNext()) {
                    InformationModel model = (InformationModel)iterator.next();
                    idStringBuffer.append(model.informId + ",");
                }

                // The result arrives at "deleteSuccess" or "deleteError".
                GameUserApi.getInstance(this.getActivity()).deleteCollection(this, idStringBuffer.toString(), "deleteSuccess", "deleteError");
                break;
            case R.id.ll_all_select:
                // Clicking the row flips the box, and the new checked state then picks the adapter
                // mode.
                this.selectAllBox.setChecked(!this.selectAllBox.isChecked());
                // 1 selects all items, 2 clears the selection
                int mode = this.selectAllBox.isChecked()?1:2;
                this.adapter.setSelectMode(mode);
                this.adapter.applySelectMode();
        }

    }

    @CallbackMethad(
            id = "deleteSuccess"
    )
    private void onDeleteSuccess() {
        this.dismissProgressDialog();
        ((MyCollectActivity)this.getActivity()).setBadgeText("编辑");
        // The selected items must be removed from items before the selection is cleared; clearing
        // first would leave nothing to remove.
        this.items.removeAll(this.selectedItems);
        this.selectedItems.clear();
        this.updateDeleteButton();
        this.hideEditMode();
        this.updateCount();
        if(this.items.size() == 0) {
            this.showError(R.mipmap.nothing, "您还没收藏资讯哦~", false);
        }

    }

    @CallbackMethad(
            id = "deleteError"
    )
    private void onDeleteError(Object... error) {
        this.dismissProgressDialog();
        Toast.makeText(this.getActivity(), error[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The host activity is cast without a check, so it must be a MyCollectActivity.
     */
    private void updateCount() {
        ((MyCollectActivity)this.getActivity()).setBadgeVisible(this.items.size());
    }

    private void updateDeleteButton() {
        // With three items selected, the button is enabled and reads "删除(3)". With none selected,
        // it is disabled, which blocks an empty delete request.
        if(this.selectedItems != null && this.selectedItems.size() != 0) {
            this.deleteButton.setEnabled(true);
            this.deleteButton.setTextColor(this.getResources().getColor(R.color.titleBlackColor));
            this.deleteButton.setText("删除(" + this.selectedItems.size() + ")");
        } else {
            this.deleteButton.setEnabled(false);
            this.deleteButton.setTextColor(this.getResources().getColor(R.color.graytextcolor2));
            this.deleteButton.setText("删除");
        }

    }

    @Override
    public void onSelectionChanged() {
        // Recomputes the selection from scratch on every change instead of tracking deltas.
        this.selectedItems.clear();
        if(this.items != null) {
            int selectedCount = 0;
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                InformationModel model = (InformationModel)iterator.next();
                if(model.isSelect) {
                    ++selectedCount;
                    this.selectedItems.add(model);
                }
            }

            // The select-all box is checked only when every item is selected; with an empty list,
            // 0 equals 0, so it is checked.
            if(selectedCount == this.items.size()) {
                this.selectAllBox.setChecked(true);
            } else {
                this.selectAllBox.setChecked(false);
            }

            this.updateDeleteButton();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks from reaching this fragment once its views are gone.
        CallbackManager.getInstance().unregister(this);
    }

}
