/*
 * Lists the sections of one partition and loads them again when a different partition tab is
 * tapped or retry is pressed. showPartition marks the chosen tab, empties the list and asks
 * CommunityApi for that partition. The reply comes back through CallbackManager to onModulesLoaded
 * or onModulesError, by the ids passed with the request. The modules list is shared with
 * ModuleGridAdapter, which reports taps through onModuleSelected.
 */
package com.drararia.sy233.home.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.ModuleModelParser;

import app.account.CommunityApi;
import app.community.adapter.ModuleGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All sections of one partition (0 or 1, the "curPager" extra, as the grid blocks of the
 * recommended sections page name them), two per row. With the "isSelect" extra (the publish page
 * choosing a section) a tap returns the section's moduleId and moduleName as the result;
 * otherwise it opens the section.
 */
@ContentView(R.layout.activity_all_module)
public class AllModuleActivity extends BaseActivity implements ModuleGridAdapter.OnModuleClickListener {

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_partition_0)
    private TextView partitionTab0;
    @ViewInject(R.id.tv_partition_1)
    private TextView partitionTab1;

    /**
     * Passed to the adapter, so it is always cleared and filled in place, never replaced.
     */
    private List<ModuleModel> modules;
    private ModuleGridAdapter adapter;
    private boolean isSelect;
    /**
     * The partition shown now, 0 or 1; showPartition sets it and onTabClick compares against it.
     */
    private int partition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("全部版块", 1);
        initStateHelper();
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        partition = getIntent().getIntExtra("curPager", 0);
        modules = new ArrayList<>();
        adapter = new ModuleGridAdapter(this, modules);
        adapter.setOnModuleClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        showPartition(partition);
    }

    private void showPartition(int partition) {
        this.partition = partition;
        partitionTab0.setTextColor(getResources().getColor(partition == 0 ? R.color.colorPrimary : R.color.graytextcolor));
        partitionTab1.setTextColor(getResources().getColor(partition == 1 ? R.color.colorPrimary : R.color.graytextcolor));
        // Clearing before the request keeps the previous partition's sections off screen while the
        // new ones load.
        modules.clear();
        adapter.notifyDataSetChanged();
        setSpinnerVisible(true);
        CommunityApi.getInstance(this).loadPartitionModules(this, partition, "successPartition", "errorPartition");
    }

    @ViewClick(values = {R.id.tv_partition_0, R.id.tv_partition_1})
    private void onTabClick(View v) {
        // Any view other than tv_partition_1 means partition 0; tapping the tab already shown does
        // not reload.
        int selected = v.getId() == R.id.tv_partition_1 ? 1 : 0;
        if (selected != partition) {
            showPartition(selected);
        }
    }

    @CallbackMethad(id = "successPartition")
    private void onModulesLoaded(ModuleModelParser parser) {
        setSpinnerVisible(false);
        modules.clear();
        // An empty itemList leaves the grid empty and shows the empty-state message instead.
        if (parser.itemList.size() > 0) {
            modules.addAll(parser.itemList);
        } else {
            showStateMessage(R.mipmap.nothing, "暂无版块", false);
        }
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorPartition")
    private void onModulesError(int code, String msg) {
        setSpinnerVisible(false);
        showErrorState();
        // The server's message is shown as a toast over the error state.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onModuleSelected(ModuleModel model) {
        // Both branches pass the same two extras; in select mode the screen closes, otherwise it
        // stays under the section screen.
        if (isSelect) {
            Intent data = new Intent();
            data.putExtra("moduleId", model.moduleId);
            data.putExtra("moduleName", model.moduleName);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent(this, ModuleDetailActivity.class);
            intent.putExtra("moduleId", model.moduleId);
            intent.putExtra("moduleName", model.moduleName);
            startActivity(intent);
        }
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // Reloads the partition shown now, which may differ from the one in the intent.
        showPartition(partition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "全部版块页面";
    }
}
