/*
 * Holds the display data for one bottom tab: the title, normal and selected icons, text colors,
 * background, selection and enabled flags, badge count, and the view and click listener attached
 * to the tab. It only stores values and nothing here draws the tab or reacts to a change, so code
 * that renders the item has to read the getters again after a setter call. The constructors fill
 * more and more of the fields, and any field a constructor leaves out keeps its Java default of
 * null, 0 or false.
 */
package tabview;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.drararia.custom_library.view.bottomtabui.view.BadgeView;
import com.drararia.custom_library.view.bottomtabui.view.BottomTabLayout;

/**
 * 底部Tab
 */

public class BottomTabItem {

    /**
     * Tab标题
     */
    private String title;

    /**
     * Tab 正常状态下的图标
     */
    private Drawable normalIcon;

    /**
     * Tab 选中状态下的图标
     */
    private Drawable selectedIcon;

    /**
     * 标题文字颜色
     */
    private int textColor;

    /**
     * 选中时标题文字颜色
     */
    private int selectedTextColor;

    /**
     * Tab背景
     */
    private Drawable backgroundDrawable;

    /**
     * This starts false; only the nine-argument constructor and setSelected change it.
     */
    private boolean selected;

    /**
     * This defaults to false, so isEnabled reports false for an item from the no-argument or
     * three-argument constructor until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * 角标
     */
    private BadgeView badge;

    /**
     * badgeCount徽标数量
     */
    private int badgeCount;

    private BottomTabLayout tabLayout;

    /**
     * 每个Item对应的视图
     */
    private View view;

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener;

    /**
     * Every field keeps its default and is filled later through the setters.
     */
    public BottomTabItem() {

    }

    /**
     * Only the title and icons are set; the colors stay 0, enabled stays false, and the background
     * and listener stay null.
     */
    public BottomTabItem(String title, Drawable normalIcon, Drawable selectedIcon) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
    }

    /**
     * This chains to the three-argument constructor, so both text colors remain 0.
     */
    public BottomTabItem(String title, Drawable normalIcon, Drawable selectedIcon, boolean enabled, int badgeCount) {
        this(title, normalIcon, selectedIcon);
        this.enabled = enabled;
        this.badgeCount = badgeCount;
    }

    /**
     * Passes null as the background to the eight-argument constructor and leaves selected false.
     */
    public BottomTabItem(String title, Drawable normalIcon, Drawable selectedIcon, int textColor, int selectedTextColor, boolean enabled, int badgeCount) {

        this(title, normalIcon, selectedIcon, null, textColor, selectedTextColor, enabled, badgeCount);
    }

    public BottomTabItem(String title, Drawable normalIcon, Drawable selectedIcon, Drawable backgroundDrawable, int textColor, int selectedTextColor, boolean enabled, int badgeCount) {

        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.backgroundDrawable = backgroundDrawable;
        this.enabled = enabled;
        this.badgeCount = badgeCount;
    }

    /**
     * The only constructor that sets selected and the click listener; it leaves the background
     * null.
     */
    public BottomTabItem(String title, Drawable normalIcon, Drawable selectedIcon, int textColor, int selectedTextColor, boolean selected, boolean enabled, int badgeCount, View.OnClickListener clickListener) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.selected = selected;
        this.clickListener = clickListener;
        this.enabled = enabled;
        this.badgeCount = badgeCount;
    }

    public View getView() {
        // The view is null until setView stores one, because no constructor sets it.
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Only the flag changes; the stored view and icons are not touched here.
        this.selected = selected;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(Drawable normalIcon) {
        this.normalIcon = normalIcon;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
