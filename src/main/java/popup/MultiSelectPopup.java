/*
 * Shows a titled list of checkable items in a popup and hands the picked positions to a listener
 * when the confirm view is tapped. Each SelectableItem holds its own isSelect flag, while
 * selectedIndexes mirrors those flags as positions in pick order. The row click handler keeps the
 * flags and the list in step and drops the oldest picks once maxSelectCount is passed. The
 * constructor seeds the list from flags already set, and the listener gets the popup's own list.
 */
package popup;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.sy233.R;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectPopup extends PopupWindowBase
{
    private TextView titleText;
    private RecyclerView recyclerView;
    private SelectionListener selectionListener;

    /**
     * Held by reference, so a row tap writes isSelect straight into the caller's item objects.
     */
    private List<SelectableItem> items;
    /**
     * Positions in pick order; index 0 is the oldest pick and the first one dropped when the limit
     * is passed.
     */
    private List<Integer> selectedIndexes;
    private int maxSelectCount = 1;

    public MultiSelectPopup(Activity activity, String title, List<SelectableItem> items, int maxSelectCount)
    {
        super(activity);
        this.maxSelectCount = maxSelectCount;

        setContentView(R.layout.popu_select_item_list);
        setAnimStyle(R.style.dialog_anim_style);

        titleText = (TextView) findView(cn.sy233.pay.R.id.tiptitle);
        titleText.setText(title);
        recyclerView = (RecyclerView) findView(cn.sy233.pay.R.id.recycler);

        TextView cancelButton = (TextView) findView(jiguang.chat.R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing picked the popup stays open and shows a toast, so the listener is
                // never called with an empty list.
                if (selectedIndexes.isEmpty())
                {
                    Toast.makeText(activity, "请选择", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (selectionListener != null)
                    {
                        selectionListener.onSelectionConfirmed(MultiSelectPopup.this, selectedIndexes);
                    }
                    dismiss();
                }
            }
        });


        // 列表有关
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        this.items = items;
        selectedIndexes = new ArrayList<>();
        recyclerView.setAdapter(new ItemAdapter());


        // Presets are added in ascending position and are not checked against maxSelectCount here.
        // With a limit of 1 and items 2 and 5 preset, both stay picked until the next row tap
        // trims from the front.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).isSelect)
            {
                selectedIndexes.add(i);
            }
        }
    }

    public void setSelectionListener(SelectionListener listener)
    {
        selectionListener = listener;
    }


    /**
     * One row: its click flips the item's flag, updates selectedIndexes, enforces the limit and
     * rebinds the rows.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView titleText;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            titleText = (TextView) itemView.findViewById(jiguang.chat.R.id.tv_title);
            checkBox = (CheckBox) itemView.findViewById(jiguang.chat.R.id.cb_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // 选中事件
            int position = (int) v.getTag();

            items.get(position).isSelect = !items.get(position).isSelect;

            if (items.get(position).isSelect)
            {
                selectedIndexes.add(position);
            } else
            {
                // Integer.valueOf makes this remove by value; a plain int would remove by list
                // index instead.
                selectedIndexes.remove(Integer.valueOf(position));
            }

            // Past the limit, the oldest picks are dropped. With a limit of 2, picking 0, 1 and then
            // 3 leaves [1, 3]. With a limit of 0, every pick is undone at once.
            while (maxSelectCount < selectedIndexes.size())
            {
                items.get(selectedIndexes.get(0)).isSelect = false;
                selectedIndexes.remove(0);
            }

            // 更新内容
            recyclerView.getAdapter().notifyItemRangeChanged(0, items.size(), "");
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder>
    {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_pop_select_multi, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemHolder, int index)
        {
            itemHolder.itemView.setTag(index);
            itemHolder.titleText.setText(items.get(index).getTitle());
            itemHolder.checkBox.setChecked(items.get(index).isSelect);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    /**
     * 可选项
     */
    public static abstract class SelectableItem
    {

        public boolean isSelect = false;

        public abstract String getTitle();
    }

    public interface SelectionListener
    {
        /**
         * Gets the popup's selectedIndexes in pick order, and only when at least one item is
         * picked.
         */
        void onSelectionConfirmed(MultiSelectPopup popup, List<Integer> selectedIndexes);
    }
}
