/*
 * Turns a list of welfare sections plus an optional banner list into a sectioned RecyclerView with
 * banner, gift record ticker, three-per-row game gift grid and coupon list rows. buildItems wraps
 * each source list in a PagedList that carries a header type, a row type and a params map, and
 * drops empty ones. The SectionAdapter overrides then read those PagedLists to size sections, pick
 * holders and bind rows. Clicks either open a detail or list screen through intents, or hand a
 * model to the next screen through the PublicCache singleton under a string key. The gift record
 * ticker caches its inflated views in adapter-level state, and setNeedsReset invalidates that
 * cache.
 */
package app.welfare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.drararia.sy233.customview.ImaginaryLineView;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.welfare.CouponCenterActivity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.CouponHelper;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.home.welfare.GiftCenterActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.GiftBannerModel;
import com.drararia.sy233.home.welfare.model.WelfareModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.jude.rollviewpager.RollPagerView;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.support.v4.util.Pair;

public class WelfareAdapter extends SectionAdapter implements View.OnClickListener
{

    /**
     * Header type for sections with no visible title bar. The banner and record sections use it,
     * and createFooterViewHolder leaves it to the superclass.
     */
    public static final int TYPE_SECTION    = 8888700;

    /**
     * Header type that gets a HeaderHolder with a title and a more button. Coupon and gift grid
     * sections use it.
     */
    public static final int TYPE_HEADER     = 8888702;

    /**
     * Row type for the single banner pager row. It is also matched against getOffset in
     * getRowCount and returned from getItemSpan.
     */
    public static final int TYPE_BANNER     = 8888872;

    public static final int TYPE_RECORD     = 8888873;

    public static final int TYPE_GIFT_GRID  = 8888874;

    public static final int TYPE_COUPON     = 8888877;

    /**
     * Keys of the params map stored on each PagedList. The map becomes the more button's tag, and
     * onClick reads KEY_STYLE back from it.
     */
    private static final String KEY_TITLE   = "title";

    private static final String KEY_TYPE    = "type";

    private static final String KEY_STYLE   = "style";

    private BaseActivity        activity;

    /**
     * One PagedList per visible section, in display order. buildItems rebuilds it from banners and
     * welfareModels.
     */
    private List<PagedList>     items       = new ArrayList<>();

    private List<GiftBannerModel> banners;

    private List<WelfareModel> welfareModels;

    private LayoutInflater      inflater;

    private app.imageload.RequestBuilder<Drawable> iconLoader;

    private app.imageload.RequestBuilder<Drawable> recordIconLoader;

    /**
     * Horizontal padding of coupon rows, 10dp converted to pixels once in the constructor.
     */
    private final int           sidePadding;

    /**
     * Vertical padding of gift grid rows, 15dp in pixels.
     */
    private final int           gridPadding;

    /**
     * Set by GiftRecordItemHolder.bind to that holder's ViewFlipper, so code outside the adapter
     * can reach the running ticker.
     */
    public ViewFlipper flipper;

    /**
     * When true, the next record bind discards flipViews and rebuilds and restarts the flipper
     * even if the record count is unchanged. bind then clears it.
     */
    private boolean             needsReset;

    /**
     * Inflated ticker views, one per gift record, kept across binds so the flipper isn't refilled
     * on every scroll.
     */
    private List<View>          flipViews   = new ArrayList<>();

    public WelfareAdapter(BaseActivity activity, CustomRecycler recycler, List<GiftBannerModel> banners,
            List<WelfareModel> welfareModels)
    {
        // Sections are built at the end of the constructor, so welfareModels must already be
        // non-null. The inflater and both image request builders must be set before any holder is
        // created.
        super(recycler);
        this.activity = activity;
        this.banners = banners;
        this.welfareModels = welfareModels;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconLoader = ImageLoader.getDefaultRequest(this.activity);
        recordIconLoader = ImageLoader.getUserHeadRequest(this.activity);
        sidePadding = DensityUtils.dpToPx(this.activity, 10);
        gridPadding = DensityUtils.dpToPx(this.activity, 15);
        buildItems();
    }

    /**
     * Rebuilds the section list from the current banners and welfareModels, then notifies the
     * view. Banners come first when present. Each model maps by style: 1 gives a record section, 5
     * a coupon section and 2 a gift grid section. Any other style is skipped.
     */
    public void buildItems()
    {
        items.clear();
        // A banner section holds the whole banner list but shows as one row.
        if (banners != null && banners.size() > 0)
        {
            PagedList section = new PagedList(banners, TYPE_SECTION, TYPE_BANNER);
            items.add(section);
        }

        PagedList section;
        for (WelfareModel model : welfareModels)
            switch (model.style)
            {
                case 1:
                    section = new PagedList(model.giftRecordList, TYPE_SECTION, TYPE_RECORD);
                    section.putParam(KEY_TITLE, model.label);
                    section.putParam(KEY_TYPE, model.id);
                    // The style is stored as a string so onClick can switch on "2" and "5".
                    section.putParam(KEY_STYLE, model.style + "");
                    section.setTitle(model.label);
                    items.add(section);
                    break;
                case 5:
                    section = new PagedList(model.couponList, TYPE_HEADER, TYPE_COUPON);
                    section.putParam(KEY_TITLE, model.label);
                    section.putParam(KEY_TYPE, model.id);
                    section.putParam(KEY_STYLE, model.style + "");
                    section.setTitle(model.label);
                    items.add(section);
                    break;
                case 2:
                    section = new PagedList(model.itemList, TYPE_HEADER, TYPE_GIFT_GRID);
                    section.putParam(KEY_TITLE, model.label);
                    section.putParam(KEY_TYPE, model.id);
                    section.putParam(KEY_STYLE, model.style + "");
                    section.setTitle(model.label);
                    items.add(section);
                    break;
            }

        // Sections whose list is empty are removed here, so they show no header and no rows.
        Iterator<PagedList> iterator = items.iterator();
        while (iterator.hasNext())
            if (iterator.next().size() == 0)
                iterator.remove();
        notifyDataSetChanged();
    }

    /**
     * Called before a reload so the ticker drops its cached views on the next bind.
     */
    public void setNeedsReset(boolean needsReset)
    {
        this.needsReset = needsReset;
    }

    @Override
    public int getSectionCount()
    {
        return items.size();
    }

    /**
     * Row count per section depends on the row type. Banner and record sections are one row each,
     * because a pager or flipper shows the whole list. Coupons take one row per item. The grid
     * rounds up to rows of three, so 7 games give 7/3+1 = 3 rows and 6 games give 2. Any other
     * type falls back to the item count.
     */
    @Override
    public int getRowCount(int section)
    {
        switch (items.get(section).getOffset())
        {
            case TYPE_RECORD:
            case TYPE_BANNER:
                return 1;
            case TYPE_COUPON:
                return items.get(section).getItems().size();
            case TYPE_GIFT_GRID:// 3个
                if (items.get(section).getItems().size() % 3 == 0)
                {
                    return items.get(section).getItems().size() / 3;
                } else
                {
                    return items.get(section).getItems().size() / 3 + 1;
                }

        }

        return items.get(section).getItems().size();
    }

    @Override
    public int getHeaderType(int section)
    {
        return items.get(section).getHeaderType();
    }

    /**
     * Returns the section's getOffset value, the same value getRowCount compares with the row type
     * constants.
     */
    @Override
    public int getItemSpan(SectionItem item)
    {
        return items.get(item.section).getOffset();
    }

    /**
     * Only TYPE_HEADER gets a custom holder here. Every other type, including TYPE_SECTION, goes
     * to the superclass.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup p, int type)
    {
        switch (type)
        {
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_gift_header_title, null));
        }
        return super.createFooterViewHolder(p, type);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem section)
    {
        // The more button carries the section's params map as its tag. This adapter handles the
        // click in onClick, which reads the style from that map.
        PagedList pagedList = items.get(section.section);
        if (holder instanceof HeaderHolder)
        {
            HeaderHolder header = (HeaderHolder) holder;
            header.titleView.setText(pagedList.getTitle());
            header.moreButton.setTag(pagedList.getParams());
            header.moreButton.setOnClickListener(this);
        }
    }

    /**
     * Maps each row type to its holder and layout. A type not listed here returns null.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup p, int type)
    {
        RecyclerView.ViewHolder holder = null;
        switch (type)
        {
            case TYPE_BANNER:
                holder = new BannerHolder(inflater.inflate(R.layout.rollpager, null));
                break;
            case TYPE_RECORD:
                holder = new GiftRecordItemHolder(inflater.inflate(R.layout.item_roll_text, null));
                break;
            case TYPE_GIFT_GRID:
                holder = new GameRowHolder(inflater.inflate(R.layout.item_newest_gift_list, null));
                break;
            case TYPE_COUPON:
                holder = new CouponHolder(activity, inflater.inflate(R.layout.item_discount_coupon_list, null));
                break;
        }
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem meta)
    {
        if (holder instanceof BannerHolder)
        {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // A fresh GiftBannerAdapter is built on every bind from the adapter's banners list,
            // not from the section's PagedList.
            GiftBannerAdapter adapter = new GiftBannerAdapter(activity, bannerHolder.rollPager, banners);
            bannerHolder.rollPager.setAdapter(adapter);
        } else if (holder instanceof CouponHolder)
        {
            CouponHolder couponHolder = (CouponHolder) holder;
            PagedList pl = items.get(meta.section);
            CouponModel coupon = (CouponModel) pl.getItems().get(meta.row);
            couponHolder.bind(coupon);
            // Every coupon row starts with 3.5dp top and bottom padding. The first row gets 11dp
            // on top and the last row 11dp on the bottom. With a single coupon both checks pass
            // and the last one wins, giving 3.5dp top and 11dp bottom.
            couponHolder.mainContent.setPadding(sidePadding, DensityUtils.dpToPx(activity, 3.5f), sidePadding,
                    DensityUtils.dpToPx(activity, 3.5f));
            if (meta.row == 0)
            {
                // 第一个
                couponHolder.mainContent.setPadding(sidePadding, DensityUtils.dpToPx(activity, 11), sidePadding,
                        DensityUtils.dpToPx(activity, 3.5f));
            }
            if (meta.row == pl.getItems().size() - 1)
            {
                // 最后一个
                couponHolder.mainContent.setPadding(sidePadding, DensityUtils.dpToPx(activity, 3.5f), sidePadding,
                        DensityUtils.dpToPx(activity, 11));
            }
            // The coupon is stored as the row's tag so the shared-style click listener below can
            // read it from the clicked view.
            couponHolder.itemView.setTag(coupon);
            couponHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CouponModel couponInfo = (CouponModel) view.getTag();
                    if (couponInfo.couponType == 1)
                    {
                        // 根据商品id打开商品详情页面
                        Intent intent = new Intent(activity, CommodityDetailActivity.class);
                        intent.putExtra("commodityId", couponInfo.commodityId);
                        activity.startActivity(intent);
                    } else
                    {
                        // Coupons that are not type 1 are passed to the detail screen through
                        // PublicCache under "couponInfo" instead of an intent extra.
                        PublicCache.getInstance().put("couponInfo", couponInfo);
                        Intent intent = new Intent(activity, CouponDetailActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof GameRowHolder)
        {
            GameRowHolder gameRow = (GameRowHolder) holder;
            List games = items.get(meta.section).getItems();
            int gameCount = games.size();
            // Number of filled cells in this row. Only a row reaching past the end gets gameCount
            // % 3. For example, 7 games on row 2 give 9 > 7, so 1 cell, while rows 0 and 1 get 3.
            // When the count is a multiple of 3, the last row never exceeds it and gets 3.
            int setCount = (meta.row + 1) * 3 > gameCount ? gameCount % 3 : 3;
            int position;
            for (int i = 0; i < 3; i++)
            {
                if (i >= setCount)
                {
                    // INVISIBLE, not GONE, so the empty cells keep their space and the filled ones
                    // keep the same width as on full rows.
                    gameRow.itemHolders[i].contentLayout.setVisibility(View.INVISIBLE);
                    continue;
                }
                // Flat index into the game list, for example row 2, cell 0 is game 6.
                position = meta.row * 3 + i;
                GameInfo game = (GameInfo) games.get(position);
                gameRow.itemHolders[i].bind(game, iconLoader);
                gameRow.itemHolders[i].contentLayout.setVisibility(View.VISIBLE);
            }

            // getRowCount returns the row count, so this is true only for the last row. That row
            // also gets bottom padding.
            if (getRowCount(meta.section) == meta.row + 1)
            {
                // 最后一行
                gameRow.mainContent.setPadding(0, gridPadding, 0, gridPadding);
            } else
            {
                // Rows above the last get only top padding, so each gap between rows is one
                // gridPadding.
                gameRow.mainContent.setPadding(0, gridPadding, 0, 0);
            }
        } else if (holder instanceof GiftRecordItemHolder)
        {
            GiftRecordItemHolder recordFlipperHolder = (GiftRecordItemHolder) holder;
            recordFlipperHolder.bind(items.get(meta.section).getItems(), recordIconLoader);
        }
    }

    /**
     * Handles only the header's more button. Style "2" opens the gift center and "5" the coupon
     * center. Any other style does nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bt_more:
                Map moreTags = (Map) view.getTag();
                String style = (String) moreTags.get(KEY_STYLE);
                switch (style)
                {
                    case "2":// 更多礼包
                        Intent intent1 = new Intent(activity, GiftCenterActivity.class);
                        activity.startActivity(intent1);
                        break;
                    case "5":// 更多优惠券
                        Intent intent2 = new Intent(activity, CouponCenterActivity.class);
                        activity.startActivity(intent2);
                        break;
                }
                break;
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder
    {
        public RollPagerView rollPager;

        public BannerHolder(View view)
        {
            super(view);
            rollPager = (RollPagerView) view.findViewById(R.id.roll_pager);
            // Auto-play interval of 3000 ms. The pager's height is fixed at 0.444 of the screen
            // width, for example 1080 px wide gives (int) 479.52 = 479 px tall.
            rollPager.setPlayDelay(3000);
            int screenWidth = DensityUtils.getScreenWidth(view.getContext());
            rollPager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.444f)));
        }
    }

    public class GiftRecordItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public GiftRecordItemHolder(View view)
        {
            super(view);
            ViewInjector.inject(this, view);
        }

        /**
         * Fills the ViewFlipper with one view per gift record. The cached views are rebuilt when
         * needsReset was set or when the record count changed. Each view keeps its GiftRecordItem
         * under the gift_record key tag and its current record as the plain tag, which onClick
         * reads.
         */
        public void bind(List<WelfareModel.GiftRecordModel> list, app.imageload.RequestBuilder<Drawable> recordIconLoader)
        {
            // Copies the injected field into the adapter's public flipper field, because the inner
            // class's own flipper shadows the outer one.
            WelfareAdapter.this.flipper = flipper;
            if (needsReset)
            {
                flipViews.clear();
                needsReset = false;
            }
            boolean rebuilt = flipViews.size() != list.size();
            if (rebuilt)
            {
                flipViews.clear();
                View v;
                GiftRecordItem item;
                for (WelfareModel.GiftRecordModel model : list)
                {
                    v = inflater.inflate(R.layout.item_view_flipper_list, null);
                    item = new GiftRecordItem(v);
                    item.bind(model, recordIconLoader);
                    v.setTag(R.id.gift_record, item);
                    v.setOnClickListener(this);
                    flipViews.add(v);
                }
            }

            // Runs on every bind, including when the views are reused, so an unchanged count still
            // shows current record data.
            for (int i = 0; i < list.size(); i++)
            {
                View v = flipViews.get(i);
                v.setTag(list.get(i));
                GiftRecordItem item = (GiftRecordItem) v.getTag(R.id.gift_record);
                item.bind(list.get(i), recordIconLoader);
            }
            // The flipper is refilled and restarted only when the views were rebuilt or its child
            // count differs. This avoids restarting the animation on every rebind.
            if (rebuilt || flipper.getChildCount() != flipViews.size())
            {
                flipper.removeAllViews();
                for (View v : flipViews)
                {
                    flipper.addView(v);
                }
                flipper.startFlipping();
            }
        }

        @ViewInject(R.id.view_flipper)
        private ViewFlipper flipper;

        @Override
        public void onClick(View view)
        {
            // The plain tag is the record set in bind. Records without a giftId open nothing.
            WelfareModel.GiftRecordModel giftRecord = (WelfareModel.GiftRecordModel) view.getTag();
            if (giftRecord == null || TextUtils.isEmpty(giftRecord.giftId))
                return;
            // The detail screen gets an empty GameInfo and a GiftModel carrying only the giftId,
            // both through PublicCache under "GIFT_GAMEINFO" and "GIFT".
            GameInfo wrap = new GameInfo();
            GiftModel gift = new GiftModel();
            gift.giftId = giftRecord.giftId;
            PublicCache.getInstance().put("GIFT_GAMEINFO", wrap);
            PublicCache.getInstance().put("GIFT", gift);
            Intent intent = new Intent(activity, GiftDetailActivity.class);
            activity.startActivity(intent);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder
    {

        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView titleView;

        @ViewInject(R.id.bt_more)
        private TextView moreButton;

        public HeaderHolder(View itemView)
        {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }

    /**
     * Plain view wrapper for one ticker line, with no ViewHolder role. Its views are looked up by
     * id instead of injected.
     */
    public class GiftRecordItem
    {
        private ImageView iconView;

        private TextView  nicknameView;

        private TextView  gameNameView;

        private TextView  giftNameView;

        private TextView  actionView;


        public GiftRecordItem(View view)
        {
            iconView = (ImageView) view.findViewById(R.id.civ_user_head);
            nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            gameNameView = (TextView) view.findViewById(cn.sy233.pay.R.id.tv_game_name);
            giftNameView = (TextView) view.findViewById(R.id.tv_gift_name);
            actionView = (TextView) view.findViewById(R.id.tv_opt);
        }

        public void bind(final WelfareModel.GiftRecordModel record, app.imageload.RequestBuilder<Drawable> requestBuilder)
        {
            // The icon URL gets a fixed resize query asking for a 160 by 160 thumbnail. The game
            // name is wrapped in Chinese title marks.
            requestBuilder.load(record.iconPath + "?imageView2/2/w/160/h/160").into(iconView);
            nicknameView.setText(record.nickname);
            actionView.setText(" 领取了 ");
            gameNameView.setText("《" + record.gameName + "》");
            giftNameView.setText(record.giftName);
        }
    }


    /**
     * One grid row. Its three cells are the first three children of main_content, so the layout
     * must have at least three children there.
     */
    public class GameRowHolder extends RecyclerView.ViewHolder
    {

        private GameItemHolder[] itemHolders = new GameItemHolder[3];

        @ViewInject(R.id.main_content)
        private LinearLayout     mainContent;

        public GameRowHolder(View view)
        {
            super(view);
            ViewInjector.inject(this, view);
            itemHolders[0] = new GameItemHolder(mainContent.getChildAt(0));
            itemHolders[1] = new GameItemHolder(mainContent.getChildAt(1));
            itemHolders[2] = new GameItemHolder(mainContent.getChildAt(2));
        }
    }


    /**
     * Wraps one grid cell. It extends ViewHolder only to reuse the view reference, and the
     * RecyclerView never manages it directly.
     */
    public class GameItemHolder extends RecyclerView.ViewHolder
    {

        @ViewInject(R.id.iv_game_icon)
        private ImageView iconView;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView  nameView;

        @ViewInject(R.id.tv_gift_count)
        private TextView  countView;

        @ViewInject(R.id.ll_content)
        private LinearLayout contentLayout;


        public GameItemHolder(View view)
        {
            super(view);
            ViewInjector.inject(this, view);
        }

        /**
         * Shows the game's gift count, treating a null gift list as 0. The game is stored on
         * contentLayout so onItemClick can read it back.
         */
        public void bind(GameInfo wrap, app.imageload.RequestBuilder<Drawable> requestBuilder)
        {
            requestBuilder.load(wrap.gameIcon + "?imageView2/2/w/160/h/160").into(iconView);
            nameView.setText(wrap.gameName);
            SpannableStringBuilder text = buildCountText((wrap.gifts == null ? 0 : wrap.gifts.size()) + "",
                    activity.getResources().getColor(R.color.yellow));
            countView.setText(text);
            contentLayout.setTag(wrap);
        }

        /**
         * The count starts at index 2 because "共 " is two characters. For count "12", the text is
         * "共 12 款礼包" and the bold and color spans cover indexes 2 to 4, the digits only.
         */
        public SpannableStringBuilder buildCountText(String count, int color)
        {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("共 " + count + " 款礼包");
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 2, count.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(color), 2, count.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return ssb;
        }

        @ViewClick(values={R.id.ll_content})
        private void onItemClick(View view)
        {
            switch (view.getId())
            {
                case R.id.ll_content:
                    GameInfo wrap = (GameInfo) view.getTag();
                    // The game reaches the gift list screen through PublicCache under
                    // "DetailGameInfo". The icon is shared under the transition name "shareAnim"
                    // for a scene transition.
                    PublicCache.getInstance().put("DetailGameInfo", wrap);
                    Intent intent = new Intent(activity, GameGiftListActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(activity,
                                    Pair.create(iconView, "shareAnim"));
                    ContextCompat.startActivity(activity, intent, options.toBundle());
                    break;
            }
        }
    }

    /**
     * Static, so it keeps its own activity reference to start receive and status logic.
     */
    public static class CouponHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(R.id.main_content)
        private RelativeLayout mainContent;

        @ViewInject(R.id.rl_content_layout)
        private RelativeLayout contentLayout;

        @ViewInject(R.id.rl_content)
        private RelativeLayout content;

        @ViewInject(R.id.iv_corner)
        private ImageView      cornerView;

        @ViewInject(R.id.iv_coupon_status)
        private ImageView      statusView;

        @ViewInject(R.id.tv_receive)
        private TextView       receiveButton;

        @ViewInject(R.id.tv_coupon_name)
        private TextView       nameView;

        @ViewInject(R.id.tv_limit_time)
        private TextView       timeView;

        @ViewInject(R.id.tv_money)
        private TextView       moneyView;

        @ViewInject(R.id.tv_unit)
        private TextView       unitView;

        @ViewInject(R.id.tv_limit_money)
        private TextView       limitView;

        @ViewInject(jiguang.chat.R.id.line_view)
        private ImaginaryLineView lineView;

        private BaseActivity   activity;

        public CouponHolder(BaseActivity context, View view)
        {
            super(view);
            activity = context;
            ViewInjector.inject(this, view);
        }

        /**
         * Applies the plain bind first, then overrides backgrounds and colors from the theme. A
         * null theme leaves the plain bind as is.
         */
        public void bindWithTheme(CouponModel model, ThemeConfig themeConfig)
        {
            bind(model);
            if (themeConfig == null)
                return;
            contentLayout.setBackground(null);
            contentLayout.setPadding(0, 0, DensityUtils.dpToPx(activity, 3), 0);
            contentLayout.setBackgroundResource(R.drawable.reply_conten_bg);

            unitView.setTextColor(themeConfig.mainTextColor);
            moneyView.setTextColor(themeConfig.mainTextColor);
            limitView.setTextColor(themeConfig.mainTextColor);
            nameView.setTextColor(themeConfig.mainTextColor);

            timeView.setTextColor(themeConfig.otherTextColor);

            GradientDrawable btnDrawable = new GradientDrawable();
            btnDrawable.setCornerRadius(DensityUtils.dpToPx(activity, 3));
            btnDrawable.setColor(themeConfig.downloadBtColor);
            receiveButton.setBackground(btnDrawable);
            // The dashed line becomes white at alpha 0xCC, about 80 percent opacity.
            lineView.setLineColor(0xCCFFFFFF);
        }


        /**
         * Fills the coupon card from the model. The same limitMoney > 0 test picks both the
         * threshold text and the corner image. Type 1 coupons show their own time description.
         * Others show either the used time or the expiry time.
         */
        public void bind(CouponModel couponWrap)
        {
            moneyView.setText(NumberFormatter.formatAmount(couponWrap.reducedMoney));
            limitView.setText(couponWrap.limitMoney > 0 ? "满" + NumberFormatter.formatAmount(couponWrap.limitMoney)
                    + "元可用" : "无金额限制");
            nameView.setText(couponWrap.couponName);
            if (couponWrap.couponType == 1)
            {
                timeView.setText(couponWrap.timeDesc);
            } else
            {
                if (couponWrap.isUsed)
                {
                    timeView.setText(DateUtils.formatDateMinute(couponWrap.usedTime) + " 使用");
                } else
                {
                    timeView.setText("有效期至 " + DateUtils.formatDateMinute(couponWrap.limitTime));
                }
            }
            cornerView.setImageResource(couponWrap.limitMoney > 0 ? R.mipmap.corner_1 : R.mipmap.corner_2);
            // The button's tag is the coupon that onReceiveClick reads back. Status display and
            // receiving are delegated to CouponHelper.
            receiveButton.setTag(couponWrap);
            CouponHelper.bindStatus(activity, receiveButton, statusView, couponWrap);
        }

        /**
         * Bound to the tv_receive click through the ViewClick annotation. It uses the coupon
         * stored on the button by the most recent bind.
         */
        @ViewClick(values = { R.id.tv_receive })
        private void onReceiveClick(View view)
        {
            switch (view.getId())
            {
                case R.id.tv_receive:
                    CouponModel coupon = (CouponModel) view.getTag();
                    CouponHelper.receiveCoupon(activity, coupon);
                    break;
            }
        }
    }
}
