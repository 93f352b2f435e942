/*
 * Lists the modules the user follows, page by page, and lets each one be unfollowed. loadModules
 * sets firstPage and pageIndex, and the reply at "success" either replaces or extends moduleList,
 * which the adapter shares. An unfollow click stores the module in pendingModule. On success that
 * entry is removed and "refreshFollowModule" is broadcast so screens listening for it, such as
 * ModuleDetailActivity, reload.
 */
package com.drararia.sy233.home.community;

import android.os.Bundle;
import android.widget.Toast;

import app.account.CommunityApi;
import app.community.adapter.FollowModuleAdapter;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.ModuleModelParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_follow_module)
public class MyFollowModuleActivity extends RefreshLimitActivity implements FollowModuleAdapter.OnFollowClickListener {
    private List<ModuleModel> moduleList;
    private FollowModuleAdapter adapter;
    private ModuleModel pendingModule;
    /**
     * True when the pending request is a reload, so its reply replaces moduleList instead of
     * extending it.
     */
    private boolean firstPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册为callback infterface
        CallbackManager.getInstance().register(this);
        //初始化页面导航
        showStatus("我关注的版块", 1);
        //设置RecyclerView
        initRecyclerView(savedInstanceState);
        //设置Adapter
        initAdapter();
        //加载板块数据
        setSpinnerVisible(true);
        loadModules(true);
    }

    private void loadModules(boolean reload) {
        firstPage = reload;
        // A reload restarts at page 1 and re-enables load-more; otherwise onLoadMore has already
        // advanced pageIndex.
        if (reload) {
            pageIndex = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        // Replies arrive at onModulesLoaded ("success") and onModulesError ("error").
        CommunityApi.getInstance(this).loadFollowedModules(this, pageSize, pageIndex, "success", "error");
    }


    private void initAdapter() {
        //初始化列表Adapter
        moduleList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new FollowModuleAdapter(this, recyclerView, moduleList);
        adapter.setFollowListener(this);
        recyclerView.setAdapter(adapter);
    }

    @CallbackMethad(id = "success")
    private void onModulesLoaded(ModuleModelParser parser) {
        //关闭刷新动画
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        //刷新版块列表
        if (firstPage) {
            moduleList.clear();
        }
        // Rows are appended only for a non-empty reply, and pageNext decides whether further pages
        // are requested.
        if (parser != null && parser.itemList.size() > 0) {
            moduleList.addAll(parser.itemList);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(parser.pageNext);
        } else if (moduleList.size() == 0) {
            adapter.notifyDataSetChanged();
            showStateMessage(R.mipmap.nothing, "暂无关注的版块", false);
        }
    }

    @CallbackMethad(id = "error")
    private void onModulesError(int code, String msg) {
        setSpinnerVisible(false);
        //显示错误信息
        showErrorState();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFollow(ModuleModel module) {
        //取消关注
        pendingModule = module;
        showLoadingDialog("正在取消关注");
        // Flag 1 is sent for every click, because every module listed here is already followed.
        CommunityApi.getInstance(this).followModule(this, module.moduleId, 1, "successFollow", "errorFollow");
    }

    @CallbackMethad(id = "successFollow")
    private void onUnfollowSuccess(int type) {
        dismissLoadingDialog();
        //刷新列表
        moduleList.remove(pendingModule);
        if (moduleList.size() == 0) {
            // When the last module is removed, the empty message replaces the list.
            showStateMessage(R.mipmap.nothing, "暂无关注的版块", false);
        } else {
            adapter.notifyDataSetChanged();
        }
        //发送关注事件
        CallbackManager.getInstance().post("refreshFollowModule", true);
    }

    @CallbackMethad(id = "errorFollow")
    private void onUnfollowError(int code, String msg) {
        dismissLoadingDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Pull-to-refresh reloads from page 1, and the reply replaces the list.
        loadModules(true);
    }

    @Override
    public void onLoadMore(CustomRecycler customRecyclerView) {
        pageIndex++;
        // The reply is appended because firstPage becomes false.
        loadModules(false);
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        setSpinnerVisible(true);
        // Retry restarts from page 1 with the spinner shown.
        loadModules(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops CallbackManager from delivering replies to this instance.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "我关注的版块页面";
    }
}
