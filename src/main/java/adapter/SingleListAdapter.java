package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.RecyclerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain lists: one block of rows of one view type, each row a layout bound by the
 * subclass's holder, full width and without header.
 */
public abstract class SingleListAdapter<T> extends BaseRecyclerAdapter {
    private final int itemType;
    private final int layoutId;
    protected final List<T> items;

    protected SingleListAdapter(Context context, RecyclerView recyclerView, int itemType, int layoutId, List<T> items) {
        super(context, recyclerView);
        this.itemType = itemType;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    protected void prepareItems() {
        dataList = new ArrayList<>();
        RecyclerItem<List<T>> section = new RecyclerItem<>(itemType, items);
        section.setHeaderType(0);
        section.setType(100);
        section.setWholeData(false);
        dataList.add(section);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == itemType) {
            return createHolder(inflater.inflate(layoutId, parent, false));
        }
        return createViewHolderForType(parent, type);
    }

    /** The holder of a row inflated from the layout. */
    protected abstract BaseViewHolder<T> createHolder(View itemView);
}
