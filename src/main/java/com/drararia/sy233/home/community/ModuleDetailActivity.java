/*
 * Shows one community module: a header with the module's details above a paged list of its posts,
 * with all/essence tabs, a sort popup, and follow, like and publish actions. Each full load sends
 * two CommunityApi requests. Their replies come back through CallbackManager to the
 * @CallbackMethad methods named by the string ids. headerState and mainState record each reply,
 * and refreshViews redraws only once both have arrived. Like and follow requests remember their
 * target in pendingPost or module and edit it in place on success. Events from other screens
 * ("updatePostOpt", "refreshFollowModule", "updateLoginState") are received while the activity
 * stays registered between onCreate and onDestroy.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account.CommunityApi;
import app.community.adapter.PostListAdapter;
import app.community.adapter.SectionHeaderAdapter;
import app.util.Logger;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;
import com.drararia.sy233.home.search.CommunitySearchActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;

import popup.PostSortPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.activity_section_detail)
public class ModuleDetailActivity extends RefreshLimitActivity implements View.OnClickListener, SectionHeaderAdapter.SectionCallback, PostListAdapter.OnPostClickListener, PostSortPopup.PostSortListener {
    /**
     * Both start from the intent extras; moduleName is replaced by the header's name once the
     * header arrives.
     */
    private String moduleId, moduleName;
    /**
     * Request states: 0 while in flight, 1 on success, 2 on failure. refreshViews does nothing
     * while either is 0.
     */
    private int headerState, mainState;
    /**
     * Backing list shared with postAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<PostModel> posts;
    /**
     * Last page reply; its pageNext decides whether load-more stays enabled after refreshViews.
     */
    private PostModelParser postParser;
    /**
     * isLoadHeader makes the next complete refresh push module into the adapter; isLoadMid makes
     * it clear posts before appending the new page.
     */
    private boolean isLoadHeader, isLoadMid;
    /**
     * Both start at 0 and are sent with every list request; postType 1 is the essence tab and 0
     * the all tab, sortType 1 labels the sort as latest reply.
     */
    private int sortType, postType;
    private ModuleModel module;
    private SectionHeaderAdapter postAdapter;
    private LinearLayoutManager layoutManager;
    private Animation hideAnimation, showAnimation;
    private ImageView publishButton;
    private ConstraintLayout headerLayout;
    private TextView allPostTab, essencePostTab, sortTab;
    /**
     * Post whose like request is in flight; onLikeSuccess edits this object, which is the same
     * instance held in posts.
     */
    private PostModel pendingPost;
    private PostSortPopup sortPopup;
    /**
     * Built on first use by showLoginDialog and reused afterwards.
     */
    private Dialog loginDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        moduleName = intent.getStringExtra("moduleName");
        moduleId = intent.getStringExtra("moduleId");
        setSpinnerVisible(true);
        loadHeader(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before any request is sent so the tagged result methods below can
        // receive the replies.
        super.onCreate(savedInstanceState);
        //注册为callback infterface
        CallbackManager.getInstance().register(this);
        // Until the header loads, the title falls back to "板块详情" when no name extra was given.
        Intent intent = getIntent();
        moduleName = intent.getStringExtra("moduleName");
        moduleId = intent.getStringExtra("moduleId");
        //初始化页面导航
        showStatus(TextUtils.isEmpty(moduleName) ? "板块详情" : moduleName, 9);
        //设置RecyclerView
        initRecyclerView(savedInstanceState);
        //设置Adapter
        initList();
        //初始化View
        bindViews();
        //加载板块数据
        setSpinnerVisible(true);
        // Loads the header and, through loadHeader, the first page of posts, so the spinner stays
        // until both replies are in.
        loadHeader(true);
    }

    @Override
    public void onViewClickListener(View v) {
        // Base handler runs first; only the toolbar search button gets extra handling here.
        super.onViewClickListener(v);
        switch (v.getId()) {
            case R.id.toolbar_search:
                //跳转至社区搜索页
                startActivity(new Intent(this, CommunitySearchActivity.class));
                break;
        }
    }

    /**
     * 加载头部数据
     *
     * @param reload 是否重新加载
     */
    private void loadHeader(boolean reload) {
        // Every header load also reloads the list with the same flag, so header and posts always
        // refresh together; headerState 0 makes refreshViews wait for this reply.
        isLoadHeader = reload;
        headerState = 0;
        // The two strings name the callback ids of onHeaderLoaded and onHeaderError.
        CommunityApi.getInstance(this).loadModuleHeader(this, moduleId, "successHeader", "errorHeader");
        loadMain(reload);
    }

    /**
     * 加载列表数据
     *
     * @param reload 是否从第一页重新加载
     */
    private void loadMain(boolean reload) {
        //是否从第一页重新加载
        isLoadMid = reload;
        if (reload) {
            // Only a reload resets to page 1 and re-enables load-more; on load-more, onLoadMore
            // has already advanced pageIndex.
            pageIndex = 1;
            recyclerView.setCanLoadMore(true);
        }
        // Resetting to 0 makes refreshViews wait for this page's reply even if the header state is
        // already final.
        mainState = 0;
        recyclerView.setLoadingMore(true);
        // The current sortType and postType are sent, so tab and sort changes take effect through
        // this call.
        CommunityApi.getInstance(this).loadModulePosts(this, pageSize, pageIndex, moduleId, sortType, postType, "successMain", "errorMain");
    }

    @CallbackMethad(id = "successHeader")
    private void onHeaderLoaded(ModuleModel header) {
        // The model is kept until refreshViews hands it to the adapter; the title uses the same
        // fallback as onCreate.
        module = header;
        moduleName = module.moduleName;
        getStateHelper().titleText.setText(TextUtils.isEmpty(moduleName) ? "板块详情" : moduleName);
        headerState = 1;
        refreshViews();
    }

    @CallbackMethad(id = "successMain")
    private void onMainLoaded(PostModelParser posts) {
        // Stored, not applied: refreshViews appends its items once the header reply is also in.
        postParser = posts;
        mainState = 1;
        refreshViews();
    }

    @CallbackMethad(id = "errorHeader")
    private void onHeaderError(int code, String msg) {
        // Marking the state as final lets refreshViews run and show the error screen.
        headerState = 2;
        refreshViews();
    }

    @CallbackMethad(id = "errorMain")
    private void onMainError(int code, String msg) {
        mainState = 2;
        refreshViews();
    }

    //刷新界面显示
    private void refreshViews() {
        // Waits for the second reply: with headerState 1 and mainState 0 nothing happens, and the
        // later list reply runs the rest.
        if (headerState == 0 || mainState == 0) {
            return;
        }
        // Both replies are in, so the spinner and pull-to-refresh stop whatever the outcome.
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        //判断是否请求成功
        if (headerState == 1 && mainState == 1) {
            //刷新版块资料
            if (isLoadHeader) {
                // The header row is only replaced when a header reload was requested, and the flag
                // is cleared so later page loads leave it alone.
                postAdapter.setModule(module);
                isLoadHeader = false;
            }
            //刷新帖子列表
            if (isLoadMid) {
                // Cleared only on reload; load-more pages are appended after the existing posts.
                posts.clear();
            }
            recyclerView.setEnableLoad(true);
            // An empty reply disables loading only when no posts are shown: an empty first page
            // turns it off, while an empty page 3 after 40 posts leaves it on.
            if (postParser != null && postParser.itemList.size() > 0) {
                posts.addAll(postParser.itemList);
            } else if (posts.size() == 0) {
                recyclerView.setEnableLoad(false);
            }
            postAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // The server's pageNext decides whether scrolling to the end asks for another page.
            recyclerView.setCanLoadMore(postParser.pageNext);
        } else {
            //显示错误信息
            showErrorState();
        }
    }

    /**
     * All four views send clicks to onClick below.
     */
    private void bindViews() {
        //获取发帖按钮
        publishButton = findViewById(R.id.iv_publish_post);
        //获取置顶Header
        headerLayout = findViewById(R.id.cl_section_layout);
        //获取页面Header
        allPostTab = findViewById(R.id.tv_all_post);
        essencePostTab = findViewById(R.id.tv_essence_post);
        sortTab = findViewById(R.id.tv_post_sort);
        //添加监听
        allPostTab.setOnClickListener(this);
        essencePostTab.setOnClickListener(this);
        sortTab.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    private void initList() {
        //初始化列表Adapter
        posts = new ArrayList<>();
        swipeLayout.setEnabled(true);
        postAdapter = new SectionHeaderAdapter(this, recyclerView, posts);
        // The adapter reports tab, sort and follow actions through SectionCallback, and post
        // clicks through the click listener.
        postAdapter.setCallback(this);
        postAdapter.setOnPostClickListener(this);
        recyclerView.setAdapter(postAdapter);
        //设置发帖按钮动画
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_out);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show_in);
        //添加滚动监听
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While item 0 (the in-list header) is visible, the pinned header shows only once
                // item 0 has scrolled almost out of view.
                int first = layoutManager.findFirstVisibleItemPosition();
                if(first == 0) {
                    View firstView = layoutManager.findViewByPosition(first);
                    int firstHeight = firstView.getMeasuredHeight();
                    int headerHeight = headerLayout.getMeasuredHeight();
                    int top = firstView.getTop();
                    Logger.debug("firstHeight:" + firstHeight + ",top:" + top + ",headerHeight:" + headerHeight);
                    // Hidden while headerHeight - firstHeight <= top: with header 120 and first
                    // item 400, top -250 gives -280 <= -250 and the pin is hidden; top -300 makes
                    // it visible.
                    if(headerHeight - firstHeight <= top) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    //RecyclerView滚动不在顶部，显示置顶Header
                    headerLayout.setVisibility(View.VISIBLE);
                }
                // Moves within 5 px either way are ignored. The visibility checks stop the
                // animation from restarting on every scroll event in the same direction.
                if (dy > 5) {
                    //向下:隐藏
                    if (publishButton.getVisibility() == View.VISIBLE) {
                        publishButton.setVisibility(View.GONE);
                        publishButton.startAnimation(hideAnimation);
                    }
                } else if (dy < -5) {
                    //向上:显示
                    if (publishButton.getVisibility() == View.GONE) {
                        publishButton.setVisibility(View.VISIBLE);
                        publishButton.startAnimation(showAnimation);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_publish_post:
                // isStateShown() gates publishing; when it is false the login prompt is shown
                // instead.
                if(isStateShown()) {
                    Intent intent = new Intent(this, PublishPostActivity.class);
                    // The module id and current name go to the publish screen as extras.
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("moduleName", moduleName);
                    startActivity(intent);
                } else {
                    //显示登录提示
                    showLoginDialog();
                }
                break;
            case R.id.tv_all_post:
                onTabSelected(0);
                break;
            case R.id.tv_essence_post:
                onTabSelected(1);
                break;
            case R.id.tv_post_sort:
                // Passes the pinned header's bottom edge so the sort popup opens just below it.
                onSortClicked(headerLayout.getBottom());
                break;
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Reselecting the current tab does nothing; a change updates the adapter and colours, then
        // reloads the list from page 1.
        if (postType != position) {
            postType = position;
            postAdapter.setPostFilter(postType);
            //刷新帖子列表
            updateTabColors(postType);
            swipeLayout.setRefreshing(true);
            loadMain(true);
        }
    }

    @Override
    public void onFollowClicked() {
        //版块详情关注事件监听
        if(isStateShown()) {
            // Sends flag 0 to follow and 1 to unfollow; onFollowSuccess treats type 0 as followed
            // and 1 as unfollowed. Failures go to the shared "error" handler.
            if (!module.isFollowModule) {
                showLoadingDialog("正在关注");
                CommunityApi.getInstance(this).followModule(this, moduleId, 0, "successFollow", "error");
            } else {
                showLoadingDialog("正在取消关注");
                CommunityApi.getInstance(this).followModule(this, moduleId, 1, "successFollow", "error");
            }
        } else {
            //显示登录提示
            showLoginDialog();
        }
    }

    @Override
    public void onPostClick(PostModel post) {
        // The target is stored before the gate. An already-liked post sends no request, so
        // clicking it again does nothing.
        pendingPost = post;
        if(isStateShown()) {
            if(!post.isLikePost) {
                //点赞
                showLoadingDialog("正在点赞");
                CommunityApi.getInstance(this).likePost(this, post.postId, 0, 0, "successLike", "error");
            }
        }else{
            //显示登录提示
            showLoginDialog();
        }
    }

    private void showLoginDialog(){
        if (loginDialog == null) {
            loginDialog = DialogUtils.createMessageDialog(this, "需要登录才能操作哦", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only button index 0 opens the login screen; any other button just closes the
                    // dialog.
                    if (i == 0) {
                        startActivity(new Intent(ModuleDetailActivity.this, LoginActivity.class));
                    }
                }
            });
        }
        loginDialog.show();
    }

    @CallbackMethad(id = "successLike")
    private void onLikeSuccess(int type) {
        dismissLoadingDialog();
        // Updates the count and flag locally instead of reloading; the type value is not used
        // here.
        pendingPost.isLikePost = true;
        pendingPost.likeNums++;
        postAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(int type) {
        dismissLoadingDialog();
        if (type == 0) {
            //关注成功
            Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
            module.isFollowModule = true;
        } else if (type == 1) {
            //取消关注成功
            Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
            // Only types 0 and 1 change the flag; any other type still refreshes and broadcasts
            // below.
            module.isFollowModule = false;
        }
        //刷新界面
        postAdapter.notifyDataSetChanged();
        //发送关注事件
        CallbackManager.getInstance().post("refreshFollowModule", true);
    }

    @CallbackMethad(id = "error")
    private void onFollowError(int code, String msg) {
        dismissLoadingDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "refreshFollowModule")
    private void onRefreshFollow() {
        //刷新板块关注状态
        loadHeader(true);
    }

    private void updateTabColors(int index) {
        // Index 1 gives the essence tab colorPrimary with bt_login_bg and the all tab moreColor
        // with bt_task_lock_bg; any other index swaps the two pairs.
        allPostTab.setTextColor(getResources().getColor(index == 1 ? R.color.moreColor : R.color.colorPrimary));
        allPostTab.setBackgroundResource(index == 1 ? R.drawable.bt_task_lock_bg : R.drawable.bt_login_bg);
        essencePostTab.setTextColor(getResources().getColor(index != 1 ? R.color.moreColor : R.color.colorPrimary));
        essencePostTab.setBackgroundResource(index != 1 ? R.drawable.bt_task_lock_bg : R.drawable.bt_login_bg);
    }

    @Override
    public void onSortClicked(int topMargin) {
        //帖子排序事件监听
        if(sortPopup == null) {
            // Created once, with this activity as its PostSortListener.
            sortPopup = new PostSortPopup(this, this);
        }
        // The popup offset adds the app bar height to the given margin, e.g. a header bottom of
        // 300 px plus a 168 px bar gives 468.
        int headerHeight = (int) (topMargin + getResources().getDimension(R.dimen.app_bar_height));
        sortPopup.setContentTopMargin(headerHeight);
        // Marks the active sort so the popup reflects the current choice.
        sortPopup.highlightSort(sortType);
        sortPopup.show();
    }

    @Override
    public void onSortSelected(int index) {
        // Picking the current sort does nothing; a new choice updates the adapter and label, then
        // reloads from page 1.
        if(sortType != index) {
            sortType = index;
            postAdapter.setSortOrder(index);
            sortTab.setText(index == 1 ? "按最新回复  " : "按最新发帖  ");
            //刷新帖子列表
            swipeLayout.setRefreshing(true);
            loadMain(true);
        }
    }

    /**
     * Closing the sort popup needs no action here.
     */
    @Override
    public void onDismiss() {

    }

    @CallbackMethad(id = "updatePostOpt")
    private void onPostUpdated(String postId, int type) {
        //刷新帖子状态
        Iterator<PostModel> iterator = posts.iterator();
        while (iterator.hasNext()) {
            PostModel post = iterator.next();
            if (postId.equals(post.postId)) {
                if(type == 0){
                    post.likeNums++;
                    post.isLikePost = true;
                }else if(type == 1) {
                    module.postNums--;
                    if(module.postNums < 0) {
                        module.postNums = 0;
                    }
                    iterator.remove();
                }else if(type == 2) {
                    post.commentNums++;
                }else if(type == 3) {
                    post.commentNums--;
                    if(post.commentNums < 0) {
                        post.commentNums = 0;
                    }
                }
            }
        }
        postAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object ... obj) {
        //刷新登录状态
        loadHeader(true);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadHeader(true);
    }

    @Override
    public void onLoadMore(CustomRecycler customRecyclerView) {
        pageIndex++;
        loadMain(false);
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        setSpinnerVisible(true);
        loadHeader(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so CallbackManager no longer delivers replies or events to this destroyed
        // instance.
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return moduleName + "版块页面";
    }

}
