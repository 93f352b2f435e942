/*
 * Flattens a list of RecyclerItem sections into one list of DataItem rows and serves them to a
 * RecyclerView that it sets up with a 100-column GridLayoutManager. A subclass fills dataList in
 * prepareItems(). Calling notifyDataSetChanged() reaches the registered observer, which runs
 * buildItems() to rebuild the rows. Row count, view type, span and binding all read that rebuilt
 * list. Each rebuild ends with one load-more row, driven by the hasMore, loadingMore and
 * enableLoad flags and by a scroll listener that asks a LoadMoreListener for more data when
 * scrolling stops at the bottom.
 */
package com.drararia.custom_library.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.R;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    // span sizes out of 100 columns
    public final static int SPAN_100 = 100;
    public final static int SPAN_50 = 50;
    public final static int SPAN_33 = 33;
    public final static int SPAN_25 = 25;
    public final static int SPAN_20 = 20;
    public final static int SPAN_16 = 16;
    public final static int SPAN_14 = 14;
    public final static int SPAN_12 = 12;
    public final static int SPAN_11 = 11;
    public final static int SPAN_10 = 10;
    /**
     * View types with built-in holders: hidden and spacer rows get an empty View, and the
     * load-more row gets the progress layout. RecyclerItem defaults its header to TYPE_HIDDEN and
     * its footer to TYPE_SPACER.
     */
    public static final int TYPE_HIDDEN = -23232323;
    public static final int TYPE_SPACER = -23232324;
    public final static int TYPE_LOAD_MORE = -23232325;
    public Context context;
    protected LayoutInflater inflater;
    /**
     * Sections set by the subclass in prepareItems(); buildItems() reads it right after that call,
     * so it must be non-null by then.
     */
    protected List<RecyclerItem<?>> dataList;
    /**
     * Flattened rows, one per adapter position, rebuilt by buildItems(); getItemCount(),
     * getItemViewType(), the span lookup and binding all index into it.
     */
    protected List<DataItem> items;
    protected RecyclerView recyclerView;
    /**
     * loadingMore blocks a new request until the caller clears it with setLoadingMore(false);
     * hasMore false stops requests and shows the no-more text; enableLoad false stops requests and
     * collapses the load-more row.
     */
    protected boolean loadingMore = false;
    protected boolean hasMore = true;
    protected boolean enableLoad = true;
    /**
     * Holder of the load-more row, kept from its last creation so the scroll listener can show it
     * at once without waiting for a rebind.
     */
    private LoadMoreViewHolder progressHolder;
    private GridLayoutManager layoutManager;
    private LoadMoreListener loadMoreListener;
    /**
     * Column count passed to the GridLayoutManager when init() creates it.
     */
    private int spanCount = 100;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Tracks whether dataObserver is registered, because registering the same observer twice makes
     * the adapter's observable throw IllegalStateException.
     */
    private boolean observerRegistered = false;

    /**
     * Sets up the RecyclerView at once: a layout manager set on it afterwards replaces the grid
     * and its span lookup.
     */
    public BaseRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        init();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Rebinds the last row, which buildItems() always makes the load-more row, so its text follows
     * the new flag.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadMoreListener(LoadMoreListener loadingListener) {
        this.loadMoreListener = loadingListener;
    }

    /**
     * Until this is set back to false after a load finishes, the scroll listener makes no new
     * request.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // init() already registered the observer, so this only registers it again after a detach.
        if (!observerRegistered) {
            registerAdapterDataObserver(dataObserver);
            observerRegistered = true;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // While detached, data changes no longer rebuild items.
        if (observerRegistered) {
            unregisterAdapterDataObserver(dataObserver);
            observerRegistered = false;
        }
    }

    private void init() {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // Only onChanged() is overridden, so only notifyDataSetChanged() rebuilds the rows; range
        // notifications such as notifyItemInserted() leave items as they were.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildItems();
            }
        };
        registerAdapterDataObserver(dataObserver);
        observerRegistered = true;
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener());

        // The span for each position comes from that row's DataItem.getHeight(), so lookups depend
        // on items matching the adapter's current positions.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getHeight();
            }
        });
    }

    /**
     * Rebuilds the rows from scratch. For each section it adds an optional header, then either one
     * row for the whole data or one row per element, then an optional footer, and a load-more row
     * always ends the list. count runs across all sections, so each row's count equals its
     * position. Example: section A (whole data) and section B (a 3-element list, wholeData false),
     * both with default header and footer, give header 0, A 1, footer 2, header 3, elements 4 to
     * 6, footer 7, load-more 8.
     */
    protected void buildItems() {
        prepareItems();
        items.clear();

        int count = 0;

        for (int i = 0; i < dataList.size(); i++) {
            RecyclerItem recyclerItem = dataList.get(i);

            //header
            if (recyclerItem.getHeaderType() != 0) {
                // A header type of 0 means no header. The default TYPE_HIDDEN is non-zero, so a
                // header row exists unless the section sets 0. Its title is the section's item id
                // and its value is the extras.
                DataItem header = new DataItem(0, recyclerItem.getHeaderType(), "", recyclerItem.getExtras(), SPAN_100);
                header.setTitle(recyclerItem.getItemId());
                header.setCount(count);
                items.add(header);
                count++;
            }

            if (spanCount < recyclerItem.getType()) {
                spanCount = recyclerItem.getType();
            }

            if (recyclerItem.isWholeData()) {
                DataItem value = new DataItem(0, recyclerItem.getSpanSize(), "", recyclerItem.getData(), SPAN_100);
                Object data = recyclerItem.getData();
                // For list data, the ids of elements that implement IdProvider become the row's
                // tags; other elements add nothing.
                if (data instanceof List) {
                    List<IdProvider> dataList = ((List) data);
                    List<String> tags = new ArrayList<>();
                    for (Object item : dataList) {
                        if (item instanceof IdProvider) {
                            tags.add(((IdProvider) item).getId());
                        }
                    }
                    value.setTags(tags);
                }
                value.setCount(count);
                items.add(value);
                count++;
            } else {
                // getCount() is the list size, or 1 for non-list data, so a non-list section still
                // yields one row.
                for (int j = 0; j < recyclerItem.getCount(); j++) {
                    String id = "";
                    // Elements that are not IdProvider get an empty id.
                    if (recyclerItem.getItem(j) instanceof IdProvider) {
                        id = ((IdProvider) recyclerItem.getItem(j)).getId();
                    } else {
                        id = "";
                    }
                    DataItem value = new DataItem(j, recyclerItem.getSpanSize(), id, recyclerItem.getItem(j), recyclerItem.getType());
                    value.setCount(count);
                    items.add(value);
                    count++;
                }
            }
            //footer space
            if (recyclerItem.getFooterType() != 0) {
                // Same rule as the header: 0 skips the footer, and the default TYPE_SPACER adds a
                // row.
                DataItem footer = new DataItem(0, recyclerItem.getFooterType(), "", recyclerItem.getExtras(), SPAN_100);
                footer.setCount(count);
                items.add(footer);
                count++;
            }
        }


        // Appended on every rebuild, so the last position is always the load-more row, which
        // setHasMore() and setLoadingMore() rely on.
        DataItem loadmore = new DataItem(0, TYPE_LOAD_MORE, "", null, SPAN_100);
        loadmore.setCount(count);
        items.add(loadmore);
    }


    @Override
    public int getItemViewType(int position) {
        // The row's DataItem decides the view type; the TYPE_ constants map to built-in holders in
        // createViewHolderForType().
        return items.get(position).getEndIndex();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must extend BaseViewHolder or this cast throws.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createViewHolderForType(ViewGroup parent, int type) {
        BaseViewHolder holder = null;

        // The load-more holder is remembered for the scroll listener; hidden and spacer rows get a
        // bare View with nothing to bind.
        switch (type) {
            case TYPE_LOAD_MORE:
                holder = createProgressHolder(parent);
                progressHolder = (LoadMoreViewHolder) holder;
                break;
            case TYPE_HIDDEN:
            case TYPE_SPACER:
                View emptyView = new View(context);
                holder = new EmptyViewHolder(emptyView);
                break;
        }

        // Any other type gets no holder here: a short toast is shown and null is returned.
        if (holder == null) {
            Toast.makeText(context, "请实现onCreateViewHolder()方法", Toast.LENGTH_SHORT).show();
        }

        return holder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Passes the row's value together with its DataItem, so a holder can also read the row's
        // position data.
        holder.bindItem(items.get(position).getValue(), items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createViewHolderForType(parent, type);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires each time scrolling comes to rest with no room left downward, unless a
                // load is running or no more data remains.
                if (enableLoad && !loadingMore && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !recyclerView.canScrollVertically(1)) {
                    // Without a listener nothing changes. Setting loadingMore before the call
                    // keeps later idle events from requesting again until setLoadingMore(false).
                    if (loadMoreListener != null) {
                        loadingMore = true;
                        // The progress holder exists only once the load-more row has been created.
                        if (progressHolder != null) {
                            progressHolder.setItemVisible(true);
                        }
                        loadMoreListener.onLoadMore(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


        };
    }

    /**
     * A subclass may override this to use another layout, as long as that layout has the
     * pb_progress and tv_alert ids that LoadMoreViewHolder looks up.
     */
    protected LoadMoreViewHolder createProgressHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.recycler_def_progress, parent, false);
        return new LoadMoreViewHolder(view);
    }

    protected abstract void prepareItems();

    /**
     * Base for every holder the adapter binds. bindItem() receives the row value and its DataItem,
     * and the constructor runs ViewInjector.inject on the holder and its view before any subclass
     * constructor body.
     */
    public abstract static class BaseViewHolder<H> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }


        public void onReset() {
        }

        public void onBindItem(H item) {
        }

        public abstract void bindItem(H item, DataItem dataItem);

        public void onReleaseItem(H item) {
        }


    }


    /**
     * Non-static, so bindItem() can read the adapter's load flags. While loading is enabled there
     * are three states: loading shows the bar and the loading text, no more data shows only the
     * text, and otherwise the row collapses.
     */
    public class LoadMoreViewHolder extends BaseViewHolder {
        public ProgressBar progressBar;
        public TextView alertView;

        public LoadMoreViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
            alertView = (TextView) view.findViewById(R.id.tv_alert);
        }

        @Override
        public void bindItem(Object item, DataItem dataItem) {
            if (enableLoad) {
                if (loadingMore) {
                    setItemVisible(true);
                    progressBar.setVisibility(View.VISIBLE);
                    alertView.setVisibility(View.VISIBLE);
                    alertView.setText(R.string.def_loading);
                } else if (!hasMore) {
                    setItemVisible(true);
                    progressBar.setVisibility(View.GONE);
                    alertView.setVisibility(View.VISIBLE);
                    alertView.setText(R.string.not_more);
                } else {
                    setItemVisible(false);
                    progressBar.setVisibility(View.GONE);
                    alertView.setVisibility(View.GONE);
                }
            } else {
                setItemVisible(false);
            }
        }

        /**
         * Hiding sets GONE and a 0 by 0 size so the row takes no space in the grid, and showing
         * restores WRAP_CONTENT. If the view has no layout params yet, new WRAP_CONTENT params are
         * made.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (param == null) {
                param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            if (visible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }

            itemView.setLayoutParams(param);
        }
    }

    /**
     * Holder for hidden and spacer rows; binding does nothing.
     */
    public static class EmptyViewHolder extends BaseViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindItem(Object item, DataItem dataItem) {

        }
    }

    /**
     * Lets buildItems() take an id from a row value: it becomes the row id or, for whole-list
     * rows, one of the tags.
     */
    public interface IdProvider {
        String getId();
    }

    /**
     * The row a click came from: its position in the adapter's list.
     */
    public static class ItemClickCallback {
        public int position;
    }

    /**
     * Called from the scroll listener with loadingMore already true; the receiver clears it with
     * setLoadingMore(false), and setHasMore(false) when nothing remains.
     */
    public interface LoadMoreListener {
        void onLoadMore(RecyclerView recycler);
    }
}
