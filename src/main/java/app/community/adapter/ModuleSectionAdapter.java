/*
 * Builds the community module page as a sectioned list from ModuleRecommendModel entries.
 * refreshSections turns each entry with style 0 into a one-row horizontal section and each entry
 * with style 1 into a two-column grid section. It wraps the entry's modules in a PagedList tagged
 * with TYPE_HORIZONTAL or TYPE_GRID, and drops other styles and empty lists. That tag then drives
 * the row count, the span, the holder type and the target of the header's more link. Grid cells
 * and horizontal items open module screens, while the more link opens either the followed-modules
 * screen or the all-modules screen.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.AllModuleActivity;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.community.MyFollowModuleActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.ModuleRecommendModel;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleSectionAdapter extends SectionAdapter implements View.OnClickListener {
    /**
     * Kept by reference and read again on each refreshSections call. After changing it, call
     * refreshSections so sectionLists follows.
     */
    private List<ModuleRecommendModel> recommendModels;
    /**
     * One PagedList per non-empty section, in the same order as recommendModels. Section indices
     * from SectionAdapter index into this list.
     */
    private List<PagedList> sectionLists = new ArrayList<>();
    // style 为 0：横向列表
    private final static int TYPE_HORIZONTAL = 1401;
    // style 为 1：表格形列表
    private final static int TYPE_GRID = 1664;

    private static final String TITLE_KEY = "title";
    private static final String TYPE_KEY = "type";
    private static final String STYLE_KEY = "style";

    private LayoutInflater inflater;
    private Context context;

    /**
     * One request shared by the grid cells and passed on to every HorizontalSectionAdapter.
     */
    private RequestBuilder<Drawable> imageLoader;

    public ModuleSectionAdapter(Context context, CustomRecycler recyclerView, List<ModuleRecommendModel> recommendModels) {
        super(recyclerView);
        this.context = context;
        this.recommendModels = recommendModels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getDefaultRequest(this.context);
        // Sections must exist before the first layout pass, because getSectionCount() and
        // getRowCount() read them.
        refreshSections();
    }

    public void refreshSections() {
        // Rebuilds from scratch, so calling this again does not leave stale or duplicate sections.
        sectionLists.clear();
        for (ModuleRecommendModel model : recommendModels) {
            switch (model.style) {
                case 0: {
                    // The second argument is read back through getOffset(). It picks the row
                    // layout in getRowCount(), the span and the "more" target.
                    PagedList page = new PagedList(model.moduleList, TYPE_HORIZONTAL);
                    // The title and type params are read back in the header: the title for its
                    // text, the type to choose the all-modules page.
                    page.putParam(TITLE_KEY, model.label);
                    page.putParam(TYPE_KEY, model.type);
                    page.putParam(STYLE_KEY, model.style + "");
                    page.setTitle(model.label);
                    sectionLists.add(page);
                    break;
                }
                case 1: {
                    PagedList page = new PagedList(model.moduleList, TYPE_GRID);
                    page.putParam(TITLE_KEY, model.label);
                    page.putParam(TYPE_KEY, model.type);
                    page.putParam(STYLE_KEY, model.style + "");
                    page.setTitle(model.label);
                    sectionLists.add(page);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Sections with no items are removed only after all entries are built. An entry whose
        // moduleList is empty never becomes a header with no rows.
        Iterator<PagedList> iterator = sectionLists.iterator();
        while (iterator.hasNext()) {
            PagedList pagedList = iterator.next();
            if (pagedList.size() == 0) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return sectionLists.size();
    }

    @Override
    public int getRowCount(int section) {
        // Horizontal sections take one row, because a single row holds the whole nested list. Grid
        // sections take ceil(n/2) rows, since each row shows two modules: for 5 modules, 5 % 2 is
        // 1, so the result is 5 / 2 + 1 = 3. Any other offset gets one row per item.
        return sectionLists.get(section).getOffset() == TYPE_HORIZONTAL ? 1 :
                sectionLists.get(section).getOffset() == TYPE_GRID ? (
                        sectionLists.get(section).getItems().size() % 2 == 0 ? sectionLists.get(section).getItems().size() / 2 :
                                sectionLists.get(section).getItems().size() / 2 + 1
                ) : sectionLists.get(section).getItems().size();
    }

    @Override
    public int getItemSpan(SectionItem item) {
        // Returns the section's type constant, the same value stored as the PagedList offset.
        return sectionLists.get(item.section).getOffset();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        return new HeaderHolder(inflater.inflate(R.layout.item_section_header_title, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        super.bindHeaderViewHolder(holder, item);
        HeaderHolder headerHolder = (HeaderHolder) holder;

        PagedList page = sectionLists.get(item.section);
        // The title comes from the params map instead of the PagedList title, though both were set
        // to the same label.
        headerHolder.titleView.setText(((String) page.getParams().get(TITLE_KEY)));
        // The PagedList is stored on the more view so onMoreClick can tell which section was
        // tapped.
        headerHolder.moreView.setTag(page);

        // The first section hides its divider; every later section shows it. Both branches are
        // needed because header holders are recycled.
        if (item.section == 0) {
            headerHolder.dividerView.setVisibility(View.GONE);
        } else {
            headerHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // The type values are the same constants used as PagedList offsets, so each section gets
        // the holder matching its layout.
        return type == TYPE_HORIZONTAL ? new HorizontalHolder(inflater.inflate(R.layout.section_horizontal_recycler, parent, false))
                : type == TYPE_GRID ? new GridItemHolder(inflater.inflate(R.layout.item_section_grid_list, parent, false)) :
                new RecyclerView.ViewHolder(null) {
                };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        if (holder instanceof GridItemHolder) {
            GridItemHolder itemHolder = (GridItemHolder) holder;
            // lastIndex is the section's last row, so the holder can tell its first and last rows
            // apart when padding. For 5 modules, getRowCount gives 3 and lastIndex is 2.
            itemHolder.bind(sectionLists.get(item.section).getItems(), getRowCount(item.section) - 1, item.row, imageLoader);
        } else if (holder instanceof HorizontalHolder) {
            HorizontalHolder horizontalHolder = (HorizontalHolder) holder;
            horizontalHolder.bindItems(sectionLists.get(item.section));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One grid row showing up to two modules side by side. Each cell carries its ModuleModel as a
     * tag for the click handler.
     */
    public static class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(R.id.ll_item)
        private LinearLayout itemLayout;

        @ViewInject(R.id.iv_section_icon_1)
        private ImageView icon1;
        @ViewInject(R.id.tv_section_name_1)
        private TextView name1;
        @ViewInject(R.id.tv_post_count_1)
        private TextView count1;
        @ViewInject(R.id.cl_section_layout_1)
        private ConstraintLayout section1Layout;

        @ViewInject(R.id.iv_section_icon_2)
        private ImageView icon2;
        @ViewInject(R.id.tv_section_name_2)
        private TextView name2;
        @ViewInject(R.id.tv_post_count_2)
        private TextView count2;
        @ViewInject(R.id.cl_section_layout_2)
        private ConstraintLayout section2Layout;


        private final int largePadding;
        private final int smallPadding;


        public GridItemHolder(View itemView) {
            super(itemView);

            // Paddings are converted from 15 and 10 dp to pixels once per holder.
            largePadding = DensityUtils.dip2px(itemView.getContext(), 15f);
            smallPadding = DensityUtils.dip2px(itemView.getContext(), 10f);

            ViewInjector.inject(this, itemView);
        }

        public void bind(List<ModuleModel> modules, int lastIndex, int curRow, RequestBuilder<Drawable> imageLoader) {

            // Row r shows modules 2r and 2r+1. For 5 modules, row 2 shows module 4 in the first
            // cell and leaves the second cell empty.
            ModuleModel module1 = modules.get(curRow * 2);
            name1.setText(module1.moduleName);
            // A fixed query suffix is appended to the logo URL before loading. The second cell
            // uses the same suffix.
            imageLoader.load(module1.moduleLogo + "?imageView2/2/w/160/h/160").into(icon1);
            count1.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + module1.postNums + "</font>"));
            section1Layout.setTag(module1);

            int index = curRow * 2 + 1;
            // The second cell is shown only when module 2r+1 exists.
            if (modules.size() > index) {
                section2Layout.setVisibility(View.VISIBLE);

                ModuleModel module2 = modules.get(index);
                name2.setText(module2.moduleName);
                imageLoader.load(module2.moduleLogo + "?imageView2/2/w/160/h/160").into(icon2);
                count2.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + module2.postNums + "</font>"));
                section2Layout.setTag(module2);
            } else {
                // INVISIBLE rather than GONE, so the first cell keeps its width and stays aligned
                // with the full rows above.
                section2Layout.setVisibility(View.INVISIBLE);
            }

            section1Layout.setOnClickListener(this);
            section2Layout.setOnClickListener(this);

            // Middle-row padding is set first, because holders are recycled and may still carry
            // first- or last-row padding. The first row then gets a large top and the last row a
            // large bottom. With only one row, curRow == 0 wins, so its bottom padding stays
            // small.
            itemLayout.setPadding(largePadding, smallPadding, largePadding, smallPadding);
            if (curRow == 0) {
                itemLayout.setPadding(largePadding, largePadding, largePadding, smallPadding);
            } else if (curRow == lastIndex) {
                itemLayout.setPadding(largePadding, smallPadding, largePadding, largePadding);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the ModuleModel that bind set on the tapped cell.
            ModuleModel moduleModel = (ModuleModel) v.getTag();

            Intent intent = new Intent(v.getContext(), ModuleDetailActivity.class);
            intent.putExtra("moduleId", moduleModel.moduleId);
            intent.putExtra("moduleName", moduleModel.moduleName);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Inner class, so it uses the adapter's context to start activities.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView titleView;
        @ViewInject(R.id.tv_more)
        private TextView moreView;
        @ViewInject(cn.sy233.pay.R.id.temp)
        private View dividerView;


        public HeaderHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Handles taps on the more view. Its tag is the section's PagedList, set in
         * bindHeaderViewHolder.
         */
        @ViewClick(values = R.id.tv_more)
        private void onMoreClick(View v) {
            switch (v.getId()) {
                case R.id.tv_more: {
                    PagedList page = (PagedList) v.getTag();
                    // Horizontal sections lead to the followed-modules screen, and grid sections
                    // to the all-modules screen.
                    if (page.getOffset() == TYPE_HORIZONTAL) {
                        // 我的关注
                        Intent intent = new Intent(context, MyFollowModuleActivity.class);
                        context.startActivity(intent);
                    } else if (page.getOffset() == TYPE_GRID) {
                        // 全部板块
                        String type = (String) page.getParams().get(TYPE_KEY);
                        Intent intent = new Intent(context, AllModuleActivity.class);
                        // A type param of "0" or "1" picks the starting page through curPager. Any
                        // other value starts the screen without that extra.
                        if ("0".equals(type)) {
                            intent.putExtra("curPager", 0);
                        } else if ("1".equals(type)) {
                            intent.putExtra("curPager", 1);
                        }
                        context.startActivity(intent);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

        }


    }

    /**
     * One row holding a nested horizontal CustomRecycler that shows a whole section's modules.
     */
    public class HorizontalHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.recyclerview)
        private CustomRecycler recyclerView;

        public HorizontalHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);

            // Layout setup happens once per holder, not on every bind.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);

        }

        public void bindItems(PagedList modules) {
            // The nested adapter is created on the first bind only. Later binds of a recycled
            // holder swap its modules for the new section's items.
            if (recyclerView.getAdapter() == null) {
                HorizontalSectionAdapter sectionAdapter = new HorizontalSectionAdapter(context, modules.getItems(), imageLoader);
                recyclerView.setAdapter(sectionAdapter);
            } else {
                ((HorizontalSectionAdapter) recyclerView.getAdapter()).setModules(modules.getItems());
            }
            // Called in both branches, so a fresh adapter and a reused one both redraw with the
            // current items.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

}
