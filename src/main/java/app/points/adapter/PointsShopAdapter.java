/*
 * Turns one PointsShopModel into the sections of a RecyclerView list. setData stores the model and
 * calls rebuildSections, which refills sectionLists and then notifies. The SectionAdapter base
 * asks for section and row counts, creates holders for each TYPE_* value and for HEADER_TITLE, and
 * binds them. Every one of these calls looks its data up in sectionLists by section index. The
 * dataChanged flag set by setData tells the next record bind to throw away its cached flipper
 * views, and recordFlipper points at the flipper most recently bound.
 */
package app.points.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.CommodityKindModel;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.model.PointsShopModel;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.points.pointsshop.CommodityKindPagerActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sectioned list for the points shop: an optional banner, kind shortcuts and exchange-record
 * sections, then one titled section per commodity group, two items per row. Each PagedList in
 * sectionLists is one section. Its offset holds the TYPE_* view type, and its header type is
 * HEADER_DEFAULT or HEADER_TITLE.
 */
public class PointsShopAdapter extends SectionAdapter implements View.OnClickListener {

    /**
     * Row view types: createItemViewHolder switches on them and getItemSpan returns them, reading
     * each from the section PagedList's offset.
     */
    public static final int TYPE_BANNER = 8888872;
    public static final int TYPE_KIND = 8888894;
    public static final int TYPE_RECORD = 8888873;
    public static final int TYPE_COMMODITY = 8888876;

    /**
     * Header types stored on each PagedList; only HEADER_TITLE gets its own holder here, and other
     * values go to the base createFooterViewHolder.
     */
    public static final int HEADER_DEFAULT = 8888700;
    public static final int HEADER_TITLE = 8888702;

    /**
     * Reassigned on every RecordFlipperHolder.bindRecords call; it stays null until a record
     * section has been bound.
     */
    public ViewFlipper recordFlipper;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty and is replaced by setData; it is put into PublicCache under
     * "commodityKindList" before the kind pager is opened.
     */
    private List<CommodityKindModel> kindList = Collections.emptyList();
    /**
     * Cleared and refilled by rebuildSections; section indexes given to every count and bind
     * method point into this list.
     */
    private List<PagedList> sectionLists = new ArrayList<>();
    private PointsShopModel shopModel;

    /**
     * Cached flipper child views, one per exchange record, reused across binds while the record
     * count matches and dataChanged is false.
     */
    private List<View> recordViews = new ArrayList<View>();
    /**
     * Set by setData and cleared by the next bindRecords, which then rebuilds recordViews even if
     * the count is unchanged.
     */
    private boolean dataChanged;

    /** 礼品图片加载 */
    private RequestBuilder<Drawable> logoLoader;
    /** 头像图片加载 */
    private RequestBuilder<Drawable> iconLoader;

    /** 每个条目的主间距 */
    private final int itemPadding;

    /**
     * The two image requests are built once and shared by every bind. itemPadding converts 15dp to
     * pixels; at density 3 that is 45px.
     */
    public PointsShopAdapter(Context context, CustomRecycler customRecycler) {
        super(customRecycler);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        logoLoader = ImageLoader.getDefaultRequest(this.context);
        iconLoader = ImageLoader.getUserHeadRequest(this.context);
        itemPadding = DensityUtils.dp2px(this.context, 15.0f);
    }

    /**
     * shopModel must be non-null because it is dereferenced right away. dataChanged is set before
     * the rebuild so the record views are rebuilt on their next bind.
     */
    public void setData(PointsShopModel shopModel) {
        dataChanged = true;
        this.shopModel = shopModel;
        this.kindList = shopModel.commodityKindList;
        rebuildSections();
    }

    /**
     * Needs shopModel to have been set. The order of the adds fixes the section order: banner,
     * kinds, records, then one section per itemList entry in list order.
     */
    public void rebuildSections() {
        sectionLists.clear();
        // 轮播图banner
        if (shopModel.bannerList != null && shopModel.bannerList.size() > 0) {
            sectionLists.add(new PagedList<>(shopModel.bannerList, HEADER_DEFAULT, TYPE_BANNER));
        }
        if (shopModel.commodityKindList != null && shopModel.commodityKindList.size() > 0) {
            // 礼品类型
            sectionLists.add(new PagedList(shopModel.commodityKindList, HEADER_DEFAULT, TYPE_KIND));
        }
        if (shopModel.exchangeList != null && shopModel.exchangeList.size() > 0) {
            // 兑换记录
            sectionLists.add(new PagedList<>(shopModel.exchangeList, HEADER_DEFAULT, TYPE_RECORD));
        }
        // 礼品推荐
        if (shopModel.itemList != null && shopModel.itemList.size() > 0) {
            for (PointsShopModel.ShopKindModel shopKindModel : shopModel.itemList) {
                // A group is added even when its commodityList is empty; the removal pass below
                // drops it. The params carry the group title and id to the header's more view.
                PagedList pagedList = new PagedList<>(shopKindModel.commodityList, HEADER_TITLE, TYPE_COMMODITY);
                pagedList.setTitle(shopKindModel.commodityKind);
                pagedList.putParam(KEY_TITLE, shopKindModel.commodityKind);
                pagedList.putParam(KEY_ID, shopKindModel.commodityKindId);
                sectionLists.add(pagedList);
            }
        }

        // Drops every empty section, for example a commodity group with zero items, so no header
        // is shown without rows.
        Iterator<PagedList> iterator = sectionLists.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().size() == 0) {
                iterator.remove();
            }
        }

        // Without this notify the list would keep using the old section and row counts.
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return sectionLists == null ? 0 : sectionLists.size();
    }

    @Override
    public int getRowCount(int section) {
        // Banner, kind and record sections each draw all their items inside a single row.
        if (sectionLists.get(section).getOffset() == TYPE_KIND || sectionLists.get(section).getOffset() == TYPE_RECORD
                || sectionLists.get(section).getOffset() == TYPE_BANNER)
            return 1;
        // Two commodities per row, rounded up: 4 items give 2 rows and 5 items give 5/2+1 = 3
        // rows.
        if (sectionLists.get(section).getOffset() == TYPE_COMMODITY) {
            // 每行两个商品
            if (sectionLists.get(section).getItems().size() % 2 == 0) {
                return sectionLists.get(section).getItems().size() / 2;
            } else {
                return sectionLists.get(section).getItems().size() / 2 + 1;
            }
        } else
            return 0;
    }

    @Override
    public int getHeaderType(int itemType) {
        // The argument is used as an index into sectionLists.
        return sectionLists.get(itemType).getHeaderType();
    }

    @Override
    public int getItemSpan(SectionItem item) {
        // The value returned is the section's TYPE_* constant, read from its offset.
        return sectionLists.get(item.section).getOffset();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int footerType) {
        // Only titled sections get a custom header. It is inflated with no parent, so the layout
        // root's params are not applied.
        if (HEADER_TITLE == footerType) {
            View itemView = inflater.inflate(R.layout.item_gift_header_title, null);
            return new HeaderHolder(itemView);
        }
        return super.createFooterViewHolder(parent, footerType);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem items) {
        if (viewHolder instanceof HeaderHolder) {
            // The section's params map becomes the tag of the more view, and the adapter itself
            // handles the click in onClick.
            PagedList pagedList = sectionLists.get(items.section);

            HeaderHolder holder = (HeaderHolder) viewHolder;
            holder.titleText.setText(pagedList.getTitle());
            holder.moreText.setTag(pagedList.getParams());
            holder.moreText.setOnClickListener(this);
        }
    }

    /**
     * 所有分类事件
     */
    @Override
    public void onClick(View v) {
        // 全部---保存一份缓存数据，供全部分类页面使用
        PublicCache.getInstance().put("commodityKindList", kindList);
        // kindList was cached just above so the opened screen can read it. The tag is the params
        // map set in bindFooterViewHolder, and its KEY_ID value becomes the kindId extra.
        Intent intent = new Intent(context, CommodityKindPagerActivity.class);
        Map<String, String> tag = (Map<String, String>) v.getTag();
        if (tag != null)
            intent.putExtra("kindId", tag.get(KEY_ID));
        context.startActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A viewType outside the four TYPE_* values leaves the holder null.
        switch (viewType) {
            case TYPE_BANNER:
                viewHolder = new BannerHolder(inflater.inflate(R.layout.rollpager, null));
                break;
            case TYPE_KIND:
                // 快速查找
                viewHolder = new KindHolder(inflater.inflate(R.layout.item_points_fast_icon, null));
                break;
            case TYPE_RECORD:
                // 兑换记录
                viewHolder = new RecordFlipperHolder(inflater.inflate(R.layout.item_roll_text, null));
                break;
            case TYPE_COMMODITY:
                viewHolder = new CommodityRowHolder(inflater.inflate(R.layout.item_points_kind_list, null), context);
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem items) {
        if (viewHolder instanceof BannerHolder) {
            // do banner list
            BannerHolder holder = (BannerHolder) viewHolder;
            PagedList models = sectionLists.get(items.section);
            // A new BannerPagerAdapter is made on every bind from the section's current items, so
            // the banner list is picked up again.
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, holder.rollPager, models.getItems());
            holder.rollPager.setAdapter(pagerAdapter);
        } else if (viewHolder instanceof KindHolder) {
            // do kind list
            KindHolder holder = (KindHolder) viewHolder;
            List<CommodityKindModel> kindModels = sectionLists.get(items.section).getItems();
            // Only the first three kinds are shown; any further kinds are ignored.
            holder.bindKinds(kindModels, logoLoader);
        } else if (viewHolder instanceof RecordFlipperHolder) {
            // do record list
            RecordFlipperHolder holder = (RecordFlipperHolder) viewHolder;
            List<PointsShopModel.ShopRecordModel> records = sectionLists.get(items.section).getItems();
            // recordViews and the flipper are reused across binds; see bindRecords.
            holder.bindRecords(records, iconLoader);
        } else if (viewHolder instanceof CommodityRowHolder) {
            // commodity list
            CommodityRowHolder holder = (CommodityRowHolder) viewHolder;
            List<CommodityModel> commodityModels = sectionLists.get(items.section).getItems();
            int count = commodityModels.size();
            // colLen is the number of filled cells in this row. With 5 items, row 2 gives (2+1)*2
            // = 6 > 5, so 5 % 2 = 1 cell. Row 1 gives 4, which is not > 5, so 2 cells.
            int colLen = (items.row + 1) * 2 > count ? count % 2 : 2;
            for (int i = 0; i < 2; i++) {
                if (i >= colLen) {
                    // INVISIBLE rather than GONE keeps the empty cell's space, so a lone last item
                    // keeps half the row's width.
                    holder.cells[i].contentLayout.setVisibility(View.INVISIBLE);
                    continue;
                }
                holder.cells[i].contentLayout.setVisibility(View.VISIBLE);

                // Item index is row*2 + column: row 2, column 0 maps to item 4.
                CommodityModel model = commodityModels.get(items.row * 2 + i);
                holder.cells[i].bind(model, logoLoader);
                // onContentClick reads this tag to find the commodity to open.
                holder.cells[i].contentLayout.setTag(model);
            }
            // 最后一行加底部间距
            if (getRowCount(items.section) == items.row + 1) {
                holder.rowLayout.setPadding(0, itemPadding, 0, itemPadding);
            } else {
                holder.rowLayout.setPadding(0, itemPadding, 0, 0);
            }
        }
    }

    /**
     * Three fixed kind slots plus an all entry. bindKinds hides all three and then shows one slot
     * per model, for up to three models.
     */
    public class KindHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_kind_one)
        private LinearLayout kindOneLayout;
        @ViewInject(R.id.iv_kind_one)
        private ImageView kindOneImage;
        @ViewInject(R.id.tv_kind_one)
        private TextView kindOneText;

        @ViewInject(R.id.ll_kind_two)
        private LinearLayout kindTwoLayout;
        @ViewInject(R.id.iv_kind_two)
        private ImageView kindTwoImage;
        @ViewInject(R.id.tv_kind_two)
        private TextView kindTwoText;

        @ViewInject(R.id.ll_kind_third)
        private LinearLayout kindThirdLayout;
        @ViewInject(R.id.iv_kind_third)
        private ImageView kindThirdImage;
        @ViewInject(R.id.tv_kind_third)
        private TextView kindThirdText;

        public KindHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bindKinds(List<CommodityKindModel> kindModels, RequestBuilder<Drawable> logoLoader) {
            kindOneLayout.setVisibility(View.INVISIBLE);
            kindTwoLayout.setVisibility(View.INVISIBLE);
            kindThirdLayout.setVisibility(View.INVISIBLE);

            if (kindModels.size() > 0) {
                kindOneLayout.setVisibility(View.VISIBLE);
                logoLoader.load(kindModels.get(0).imgPath).into(this.kindOneImage);
                this.kindOneText.setText(kindModels.get(0).commodityKind);
                this.kindOneLayout.setTag(kindModels.get(0));
            }
            if (kindModels.size() > 1) {
                kindTwoLayout.setVisibility(View.VISIBLE);
                logoLoader.load(kindModels.get(1).imgPath).into(this.kindTwoImage);
                this.kindTwoText.setText(kindModels.get(1).commodityKind);
                this.kindTwoLayout.setTag(kindModels.get(1));
            }
            if (kindModels.size() > 2) {
                kindThirdLayout.setVisibility(View.VISIBLE);
                logoLoader.load(kindModels.get(2).imgPath).into(this.kindThirdImage);
                this.kindThirdText.setText(kindModels.get(2).commodityKind);
                this.kindThirdLayout.setTag(kindModels.get(2));
            }
        }

        /**
         * ll_all gets no tag from this code, so kind is null and no kindId is sent. Every branch
         * caches kindList before opening the kind pager.
         */
        @ViewClick(values = {R.id.ll_all, R.id.ll_kind_one, R.id.ll_kind_two, R.id.ll_kind_third})
        public void onKindClick(View v) {
            switch (v.getId()) {
                case R.id.ll_all:
                case R.id.ll_kind_one:
                case R.id.ll_kind_two:
                case R.id.ll_kind_third:
                    // 快速分类
                    PublicCache.getInstance().put("commodityKindList", kindList);
                    Intent intent = new Intent(context, CommodityKindPagerActivity.class);
                    CommodityKindModel kind = (CommodityKindModel) v.getTag();
                    if (kind != null)
                        intent.putExtra("kindId", kind.kindId);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Shows exchange records in a ViewFlipper. A click on a record opens CommodityDetailActivity
     * for that record's commodityId.
     */
    public class RecordFlipperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @ViewInject(R.id.ll_main)
        private LinearLayout flipperLayout;
        @ViewInject(R.id.view_flipper)
        private ViewFlipper flipper;

        public RecordFlipperHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            // 5dp of bottom padding, converted to pixels with the adapter's context.
            flipperLayout.setPadding(0, 0, 0, DensityUtils.dp2px(context, 5.0f));
        }

        public void bindRecords(List<PointsShopModel.ShopRecordModel> recordModels, RequestBuilder<Drawable> iconLoader) {
            // Exposes this flipper through the adapter field.
            recordFlipper = this.flipper;

            // dataChanged is consumed here: the cache is cleared so new views are built even if
            // the record count is the same.
            if (dataChanged) {
                recordViews.clear();
                dataChanged = false;
            }
            // Views are rebuilt only when their count differs from the records. Each view keeps
            // its ShopRecordHolder under the commodity_record tag key.
            if (recordViews.size() != recordModels.size()) {
                recordViews.clear();
                for (PointsShopModel.ShopRecordModel record : recordModels) {
                    View view = inflater.inflate(R.layout.item_view_flipper_list, null);
                    ShopRecordHolder recordHolder = new ShopRecordHolder(view);
                    recordHolder.bind(record, iconLoader);
                    view.setTag(R.id.commodity_record, recordHolder);
                    view.setOnClickListener(this);
                    recordViews.add(view);
                }
            }
            // Every bind re-tags and rebinds each cached view with the current record. The plain
            // tag is what onClick reads, separate from the keyed holder tag.
            for (int i = 0; i < recordModels.size(); i++) {
                View view = recordViews.get(i);
                view.setTag(recordModels.get(i));
                ShopRecordHolder recordHolder = (ShopRecordHolder) view.getTag(R.id.commodity_record);
                recordHolder.bind(recordModels.get(i), iconLoader);
            }
            // 重新设置了需要动画播放
            if (flipper.getChildCount() != recordViews.size()
                    || (!recordViews.isEmpty() && flipper.getChildAt(0) != recordViews.get(0))) {
                // Runs only when the flipper's children differ from recordViews, by count or by
                // first child. Rebinding the same views therefore does not restart the flipping.
                flipper.removeAllViews();
                // 添加视图
                for (View view : recordViews) {
                    flipper.addView(view);
                }
                flipper.startFlipping();
            }
        }

        @Override
        public void onClick(View view) {
            // The tag is the record set in bindRecords.
            PointsShopModel.ShopRecordModel model = (PointsShopModel.ShopRecordModel) view.getTag();
            Intent intent = new Intent(context, CommodityDetailActivity.class);
            intent.putExtra("commodityId", model.commodityId);
            context.startActivity(intent);
        }
    }

    /**
     * A plain view holder for one flipper child; it finds its views with findViewById.
     */
    public class ShopRecordHolder {
        private ImageView headIcon;// 头像
        private TextView nicknameText;// 姓名
        private TextView optText;// 操作
        private TextView gameNameText;// 游戏名
        private TextView giftNameText;// 礼品

        public ShopRecordHolder(View v) {
            this.headIcon = v.findViewById(R.id.civ_user_head);
            this.nicknameText = v.findViewById(R.id.tv_nickname);
            this.gameNameText = v.findViewById(R.id.tv_game_name);
            this.giftNameText = v.findViewById(R.id.tv_gift_name);
            this.optText = v.findViewById(R.id.tv_opt);
        }

        /**
         * A fixed query suffix is appended to userIcon before loading. The commodity name goes
         * into gameNameText, and giftNameText is always cleared.
         */
        public void bind(PointsShopModel.ShopRecordModel model, RequestBuilder<Drawable> iconLoader) {
            // 图标
            iconLoader.load(model.userIcon + "?imageView2/2/w/160/h/160").into(this.headIcon);
            this.nicknameText.setText(model.userNickname);
            this.optText.setText(" 兑换了 ");
            this.gameNameText.setText(model.commodityName);
            this.giftNameText.setText("");
        }
    }

    /**
     * Each cell wraps one of the first two children of rowLayout, so the row layout needs at least
     * two children.
     */
    public static class CommodityRowHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.main_content)
        private LinearLayout rowLayout;
        public CommodityHolder[] cells = new CommodityHolder[2];

        public CommodityRowHolder(View itemView, Context context) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            cells[0] = new CommodityHolder(rowLayout.getChildAt(0), context);
            cells[1] = new CommodityHolder(rowLayout.getChildAt(1), context);
        }
    }

    /**
     * One commodity cell: logo, name, points and a sold-out overlay. A click on contentLayout
     * opens that commodity's detail screen.
     */
    public static class CommodityHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_content)
        public LinearLayout contentLayout;

        @ViewInject(R.id.rl_commodity_logo)
        private RelativeLayout logoContainer;
        @ViewInject(R.id.rl_commodity_over)
        private RelativeLayout soldOutLayer;
        @ViewInject(R.id.iv_commodity_logo)
        private ImageView logoImage;
        @ViewInject(R.id.tv_commodity_name)
        private TextView nameText;
        @ViewInject(R.id.tv_points_value)
        private TextView pointsText;

        private Context context;

        public CommodityHolder(View rowView, Context context) {
            super(rowView);
            ViewInjector.inject(this, rowView);
            this.context = context;
        }

        public void bind(CommodityModel model, RequestBuilder<Drawable> logoLoader) {
            // Half the screen width left after three 15dp gaps, times 0.625. Example: 1080px at
            // density 3 gives (1080-135)*0.5*0.625 = 295px.
            int logoHeight = (int) ((DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 15) * 3) * 0.5 * 0.625);
            logoContainer.getLayoutParams().height = logoHeight;
            logoLoader.load(model.commodityLogoPath).into(this.logoImage);
            this.nameText.setText(model.commodityName);
            this.pointsText.setText(model.commodityPointsValue + "积分");

            // The sold-out overlay shows whenever stock is zero or below.
            this.soldOutLayer.setVisibility(model.commodityStocks > 0 ? View.GONE : View.VISIBLE);
        }

        @ViewClick(values = {R.id.ll_content})
        private void onContentClick(View v) {
            // The tag is the CommodityModel set in bindViewHolder.
            CommodityModel model = (CommodityModel) v.getTag();
            switch (v.getId()) {
                case R.id.ll_content:
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("commodityId", model.commodityId);
                    context.startActivity(intent);
                    break;
                default:
            }
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_title)
        private TextView titleText;
        @ViewInject(R.id.bt_more)
        private TextView moreText;

        public HeaderHolder(View rowView) {
            super(rowView);
            ViewInjector.inject(this, rowView);
        }
    }

    /**
     * The carousel advances every 3000 ms. Its height is a third of the screen width, for example
     * 360px on a 1080px screen, set through RelativeLayout params.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public RollPagerView rollPager;

        public BannerHolder(View itemView) {
            super(itemView);
            rollPager = (RollPagerView) itemView.findViewById(R.id.roll_pager);
            rollPager.setPlayDelay(3000);
            int screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
            //设置宽高比
            rollPager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.0f)));
        }
    }

    /**
     * Keys of each commodity section's params map; onClick reads KEY_ID.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_ID = "id";
}
