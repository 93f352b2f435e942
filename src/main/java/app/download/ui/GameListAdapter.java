package app.download.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grouped game list of the download manager: one section a group (downloading, paused,
 * downloaded, updatable), each with a header row, game rows whose button follows the download
 * state, and an edit mode in which rows are selected for a batch action.
 */
public class GameListAdapter extends SectionAdapter implements View.OnClickListener, StatusListener {
    /**
     * The page name download events are recorded under.
     */
    public static final String PAGE_NAME = "下载管理";

    protected Context mContext;
    protected List<GameInfo> games;
    protected CustomRecycler recycler;
    /**
     * View type of the game rows.
     */
    protected int itemType;
    /**
     * Visibility flags (GameButtonHelper.FLAG_*) of the rows that are not downloading.
     */
    protected int mode;
    protected LinearLayoutManager layoutManager;
    protected List<PagedList<GameInfo>> groups;
    protected HeaderHolder headerHolder;
    protected LayoutInflater inflater;
    protected RequestBuilder<Drawable> imageRequest;
    /**
     * The rows bound so far by adapter position, to refresh the row of a game whose state changed.
     */
    protected Map<String, SectionItem> boundItems = new HashMap<>();

    public GameListAdapter(Context context, CustomRecycler recycler, List<GameInfo> games, FrameLayout headerLayout) {
        super(recycler, headerLayout);
        this.mContext = context;
        this.recycler = recycler;
        this.games = games;
        this.inflater = LayoutInflater.from(context);
        this.layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        this.groups = new ArrayList<>();
        if (games != null) {
            groups.add(new PagedList<>(games));
        }
        if (headerLayout != null) {
            headerHolder = new HeaderHolder(headerLayout);
        }
        imageRequest = ImageLoader.getDefaultRequest(context);
    }

    /**
     * Rebuilds the sections from the groups and redraws the list.
     */
    protected void refreshData() {
        boundItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The groups changed membership (a game finished, was removed or installed): rebuild them.
     */
    public void reloadGroups() {
        refreshData();
    }

    /**
     * Redraws the rows from begin to end (adapter positions, both included).
     */
    protected void updateRows(int begin, int end, SectionItem position) {
        int from = Math.max(begin, 0);
        int to = Math.min(end, getItemCount() - 1);
        if (to >= from) {
            notifyItemRangeChanged(from, to - from + 1);
        }
    }

    /**
     * Redraws the row at this adapter position (a header whose selection or action changed).
     */
    protected void scrollToPosition(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Whether the sections get header rows (createFooterViewHolder/bindFooterViewHolder draw them).
     */
    protected boolean showsHeaders() {
        return false;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getRowCount(int section) {
        return groups.get(section).size();
    }

    @Override
    public int getHeaderType(int section) {
        // Sections without header rows use the 1-pixel footer row for their header too.
        return showsHeaders() ? HEADER_TYPE : FOOTER_TYPE;
    }

    @Override
    public int getItemSpan(SectionItem item) {
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GameItemViewHolder(inflater.inflate(R.layout.item_download_manager, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem position) {
        GameInfo info = groups.get(position.section).getItem(position.row);
        if (info == null) {
            return;
        }
        position.tag = info.gameId;
        boundItems.put(String.valueOf(indexOfItem(position)), position);
        bindGameItem(info, (GameItemViewHolder) holder, position);
    }

    protected void bindGameItem(GameInfo info, GameItemViewHolder holder, SectionItem position) {
        holder.bind(mContext, info, position, mode, itemType, this);
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        // Finished, installed, removed or newly started games move between groups.
        if (status == 198 || status == 200 || status == 202 || status == 203 || status == 0) {
            reloadGroups();
            return;
        }
        for (SectionItem item : new ArrayList<>(boundItems.values())) {
            if (gameId != null && gameId.equals(item.tag)) {
                int index = indexOfItem(item);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_download) {
            GameInfo info = (GameInfo) v.getTag();
            if (info != null) {
                GameButtonHelper.onButtonClick(mContext, info, PAGE_NAME);
            }
        }
    }

    /**
     * Total size of the selected games (all of them when none is selected), e.g. "1.5 M".
     */
    protected String formatTotalSize(List<GameInfo> items) {
        long selected = 0;
        long all = 0;
        for (GameInfo info : items) {
            all += info.gameSize;
            if (info.isSelect) {
                selected += info.gameSize;
            }
        }
        long size = selected > 0 ? selected : all;
        return size == 0 ? "0 B" : com.drararia.sy233.utils.FileUtils.formatSize(size);
    }

    /**
     * A game row: the list row of app.goods with the download manager's select box and action
     * part.
     */
    public static class GameItemViewHolder extends app.goods.GameListAdapter.GameItemViewHolder {
        public TextView sizeView;
        public View selectLayout;
        public View actionLayout;

        public GameItemViewHolder(View v) {
            super(v);
            sizeView = sizeAndCountView;
            selectLayout = selectBox;
            actionLayout = (View) downloadButton.getParent();
        }

        public void bind(Context context, GameInfo info, SectionItem position, int flags, int itemType,
                         View.OnClickListener listener) {
            itemView.setTag(info);
            gameNameView.setText(info.gameName);
            descShortView.setText(info.gameDescShort);
            ImageLoader.getDefaultRequest(context).load(info.gameIcon).into(gameIcon);
            downloadButton.setTag(info);
            downloadButton.setOnClickListener(listener);
            selectBox.setTag(position);
            selectBox.setOnClickListener(listener);
            selectBox.setChecked(info.isSelect);
            GameButtonHelper.applyStateToHolder(context, info, this);
            if (info.state == 198 || info.state == 201 || info.state == 193) {
                GameButtonHelper.setHolderVisibility(this, GameButtonHelper.FLAG_BIT_5 | GameButtonHelper.FLAG_SHOW_K);
            } else {
                GameButtonHelper.setHolderVisibility(this, flags | GameButtonHelper.FLAG_SHOW_K);
            }
        }
    }

    /**
     * A group's header: title with count, the edit/done switch, the batch action and select-all.
     */
    public static class HeaderInfo {
        public String title = "";
        public String link = "";
        public String subtitle = "";
        public String extra = "";
        /**
         * 2: pause all (delete the selected ones while editing); 3: delete the selected ones.
         */
        public int actionType;
        public String hint = "";
        public boolean expanded;
        public boolean selected;

        /**
         * The batch action's text: "删除" while editing, "全部暂停" for a group that can be paused,
         * nothing otherwise.
         */
        public String getLinkText() {
            if (expanded) {
                return "删除";
            }
            return actionType == 2 ? "全部暂停" : link;
        }

        public String getDescription() {
            return expanded ? "完成" : "编辑";
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView titleView;
        public TextView descriptionView;
        public TextView linkView;
        public CheckBox selectBox;

        public HeaderHolder(View v) {
            super(v);
            root = v;
            titleView = (TextView) v.findViewById(R.id.tv_title);
            descriptionView = (TextView) v.findViewById(R.id.tv_edit);
            linkView = (TextView) v.findViewById(R.id.tv_action);
            selectBox = (CheckBox) v.findViewById(R.id.cb_allselect);
        }
    }
}
