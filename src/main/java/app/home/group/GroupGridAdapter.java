/*
 * Shows groups two to a row inside a SectionAdapter, so row r covers list entries 2r and 2r+1.
 * getRowCount rounds the list size up to a number of rows, and createItemViewHolder inflates a
 * two-cell row. bindViewHolder fills the left cell and either fills or hides the right one. Each
 * cell carries its SyGroupInfo as a tag and uses the adapter as click listener, so onClick
 * forwards the tapped group to the registered OnGroupClickListener. The section argument is
 * ignored, so every section reports the same rows.
 */
package app.home.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.SyGroupInfo;
import com.drararia.sy233.utils.ImageLoader;
import app.imageload.RequestBuilder;

import java.util.List;

public class GroupGridAdapter extends SectionAdapter implements View.OnClickListener {
    protected List<SyGroupInfo> groups;
    protected OnGroupClickListener listener;

    protected RequestBuilder<Drawable> imageLoader;
    protected Context context;
    protected LayoutInflater inflater;

    public GroupGridAdapter(Context context, CustomRecycler recycler, List<SyGroupInfo> groups) {
        // The recycler is passed to SectionAdapter, and this class keeps no reference of its own
        // to it.
        super(recycler);
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getDefaultRequest(context);
    }

    // Two groups are shown per row
    @Override
    public int getRowCount(int section) {
        // Rounds up, so 6 groups give 3 rows and 7 give 4. A null list gives 0 rows.
        return groups == null ? 0 : groups.size() % 2 == 0 ? groups.size() / 2 : groups.size() / 2 + 1;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;

        int count = groups.size();

        // item.row is the row inside the section. The left entry always exists because the row
        // count is rounded up.
        SyGroupInfo groupInfo = groups.get(item.row * 2);
        groupHolder.name1.setText(groupInfo.name);
        imageLoader.load(groupInfo.avatar + "?imageView2/2/w/160/h/160").into(groupHolder.icon1);
        // onClick reads this tag back, so it is reset on every bind of a recycled row.
        groupHolder.layout1.setTag(groupInfo);
        // The member count is wrapped in a coloured font tag, followed by a fixed suffix, and
        // rendered through Html.fromHtml.
        groupHolder.group1.setText(Html.fromHtml("<font color='#FFAC61'>" + groupInfo.number + "</font>人"));
        groupHolder.group1.setVisibility(View.VISIBLE);

        // With 7 groups, row 3 holds index 6, and index 7 is past count-1 = 6, so the right cell
        // goes INVISIBLE. A following entry with an empty name is hidden the same way.
        if (item.row * 2 + 1 > count - 1 || TextUtils.isEmpty(groups.get(item.row * 2 + 1).name)) {
            groupHolder.layout2.setVisibility(View.INVISIBLE);
        } else {
            groupHolder.layout2.setVisibility(View.VISIBLE);
            groupInfo = groups.get(item.row * 2 + 1);
            groupHolder.name2.setText(groupInfo.name);
            imageLoader.load(groupInfo.avatar + "?imageView2/2/w/160/h/160").into(groupHolder.icon2);
            groupHolder.layout2.setTag(groupInfo);
            groupHolder.group2.setVisibility(View.VISIBLE);
            groupHolder.group2.setText(Html.fromHtml("<font color='#FFAC61'>" + groupInfo.number + "</font>人"));
        }

        groupHolder.layout1.setOnClickListener(this);
        groupHolder.layout2.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new GroupViewHolder(inflater.inflate(R.layout.item_game_grid, null));
    }

    @Override
    public void onClick(View v) {
        // The tag is the one set in bindViewHolder. Clicks are dropped when no listener is
        // registered.
        SyGroupInfo info = (SyGroupInfo) v.getTag();
        if (listener != null) {
            listener.onGroupSelected(info);
        }
    }

    public interface OnGroupClickListener {
        void onGroupSelected(SyGroupInfo info);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_game_1)
        private LinearLayout layout1;
        @ViewInject(R.id.iv_game_icon_1)
        private ImageView icon1;
        @ViewInject(R.id.tv_game_name_1)
        private TextView name1;
        @ViewInject(R.id.tv_game_group_1)
        private TextView group1;
        @ViewInject(R.id.ll_game_2)
        private LinearLayout layout2;
        @ViewInject(R.id.iv_game_icon_2)
        private ImageView icon2;
        @ViewInject(R.id.tv_game_name_2)
        private TextView name2;
        @ViewInject(R.id.tv_game_group_2)
        private TextView group2;
        /**
         * Binds ll_item_view into a private field that has the same name as ViewHolder.itemView
         * and hides it inside this class.
         */
        @ViewInject(R.id.ll_item_view)
        private LinearLayout itemView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from the row view; until this call they are all null.
            ViewInjector.inject(this, itemView);
        }

    }

}
