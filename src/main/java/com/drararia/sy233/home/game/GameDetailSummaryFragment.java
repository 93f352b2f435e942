/*
 * Shows one game's detail summary (version, type and update date, plus the service, player,
 * recommendation, group-chat and information sections) as a single-row RecyclerView. setData may
 * arrive before or after the view exists. Both setData and initRecycler call updateAdapter, which
 * waits until gameInfo and the recycler are both present, creates the adapter once and afterwards
 * only notifies changes. The row's holder reads gameInfo and themeConfig from the enclosing
 * fragment's fields, so a new setData is reflected on the next bind.
 */
package com.drararia.sy233.home.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ScrollLinearLayoutManager;
import com.drararia.sy233.R;
import app.gamedetail.GameDetailViewHolder;
import app.graphics.DrawableTintUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.utils.DateUtils;

public class GameDetailSummaryFragment extends BaseListFragment {

    private static String[] GAME_TYPE_NAMES = new String[]{"单机", "网游", "h5"};
    private GameInfo gameInfo;
    private ThemeConfig themeConfig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_game_detail_summary_list, null);
        bindLoadingView(v);
        initRecycler(v);
        return v;
    }

    /**
     * Safe to call before onCreateView; the adapter is then created later by initRecycler.
     */
    public void setData(GameInfo gameInfo, ThemeConfig themeConfig) {
        this.gameInfo = gameInfo;
        this.themeConfig = themeConfig;
        updateAdapter();
    }

    public void scrollToTop() {
        // Scrolls up by a fixed 5600 pixels with animation instead of jumping to a position; the
        // single row reaches its top when it is offset by no more than that.
        recyclerView.smoothScrollBy(0, -5600);
    }

    private void initRecycler(View v) {
        recyclerView = (CustomRecycler) v.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(false);
        // Vertical list whose layout manager is also handed the recycler itself.
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, recyclerView));
        updateAdapter();
    }

    private void updateAdapter() {
        if (gameInfo == null)
            return;
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                SummaryAdapter adapter = new SummaryAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }//更新详情列表

    /**
     * Returns early unless the game, recycler and adapter all exist.
     * findViewHolderForAdapterPosition returns null when row 0 is not laid out, in which case
     * nothing changes.
     */
    public void refreshSummary() {
        if (gameInfo == null)
            return;
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            return;
        }

        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        SummaryViewHolder vh = (SummaryViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
        if (vh != null) {
            vh.disableScreenshotClicks();
        }

    }

    /**
     * Creates the fragment with an empty arguments bundle; its content arrives later through
     * setData.
     */
    public static GameDetailSummaryFragment newInstance(int columnCount, String data) {
        GameDetailSummaryFragment fragment = new GameDetailSummaryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private class SummaryAdapter extends RecyclerView.Adapter {
        private int defaultViewType = 9000;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the summary layout, and the holder gets the activity for resources
            // and colors.
            return new SummaryViewHolder(View.inflate(getContext(), R.layout.item_game_detail_summary, null), getActivity());//总结
        }

        @Override
        public int getItemViewType(int position) {
            int i = super.getItemViewType(position);
            return i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SummaryViewHolder) {
                SummaryViewHolder vh = (SummaryViewHolder) holder;
                vh.bind(gameInfo, themeConfig);
            }
        }

        @Override
        public int getItemCount() {
            // The summary is always exactly one row.
            return 1;
        }
    }

    /**
     * Fields carry view ids for ViewInject; the remaining sections and views such as
     * informationText and noServiceImage come from GameDetailViewHolder.
     */
    private class SummaryViewHolder extends GameDetailViewHolder {
        @ViewInject(R.id.tv_game_vesion)
        private TextView versionView;

        @ViewInject(R.id.tv_game_vesion_title)
        private TextView versionTitleView;

        @ViewInject(R.id.tv_game_type)
        private TextView typeView;

        @ViewInject(R.id.tv_game_type_title)
        private TextView typeTitleView;

        @ViewInject(R.id.tv_version_title)
        private TextView versionTitle;

        @ViewInject(R.id.v_foot)
        private View footView;

        @ViewInject(R.id.tv_update_date)
        private TextView updateDateView;

        @ViewInject(R.id.tv_update_date_title)
        private TextView updateDateTitleView;

        public SummaryViewHolder(View v, Activity activity) {
            super(v, activity);

        }

        @Override
        protected void bind(GameInfo info, ThemeConfig config) {
            super.bind(info, config);
            if (gameInfo == null)
                return;
            versionView.setText(TextUtils.isEmpty(gameInfo.gameVersion) ? "-" : gameInfo.gameVersion);
            typeView.setText(gameInfo.standAlone == 4 ?
                    "BT" :
                    gameInfo.standAlone == 3 ?
                            "H5" :
                            gameInfo.standAlone == 2 ?
                                    "网游" :
                                    gameInfo.standAlone == 1 ?
                                            "单机" : "-");
            updateDateView.setText(DateUtils.formatDate(gameInfo.updateTime));
            bindServices();
            bindPlayers(gameInfo.usrPlayList);
            bindRecommend(gameInfo.relatedGameList);
            bindGroupChat();
            bindInformation();


        }

        @Override
        protected void applyTextColors() {
            super.applyTextColors();
            versionTitleView.setTextColor(GameDetailSummaryFragment.this.themeConfig.otherTextColor);
            typeTitleView.setTextColor(GameDetailSummaryFragment.this.themeConfig.otherTextColor);
            updateDateTitleView.setTextColor(GameDetailSummaryFragment.this.themeConfig.otherTextColor);
            versionView.setTextColor(GameDetailSummaryFragment.this.themeConfig.mainTextColor);
            typeView.setTextColor(GameDetailSummaryFragment.this.themeConfig.mainTextColor);
            updateDateView.setTextColor(GameDetailSummaryFragment.this.themeConfig.mainTextColor);
            versionTitle.setTextColor(GameDetailSummaryFragment.this.themeConfig.mainTextColor);
            footView.setBackgroundColor(0);
            informationText.setTextColor(themeConfig.mainTextColor);
            noServiceText.setTextColor(themeConfig.mainTextColor);
            DrawableTintUtils.tintDrawable(noServiceImage.getDrawable(), themeConfig.tabSelectColor);
        }

        @Override
        protected void applyDefaultColors() {
            super.applyDefaultColors();
            DrawableTintUtils.tintDrawable(noServiceImage.getDrawable(), activity.getResources().getColor(R.color.colorPrimary));

        }


    }


}
