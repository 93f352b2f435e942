/*
 * Regroups a list of games into sections, one for each run of consecutive games uploaded on the
 * same calendar day. Each section is headed by a bold date label. buildDateSections walks the list
 * in order and starts a new PagedList whenever the day changes, storing the formatted date under
 * the "time" param. The label view is created and filled through the base adapter's footer hooks,
 * which read that param back for the item's section. Game rows themselves are bound by the
 * inherited GameListAdapter code.
 */
package app.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.DateUtils;
import app.goods.GameListAdapter;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jiguang.chat.R;

public class GroupedDateAdapter extends GameListAdapter {
    /**
     * These are the header and child view types given to every PagedList built here.
     */
    private static final int groupType = 9999990;
    private static final int childType = 9999991;
    private List<GameInfo> games;
    private static final String TIME_KEY = "time";


    public GroupedDateAdapter(Context context, CustomRecycler customRecycler, List<GameInfo> games, int resid) {
        // The list passed to the superclass is null, and this class keeps its own list in games.
        super(context, customRecycler, null, null);
        this.games = games;
        // flags holds resid only while buildDateSections runs. Afterwards it is set to 70.
        this.flags = resid;
        buildDateSections();

        this.flags = 70;
    }

    public void buildDateSections() {
        // Cleared first so that a rebuild replaces the sections instead of appending to them.
        sections.clear();

        GameInfo prevItem = null;
        int sectionIndex = -1;

        // Only adjacent items are grouped, and the list is not sorted here. Days A, A, B, A give
        // three sections: [A, A], [B], [A].
        for (GameInfo i : games) {
            // For the first game, prevItem is null, so a section starts whatever isSame says about
            // the Date(0) placeholder.
            Date last = prevItem == null ? new Date(0) : new Date(prevItem.uploadingTime);
            boolean isSame = isSameDay(last, new Date(i.uploadingTime));

            if (prevItem == null || !isSame) {
                sectionIndex++;
                List<GameInfo> newItems = new ArrayList<>();
                PagedList<GameInfo> pagedList = new PagedList<>(newItems, groupType, childType);
                // The section label is formatted from the first game in that section.
                pagedList.putParam(TIME_KEY, DateUtils.formatOnlineDate(i.uploadingTime));
                sections.add(pagedList);
            }
            // sectionIndex always points at the most recently added section.
            List<GameInfo> childItems = sections.get(sectionIndex).getItems();
            childItems.add(i);

            prevItem = i;
        }

        notifyDataSetChanged();
    }


    /**
     * Compares year, month and day in the default Calendar's time zone. So 23:59 and 00:01 on the
     * next day count as different days.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getHeaderType(int section) {
        // Every section header uses the same type.
        return groupType;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View itemView = createHeaderView();
        return new DateHeaderViewHolder(itemView);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // Reads the label stored under TIME_KEY for this item's section.
        Map<String, String> params = sections.get(item.section).getParams();
        String timeText = (String) params.get(TIME_KEY);
        DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
        dateHeaderViewHolder.dateText.setText(timeText);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        super.bindViewHolder(holder, item);
    }

    class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            // The lookup works because createHeaderView gives its TextView this same id.
            dateText = (TextView) itemView.findViewById(com.drararia.sy233.R.id.tv_time);
        }
    }

    /**
     * 返回时间item 的view
     */
    private View createHeaderView() {
        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int p = DensityUtils.dip2px(context, 15.0F);
        // 15dp padding on the left, top and right, and none at the bottom.
        frameLayout.setPadding(p, p, p, 0);
        frameLayout.setLayoutParams(params);

        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.titleBlackColor));
        textView.getPaint().setFakeBoldText(true);
        textView.setTextSize(16);
        // This id must match the one DateHeaderViewHolder looks up.
        textView.setId(com.drararia.sy233.R.id.tv_time);
        textView.setText("");//初始值
        frameLayout.addView(textView);
        return frameLayout;
    }
}
