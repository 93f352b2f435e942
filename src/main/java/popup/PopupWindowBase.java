/*
 * Base for activity popups built on one PopupWindow, which is created on the first show and reused
 * afterwards. A subclass sets its layout with setContentView in its constructor, which fires
 * onContentReady. Every show calls onPopupCreated and then centers the window on the activity's
 * decor view. Every dismissal, whether from dismiss or from PopupWindow itself, reaches
 * onPopupDismissed. Content touches and the back key lead to dismissal through onTouchOutside and
 * dismiss, which subclasses may override.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.sy233.R;

import java.lang.reflect.Field;

/**
 * 浮动窗口基类
 */

public abstract class PopupWindowBase {
    /**
     * showing is tracked only by show and dismiss. isShowing asks the PopupWindow instead.
     */
    private boolean showing = false;
    /**
     * Read only by the base onTouchOutside; subclasses that override that method, as the comment
     * popups do, do not check it.
     */
    private boolean touchDisabled = false;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Activity activity;
    private TextView titleView, subtitleView;
    private ViewGroup contentContainer;
    private int animStyle;
    private int animIn;
    private int animOut;
    public Dialog dialog;

    public PopupWindowBase(Activity context) {
        this.activity = context;
        animStyle = R.style.popwin_anim_style;
        animIn = R.anim.pop_in_anim;
        animOut = R.anim.pop_out_anim;
    }

    public void setTouchDisabled(boolean disabled) {
        this.touchDisabled = disabled;
    }

    public void onContentReady() {
    }

    ;


    public void onPrepare() {
    }

    ;

    public ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    /**
     * 显示在屏幕中间
     */
    public void show() {

        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        if (popupWindow == null) {
            int statusBarHeight = 0;
            //单位px
            try {
                // Reads the id of the platform's internal status_bar_height dimension by
                // reflection and converts it to pixels. Any failure prints the stack trace and
                // leaves 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                statusBarHeight = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams params = createLayoutParams();
            // createLayoutParams returns null by default, which gives a window that fills the
            // screen in both directions.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // This setup runs only once. Later shows reuse the window and its listeners, so an
            // animation style set after the first show does not reach the window.
            popupWindow = new PopupWindow(contentView, params.width, params.height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(animStyle);

            //使其聚集
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popupWindow != null) {
                            hideKeyboard(contentView);
                            dismiss();
                        }
                    }
                    // Returning false leaves the back key unconsumed after dismissing.
                    return false;
                }
            });
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches that reach the content view itself, and are not taken by a child, go
                    // to onTouchOutside and are consumed. With the default full-screen size, this
                    // is how taps on the empty area are handled.
                    onTouchOutside();
                    return true;
                }
            });
            // onPopupDismissed runs for every dismissal, including ones PopupWindow triggers itself.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed();
                }
            });
        }

        // Called on every show, before showAtLocation, so subclasses can set the soft input mode
        // and focus each time.
        onPopupCreated(popupWindow);

        // 显示弹窗
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        showing = true;
    }

    public void onPopupCreated(PopupWindow window) {

    }

    public void onTouchOutside() {
        if (!touchDisabled) {
            dismiss();
        }
    }

    public void onPopupDismissed() {
    }

    public void onDestroy() {
    }

    ;

    /**
     * 设置布局
     *
     * @param resId
     */
    public void setContentView(int resId) {
        setContentView(View.inflate(activity, resId, null));
    }

    /**
     * 设置布局
     *
     * @param view
     */
    public void setContentView(View view) {
        contentView = view;
        contentContainer = (ViewGroup) findView(cn.sy233.pay.R.id.popu_contentview);
        onContentReady();
    }

    public View findView(int resId) {
        return contentView.findViewById(resId);
    }

    public void setFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            // Changes the activity's window, not the popup's. It sets or clears FLAG_FULLSCREEN
            // with OR or AND-NOT, leaving the other flags unchanged.
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attr);
        } else {

            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
        }
    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        return false;
    }

    /**
     * Precondition: show has run at least once, because popupWindow is created there.
     */
    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    public void setAnimStyle(int resId) {
        this.animStyle = resId;
    }

    public boolean isShown() {
        return showing;
    }

    public void hideKeyboard(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window the given view is attached to.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static final int DEFAULT_ID = 3333;
}
