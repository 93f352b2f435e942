/*
 * Base for overlay views added straight to the WindowManager as full-screen, translucent, centered
 * system-alert windows. A subclass inflates its layout with setContentView before calling show,
 * findView or isShowing, since all three use contentView. Showing state is kept in the view's tag:
 * 1 while the view is added, 0 after hide.
 */
package popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮动控件窗口基类
 */

public abstract class OverlayPopup {
    protected WindowManager.LayoutParams layoutParams;
    protected android.view.View contentView;
    /**
     * Static, so it is fetched from the first instance's context and shared by every later
     * instance.
     */
    protected static android.view.WindowManager windowManager;
    protected Context context;
    private int style = android.R.style.Widget_PopupWindow;


    public abstract View buildView();

    public OverlayPopup(Context context) {
        this.context = context;
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型,重要
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * 在window窗口增加显示
     */
    public void show() {

        try {
            // A view that is already added is removed first, so addView does not receive the same
            // view twice. A null or non-Integer tag, as before the first show, throws here and is
            // ignored.
            if (((Integer)contentView.getTag()) == 1)
                hide();
        } catch (Exception e) {

        }
        contentView.setTag(1);
        windowManager.addView(contentView, layoutParams);

    }


    /**
     * 设置布局
     *
     * @param resId
     */
    public void setContentView(int resId) {
        contentView = View.inflate(context, resId, null);
    }

    /**
     * 查找控件
     *
     * @param resId
     * @return
     */
    public View findView(int resId) {
        return contentView.findViewById(resId);
    }

    public boolean isShowing() {
        // Comparing through equals makes a null tag read as not showing.
        return Integer.valueOf(1).equals(contentView.getTag());
    }

    public void hide() {
        if (contentView != null && windowManager != null && isShowing()) {
            contentView.setTag(0);
            windowManager.removeView(contentView);
        }
    }

    /**
     * 默认为 Widget_PopupWindow
     *
     * @param style
     */
    public void setStyle(int style) {
        this.style = style;
    }
}
