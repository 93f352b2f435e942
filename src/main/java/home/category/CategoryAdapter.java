/*
 * Turns a list of CategoryModel objects into a sectioned RecyclerView in which each non-empty
 * category shows a title header with a more button above one horizontally scrolling row of its
 * games. rebuild converts the categories into PagedList sections and must be called again after
 * the caller changes the list it passed in; the section count, header types and binders all index
 * into those sections. Tapping more recovers the section from the button tag and opens
 * GameListActivity with a list configuration handed over through PublicCache.
 */
package home.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.category.model.CategoryModel;
import com.drararia.sy233.home.game.GameListActivity;
import com.drararia.sy233.home.game.GameTagListFragment;
import com.drararia.sy233.utils.ImageLoader;

import app.comment.GameGridAdapter2;
import app.imageload.RequestBuilder;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends SectionAdapter implements View.OnClickListener {
    public static final String KEY_NAME = "name";
    public static final String DEFAULT_KEY = "";
    /**
     * The caller's list, kept by reference; rebuild reads it again each time it runs.
     */
    private List<CategoryModel> categories;
    /**
     * Sections built from categories; empty categories are left out, so a section index need not
     * match a category index.
     */
    private List<PagedList> items = new ArrayList<>();
    private Context context;
    /**
     * Chooses the endpoint and tag type used when a section's more button is tapped.
     */
    private int type;
    private RequestBuilder<Drawable> imageLoader;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, CustomRecycler recyclerView,List<CategoryModel> categories,int type) {
        super(recyclerView);
        this.context = context;
        this.categories = categories;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getDefaultRequest(context);
        // Built once up front so the adapter has sections before its first layout.
        rebuild();
    }

    public void rebuild(){
        items.clear();
        for (CategoryModel category : categories) {
            if(category.itemList!=null&&category.itemList.size()>0){
                // The section's header uses TYPE_HEADER and its rows use TYPE_LIST, the values
                // that createFooterViewHolder checks.
                PagedList section = new PagedList(category.itemList,TYPE_HEADER,TYPE_LIST);
                // Name and id are kept as params so the more button can rebuild the list request
                // from the section alone.
                section.putParam(KEY_NAME, category.name);
                section.putParam(DEFAULT_KEY, category.id);
                section.setTitle(category.name);
                items.add(section);
            }
        }
        notifyDataSetChanged();
    }

    public static final int TYPE_HEADER=8888901;
    public static final int TYPE_LIST=8888892;

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Only section headers are built here; any other type goes to the base class.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_category_header_title, null));
        }
        return super.createFooterViewHolder(parent, viewType);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        PagedList pagedList = items.get(item.section);
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.title.setText(pagedList.getTitle());
            // The section travels on the button tag so that the shared onClick knows which
            // category was tapped.
            headerHolder.moreButton.setTag(pagedList);
            headerHolder.moreButton.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every item row is a horizontal list, whatever the view type.
        return new HorizontalListHolder(inflater.inflate(R.layout.home_game_horizontal_list,null),context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
        HorizontalListHolder holder = (HorizontalListHolder) viewHolder;
        PagedList pagedList = items.get(item.section);
        // All of a section's games go into its one row, with 4 passed as the picture width
        // argument.
        holder.bindGames(pagedList, imageLoader, 4);
    }

    public static class HorizontalListHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.recyclerview)
        private CustomRecycler recyclerView;
        private Context context;

        public HorizontalListHolder(View itemView, Context context2) {
            super(itemView);
            // Injection must come first, since the next lines use the injected recyclerView.
            ViewInjector.inject(this, itemView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            context = context2;
        }

        public void bindGames(PagedList pagedList, RequestBuilder<Drawable> imageLoader, int picWidth) {
            Logger.debug("mRecyclerView="+ recyclerView.toString()+" adapter="+ recyclerView.getAdapter());
            // The first bind creates the inner adapter; a recycled holder reuses it and swaps in
            // the new section's games.
            if (recyclerView.getAdapter() == null) {
                GameGridAdapter2 adapter = new GameGridAdapter2(context, pagedList.getItems(), imageLoader, picWidth);
               recyclerView.setAdapter(adapter);
            } else {
                ((GameGridAdapter2) recyclerView.getAdapter()).updateGames(pagedList.getItems(), picWidth);
            }
            recyclerView.getAdapter().notifyDataSetChanged();

        }
    }

    @Override
    public int getHeaderType(int position) {
        // position is a section index here, and getRowCount and getSectionCount also count by
        // section.
        PagedList pagedList = items.get(position);
        return pagedList.getHeaderType();
    }

    @Override
    public int getRowCount(int position) {
        // One row per section, because the horizontal list holds all of that section's games.
        return 1;
    }

    @Override
    public int getSectionCount() {
        return items == null ? 0 : items.size();
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView title;
        @ViewInject(R.id.bt_more)
        private TextView moreButton;

        public HeaderHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_more:
                PagedList pagedList = (PagedList) v.getTag();
                Map<String, Object> params = pagedList.getParams();
                // Opens the full list from the section's stored params together with this
                // adapter's type.
                openList((String) params.get(""),(String) params.get(KEY_NAME),type);

                break;
            default:
                break;
        }

    }

    private void openList(String key,String name,int type){
        GameTagListFragment.GameListConfig config = new GameTagListFragment.GameListConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("tagId", key);
        config.params = map;
        config.hasTags = true;
        config.tagType = type;
        config.tagName = name;
        config.remark = type == 0 ? "" : "";
        config.requestId = 26;
        // A type of zero selects one endpoint and any other value selects the other; type is also
        // passed on as tagType.
        config.url = type == 0 ? "http://api.example/app/gameFour/showByTags2" : "http://api.example/app/gameFour/showByTheme2";
         config.viewType = 70;
        // The configuration travels through the shared cache under GameListParams rather than in
        // the intent, and it is stored before the activity starts.
        PublicCache.getInstance().put("GameListParams", config);
        context.startActivity(new Intent(context, GameListActivity.class));
    }
}
