/*
 * Shows a paged game list whose request url, parameters, request id and item style come from a
 * GameListConfig that the caller leaves in PublicCache under the key passed to newInstance. If the
 * config has tags, a wrapping row of tags lets the user switch the "tagId" parameter; otherwise
 * three sort tabs set the "sort" parameter. Each such change writes into the config's params map
 * and reloads page 1 through loadData, and DataManager answers through the methods tagged
 * "success" and "error". onCreateView must run setupViews before setupSortMode, because the latter
 * reads the config the former loads.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.goods.GameGoodsAdapter;
import app.goods.GameListAdapter;
import app.util.DensityUtils;
import analytics.AnalyticsTracker;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.WrapLinearLayout;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏分类列表，如果有标签，就有标签筛选，如果没有标签，就有热度、下载量等排序标签
 */
public class GameTagListFragment extends BaseListFragment implements View.OnClickListener {
    /**
     * Argument key holding the PublicCache key of the list config.
     */
    public static final String DATA_KEY = "data";
    @ViewInject(R.id.ll_select_title)
    private WrapLinearLayout tagContainer;
    @ViewInject(R.id.ll_sort_header)
    private LinearLayout sortHeader;
    @ViewInject(R.id.iv_arrow_down)
    private ImageView arrowDown;
    @ViewInject(R.id.rl_line)
    private RelativeLayout line;
    private GameListConfig params;
    private List<TextView> sortViews;
    private GameListAdapter tagAdapter;
    private List<GameInfo> games = new ArrayList<>();
    /**
     * Id of the highlighted tag, kept equal to the "tagId" request parameter.
     */
    private String selectedTagId;//标签id
    private String activityName;
    /**
     * Whether the tag container currently shows at full height; flipped by onArrowClick.
     */
    private boolean expanded;
    /**
     * Height the tag container takes when folded, set once the tags have been laid out.
     */
    private int collapsedHeight;

    private List<GameInfo.GameTag> subTags;
    private GameInfo.GameTag selectedTag;
    /**
     * Key under which the adapter is registered with DataManager and later removed.
     */
    private final String tag = "GameTagListFragment";
    private List<GameInfo.GameTag> defaultTags;
    private String[] defaultTagNames = new String[]{"", "", ""};
    /**
     * Value sent as "sort" for the tab at the same index in sortViews.
     */
    private int[] sortTypes = new int[]{0, 1, 2};

    public GameTagListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public static GameTagListFragment newInstance(int position, String key) {
        return newInstance(position, key, null);
    }

    /**
     * When activityName is empty, setupViews falls back to the host activity's page title, which
     * requires the host to be a BaseActivity.
     */
    public static GameTagListFragment newInstance(int position, String key, String activityName) {
        GameTagListFragment fragment = new GameTagListFragment();
        Bundle args = new Bundle();
        args.putString(DATA_KEY, key);
        args.putString("activityName", activityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
        // Builds placeholder tags from defaultTagNames; setupViews then injects the views before
        // setupSortMode touches the headers.
        defaultTags = new ArrayList<>();
        for (String name : defaultTagNames) {
            GameInfo.GameTag tag = new GameInfo.GameTag();
            tag.tagName = name;
            defaultTags.add(tag);
        }
        setupViews(savedInstanceState, rootView);
        setupSortMode(rootView);
        setUnreadCount(DataManager.getInstance(getActivity()).getDownloadCount());
        return rootView;
    }

    public void setupViews(Bundle savedInstanceState, View rootView) {
        ViewInjector.inject(this, rootView);
        initViews(savedInstanceState, rootView);
        bindLoadingView(rootView);
        String key = getArguments().getString(DATA_KEY);
        activityName = getArguments().getString("activityName");
        if (TextUtils.isEmpty(activityName)) {
            activityName = ((BaseActivity) getActivity()).getPageTitle();
        }
        // 列表配置由调用方放入公共缓存
        params = (GameListConfig) PublicCache.getInstance().get(key);
        // Without a config there is nothing to request, so the error path shows the failure;
        // onLoadError reads result[1], hence the two-element array.
        if (params != null) {
            setupAdapter(rootView);
        } else {
            onLoadError(new Object[]{"", ""});
        }
    }

    private void setupAdapter(View rootView) {
        games = new ArrayList<>();
        swipeLayout.setEnabled(true);
        setLoadingState(true);
        // The list starts hidden with the loading state on; the adapter gets the config's viewType
        // for its item style and the page title as its source.
        recyclerView.setPadding(0, DensityUtils.dp2px(getContext(), -1), 0, 0);
        tagAdapter = new GameGoodsAdapter(getActivity(), recyclerView, games, params.viewType);
        tagAdapter.setSource(activityName);
        recyclerView.setAdapter(tagAdapter);
        recyclerView.setVisibility(View.GONE);
        DataManager.getInstance(getContext()).registerCallback(tag, tagAdapter);
    }

    /**
     * 设置排序方式
     */
    private void setupSortMode(View rootView) {
        if (params == null) return; // no list config: setupViews has shown the load error
        // With tags, the initial selected tag is rebuilt from the config: its id from the "tagId"
        // request parameter, its name and type from the config fields, so it can head the tag row
        // that onLoadSuccess builds. Loading starts here directly.
        if (params.hasTags) {//有标签
            sortHeader.setVisibility(View.GONE);
            tagContainer.setVisibility(View.VISIBLE);
            setHeaderVisible(true);
            subTags = new ArrayList<>();
            selectedTag = new GameInfo.GameTag();
            selectedTagId = (String) params.params.get("tagId");
            selectedTag.tagId = selectedTagId;
            selectedTag.tagName = params.tagName;
            selectedTag.tagType = params.tagType;
            loadData(true);
        } else {//没标签，有排序
            sortHeader.setVisibility(View.VISIBLE);
            tagContainer.setVisibility(View.GONE);
            setHeaderVisible(false);
            TextView mostDiscount = (TextView) rootView.findViewById(R.id.tv_most_discount);
            TextView mostDownload = (TextView) rootView.findViewById(R.id.tv_most_download);
            TextView mostUpdate = (TextView) rootView.findViewById(R.id.tv_most_update);

            // The order fixes the index used by onSortClick and sortTypes: update is 0, discount
            // 1, download 2.
            sortViews = new ArrayList<>();
            sortViews.add(mostUpdate);
            sortViews.add(mostDiscount);
            sortViews.add(mostDownload);

            selectSortTab(0);
            // Starts the first load: the update tab's index 0 puts sort 0 into the params and
            // reloads page 1.
            onSortClick(mostUpdate);
        }
    }

    /**
     * Shown mode pulls the divider up by 8dp and pads it 15dp on each side next to the arrow;
     * hidden mode resets both to zero.
     */
    private void setHeaderVisible(boolean visible) {
        if (visible) {
            arrowDown.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
            lineParams.topMargin = DensityUtils.dp2px(getActivity(), -8);
            line.setPadding(DensityUtils.dp2px(getActivity(), 15), 0, DensityUtils.dp2px(getActivity(), 15), 0);
        } else {
            arrowDown.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
            lineParams.topMargin = 0;
            line.setPadding(0, 0, 0, 0);
        }
    }

    private void loadData(boolean refresh) {
        // A refresh re-enables load-more, rewinds to page 1 and scrolls to the top before the
        // request. Everything else sent comes from the config, including the request id that
        // onDestroyView later drops.
        if (params == null) { // no list config to load with (a retry of the load error)
            onLoadError("", "");
            return;
        }
        if (refresh) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        DataManager.getInstance(getContext()).loadGameListWithParams(this, pageSize, currentPage,
                params.params, params.url, params.requestId, refresh, "success", "error");
    }

    /**
     * Tagged so the callback system can deliver download-count updates under "setDownCount";
     * onCreateView also calls it once with the current count.
     */
    @CallbackMethad(id = "setDownCount")
    @Override
    public void setUnreadCount(int count) {
        super.setUnreadCount(count);
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... result) {
        // Skipped once detached, because showing the failure needs the activity; result[1] is the
        // message shown.
        if (getActivity() != null) {
            super.showLoadFailed(games, result[1].toString());
        }
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(Object... result) {
        if (getActivity() != null) {
            // result[0] is the parsed page and result[1] the refresh flag. A refresh empties the
            // list first; in tag mode the tag row is rebuilt whenever the page carries a tag list.
            if ((Boolean) result[1]) {
                games.clear();
            }
            GameListParse data = (GameListParse) result[0];
            if (params.hasTags && data.tagList != null) {
                subTags = data.tagList;
                addTagViews();
            }
            if (data.getItemList() != null && data.getItemList().size() > 0) {
                games.addAll(data.getItemList());
                tagAdapter.notifyDataSetChanged();
            }
            super.showListResult(games, data.getItemList());
        }
    }

    /**
     * Rebuilds the tag row. The selected tag is taken out of the list by List.remove and put back
     * at position 0. Each tag is drawn in the selected style when its id matches selectedTagId,
     * and carries its GameTag as view tag for onClick.
     */
    private void addTagViews() {
        tagContainer.removeAllViews();
        subTags.remove(selectedTag);
        subTags.add(0, selectedTag);
        for (int i = 0; i < subTags.size(); i++) {
            View tagView = View.inflate(getActivity(), R.layout.item_game_tag, null);
            TextView nameView = (TextView) tagView.findViewById(R.id.tv_name);
            nameView.setText(subTags.get(i).tagName);
            if (subTags.get(i).tagId.equals(selectedTagId)) {
                nameView.setBackgroundResource(R.drawable.bt_item_tag_select_bg);
                nameView.setTextColor(getResources().getColor(R.color.white));
            } else {
                nameView.setBackgroundResource(R.drawable.bt_item_tag_unselect_bg);
                nameView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            tagView.setTag(subTags.get(i));
            tagView.setOnClickListener(this);
            tagContainer.addView(tagView);
        }
        // Waits for layout so the line count of the wrapping container is known: up to two lines
        // keep the natural height and hide the arrow, three or more fold to 93dp with the arrow
        // shown.
        tagContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                switch (tagContainer.getLine()) {
                    case 0:
                    case 1:
                    case 2:
                        collapsedHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                        setHeaderVisible(false);
                        break;
                    default:
                        collapsedHeight = DensityUtils.dp2px(getActivity(), 93);
                        setHeaderVisible(true);
                        break;
                }
                // Removed on its first call so later layouts do not reset the fold. Forcing
                // expanded to true before the click makes the arrow handler take its fold branch
                // and apply collapsedHeight.
                tagContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                expanded = true;
                arrowDown.performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicking the tag already selected does nothing. Otherwise the new id goes into the
        // request params, and an analytics event records it as tagId for tag type 0 or themeId for
        // type 1, with no event for other types. Page 1 then reloads with the refresh spinner
        // shown.
        selectedTag = (GameInfo.GameTag) v.getTag();
        if (!selectedTagId.equals(selectedTag.tagId)) {
            selectedTagId = selectedTag.tagId;
            params.params.put("tagId", selectedTagId);

            Map<String, Object> eventValue = new HashMap<>();
            if (params.tagType == 0) {//从标签查询
                eventValue.put("tagId", selectedTagId);
                AnalyticsTracker.trackEventWithParams(getActivity(), "", eventValue);
            } else if (params.tagType == 1) {//从主题查询
                eventValue.put("themeId", selectedTagId);
                AnalyticsTracker.trackEventWithParams(getActivity(), "", eventValue);
            }
            swipeLayout.setRefreshing(true);
            loadData(true);
        }
    }

    @Override
    protected void onRetry() {
        // Hides content, shows loading and requests the current page again rather than page 1.
        setContentState(false);
        setLoadingState(true);
        loadData(false);
    }

    @Override
    protected void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadData(false);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... param) {
        // Reloads page 1 when the login state changes, showing the refresh spinner.
        swipeLayout.setRefreshing(true);
        loadData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the request group kept for this config's request id, then drops both callback
        // registrations.
        if (params != null) {
            DataManager.getInstance(getContext()).removeGameGroup(params.requestId);
        }
        DataManager.getInstance(getContext()).unregisterCallback(tag);
        CallbackManager.getInstance().unregister(this);
    }

    @ViewClick(values = R.id.iv_arrow_down)
    private void onArrowClick(View view) {
        // Folding sets collapsedHeight and the down arrow; unfolding sets wrap content and the up
        // arrow. requestLayout applies the new height.
        switch (view.getId()) {
            case R.id.iv_arrow_down:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagContainer.getLayoutParams();
                if (expanded) {
                    layoutParams.height = collapsedHeight;
                    arrowDown.setImageResource(R.mipmap.arrow_down);
                    expanded = false;
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    arrowDown.setImageResource(R.mipmap.arrow_up);
                    expanded = true;
                }
                tagContainer.requestLayout();
                break;
        }
    }

    @ViewClick(values = {R.id.tv_most_update, R.id.tv_most_discount, R.id.tv_most_download})
    private void onSortClick(View view) {
        // Views not in sortViews give -1 and are ignored. Example: tapping discount gives index 1,
        // so sort becomes sortTypes[1] = 1, only tab 1 is selected, and page 1 reloads.
        int index = sortViews.indexOf(view);
        if (index >= 0) {
            params.params.put("sort", sortTypes[index]);

            selectSortTab(index);
            swipeLayout.setRefreshing(true);
            loadData(true);
        }
    }

    private void selectSortTab(int selectIndex) {
        for (int i = 0; i < sortViews.size(); i++) {
            sortViews.get(i).setSelected(selectIndex == i);
        }
    }

    /**
     * List config read from PublicCache; params is the mutable request map that tag and sort
     * changes write into.
     */
    public static class GameListConfig implements Serializable {
        public boolean hasTags;//表示是否有标签筛选
        public String url;
        public Map<String, Object> params;
        public String tagName;
        public int tagType;//0为标签，1为主题
        /**
         * 用于判断条目展示的界面样式
         */
        public int viewType;
        public int requestId;
        public String remark;
    }

}
