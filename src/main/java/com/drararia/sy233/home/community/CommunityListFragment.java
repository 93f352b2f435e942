/*
 * Shows one paged list of community posts, with the source chosen by the "action" argument:
 * recommended posts with module cards, collected posts, a game's community, or one user's posts.
 * Each request goes through CommunityApi together with callback id strings, and the methods
 * annotated with matching ids handle the reply while the fragment is registered with
 * CallbackManager, from onCreateView to onDestroyView. The fields currentPage and isRefresh carry
 * paging state from loadPosts to those handlers. On top of loading, it handles likes, post updates
 * reported under "updatePostOpt", the publish button, and multi-select deletion of collected
 * posts.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.EditModeListener;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.MyCollectActivity;

import app.community.adapter.ModuleRecommendAdapter;
import app.community.adapter.PostListAdapter;

import app.adapter.PostAdapter;

import app.account.CommunityApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 论坛社区列表
 */

public class CommunityListFragment extends BaseListFragment
        implements EditModeListener, PostListAdapter.OnPostClickListener, PostListAdapter.OnSelectionChangedListener {

    /**
     * Bundle keys shared by the newInstance factories and onCreateView, which reads the values
     * back.
     */
    private static final String ARG_DATA = "data";
    private static final String ARG_ACTION = "action";
    private static final String ARG_USER_ID = "userId";
    /**
     * Remembers whether the request in flight was a refresh, so that onLoadSuccess knows to clear
     * the list before appending.
     */
    private boolean isRefresh;

    @ViewInject(R.id.iv_publish_post)
    private ImageView publishButton;

    @ViewInject(R.id.tv_delete)
    private TextView deleteButton;

    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteLayout;

    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllCheckBox;

    /**
     * Handed to the adapter in setupList and afterwards only cleared, appended to or pruned, never
     * reassigned.
     */
    private List<PostModel> posts;
    private List<ModuleModel> recommendModules;
    private PostListAdapter adapter;
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Built lazily on first use and then reused for every login prompt.
     */
    private Dialog loginDialog;
    /**
     * The post last tapped, which onLikeSuccess updates when the like request returns.
     */
    private PostModel currentPost;

    /**
     * Stores no action, so mode falls back to 0 (recommended posts) in onCreateView.
     */
    public static CommunityListFragment newInstance(int param1, String param2) {
        CommunityListFragment fragment = new CommunityListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static CommunityListFragment newInstance(int param1, String param2, int action) {
        CommunityListFragment fragment = new CommunityListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, param1);
        args.putInt(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The user id is read only by mode 3 loads.
     */
    public static CommunityListFragment newInstance(int param1, String param2, int action, String userId) {
        CommunityListFragment fragment = new CommunityListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, param1);
        args.putInt(ARG_ACTION, action);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreate so that a visibility hint arriving before creation does not start a load.
     */
    private boolean created4 = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created4 = true;
    }


    /**
     * Loads only once the fragment exists, is visible and has not loaded yet, which defers loading
     * for pages created with a nonzero data argument.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 当fragment可见的时候加载数据
        if (created4 && isVisibleToUser && needLoad) {
            setLoadingState(true);
            loadPosts(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_list, container, false);
        ViewInjector.inject(CommunityListFragment.this, view);
        CallbackManager.getInstance().register(this);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        // The arguments always exist for fragments built through newInstance; missing keys give
        // mode 0, data 0 and a null userId.
        mode = getArguments().getInt(ARG_ACTION, 0);
        int data = getArguments().getInt(ARG_DATA, 0);
        userId = getArguments().getString(ARG_USER_ID);
        // Mode 2 loads read gameInfo.gameId, so a game must be in the cache here or be supplied
        // through updateGameTheme before loading.
        gameInfo = (GameInfo) PublicCache.getInstance().get("DetailGameInfo");
        setupList(view);
        // A zero data argument loads at once; any other value waits for setUserVisibleHint.
        if (data == 0) {
            setLoadingState(true);
            loadPosts(true);
        }
        return view;
    }

    private void setupList(View view) {
        selectedPosts = new ArrayList<>();
        posts = new ArrayList<>();
        recommendModules = new ArrayList<>();
        // Pull-to-refresh starts enabled, and modes 2 and 3 switch it off below.
        swipeLayout.setEnabled(true);
        // mode为1时表示收藏，为2表示游戏，为3时表示动态，为0表示最新
        adapter = new PostListAdapter(getActivity(), recyclerView, posts);
        if (mode == 2) {
            swipeLayout.setEnabled(false);
            recyclerView.setBottomPadding();
            adapter.setSelectable(true);
            // Color value 0 is fully transparent, so the game page's own background shows through.
            getPageHelper().rootLoadLayout.setBackgroundColor(0);
        } else if (mode == 1) {
            adapter.setOnSelectionChangedListener(this);
        } else if (mode == 3) {
            swipeLayout.setEnabled(false);
            // Mode 3 swaps in a different adapter, built on the same posts list.
            adapter = new PostAdapter(getActivity(), recyclerView, posts);
        } else {
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_out);
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_in);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scroll steps of 5 pixels or less are ignored, so small jitter does not
                    // toggle the publish button; the visibility checks keep each animation from
                    // replaying while the button is already in that state.
                    if (dy > 5) {
                        if (publishButton.getVisibility() == View.VISIBLE) {
                            publishButton.setVisibility(View.GONE);
                            publishButton.startAnimation(hideAnimation);
                        }
                    } else if (dy < -5) {
                        if (publishButton.getVisibility() == View.GONE) {
                            publishButton.setVisibility(View.VISIBLE);
                            publishButton.startAnimation(showAnimation);
                        }
                    }
                }
            });
            // Only mode 0 shows module cards; recommendModules is later cleared and refilled in
            // place, never reassigned.
            adapter = new ModuleRecommendAdapter(getActivity(), recyclerView, posts);
            ((ModuleRecommendAdapter) adapter).setModules(recommendModules);
        }
        // Set after the branch so the click listener reaches whichever adapter was finally chosen.
        adapter.setOnPostClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private int mode;
    private String userId;
    private GameInfo gameInfo;
    private boolean needLoad = true;

    /**
     * Picks the endpoint by mode and requests page currentPage of pageSize items; onLoadMore has
     * already advanced currentPage, while a refresh resets it to 1.
     */
    private void loadPosts(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            currentPage = 1;
        }
        if (mode == 1) {
            // 收藏帖子
            CommunityApi.getInstance(getActivity()).loadCollectedPosts(this,
                    pageSize,
                    currentPage,
                    "success", "error");
        } else if (mode == 2) {
            // 游戏论坛
            CommunityApi.getInstance(getActivity()).loadGameCommunityPosts(this,
                    gameInfo.gameId,
                    pageSize,
                    currentPage,
                    "success", "error");
        } else if (mode == 3) {
            // 个人动态
            CommunityApi.getInstance(getActivity()).loadUserPosts(this,
                    userId,
                    pageSize,
                    currentPage,
                    "success", "error");
        } else {
            // 获取论坛最新帖子
            CommunityApi.getInstance(getActivity()).loadRecommendedPosts(this,
                    pageSize,
                    currentPage,
                    "success", "error");
        }
        // After any request, becoming visible no longer triggers another load.
        needLoad = false;
    }

    /**
     * Only stores the game for later loads and restyles the adapter; it does not reload.
     */
    public void updateGameTheme(GameInfo gameInfo, ThemeConfig themeConfig) {
        this.gameInfo = gameInfo;
        adapter.setThemeConfig(themeConfig);
    }

    /**
     * For example, a refresh that returns 10 posts clears the list and shows those 10, and a later
     * page of 10 appends to make 20; result.pageNext decides whether more pages may be requested.
     */
    @CallbackMethad(id = "success")
    private void onLoadSuccess(PostModelParser result) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        if (mode == 0) {
            publishButton.setVisibility(View.VISIBLE); // 修正展示状态
        }
        // Module cards are replaced only on refresh and only in mode 0, so loading more pages
        // leaves them untouched.
        if (isRefresh) {
            posts.clear();
            recommendModules.clear();
            if (mode == 0 && result.recommendModuleList.size() > 0) {
                recommendModules.addAll(result.recommendModuleList);
            }
        }
        recyclerView.setEnableLoad(true);
        if (result.itemList != null && result.itemList.size() > 0) {
            posts.addAll(result.itemList);
        } else {
            // An empty page keeps the posts already shown; only an empty list turns off loading
            // and shows the empty state.
            if (posts.size() == 0) {
                recyclerView.setEnableLoad(false);
                showError(R.mipmap.nothing, "暂无帖子", false);
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.setLoadingMore(false);
        recyclerView.setCanLoadMore(result.pageNext);
        updateCollectTitle();
    }

    /**
     * Resets the loading indicators, rolls back the page number, and shows an error only when
     * nothing has been loaded yet.
     */
    @CallbackMethad(id = "error")
    private void onLoadError(int code, String msg) {
        updateCollectTitle();
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // Load-more is reset a second later rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made by onLoadMore, so a failed page 3 sets currentPage back to 2
        // and the next load-more asks for page 3 again; page 1 is never decremented.
        if (currentPage > 1) {
            currentPage--;
        }
        if (posts.size() == 0) {
            // In mode 2, code 501 shows a "community opening soon" notice instead of the network
            // error.
            if (mode == 2 && code == 501) {
                showError(R.mipmap.nothing, "该游戏社区即将开放，敬请期待", false);
            } else {
                showNetError();
            }
        }
    }

    /**
     * Any login change reloads from page 1 so that user-specific fields are refreshed.
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        loadPosts(true);
    }

    @Override
    protected void onRetry() {
        // 重新加载当前数据
        setContentState(false);
        setLoadingState(true);
        loadPosts(true);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadPosts(true);
    }

    /**
     * Advances the page before requesting it; onLoadError steps it back if the request fails.
     */
    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadPosts(false);
    }

    /**
     * Posts already liked are ignored; a guest sees the login prompt instead of sending a request.
     */
    @Override
    public void onPostClick(PostModel postModel) {
        currentPost = postModel;
        if (isUserLoggedIn()) {
            if (!postModel.isLikePost) {
                showProgressDialog("正在点赞");
                CommunityApi.getInstance(getActivity()).likePost(this,
                        postModel.postId,
                        0, 0, "successLike", "errorLike");
            }
        } else {
            showLoginDialog();
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = DialogUtils.create(getActivity(),
                    "需要登录才能操作哦",
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only button index 0 opens the login screen; other buttons just close
                            // the dialog.
                            if (which == 0) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    /**
     * Applies the like to currentPost, the post from the latest click, and bumps its count by one.
     */
    @CallbackMethad(id = "successLike")
    private void onLikeSuccess(int requestCode) {
        dismissProgressDialog();
        currentPost.isLikePost = true;
        currentPost.likeNums++;
        adapter.notifyDataSetChanged();
    }

    /**
     * The message shown is the second callback argument, cast to String.
     */
    @CallbackMethad(id = "errorLike")
    private void onLikeError(Object... params) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), (String) params[1], Toast.LENGTH_SHORT).show();
    }

    /**
     * Action codes: 0 likes a post, 1 removes it, 2 adds a comment, 3 removes one; the loop does
     * not stop at the first match, so every entry with the given postId is changed.
     */
    @CallbackMethad(id = "updatePostOpt")
    private void onPostUpdated(String postId, int action) {
        // The explicit iterator allows iterator.remove during the walk without a
        // ConcurrentModificationException.
        Iterator<PostModel> iterator = posts.iterator();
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
                    // 删减帖子评论数目
                    post.commentNums--;
                    // Keeps the comment count from dropping below zero.
                    if (post.commentNums < 0) {
                        post.commentNums = 0;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // the last post deleted: the list says it is empty, as when it loads none
        if (action == 1 && posts.size() == 0) {
            recyclerView.setEnableLoad(false);
            showError(R.mipmap.nothing, "暂无帖子", false);
        }
    }

    @Override
    public void showEditMode() {
        deleteLayout.setVisibility(View.VISIBLE);
        adapter.setMultiSelectMode(true);
        adapter.applySelectMode();
    }

    @Override
    public void hideEditMode() {
        // Hiding is a no-op once the bar is already gone, so repeated calls do not reset the
        // adapter again.
        if (deleteLayout.getVisibility() != View.GONE) {
            deleteLayout.setVisibility(View.GONE);
            adapter.setMultiSelectMode(false);
            adapter.setSelectMode(0);
            selectAllCheckBox.setChecked(false);
            adapter.applySelectMode();
        }
    }

    /**
     * Returns 0 before setupList has created the list.
     */
    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    /**
     * Rebuilt from the posts' isSelect flags on every selection change, and cleared after a
     * successful delete.
     */
    private List<PostModel> selectedPosts;

    @ViewClick(values = {R.id.tv_delete, R.id.ll_all_select, R.id.iv_publish_post})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_publish_post:
                if (isUserLoggedIn()) {
                    Intent intent = new Intent(getActivity(), PublishPostActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.ll_all_select:
                // The checkbox is toggled first, so a box that becomes checked sends select mode 1
                // and one that becomes unchecked sends 2.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                adapter.setSelectMode(!selectAllCheckBox.isChecked() ? 2 : 1);
                adapter.applySelectMode();
                break;
            case R.id.tv_delete:
                showProgressDialog("正在删除");
                // Joins the selected ids with a trailing comma, e.g. posts a and b give "a,b,";
                // with nothing selected the string is empty.
                StringBuffer buffer = new StringBuffer();
                for (PostModel postModel : selectedPosts) {
                    buffer.append(postModel.postId + ",");
                }
                CommunityApi.getInstance(getActivity()).collectPost(this, buffer.toString(),
                        1,
                        "deleteSuccess", "deleteError");
                break;
        }
    }

    /**
     * Removes the deleted posts from the list, empties the selection, resets the delete button and
     * edit mode, then refreshes the badge count.
     */
    @CallbackMethad(id = "deleteSuccess")
    private void onDeleteSuccess(int requestCode) {
        dismissProgressDialog();
        ((MyCollectActivity) getActivity()).setBadgeText("编辑");
        posts.removeAll(selectedPosts);
        selectedPosts.clear();
        updateDeleteButton();
        hideEditMode();
        updateCollectTitle();
        if (posts.size() == 0) {
            showError(R.mipmap.nothing, "暂无帖子", false);
        }
    }

    @CallbackMethad(id = "deleteError")
    private void onDeleteError(Object... params) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a mode 1 list hosted in MyCollectActivity reports its post count to the activity.
     */
    private void updateCollectTitle() {
        if (mode == 1 && getActivity() instanceof MyCollectActivity) {
            ((MyCollectActivity) getActivity()).setBadgeVisible(posts.size());
        }
    }

    /**
     * With no selection the button is disabled and grey; with three selected it reads "删除(3)".
     */
    private void updateDeleteButton() {
        if (selectedPosts == null || selectedPosts.size() == 0) {
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.graytextcolor2));
            deleteButton.setText("删除");
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.titleBlackColor));
            deleteButton.setText("删除(" + selectedPosts.size() + ")");
        }
    }

    @Override
    public void onSelectionChanged() {
        selectedPosts.clear();
        if (posts != null) {
            int selectedCount = 0;
            for (PostModel postModel : posts) {
                if (postModel.isSelect) {
                    selectedCount++;
                    selectedPosts.add(postModel);
                }
            }
            // An empty list also gives 0 equal to 0, so "select all" shows as checked.
            if (selectedCount == posts.size()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
            updateDeleteButton();
        }
    }

    /**
     * Unregistering here matches the register call in onCreateView, so callbacks arriving after
     * the view is gone are not routed to this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
