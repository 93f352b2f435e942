/*
 * Shows the download screen as a sectioned list. The sections are built from DataManager's
 * downloading, paused, finished and updatable game lists, and each one has a HeaderInfo.
 * refreshHeaders rebuilds groups and headers side by side, so a section index picks matching
 * entries in both. It also reports to EmptyStateListener whether any section exists. Clicking a
 * header's description toggles an expanded mode with select boxes, and the action link runs batch
 * delete or pause through DataManager and then reloads. Status callbacks and clicks refresh the
 * pinned header copy (headerHolder) for section 0.
 */
package app.download.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter.SectionItem;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.FileUtils;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载列表数据适配器
 */
public class DownloadListAdapter extends GameListAdapter implements View.OnClickListener,StatusListener {


    /**
     * Kept parallel with groups: headers.get(i) describes groups.get(i), so the two lists are
     * always cleared and filled together.
     */
    private List<HeaderInfo> headers;
    private HeaderInfo completedHeader; //下载完成
    private HeaderInfo pausedHeader; //暂停下载
    private HeaderInfo downloadingHeader; //正在下载
    private HeaderInfo waitingHeader; //等待下载

    /**
     * Flag set while updateHeaderState scans the first section.
     */
    boolean hasPausedGame=false;
    private EmptyStateListener listener;

    /**
     * Called with true when no section has items and with false otherwise.
     */
    public interface EmptyStateListener {
        void onEmptyChanged(boolean isShowEmptyLayout);
    }


    /**
     * 构造方法
     */
    public  DownloadListAdapter(Context context, CustomRecycler recyclerView,List<GameInfo> data, FrameLayout headerLayout,EmptyStateListener listener) {
        // The base class gets null data; the list, recycler and listener are assigned right after,
        // before refreshData reads them.
        super(context,recyclerView,null,headerLayout);
        mContext =context;
        games = data;
        this.recycler=recyclerView;
        this.listener =listener;
        // Passed on to each item holder in bindGameItem.
        itemType = 66;
        // Removing the item animator makes row updates redraw at once, with no change animation.
        this.recycler.setItemAnimator(null);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        groups = new ArrayList<>();
        headers = new ArrayList<>();

        // Without a header layout, headerHolder stays null.
        if (headerLayout != null) {
            headerHolder = new HeaderHolder(headerLayout);
        }

        downloadingHeader = new HeaderInfo();
        downloadingHeader.title = "";
        downloadingHeader.link = "";
        downloadingHeader.subtitle ="";
        downloadingHeader.extra = "";
        // Action type 2 makes the action link pause the section, or delete it while expanded (see
        // onClick); type 3 always deletes.
        downloadingHeader.actionType = 2; //暂停全部

        downloadingHeader.hint = "";


        pausedHeader = new HeaderInfo();
        pausedHeader.title = "";
        pausedHeader.link = "";
        pausedHeader.subtitle ="";
        pausedHeader.extra = "";
        pausedHeader.actionType = 3; //删除全部
        pausedHeader.hint = "";

        completedHeader = new HeaderInfo();
        completedHeader.title = "";
        completedHeader.link = "";
        completedHeader.subtitle ="";
        completedHeader.extra = "";
        completedHeader.actionType = 3; //删除全部
        completedHeader.hint = "";

        waitingHeader = new HeaderInfo();
        waitingHeader.title = "";
        waitingHeader.link = "";
        waitingHeader.subtitle ="";
        waitingHeader.extra = "";
        waitingHeader.actionType = 3; //删除全部
        waitingHeader.hint = "";
        // Runs last, so all four HeaderInfo objects exist before refreshHeaders adds them.
        refreshData();
    }

    @Override
    protected void refreshData() {

        // Groups and headers are rebuilt before the base refresh runs.
        refreshHeaders();
        super.refreshData();
    }


    protected void refreshHeaders() {

        Logger.debug("DataManager.getInstance(mContext).getDownloadDatas()="+DataManager.getInstance(mContext).getDownloadingGames().size());

        groups.clear();
        headers.clear();
        if (games.size() > 0) {
            // The offset values tag each section; updateHeaderState checks group 0 for 8888893 to
            // see whether the downloading section comes first.
            groups.add(new PagedList(DataManager.getInstance(mContext).getDownloadingGames(), 8888893));
            headers.add(downloadingHeader);
        }

        if (DataManager.getInstance(mContext).getPausedGames().size() > 0) {
            groups.add(new PagedList(DataManager.getInstance(mContext).getPausedGames(), 8888892));
            headers.add(pausedHeader);
        }

        if (DataManager.getInstance(mContext).getFinishedGames().size() > 0) {
            groups.add(new PagedList(DataManager.getInstance(mContext).getFinishedGames(), 8888894));
            headers.add(completedHeader);
        }

        if (DataManager.getInstance(mContext).getUpdatableGames().size() > 0) {
            groups.add(new PagedList(DataManager.getInstance(mContext).getUpdatableGames(), 8888895));
            headers.add(waitingHeader);
        }

        // When no section was added, the pinned header is hidden and the listener is told the list
        // is empty.
        if (headers.size() > 0) {

            if(listener!=null)
                listener.onEmptyChanged(false);
            headerHolder.root.setVisibility(View.VISIBLE);
        } else {
            headerHolder.root.setVisibility(View.GONE);
            if(listener!=null)
                listener.onEmptyChanged(true);
        }
    }

    public void setListener(EmptyStateListener listener) {
        this.listener = listener;
    }

    /**
     * Section header rows use HeaderHolder inflated from item_download_header.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {

        HeaderHolder headerHolder = new HeaderHolder(inflater.inflate(R.layout.item_download_header, parent, false));
        return headerHolder;
    }

    /**
     * For section 0 the pinned header copy is bound again 10 ms later, after the row is laid out,
     * so the pinned view shows the same state as the row.
     */
    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, final SectionItem position) {

        bindHeader((HeaderHolder) holder,position);
        if(position.section==0) {
            headerHolder.root.postDelayed(new Runnable() {
                @Override
                public void run() {

                    bindHeader(headerHolder,position);
                }
            },10);
        }
    }

    /**
     * The description click toggles expanded mode. Collapsing also clears the selection on the
     * header and on every item of the section, then redraws the section. Tags on linkView and
     * selectBox carry the position, so onClick can find the section. The title shows the item
     * count, e.g. title(3), and the link text gets the formatted total size appended while
     * expanded.
     */
    private void bindHeader( HeaderHolder holder,final SectionItem position) {

         final HeaderInfo header = headers.get(position.section);

        holder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                header.expanded = !header.expanded;
                if (!header.expanded) {
                    header.selected = false;
                    for (GameInfo item : groups.get(position.section).getItems()) {
                        item.isSelect = false;
                    }
                }
                refreshGroup(position);
            }
        });
        holder.linkView.setTag(position);
        holder.linkView.setOnClickListener(this);
        // false updates the hint without scrolling or rebinding the pinned header.
        updateHeaderState(false);
        Logger.info("updateHeaderLayout=="+header.getLinkText());
        holder.linkView.setVisibility(TextUtils.isEmpty(header.getLinkText()) ? View.GONE : View.VISIBLE);
        holder.titleView.setText(header.title + "(" + groups.get(position.section).size() + ")");
        holder.selectBox.setChecked(header.selected);
        holder.selectBox.setOnClickListener(this);
        holder.selectBox.setVisibility(header.expanded ? View.VISIBLE : View.GONE);
        if (header.expanded) {
            holder.linkView.setText(header.getLinkText() + "(" + formatTotalSize(groups.get(position.section).getItems()) + ")");
        }
        else {
            holder.linkView.setText(header.getLinkText());
        }
        holder.descriptionView.setText(header.getDescription());
        holder.selectBox.setTag(position);
    }

    /**
     * The pinned header is rebound only when its root view's tag equals the section being changed.
     */
    @Override
    public void onStickyHeaderChanged(SectionItem header) {

        Logger.info("updateProxyLayout"+header.toString());
        if (headerHolder != null && headerHolder.root.getTag() != null && (int)headerHolder.root.getTag() == header.section ) {
            bindHeader(headerHolder, header);
        }
    }

    /**
     * After the base handling, the list scrolls to the top and the pinned section 0 header is
     * rebound.
     */
    @Override
    public void notifyStatus(String gamePkgName, int status) {
        super.notifyStatus(gamePkgName, status);
        updateHeaderState(true);
    }

    /**
     * Expanded mode shows each row's select box and hides its action buttons; collapsed mode does
     * the reverse.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem position) {
        super.bindViewHolder(holder,position);
        HeaderInfo header = headers.get(position.section);
        GameInfo item = groups.get(position.section).getItem(position.row);
        if (item != null) {

            GameItemViewHolder gameHolder = (GameItemViewHolder)holder;
            // The size text is left empty when gameSize is 0.
            gameHolder.sizeView.setText(item.gameSize == 0 ? "" : FileUtils.formatSize(item.gameSize) + "" + item.gameVersion);
            gameHolder.selectLayout.setVisibility(header.expanded?View.VISIBLE:View.GONE);
            gameHolder.actionLayout.setVisibility(header.expanded?View.GONE:View.VISIBLE);
        }
    }
    protected void bindGameItem(GameInfo info, GameListAdapter.GameItemViewHolder holder,
                                SectionItem position) {
        holder.bind(mContext, info, position, mode, itemType, this);
    }


    @Override
    protected boolean showsHeaders() {
        return true;
    }

    /**
     * firstPosition is the adapter index of row 0, so begin is the header row and end is one past
     * the last row. For example, a header at 4 with 3 items gives firstPosition 5, begin 4 and end
     * 8. An emptied section triggers a full reload.
     */
    private void refreshGroup(SectionItem position) {

        SectionItem firstItem = new SectionItem();
        firstItem.section=position.section;
        firstItem.row=0;
        firstItem.row=0;
        int firstPosition = indexOfItem(firstItem);
        int begin = firstPosition - 1;
        int end = groups.get(firstItem.section).size() + firstPosition;
        updateRows(begin, end,position);

        onStickyHeaderChanged(firstItem);

        if (groups.get(firstItem.section).size() == 0) {
            reloadGroups();
        }
    }

    /**
     * The base handler runs first. Select-all flips the header flag and copies it to every item.
     * The action link deletes or pauses the whole section and reloads. Every click ends by
     * refreshing the header state with notify on.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cb_allselect) {
            final SectionItem header = (SectionItem) v.getTag();
            if (header != null) {
                HeaderInfo info = headers.get(header.section);
                info.selected = !info.selected;
                for (GameInfo item : groups.get(header.section).getItems()) {
                    item.isSelect = info.selected;
                }
            }
            refreshGroup(header);
        }
        // 选择框
        else if (v.getId() == jiguang.chat.R.id.cb_select) {
            SectionItem item = (SectionItem) v.getTag();
            toggleItemSelect(item);
        }
        //操作按钮：全部删除/全部暂停
        else if (v.getId() == R.id.tv_action) {
            SectionItem position = (SectionItem) v.getTag();
            HeaderInfo info = headers.get(position.section);
            // actionType 3 always deletes; type 2 deletes while expanded and pauses otherwise.
            if (info.actionType == 3) {
                DataManager.getInstance(mContext).batchOperate(groups.get(position.section).getItems(), DataManager.ACTION_DELETE, false);
            } else if (info.actionType == 2) {
                DataManager.getInstance(mContext).batchOperate(groups.get(position.section).getItems(), info.expanded ? DataManager.ACTION_DELETE : DataManager.ACTION_PAUSE, false);
            }
            reloadGroups();
        }

        updateHeaderState(true);

    }


    /**
     * 显示暂停全部
     *
     * @param notify 是否刷新
     */
    private boolean updateHeaderState(boolean notify) {
        // Only group 0 is scanned, and only when its offset marks the downloading section. Any
        // item with state 201 or 198 sets the flag, and the scan stops at the first match.
        if (groups.size() > 0 && groups.get(0).getOffset() == 8888893) {
            if (groups.get(0).size() > 0) {
                for (GameInfo info : groups.get(0).getItems()) {
                    Logger.info("checkIsShowPause="+info.state);
                    if (info.state == 201 || info.state == 198) {
                        hasPausedGame = true;
                        break;
                    }
                }
            }
        }
        downloadingHeader.hint = hasPausedGame ? "" : "";
        hasPausedGame=false;
        // With notify on, the list scrolls to position 0 and the pinned header is rebound for
        // section 0's header.
        if (notify && groups.size() > 0) {
            scrollToPosition(0);
            SectionItem position = new SectionItem();
            position.section = 0;
            position.row = 0;
            position.isHeader=true;
            onStickyHeaderChanged(position);
        }
        return hasPausedGame;
    }
    /**
     * 切换条目的选择状态
     */
    public void toggleItemSelect(SectionItem position) {
        GameInfo item = groups.get(position.section).getItem(position.row);
        if (item != null) {
            item.isSelect = !item.isSelect;
            boolean selected = true;
            for (GameInfo subItem : groups.get(position.section).getItems()) {
                if (!subItem.isSelect) {
                    selected = false;
                    break;
                }
            }
            int headIndex = indexOfItem(position) - position.row - 1;
            scrollToPosition(headIndex);
            HeaderInfo header = headers.get(position.section);
            if (header.selected != selected) {
                header.selected = selected;
            }
            onStickyHeaderChanged(position);
        }
    }

}
