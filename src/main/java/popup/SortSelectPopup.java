/*
 * Lets the user choose one of three list sort orders from a popup placed below a given offset. The
 * caller marks the current order with highlightSort and places the mask and panel with
 * setContentTopMargin. A row tap dismisses the popup and reports 0, 1 or 2. The dismissal hook
 * sends onDismissed. highlightSort and onClick map the numbers to the rows in the same order, so a
 * reported sort can be passed straight back to highlightSort.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.sy233.R;

/**
 * 列表排序选择框
 */
public class SortSelectPopup extends PopupWindowBase implements View.OnClickListener
{

    private View background;
    private LinearLayout contentView3;

    private RelativeLayout sort1Layout, sort2Layout, sort3Layout;
    private TextView sort1Text, sort2Text, sort3Text;

    /**
     * Check marks beside each row; highlightSort leaves exactly one of them visible.
     */
    private ImageView sort1Check, sort2Check, sort3Check;// 选中状态

    private SortSelectListener listener;

    public SortSelectPopup(Activity activity, SortSelectListener listener)
    {
        super(activity);
        setContentView(R.layout.popu_sort_select);
        setAnimStyle(0);

        this.listener = listener;
        background = findView(R.id.bg);
        contentView3 = (LinearLayout) findView(cn.sy233.pay.R.id.popu_contentview);
        sort1Layout = (RelativeLayout) findView(R.id.rl_sort_1);
        sort2Layout = (RelativeLayout) findView(R.id.rl_sort_2);
        sort3Layout = (RelativeLayout) findView(R.id.rl_sort_3);
        sort1Text = (TextView) findView(R.id.tv_sort_name_1);
        sort2Text = (TextView) findView(R.id.tv_sort_name_2);
        sort3Text = (TextView) findView(R.id.tv_sort_name_3);
        sort1Check = (ImageView) findView(R.id.iv_selected_1);
        sort2Check = (ImageView) findView(R.id.iv_selected_2);
        sort3Check = (ImageView) findView(R.id.iv_selected_3);
        sort1Layout.setOnClickListener(this);
        sort2Layout.setOnClickListener(this);
        sort3Layout.setOnClickListener(this);
    }

    /**
     * All marks are hidden and all texts reset to the default color, then one row gets the mark
     * and the primary color. Value 2 picks the third row, 1 the second, and any other value, such
     * as 0, -1 or 5, the first.
     */
    public void highlightSort(int currentSort)
    {
        sort1Check.setVisibility(View.GONE);
        sort2Check.setVisibility(View.GONE);
        sort3Check.setVisibility(View.GONE);
        sort1Text.setTextColor(activity.getResources().getColor(R.color.moreColor)); // 全部重置为默认颜色
        sort2Text.setTextColor(activity.getResources().getColor(R.color.moreColor));
        sort3Text.setTextColor(activity.getResources().getColor(R.color.moreColor));

        if (currentSort == 2)
        {
            sort3Check.setVisibility(View.VISIBLE);
            sort3Text.setTextColor(activity.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        } else if (currentSort == 1)
        {
            sort2Check.setVisibility(View.VISIBLE);
            sort2Text.setTextColor(activity.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        } else
        {
            sort1Check.setVisibility(View.VISIBLE);
            sort1Text.setTextColor(activity.getResources().getColor(jiguang.chat.R.color.colorPrimary));

        }
    }

    /**
     * Writes the same topMargin into the mask and panel params so the two stay aligned.
     */
    public void setContentTopMargin(int margin)
    {
        FrameLayout.LayoutParams mask_params = (FrameLayout.LayoutParams) background.getLayoutParams();
        FrameLayout.LayoutParams contentparams = (FrameLayout.LayoutParams) contentView3.getLayoutParams();
        mask_params.topMargin = margin;
        contentparams.topMargin = margin;
    }

    @Override
    public void onClick(View v)
    {
        dismiss();

        int id = v.getId();
        // Starting at 0 makes rl_sort_1, or any unlisted view, report the first order. Tapping
        // rl_sort_3 reports 2, which highlightSort(2) would mark.
        int sort = 0;
        switch (id)
        {
            case R.id.rl_sort_2:
                sort = 1;
                break;
            case R.id.rl_sort_3:
                sort = 2;
                break;
        }

        if (listener != null)
        {
            listener.onSortSelected(sort);
        }
    }

    @Override
    public void onPopupDismissed()
    {
        // Guarded like onClick, so a null listener is allowed for both callbacks.
        if (listener != null)
        {
            listener.onDismissed();
        }
    }

    public interface SortSelectListener
    {
        public void onSortSelected(int sort);

        public void onDismissed();
    }
}
