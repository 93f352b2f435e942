/*
 * Lets the user pick one of two sort orders from a popup panel. The caller can mark the current
 * order with highlightSort and shift the panel with setContentTopMargin. A row tap dismisses the
 * popup and reports 0 or 1 to the listener. The dismissal hook sends onDismiss as well, and both
 * calls allow a null listener.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.sy233.R;
import app.util.DensityUtils;

/**
 * 排序选择框
 */
public class PostSortPopup extends PopupWindowBase implements View.OnClickListener
{

    private View background;
    private LinearLayout contentView2;

    private RelativeLayout sort1Layout, sort2Layout;
    private TextView sort1Text, sort2Text;

    private PostSortListener listener;

    public PostSortPopup(Activity activity, PostSortListener listener)
    {
        super(activity);
        setContentView(R.layout.popu_post_sort);
        setAnimStyle(0);

        this.listener = listener;
        background = findView(R.id.bg);
        contentView2 = (LinearLayout) findView(cn.sy233.pay.R.id.popu_contentview);
        sort1Layout = (RelativeLayout) findView(R.id.rl_sort_1);
        sort2Layout = (RelativeLayout) findView(R.id.rl_sort_2);
        sort1Text = (TextView) findView(R.id.tv_sort_name_1);
        sort2Text = (TextView) findView(R.id.tv_sort_name_2);

        sort1Layout.setOnClickListener(this);
        sort2Layout.setOnClickListener(this);
    }

    /**
     * Both rows are reset first so only one stays highlighted. currentSort 1 marks the second row,
     * and any other value, such as 0 or 5, marks the first.
     */
    public void highlightSort(int currentSort)
    {
        sort1Text.setTextColor(activity.getResources().getColor(R.color.graytextcolor2)); // 全部重置为默认颜色
        sort2Text.setTextColor(activity.getResources().getColor(R.color.graytextcolor2));

        if (currentSort == 1)
        {
            sort2Text.setTextColor(activity.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        } else
        {
            sort1Text.setTextColor(activity.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        }
    }


    public void setContentTopMargin(int margin)
    {
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView2.getLayoutParams();
        // The panel sits 15dp above the given margin; if 15dp converts to 30px, a margin of 200
        // gives a top margin of 170.
        contentParams.topMargin = margin - DensityUtils.dp2px(activity, 15.0F);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();

        int id = v.getId();
        // Any view other than rl_sort_2 reports 0, so the first row needs no case of its own.
        int sort = 0;
        switch (id)
        {
            case R.id.rl_sort_2:
                sort = 1;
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
        if (listener != null)
        {
            listener.onDismiss();
        }
    }

    public interface PostSortListener
    {
        public void onSortSelected(int sort);

        public void onDismiss();
    }
}
