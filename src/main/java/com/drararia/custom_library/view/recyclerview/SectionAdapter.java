/*
 * Maps a section model, where each section has a header, some rows and a footer, onto the flat
 * positions of a RecyclerView, plus one trailing position for the load-more holder supplied by
 * CustomRecycler. buildSections flattens getSectionCount and getRowCount into the sections list
 * and records per-section header and footer types. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then dispatch through that list to the HeaderFooterAdapter create and bind
 * methods. The adapter itself rebuilds the list only from its data observer's onChanged, which
 * RecyclerView fires for notifyDataSetChanged. When a sticky header frame is given, a scroll
 * listener keeps it tagged with the first visible section and slides it up as the next boundary
 * reaches it.
 */
package com.drararia.custom_library.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drararia.custom_library.R;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends RecyclerView.Adapter implements HeaderFooterAdapter {
    /**
     * Row types and any subclass header or footer types must differ from these and from
     * LOADING_TYPE, because onCreateViewHolder routes purely by matching the view type.
     */
    public static final int HEADER_TYPE = -23232323;
    public static final int FOOTER_TYPE = -23232324;
    public static final int LOADING_TYPE = 1111;
    protected CustomRecycler recycler;
    private List<SectionItem> sections;
    private LinearLayoutManager layoutManager;
    private CustomRecycler.ProgressViewHolder loadingHolder;
    /**
     * Indexed by section number and filled in the same pass as sections.
     */
    private List<Integer> headerTypes;
    private List<Integer> footerTypes;
    private RecyclerView.AdapterDataObserver dataObserver;
    private boolean observerRegistered = false;
    private RecyclerView.OnScrollListener scrollListener;
    private FrameLayout stickyHeader;
    private int currentPosition = 0;
    /**
     * Measured when a drag starts, so it is 0 until the first drag.
     */
    private int headerHeight;

    public SectionAdapter(CustomRecycler recycler) {
        this(recycler, null);
    }

    public SectionAdapter(final CustomRecycler recycler, FrameLayout stickyHeader) {
        this.recycler = recycler;
        this.sections = new ArrayList<>();
        this.headerTypes = new ArrayList<>();
        this.footerTypes = new ArrayList<>();
        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only the full-change callback is overridden, so notifyItemInserted and the other
                // range notifications leave sections as it was.
                buildSections();
            }
        };
        // The observer's onChanged() rebuilds the sections. Until that happens, sections stays empty and
        // only the loading slot exists.
        registerAdapterDataObserver(dataObserver);
        observerRegistered = true;
        // The cast requires the recycler to already have a LinearLayoutManager, or a subclass such
        // as GridLayoutManager, set.
        this.layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        if (stickyHeader != null) {
            this.stickyHeader = stickyHeader;
            this.scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    // 1: the user started dragging
                    if (newState == 1) {
                        headerHeight = SectionAdapter.this.stickyHeader.getHeight();
                    }
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    if (SectionAdapter.this.sections.size() > 0) {
                        int temp = layoutManager.findFirstVisibleItemPosition();
                        // When the first visible position changes, the sticky header returns to
                        // its normal place, is tagged with that entry's section number, and is
                        // handed to onStickyHeaderChanged.
                        if (currentPosition != temp) {
                            Logger.log("mCurrentPosition=" + currentPosition + "  temp=" + temp);
                            SectionAdapter.this.stickyHeader.setY(0);
                            currentPosition = temp;
                            if (SectionAdapter.this.stickyHeader != null) {
                                SectionAdapter.this.stickyHeader.setTag(sections.get(currentPosition).section);
                                onStickyHeaderChanged(sections.get(currentPosition));
                            }
                        }
                        // If the entry right after the first visible one is a header or footer,
                        // the sticky header moves up by however far that view has entered it.
                        // Example: headerHeight 100 and a view top of 40 give setY(-60), while a
                        // top of 120 gives setY(0). At the end of the list currentPosition + 1 can
                        // pass the last entry, which the catch absorbs.
                        try {
                            if (sections.get(currentPosition + 1).isHeader
                                    || sections.get(currentPosition + 1).isFooter) {
                                View view = layoutManager.findViewByPosition(currentPosition + 1);
                                if (view != null) {
                                    if (view.getTop() <= headerHeight) {
                                        SectionAdapter.this.stickyHeader.setY(-(headerHeight - view.getTop()));
                                    } else {
                                        SectionAdapter.this.stickyHeader.setY(0);
                                    }
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The listener is added only when a sticky header is given, so without one, scrolling
            // never updates it or calls onStickyHeaderChanged.
            recycler.addOnScrollListener(this.scrollListener);
        }
    }

    /**
     * The constructor already registers the observer, so the flag keeps the first attach from
     * registering it twice, which RecyclerView's observable rejects with an exception. After a
     * detach, the next attach registers it again.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!observerRegistered) {
            registerAdapterDataObserver(dataObserver);
            observerRegistered = true;
        }
    }

    /**
     * While detached, data changes do not rebuild sections; after reattaching, a new
     * notifyDataSetChanged is needed.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (observerRegistered) {
            unregisterAdapterDataObserver(dataObserver);
            observerRegistered = false;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing loading slot. Both getItemViewType(int) and the bind method check for it before
        // indexing sections.
        return sections.size() + 1;
    }

    /**
     * Default of a single section; subclasses override this together with getRowCount.
     */
    @Override
    public int getSectionCount() {
        return 1;
    }

    /**
     * All three lists are cleared first, so repeated calls don't add duplicates. headerTypes and
     * footerTypes get one entry per section and are indexed by section number. Example: two
     * sections with 3 and 0 rows give H0 R0 R1 R2 F0 H1 F1, and getItemCount() returns 8.
     */
    protected void buildSections() {
        sections.clear();
        headerTypes.clear();
        footerTypes.clear();
        // getSectionCount and getRowCount are called again on every loop pass, so they must return
        // stable values during a rebuild.
        for (int i = 0; i < getSectionCount(); i++) {
            SectionItem header = new SectionItem();
            header.isHeader = true;
            header.isFooter = false;
            header.section = i;
            header.row = 0;
            headerTypes.add(getHeaderType(i));
            sections.add(header);

            for (int row = 0; row < getRowCount(i); row++) {
                SectionItem item = new SectionItem();
                item.isHeader = false;
                item.isFooter = false;
                item.section = i;
                item.row = row;
                sections.add(item);
            }

            SectionItem footer = new SectionItem();
            footer.isHeader = false;
            footer.isFooter = true;
            footer.section = i;
            footer.row = 0;
            footerTypes.add(getFooterType(i));
            sections.add(footer);
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = new View(recycler.getContext());
        // A full-width view one pixel tall, so the default footer takes almost no space.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {

    }

    @Override
    public int getFooterType(int section) {
        return FOOTER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = new View(recycler.getContext());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {

    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return LOADING_TYPE;
        }
        SectionItem item = sections.get(position);
        if (item.isHeader) {
            return headerTypes.get(item.section);
        }
        if (item.isFooter) {
            return footerTypes.get(item.section);
        }
        // Rows use getItemSpan as their view type, 0 by default. Example: with H0 R0 R1 F0 and the
        // loading slot, position 2 is R1 and returns getItemSpan, while position 4 returns
        // LOADING_TYPE.
        return getItemSpan(item);
    }

    @Override
    public int getItemSpan(SectionItem item) {
        return 0;
    }

    @Override
    public int getHeaderType(int section) {
        return HEADER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_TYPE) {
            // The loading holder comes from the recycler rather than being inflated into parent.
            loadingHolder = recycler.getOnProgressHolder();
            return loadingHolder;
        } else {
            // Types are matched by membership, so one type shared by several sections works. A
            // type found in headerTypes takes this branch even if footerTypes also holds it.
            if (headerTypes.contains(viewType)) {
                return createFooterViewHolder(parent, viewType);
            }
            if (footerTypes.contains(viewType)) {
                return createHeaderViewHolder(parent, viewType);
            }
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Returns null for negative positions and for the loading slot, whose position equals
     * sections.size().
     */
    public SectionItem getItem(int position) {
        if (position < 0 || position >= sections.size()) {
            return null;
        }
        return sections.get(position);
    }

    public int indexOfItem(SectionItem item) {
        return sections.indexOf(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            CustomRecycler.ProgressViewHolder onProgress = (CustomRecycler.ProgressViewHolder) holder;
            // The slot is shown only when loading is enabled. While loading it shows the spinner
            // and loading text, with no more data it shows only the text, and otherwise it is
            // hidden.
            if (recycler.enableLoad) {
                if (recycler.loadingMore) {
                    onProgress.setItemVisible(true);
                    onProgress.progressBar.setVisibility(View.VISIBLE);
                    onProgress.alertView.setVisibility(View.VISIBLE);
                    onProgress.alertView.setText(R.string.def_loading);
                } else if (!recycler.canLoadMore) { //@描述没有更多了显示加载条目.
                    onProgress.setItemVisible(true);
                    onProgress.progressBar.setVisibility(View.GONE);
                    onProgress.alertView.setVisibility(View.VISIBLE);
                    onProgress.alertView.setText(R.string.not_more);
                } else {
                    onProgress.setItemVisible(false);
                    onProgress.progressBar.setVisibility(View.GONE);
                    onProgress.alertView.setVisibility(View.GONE);
                }
            } else {
                onProgress.setItemVisible(false);
            }
        } else {
            SectionItem item = sections.get(position);
            if (item.isHeader) {
                bindFooterViewHolder(holder, item);
                // Binding section 0's header also sets up the sticky header, so it shows the first
                // section before any scroll.
                if (item.section == 0) {
                    if (SectionAdapter.this.stickyHeader != null) {
                        SectionAdapter.this.stickyHeader.setTag(item.section);
                        onStickyHeaderChanged(item);
                    }
                }
            } else if (item.isFooter) {
                bindHeaderViewHolder(holder, item);
            } else {
                bindViewHolder(holder, item);
            }
        }
    }

    public void onLoadStateChanged(boolean loading, int currentPage) {
    }

    public void onItemClick(int position) {
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * Receives the entry at the first visible position whenever that position changes, which may
     * be a header, row or footer, and section 0's header whenever it is bound.
     */
    public void onStickyHeaderChanged(SectionItem item) {
    }

    /**
     * One entry of the flattened list: headers and footers use row 0, rows use their index within
     * the section, and -1 marks an unset field.
     */
    public static class SectionItem {
        public boolean isHeader = false;
        public boolean isFooter = false;
        public int section = -1;
        public int row = -1;
        public String tag;

        /**
         * isFooter and tag are left out, and hashCode uses the same three fields so that equal
         * items hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SectionItem that = (SectionItem) o;
            return isHeader == that.isHeader && section == that.section && row == that.row;
        }

        @Override
        public int hashCode() {
            // Example: a header of section 1, row 0 gives 1, then 31 * 1 + 1 = 32, then 31 * 32 +
            // 0 = 992.
            int result = 0;
            result = 31 * result + (isHeader ? 1 : 0);
            result = 31 * result + section;
            result = 31 * result + row;
            return result;
        }

        @Override
        public String toString() {
            return "IndexSection{" +
                    ", isHeader=" + isHeader +
                    ", section=" + section +
                    ", row=" + row +
                    '}';
        }
    }
}
