/*
 * Community search built on the shared search screen: the hot panel lists popular sections, and
 * results list matching sections and posts. performSearch filters the word and sends a paged
 * request; the reply callbacks fill moduleList and postList, which SectionPostAdapter reads
 * through rebuildSections. Follow and unfollow on a section go through onFollow, keep the clicked
 * section in selectedModule, and update it when the success callback arrives. Post changes sent by
 * other screens arrive through onPostUpdated and change or remove matching posts in place.
 */
package com.drararia.sy233.home.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.search.model.SearchCommunityParse;
import com.drararia.sy233.home.usercenter.LoginActivity;

import app.community.adapter.FollowModuleAdapter;

import app.account.CommunityApi;
import app.account.ServerApiClient;

import app.home.adapter.ModuleGridAdapter;
import app.home.adapter.SectionPostAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.activity_search)
public class CommunitySearchActivity extends BaseSearchActivity implements FollowModuleAdapter.OnFollowClickListener {

    public List<ModuleModel> moduleList;
    public List<PostModel> postList;
    ModuleModel selectedModule;
    private SectionPostAdapter postAdapter;
    /**
     * 热门版块
     */
    private List<ModuleModel> homeModules;
    private ModuleGridAdapter moduleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, which has already found the views and sent the hot section
        // request.
        initAdapters();
    }

    private void initAdapters() {
        //设置分享、搜索列表适配器
        homeModules = new ArrayList<>();
        moduleList = new ArrayList<>();
        postList = new ArrayList<>();
        moduleAdapter = new ModuleGridAdapter(this, homeModules);
        hotRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        hotRecyclerView.setAdapter(moduleAdapter);
        //服务器数据
        postAdapter = new SectionPostAdapter(recyclerView, this, moduleList, postList);
        postAdapter.setModuleListener(this);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(postAdapter);
        // Load-more is turned off here, so results come through refreshData, which asks for page
        // 1.
        recyclerView.setEnableLoad(false);

    }

    /**
     * 加载热门版块
     */
    @Override
    protected void loadHotWords() {
        ServerApiClient.getInstance(this).getCommunityHotModules(this, "successHome", "errorHome");
    }

    /**
     * 执行搜索
     *
     * @param keyword
     * @param refresh 是否是第一页
     */
    @Override
    protected void performSearch(String keyword, boolean refresh) {
        // refreshData passes the raw box text, so it is filtered again here before the request.
        String words = filterKeyword(keyword);
        // The spinner is shown only for a first-page load.
        if (refresh) {
            setSpinnerVisible(true);
        }
        //加载搜索内容
        ServerApiClient.getInstance(this).searchCommunity(this, pageSize, pageIndex, words, refresh, "successSearch", "errorSearch");
    }

    @CallbackMethad(id = "successSearch")
    private void onSearchSuccess(SearchCommunityParse response, boolean refresh) {
        setSpinnerVisible(false);
        // A first-page reply replaces the lists; a later page appends to them.
        if (refresh) {
            moduleList.clear();
            postList.clear();
        }
        if (response.searchModuleList.size() > 0 || response.searchPostList.size() > 0) {
            moduleList.addAll(response.searchModuleList);
            postList.addAll(response.searchPostList);
        }
        postAdapter.rebuildSections();
        showState(STATE_RESULT);
        // The reported count is the server's total for sections plus posts, not the number of rows
        // received.
        reportSearch(response.totalModuleNums + response.totalPostNums);
        List reportList = new ArrayList<>();
        reportList.addAll(moduleList);
        reportList.addAll(postList);
        // The accumulated rows and this reply's rows are passed separately, so the base class can
        // tell an empty first page from a page that just added nothing.
        List searchList = new ArrayList<>();
        searchList.addAll(response.searchModuleList);
        searchList.addAll(response.searchPostList);
        super.onDataLoadedWithEmptyText(reportList, searchList, "没有搜索结果，请更换关键字");
    }

    /**
     * 搜索失败
     */
    @CallbackMethad(id = "errorSearch")
    private void onSearchError(int errorCode, String errorMessage) {
        // The rows already on screen are passed along, so a failed request does not clear them.
        List list = new ArrayList<>();
        list.addAll(moduleList);
        list.addAll(postList);
        super.onLoadFailed(list, errorMessage);
    }

    /**
     * 首页数据请求成功
     *
     * @param list
     */
    @CallbackMethad(id = "successHome")
    private void onHomeSuccess(List<ModuleModel> list) {//推荐模块
        // Only a non-empty reply replaces the sections and switches to the hot panel. An empty
        // reply hides the hot section and leaves the current panel as it is.
        if (list != null && list.size() > 0) {
            homeModules.clear();
            homeModules.addAll(list);
            moduleAdapter.notifyDataSetChanged();
            hotSearchLayout.setVisibility(View.VISIBLE);
            showState(STATE_HOT);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }
        onDataChanged();
    }

    /**
     * 首页数据请求失败
     *
     * @param values
     */
    @CallbackMethad(id = "errorHome")
    private void onHomeError(Object... values) {

    }

    @Override
    protected String getSearchHint() {
        return "搜索内容";
    }

    @Override
    protected String getHotTitle() {
        return "热门版块";
    }

    @Override
    protected String getCacheKey() {
        return "CommunitySearch";
    }

    @Override
    protected SearchConfig getConfig() {
        // Same as the base default: suggestions stay off for community search.
        return new SearchConfig("", false);
    }

    /**
     * 版块关注点击
     *
     * @param module
     */
    @Override
    public void onFollow(ModuleModel module) {
        // Kept so that onFollowSuccess knows which section to update when the reply arrives.
        selectedModule = module;
        // The follow request is sent only when the user is logged in (isStateShown()). Otherwise the
        // login prompt is shown. Action 0 follows and 1 unfollows.
        if (isStateShown()) {
            if (!module.isFollowModule) {
                showLoadingDialog("正在关注");
                CommunityApi.getInstance(this).followModule(this, module.moduleId, 0, "successFollow", "error");
            } else {
                showLoadingDialog("正在取消关注");
                CommunityApi.getInstance(this).followModule(this, module.moduleId, 1, "successFollow", "error");
            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * 帖子更新
     *
     * @param postId
     * @param action 0：点like 1：删除post 2：增加评论数 3：减少评论数
     */
    @CallbackMethad(id = "updatePostOpt")
    private void onPostUpdated(String postId, int action) {
        // Every post with a matching id is updated, and an action outside 0 to 3 changes nothing.
        // Removal goes through the iterator so the loop can go on.
        Iterator<PostModel> iterator = postList.iterator();
        while (iterator.hasNext()) {
            PostModel post = iterator.next();
            if (postId.equals(post.postId)) {
                if (action == 0) {
                    post.likeNums++;
                    post.isLikePost = true;
                } else if (action == 1) {
                    iterator.remove();
                } else if (action == 2) {
                    post.commentNums++;
                } else if (action == 3) {
                    post.commentNums--;
                    // Keeps the count from going below zero; a post with 0 comments stays at 0.
                    if (post.commentNums < 0) {
                        post.commentNums = 0;
                    }
                }
            }
        }
        postAdapter.rebuildSections();
        // If the last row is removed, the empty-result text is shown.
        if (moduleList.isEmpty() && postList.isEmpty()) {
            onDataLoadedWithEmptyText(postList, null, "没有搜索结果，请更换关键字");
        }
    }

    private void showLoginDialog() {
        DialogUtils.createConfirmDialog(this, "需要登录才能操作哦", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in showClearDialog, button index 0 is treated as confirm, and it opens the
                // login screen.
                if (which == 0) {
                    Intent intent = new Intent(CommunitySearchActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }).show();
    }

    /**
     * 关注模块成功
     *
     * @param action
     */
    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(int action) {
        dismissLoadingDialog();
        // Action 0 marks the section followed and 1 unfollowed, the same codes sent by onFollow.
        // Other screens are then told to refresh their followed sections.
        if (action == 0) {
            selectedModule.isFollowModule = true;
        } else if (action == 1) {
            selectedModule.isFollowModule = false;
        }
        postAdapter.rebuildSections();
        CallbackManager.getInstance().post("refreshFollowModule", true);
    }

    /**
     * 关注模块失败
     *
     * @param errorCode
     * @param errorMsg
     */
    @CallbackMethad(id = "error")
    private void onError(int errorCode, String errorMsg) {
        // Shared failure reply for follow requests: it closes the loading dialog and shows the
        // server message.
        dismissLoadingDialog();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

}
