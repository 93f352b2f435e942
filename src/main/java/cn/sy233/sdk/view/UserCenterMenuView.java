/*
 * Shows the user-center menu as a grid of icon tiles, four per row, each with a red "new" dot.
 * loadMenuItems always merges five built-in entries with the non-built-in entries passed in, or
 * with the cached list, or falls back to the built-ins. It then stores the list in PublicCache,
 * sorts it by each item's sort value and calls layoutRows to build the tiles. A click clears that
 * item's dot, refreshes every dot, publishes whether any dot is still showing, saves the list and
 * then notifies the MenuClickListener.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtil;
import util.ResourceUtil;

import image.ImageLoader;

import cn.sy233.sdk.usercenter.model.MenuItem;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCenterMenuView extends LinearLayout implements View.OnClickListener {
    /**
     * PublicCache key under which the merged menu list is saved and later read back when
     * loadMenuItems gets null.
     */
    private final String menuKeyName = "menuKey";
    private List<MenuItem> menuItems;
    private Map<Integer, MenuItem> menuItemMap;
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Keys of the built-in entries in menuItemMap.
     */
    public final static int MENU_INFORMATION = 1;
    public final static int MENU_WALLET = 2;
    public final static int MENU_GIFT = 3;
    public final static int MENU_SETTINGS = 4;
    public final static int MENU_ACCELERATE = 5;
    /**
     * PublicCache key looked up for an information entry; when nothing is cached under it, the
     * built-in default is used.
     */
    public final static String INFORM_MENU_KEY = "inform_menuKey";

    public float itemHeight = 43f;
    public float topMargin = 15f;
    public float bottomMargin = 15f;

    class MenuItemHolder {
        public ImageView iconView;
        public TextView titleView;
        public RelativeLayout container;
        public String title;
        public String subtitle;
        public int position;

        public MenuItemHolder(String title, String subtitle, int position) {
            this.title = title;
            this.subtitle = subtitle;
            this.position = position;
        }
    }

    public interface MenuClickListener {
        void onMenuItemClick(MenuItem item);
    }

    private MenuClickListener clickListener;

    public UserCenterMenuView(Context context) {
        this(context, null);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Called with null so the view shows the cached or built-in menus as soon as it is
        // constructed.
        loadMenuItems(null);
    }

    public void setOnMenuClick(MenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    boolean selected = false;

    /**
     * 加载菜单模块，参数为null时使用缓存或默认菜单
     */
    public void loadMenuItems(List<MenuItem> items) {
        // layoutRows only appends rows, so the old rows and both collections are reset here first.
        this.removeAllViews();
        menuItemMap = new HashMap<>();
        menuItems = new ArrayList<>();
        //默认加上资讯
        MenuItem information = (MenuItem) PublicCache.getInstance().get(INFORM_MENU_KEY, new MenuItem("资讯", "", true, "sy233_information", "", MENU_INFORMATION, 0, false));
        menuItemMap.put(MENU_INFORMATION, information);
        menuItemMap.put(MENU_WALLET, new MenuItem("钱包", "", true, "sy233wallet", "", MENU_WALLET, 1, false));
        menuItemMap.put(MENU_GIFT, new MenuItem("礼包", "", true, "sy233_gift", "", MENU_GIFT, 2, false));
        menuItemMap.put(MENU_SETTINGS, new MenuItem("设置", "", true, "sy233_setting", "", MENU_SETTINGS, 10, false));
        menuItemMap.put(MENU_ACCELERATE, new MenuItem("加速", "", true, "sy233_setting", "", MENU_ACCELERATE, 20, false));

        // A null argument falls back first to the cached list, then, if that is missing or empty,
        // to the built-in entries.
        if (items == null) {
            items = getSaveMenus();
            if (items == null || items.size() == 0) {
                items = new ArrayList<>();
                for (int k : menuItemMap.keySet()) {
                    items.add(menuItemMap.get(k));
                }
            }
        }
        // Every built-in entry is added no matter what list was passed in.
        for (Map.Entry entry : menuItemMap.entrySet()) {
            menuItems.add((MenuItem) entry.getValue());
        }

        for (MenuItem item : items) {
            // Entries flagged isorgmenu in the given list are skipped, because the built-in copies
            // are already added above; only added menus come from the list.
            if (!item.isorgmenu) {
                menuItems.add(item);
            }
        }

        // The list is saved in its merged order, before the sort below runs.
        saveMenus();

        Collections.sort(menuItems, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem o1, MenuItem o2) {
                return compareItems(o1, o2);
            }

            int compareItems(MenuItem o1, MenuItem o2) {
                // Ascending by sort: the built-ins use 0, 1, 2, 10 and 20, so an added item with
                // sort 5 lands between the gift and settings tiles.
                return o1.sort - o2.sort;
            }
        });

        layoutRows();
    }

    private void saveMenus() {
        PublicCache.getInstance().put(menuKeyName, menuItems);
    }

    private List<MenuItem> getSaveMenus() {
        return (List<MenuItem>) PublicCache.getInstance().get(menuKeyName, new ArrayList<MenuItem>());
    }

    /**
     * Appends rows of four tiles, so existing child views must be removed first, as loadMenuItems
     * does; for example, 6 items give one full row and a second row of 2 tiles.
     */
    public void layoutRows() {
        LinearLayout rowContainer = null;
        for (int i = 0; i < menuItems.size(); i++) {
            if (i % 4 == 0) {
                rowContainer = new LinearLayout(getContext());
                rowContainer.setOrientation(HORIZONTAL);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtil.dpToPx(getContext(), 10f), 0, 0);
                rowContainer.setLayoutParams(params);
                rowContainer.setGravity(Gravity.CENTER);
                addView(rowContainer);
            }
            rowContainer.addView(createMenuItemView(i));
        }
        // 最后一行不足4个时用空白占位
        if (menuItems.size() % 4 != 0) {
            // Pads the last row to four columns; with 6 items, 6 % 4 = 2, so 2 spacers are added.
            int addNum = 4 - menuItems.size() % 4;
            for (int i = 0; i < addNum; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                // Spacers take weight 1 like the real tiles, so the last row's columns line up
                // with the rows above.
                layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                View v = new View(getContext());
                v.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(getContext(), 60f), DensityUtil.dpToPx(getContext(), 40f)));
                layout.addView(v);
                rowContainer.addView(layout);
            }
        }
    }

    /**
     * Builds one tile: a 40dp icon with the dot laid over its top-right corner, and a 60dp-wide
     * title underneath.
     */
    private View createMenuItemView(int i) {
        MenuItem item = menuItems.get(i);
        LinearLayout container = new LinearLayout(getContext());
        // The tag is the item's position in menuItems, which onClick uses to find the item, so it
        // is only valid for the list that was laid out.
        container.setTag(i);
        container.setOnClickListener(this);
        container.setId(item.id);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        container.setLayoutParams(params);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(VERTICAL);


        FrameLayout menuItem = new FrameLayout(getContext());
        ViewGroup.LayoutParams paramsContainer = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuItem.setLayoutParams(paramsContainer);

        View dotView = new View(getContext());
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 12f), DensityUtil.dpToPx(getContext(), 12f));
        dotParams.gravity = Gravity.TOP | Gravity.RIGHT;
        dotView.setLayoutParams(dotParams);
        dotView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233red_dot"));
        // The dot's id is item.id * 11 (id 3 gives 33), which is how refreshDots finds it again.
        dotView.setId(item.id * 11);
        dotView.setVisibility(item.isnew ? VISIBLE : GONE);

        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 40f)));
        // Built-in items name a bundled image resource, while other items' iconpath is handed to
        // ImageLoader.
        if (item.isorgmenu) {
            icon.setImageResource(ResourceUtil.getImageId(getContext(), item.iconpath));
        } else {
            ImageLoader.getInstance().loadImage(item.iconpath, icon, true);
        }
        menuItem.addView(icon);
        menuItem.addView(dotView);
        container.addView(menuItem);

        TextView title = TextViewFactory.createTextView(getContext(), item.name, 14f);

        title.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(getContext(), 60f), LayoutParams.WRAP_CONTENT));
        title.setPadding(0, DensityUtil.dpToPx(getContext(), 3f), 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ColorRes.text);
        container.addView(title);

        return container;
    }

    /**
     * Looks up each item's dot by item.id * 11 and shows it when isnew is set; it expects the
     * tiles from layoutRows to be present.
     */
    public void refreshDots() {
        View currentView = null;
        for (MenuItem item : menuItems) {
            currentView = findViewById(item.id * 11);
            currentView.setVisibility(item.isnew ? VISIBLE : GONE);
        }
    }

    /**
     * Writes "true" if any item is still new, otherwise "false", to PublicCache under "showDot",
     * and dispatches the same value to "showDot" listeners through CallbackManager.
     */
    private void saveDotState() {
        //存入记录
        String stateStr = "false";
        for (MenuItem item : menuItems) {
            if (item.isnew) {
                stateStr = "true";
                break;
            }
        }
        PublicCache.getInstance().put("showDot", stateStr);
        CallbackManager.getInstance().dispatch("showDot", true, stateStr);
    }

    @Override
    public void onClick(View v) {
        // The steps run in a fixed order: clear the flag, redraw the dots, publish the dot state,
        // persist the list, then notify the listener with the clicked item.
        int position = (int) v.getTag();
        menuItems.get(position).isnew = false;
        refreshDots();
        saveDotState();
        saveMenus();
        if (null != clickListener) {
            clickListener.onMenuItemClick(menuItems.get(position));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
