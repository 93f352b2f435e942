/*
 * Feeds a sectioned RecyclerView home screen. The constructor stores banner, notice and
 * recommendation lists, sets up image request builders and a shared view pool, and then
 * buildSections2 turns those lists into PagedList sections that the SectionAdapter overrides look
 * up by index. Inner view holders and pager adapters bind topics, goods, comments, reservations,
 * horizontal game lists, videos, banners and a daily code. Their click handlers start detail
 * activities, often handing the model over through PublicCache rather than Intent extras. One
 * shared countdown timer, driven by bindCountdown, shows the time to an event's start or end and
 * calls CountdownListener when it finishes.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.customview.VideoController;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.find.SpecialListActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameListActivity;
import com.drararia.sy233.home.game.GameListHelper.GameListConfig;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.BannerModel;
import com.drararia.sy233.home.game.model.GameCommentModel;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GameTopic;
import com.drararia.sy233.home.game.model.GoodModel;
import com.drararia.sy233.home.game.model.HomeNoticeModel;
import com.drararia.sy233.home.game.model.RecommendModel;
import com.drararia.sy233.home.points.getpoints.DayCodeActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.jude.rollviewpager.RollPagerView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import analytics.AnalyticsTracker;
import app.imageload.RequestBuilder;
import app.util.DensityUtils;
import app.util.Logger;
import app.video.VideoListAdapter;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections are created only in buildSections2, so which sections exist changes only when it runs
 * again, not when the constructor lists are later edited.
 */
public class HomeAdapter2 extends SectionAdapter {

    private static final String TITLE_KEY = "title";
    private static final String TYPE_KEY = "type";
    private static final String START_DATE_KEY = "startDate";
    private static final String END_DATE_KEY = "endDate";
    /**
     * Each constant serves both as a view type and as a PagedList offset that getRowCount and
     * getItemSpan compare against. Values must stay distinct; the switch in getRowCount would not
     * compile with two equal case labels.
     */
    public static final int BANNER_TYPE = 8888888 + 3;

    public static final int SPECIAL_TOPIC_TYPE = 8888888 + 4;
    public static final int RECOMMEND_TYPE = 8888888 + 5;
    public static final int SECTION_TITLE_TYPE = 8888888 + 6;
    public static final int GOOD_TYPE = 8888888 + 7;
    public static final int COMMENT_TYPE = 8888888 + 8;
    public static final int RESERVATION_TYPE = 8888888 + 9;
    public static final int GAME_LIST_TYPE = 8888888 + 10;
    public static final int TOPIC_LIST_TYPE = 8888888 + 11;
    public static final int VIDEO_TYPE = 8888888 + 22;
    public static final int DAY_CODE_TYPE = 8888888 + 23;
    public static final int EVENT_TYPE = 8888888 + 24;
    public static final int PAGE_GAME_TYPE = 8888888 + 25;
    public static final int PAGE_RECOMMEND_TYPE = 8888888 + 26;
    public static final int PAGE_MORE_TYPE = 8888888 + 28;
    public static final int NOTICE_TYPE = 88888915;

    /**
     * List-style types; buildSections2 passes SECTION_LIST_TYPE when it creates each of its
     * sections.
     */
    public static final int SECTION_LIST_TYPE = 8888888 + 12;
    public static final int GOOD_LIST_TYPE = 8888888 + 13;
    public static final int COMMENT_LIST_TYPE = 8888888 + 14;
    public static final int GAME_GRID_TYPE = 8888888 + 15;
    public static final int GAME_ITEM_TYPE = 8888888 + 16;

    public static final int FOOTER_TYPE2 = 8888888 + 112;

    /**
     * Cleared together with sections4 in buildSections2.
     */
    protected Map<String, SectionItem> viewHolderCache;
    private Context context;
    protected RequestBuilder<Drawable> imageLoader;
    protected RequestBuilder<Drawable> roundedImageLoader;
    private LayoutInflater inflater;
    /**
     * Ordered sections. The index in this list is the section number that SectionAdapter passes to
     * getRowCount, getHeaderType and getFooterType, and that SectionItem.section carries.
     */
    private List<PagedList> sections4 = new ArrayList<>();
    private CountdownListener countdownListener;

    /**
     * Pool owned by this adapter and installed on the host recycler in the constructor; four item
     * types get a larger cap.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private List<BannerModel> banners;
    private boolean visible;
    private List<RecommendModel> recommendList;
    private List<RecommendModel> recommendExtraList;
    private List<HomeNoticeModel> notices;
    protected RequestBuilder<Drawable> smallImageLoader;

    /**
     * The lists are kept by reference and may be null; buildSections2 skips null or empty banner
     * and notice lists. The three builders come from ImageLoader factories: a default request, a
     * color-placeholder request and a user-head request.
     */
    public HomeAdapter2(Context context, CustomRecycler recyclerView,
                        List<BannerModel> banners,
                        List<HomeNoticeModel> notices,
                        List<RecommendModel> recommendList,
                        List<RecommendModel> recommendExtraList) {
        super(recyclerView);
        this.context = context;
        this.banners = banners;
        this.notices = notices;
        this.recommendList = recommendList;
        this.recommendExtraList = recommendExtraList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getDefaultRequest(context);
        roundedImageLoader = ImageLoader.getColorPlaceholderRequest(context);
        smallImageLoader = ImageLoader.getUserHeadRequest(context);
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Installed before buildSections2 triggers notifyDataSetChanged, so views from the very
        // first layout already recycle through this pool.
        recyclerView.setRecycledViewPool(recycledViewPool);
        // Raises the cap to 20 for topic, recommend, goods and comment rows; other types keep
        // RecyclerView's default of 5 per type.
        recycledViewPool.setMaxRecycledViews(SPECIAL_TOPIC_TYPE, 20);
        recycledViewPool.setMaxRecycledViews(RECOMMEND_TYPE, 20);
        recycledViewPool.setMaxRecycledViews(GOOD_TYPE, 20);
        recycledViewPool.setMaxRecycledViews(COMMENT_TYPE, 20);

        viewHolderCache = new HashMap<>();
        // Builds the initial sections and notifies, so the adapter has content before the first
        // layout pass.
        buildSections2();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Rebuilds the section list from scratch in a fixed order: an optional banner section, an
     * always-present title section, then an optional notice section. With no banners and no
     * notices the result is exactly one section; with both it is three.
     */
    public void buildSections2() {
        sections4.clear();
        viewHolderCache.clear();

        if (banners != null && banners.size() > 0)
            sections4.add(new PagedList(banners, SECTION_LIST_TYPE, BANNER_TYPE));
        // The title section needs one placeholder item so it is not empty; the item itself carries
        // no data.
        List sectionDate = new ArrayList();
        sectionDate.add("");
        sections4.add(new PagedList(sectionDate, SECTION_LIST_TYPE, SECTION_TITLE_TYPE));
        if (notices != null && notices.size() > 0)
            sections4.add(new PagedList(notices, SECTION_LIST_TYPE, NOTICE_TYPE));
        // A full refresh rather than range notifications, because the number and order of sections
        // may both have changed.
        notifyDataSetChanged();
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Uses the owning section's offset value, found through item.section, as the span; it is the
     * same value that getRowCount switches on.
     */
    @Override
    public int getItemSpan(SectionItem item) {
        return sections4.get(item.section).getOffset();
    }

    @Override
    public int getSectionCount() {
        return sections4.size();
    }

    /**
     * Types in the switch give exactly one row per section, however many items the section holds;
     * a banner section with five BannerModel entries still yields one row. Every section that
     * buildSections2 creates uses a listed type, so each currently yields one row.
     */
    @Override
    public int getRowCount(int section) {
        final int offset = sections4.get(section).getOffset();
        switch (offset) {
            case SPECIAL_TOPIC_TYPE:
            case BANNER_TYPE:
            case SECTION_TITLE_TYPE:
            case RESERVATION_TYPE:
            case TOPIC_LIST_TYPE:
            case DAY_CODE_TYPE:
            case VIDEO_TYPE:
            case EVENT_TYPE:
            case GOOD_TYPE:
            case PAGE_GAME_TYPE:
            case PAGE_RECOMMEND_TYPE:
            case NOTICE_TYPE:
            case PAGE_MORE_TYPE:
                return 1;
        }
        // Fallback for list-style types: one row per item, and an empty item list gives zero rows.
        return sections4.get(section).getItems().size();
    }

    @Override
    public int getHeaderType(int section) {
        // Header and footer types come straight from the section's PagedList.
        return sections4.get(section).getHeaderType();
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return super.createHeaderViewHolder(parent, viewType);
    }

    @Override
    public int getFooterType(int section) {
        return sections4.get(section).getFooterType();
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return super.createFooterViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {

    }

    /**
     * Hands a GameListConfig to GameListActivity through PublicCache under "GameListParams"
     * instead of Intent extras. The cache put comes before startActivity, so the entry exists when
     * the activity starts. The key argument becomes the only request parameter and the title
     * becomes the config remark.
     */
    private void openGameList(String key, String title) {
        GameListConfig config = new GameListConfig();
        config.remark = title;
        config.requestId = 26;
        Map<String, Object> param = new HashMap<>();
        param.put("", key);
        config.params = param;
        config.hasTags = false;
        config.viewType = 70;
        config.url = "http://app.example/app/game/showStyleList";
        PublicCache.getInstance().put("GameListParams", config);
        context.startActivity(new Intent(context, GameListActivity.class));
    }

    /**
     * Looks up the row at the given position, treats its item as a GameInfo and sets its recycler
     * flag. For a playable video (isVideo set and a non-empty banner video URL), it also schedules
     * a partial rebind with a payload.
     */
    @Override
    public void onLoadStateChanged(boolean state, final int position) {
        try {
            SectionItem item = getItem(position);
            GameInfo game = (GameInfo) sections4.get(item.section).getItem(item.row);
            boolean isVideo = game.isVideo && !TextUtils.isEmpty(game.gameBannerVideo);
            game.recycler = true;
            if (isVideo) {
                // Posting defers notifyItemChanged until the current callback has returned.
                // Notifying while RecyclerView is computing a layout or scrolling throws an
                // IllegalStateException.
                recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position, "");
                    }
                });
            }
        } catch (Exception e) {
            // Failures end up here and are only logged, for example the ClassCastException raised
            // when the row's item is a BannerModel or notice. Because the cast comes first, the
            // flag is then left unchanged.
            Logger.error("NULL");
            Logger.error("NULL");
        }
    }

    /**
     * A recycled cached horizontal list re-registers its adapter with DataManager. A recycled
     * video row asks NiceVideoPlayerManager to release its current player, which stops playback.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof CachedRecyclerViewHolder) {
            CachedRecyclerViewHolder viewHolder = (CachedRecyclerViewHolder) holder;
            viewHolder.saveState();
        } else if (holder instanceof VideoViewHolder) {
            com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        }
    }

    /**
     * The one timer shared by all event rows. bindCountdown cancels it before replacing it, so at
     * most one countdown from this adapter ticks at a time, writing to the holder bound most
     * recently.
     */
    private ActivityCountDownTimer countDownTimer;

    /**
     * Holds the event title and the countdown text; ActivityCountDownTimer rewrites timeText on
     * every tick.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_title)
        public TextView titleText;

        public EventViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        @ViewInject(R.id.tv_event_time)
        public TextView timeText;

        @ViewInject(R.id.bt_more)
        private TextView moreButton;

    }

    static class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_title)
        private TextView titleText;

        @ViewInject(R.id.bt_more)
        private TextView moreButton;

        public SectionTitleViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }

    /**
     * Shows a four-character daily code, one character per TextView, plus today's month and day.
     */
    class DayCodeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_today)
        private TextView todayText;

        @ViewInject(R.id.tv_code_1)
        private TextView code1Text;

        @ViewInject(R.id.tv_code_2)
        private TextView code2Text;

        @ViewInject(R.id.tv_code_3)
        private TextView code3Text;

        @ViewInject(R.id.tv_code_4)
        private TextView code4Text;

        private TextView[] codeViews;

        public DayCodeViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);

            // The array order decides placement: index 0 shows the first character of the code.
            codeViews = new TextView[]{code1Text, code2Text, code3Text, code4Text};
        }

        @ViewClick(values = {R.id.ll_bg})
        private void openDayCode(View view) {
            Intent intent = new Intent(context, DayCodeActivity.class);
            context.startActivity(intent);
        }

        /**
         * The code must not be null, because length() is called on it. A shorter code is padded
         * with four spaces, so "12" becomes "12    " and the last two views show a space. A longer
         * code shows only its first four characters.
         */
        public void bindCode(String code) {
            if (code.length() < 4)
                code += "    ";
            char[] array = code.toCharArray();
            for (int i = 0; i < codeViews.length; i++) {
                codeViews[i].setText(String.valueOf(array[i]));
            }
            // The date comes from the device clock at bind time, not from the code.
            todayText.setText("" + DateUtils.formatMonthDay(System.currentTimeMillis()) + "");
        }
    }

    /**
     * Builds each topic page in code as a padded FrameLayout around a full-bleed image. Views are
     * kept by position in pageViews so destroyItem removes exactly the view it created.
     */
    class TopicPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private View[] pageViews;
        private List<GameTopic> topics;
        private RequestBuilder<Drawable> imageLoader;

        public TopicPagerAdapter(List<GameTopic> topics, RequestBuilder<Drawable> imageLoader) {
            // The array is sized once from the list, so the topic list must not grow after
            // construction or instantiateItem would index past the array.
            this.pageViews = new View[topics.size()];
            this.topics = topics;
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key object.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position]);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 75% of the pager width so the next topic peeks in; TopicViewHolder
            // derives the pager height from the same fraction.
            return 0.75f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            // 7.5dp of padding on each side gives a 15dp gap between neighboring pages.
            frameLayout.setPadding(DensityUtils.dip2px(context, 7.5f), 0, DensityUtils.dip2px(context, 7.5f), 0);
            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.load(topics.get(position).topicImageUrl).into(imageView);
            frameLayout.addView(imageView);
            // The tag carries the topic to onClick, which this one adapter instance handles for
            // all pages.
            frameLayout.setTag(topics.get(position));
            frameLayout.setOnClickListener(this);
            pageViews[position] = frameLayout;
            container.addView(frameLayout);
            return frameLayout;
        }

        /**
         * Opens SpecialDetailActivity with the topic's URL in the url extra, then records an
         * analytics event carrying the topic id.
         */
        @Override
        public void onClick(View view) {
            GameTopic topic = (GameTopic) view.getTag();
            Intent intent = new Intent(context, SpecialDetailActivity.class);
            intent.putExtra("url", topic.topicGameUrl);
            intent.putExtra("title", "");
            context.startActivity(intent);
            Map<String, Object> properties = new HashMap<>();
            properties.put("topicId", topic.id);
            AnalyticsTracker.trackEventWithParams(context, "", properties);
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ViewPager viewPager;
        public View moreButton;

        public TopicViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            int screenWidth = DensityUtils.getScreenWidth(context);
            // The height follows a page's width: 75% of the screen less 15dp, minus another 15dp,
            // at a 7:18 ratio. At 1080px with 15dp = 45px: 0.75 × 1035 = 776, then 731, then 7 ×
            // 731 / 18 = 284px.
            int leftDistance = (int) (0.75f * (screenWidth - DensityUtils.dip2px(context, 15)));
            int rightDistance = leftDistance - DensityUtils.dip2px(context, 15);
            int height = (int) (7 * rightDistance / 18f);
            viewPager.getLayoutParams().height = height;
            moreButton = itemView.findViewById(R.id.bt_more);
            moreButton.setOnClickListener(this);
        }

        /**
         * A new TopicPagerAdapter is created on every bind, so a reused holder never shows the
         * previous row's pages.
         */
        public void bindTopics(List<GameTopic> topics, RequestBuilder<Drawable> imageLoader) {
            viewPager.setAdapter(new TopicPagerAdapter(topics, imageLoader));
        }

        /**
         * The more button opens the full SpecialListActivity.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, SpecialListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same paging scheme as the topic pager but with inflated goods layouts; each page
     * gets a fresh GoodsItemHolder that binds it and handles its clicks.
     */
    class GoodsPagerAdapter extends PagerAdapter {

        private View[] pageViews;
        private List<GoodModel> goods;
        private RequestBuilder<Drawable> imageLoader;
        private RequestBuilder<Drawable> smallImageLoader;

        public GoodsPagerAdapter(List<GoodModel> goods, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> smallImageLoader) {
            this.pageViews = new View[goods.size()];
            this.goods = goods;
            this.imageLoader = imageLoader;
            this.smallImageLoader = smallImageLoader;
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position]);
        }

        @Override
        public float getPageWidth(int position) {
            return 0.65f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = View.inflate(context, R.layout.item_game_role_transaction, null);
            // The holder is not stored here; it stays reachable as the view's click listener.
            new GoodsItemHolder(itemView).bind(goods.get(position));
            pageViews[position] = itemView;
            container.addView(itemView);
            return itemView;
        }

        class GoodsItemHolder implements View.OnClickListener {
            @ViewInject(R.id.iv_screenshot)
            public ImageView screenshot;

            @ViewInject(R.id.tv_sale_time)
            public TextView saleTimeText;

            @ViewInject(R.id.iv_game_icon)
            public ImageView gameIconView;

            @ViewInject(R.id.tv_game_name)
            public TextView gameNameText;

            @ViewInject(R.id.tv_server_zone)
            public TextView serverZoneText;

            @ViewInject(R.id.tv_price)
            public TextView priceText;

            public View itemView;

            public GoodsItemHolder(View itemView) {
                this.itemView = itemView;
                ViewInjector.inject(this, itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * The tag feeds onClick, and resize query strings are appended to the screenshot and
             * icon URLs. The sale-day label shows a count only from 1 to 9; zero, negatives and 10
             * or more leave it empty.
             */
            public void bind(GoodModel good) {
                itemView.setTag(good);
                ImageLoader.getTopRoundedRequest(context)
                        .load(good.goodsIcon + "?imageView2/2/w/290/h/366")
                        .into(screenshot);
                imageLoader.load(good.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconView);
                gameNameText.setText(good.gameName);
                serverZoneText.setText("" + good.gameSerice);
                // Counts calendar days from onsaleTime (date1) to publishDate (date2), with both
                // passed to Date as epoch milliseconds.
                int days = daysBetween(new Date(good.onsaleTime), new Date(good.publishDate));
                String day = "";
                if (days > 0 && days < 10)
                    day += days;
                saleTimeText.setText(day);
                priceText.setText("" + NumberFormatter.formatAmount((double) good.goodsPrice));
            }

            // Calendar-day difference: day of year plus the lengths of the years in between.
            public int daysBetween(Date date1, Date date2) {
                // Calendar.getInstance uses the default time zone, so day boundaries follow the
                // device's zone.
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(date1);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date2);
                int day1 = cal1.get(Calendar.DAY_OF_YEAR);
                int day2 = cal2.get(Calendar.DAY_OF_YEAR);
                int year1 = cal1.get(Calendar.YEAR);
                int year2 = cal2.get(Calendar.YEAR);
                int betweenDays;
                // Across years, adds the full length of each year from date1's year up to, but not
                // including, date2's year, using Gregorian leap rules, then adds the day-of-year
                // difference. Day 364 of a non-leap year to day 2 of the next year gives 365 + (2
                // − 364) = 3.
                if (year1 != year2) {
                    int yearDays = 0;
                    for (; year1 < year2; year1++) {
                        if (year1 % 4 == 0 && year1 % 100 != 0 || year1 % 400 == 0) {
                            yearDays += 366;
                        } else {
                            yearDays += 365;
                        }
                    }
                    betweenDays = yearDays + (day2 - day1);
                } else {
                    // Within the same year this is the plain day-of-year difference, which is
                    // negative when date2 falls earlier.
                    betweenDays = day2 - day1;
                }
                return betweenDays;
            }

            /**
             * Builds a GoodsInfo carrying only the goods id and hands it to GoodsDetailActivity
             * through PublicCache under "goodsInfo".
             */
            @Override
            public void onClick(View view) {
                GoodModel model = (GoodModel) view.getTag();
                GoodsInfo goods = new GoodsInfo();
                goods.goodsId = model.goodsId;
                PublicCache.getInstance().put("goodsInfo", goods);
                context.startActivity(new Intent(context, GoodsDetailActivity.class));
            }
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewPager viewPager;
        public TextView tipsText;
        public View moreButton;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            tipsText = (TextView) itemView.findViewById(R.id.tips);
            moreButton = itemView.findViewById(R.id.bt_more);
            moreButton.setOnClickListener(this);
        }

        public void bindGoods(List<GoodModel> goods, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> smallImageLoader) {
            viewPager.setAdapter(new GoodsPagerAdapter(goods, imageLoader, smallImageLoader));
        }

        /**
         * The more button starts no activity. It asks for a pager switch through the
         * "setCurrentPager" callback in CallbackManager, passing the index and extra in a
         * TabSelection.
         */
        @Override
        public void onClick(View view) {
            HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
            tabSelection.index = 3;
            tabSelection.extra = 0;
            CallbackManager.getInstance().call("setCurrentPager", true, tabSelection);
        }
    }

    /**
     * Shows up to two upcoming games side by side; a slot is hidden with GONE when its game is
     * null.
     */
    class GameReservationViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.item1)
        public View item1;

        @ViewInject(R.id.iv_game_icon)
        public ImageView gameIconView;

        @ViewInject(R.id.tv_game_name)
        public TextView gameNameText;

        @ViewInject(R.id.tv_online_time)
        public TextView onlineTimeText;

        @ViewInject(R.id.bt_reservation)
        public TextView reservationButton;

        @ViewInject(R.id.item2)
        public View item2;

        @ViewInject(R.id.iv_game_icon2)
        public ImageView gameIconView2;

        @ViewInject(R.id.tv_game_name2)
        public TextView gameNameText2;

        @ViewInject(R.id.tv_online_time2)
        public TextView onlineTimeText2;

        @ViewInject(R.id.bt_reservation2)
        public TextView reservationButton2;

        public GameReservationViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Listeners are reassigned on every bind, so they capture the current left and right games
         * rather than the games of a row this holder showed before.
         */
        public void bind(final GameInfo left, final GameInfo right) {

            if (left != null) {
                item1.setVisibility(View.VISIBLE);
                imageLoader.load(left.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconView);
                gameNameText.setText(left.gameName);
                onlineTimeText.setText("" + (TextUtils.isEmpty(left.uploadingTimeStr) ? "" : left.uploadingTimeStr));
                // The label reflects the game's reservation flag at bind time and changes only
                // when the row is bound again.
                reservationButton.setText(left.reservation ? context.getString(R.string.reservationed) : context.getString(R.string.reservation));
                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openReservation(left, gameIconView);
                    }
                });
                reservationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameButtonHelper.onReserveClick(context, left,"");
                    }
                });
            } else {
                // The hidden slot keeps its old listeners, but a GONE view receives no taps.
                item1.setVisibility(View.GONE);
            }

            if (right != null) {
                item2.setVisibility(View.VISIBLE);
                imageLoader.load(right.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconView2);
                gameNameText2.setText(right.gameName);
                onlineTimeText2.setText("" + (TextUtils.isEmpty(right.uploadingTimeStr) ? "" : right.uploadingTimeStr));
                reservationButton2.setText(right.reservation ? context.getString(R.string.reservationed) : context.getString(R.string.reservation));
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openReservation(right, gameIconView2);
                    }
                });
                reservationButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameButtonHelper.onReserveClick(context, right,"");
                    }
                });
            } else {
                item2.setVisibility(View.GONE);
            }
        }

        /**
         * Passes the game through PublicCache under "DetailGameInfo" and starts
         * ReservationDetailActivity with a shared-element transition of the icon named
         * "shareAnim". The context must be an Activity, or the cast throws a ClassCastException.
         */
        private void openReservation(GameInfo data, View view) {
            PublicCache.getInstance().put("DetailGameInfo", data);
            Intent intent = new Intent(context, ReservationDetailActivity.class);
            ContextCompat.startActivity(context, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(view, "shareAnim")).toBundle());
        }
    }

    class CommentPagerAdapter extends PagerAdapter {

        private View[] pageViews;
        private List<GameCommentModel> comments;
        private RequestBuilder<Drawable> imageLoader;
        private RequestBuilder<Drawable> avatarLoader;

        public CommentPagerAdapter(List<GameCommentModel> comments, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> avatarLoader) {
            this.pageViews = new View[comments.size()];
            this.comments = comments;
            this.imageLoader = imageLoader;
            this.avatarLoader = avatarLoader;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position]);
        }

        @Override
        public float getPageWidth(int position) {
            // Comment pages take 70% of the width, between the 65% goods pages and the 75% topic
            // pages.
            return 0.7f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = View.inflate(context, R.layout.item_game_comment, null);
            new CommentItemHolder(itemView).bind(comments.get(position), imageLoader, avatarLoader);
            pageViews[position] = itemView;
            container.addView(itemView);
            return itemView;
        }

        class CommentItemHolder implements View.OnClickListener {

            @ViewInject(R.id.ll_game_layout)
            public View gameLayout;

            @ViewInject(R.id.ll_user_layout)
            public View userLayout;

            @ViewInject(R.id.iv_game_icon)
            public ImageView gameIconView;

            @ViewInject(R.id.tv_game_name)
            public TextView gameNameText;

            @ViewInject(R.id.tv_discount)
            public TextView discountText;

            @ViewInject(R.id.rb_star)
            public MyRatingBar ratingBar;

            @ViewInject(R.id.tv_add_vm)
            public TextView addVmText;

            @ViewInject(R.id.tv_comment_content)
            public TextView commentContentText;

            @ViewInject(R.id.iv_avatar)
            public ImageView avatarView;

            @ViewInject(R.id.tv_nickname)
            public TextView nicknameText;

            @ViewInject(R.id.tv_publish_time)
            public TextView publishTimeText;

            /**
             * Three tap targets share this listener, and onClick tells them apart by view id.
             */
            public CommentItemHolder(View itemView) {
                ViewInjector.inject(this, itemView);
                commentContentText.setOnClickListener(this);
                userLayout.setOnClickListener(this);
                gameLayout.setOnClickListener(this);
            }

            /**
             * All three tap targets get the same comment as their tag, so onClick can read it from
             * whichever one was tapped.
             */
            public void bind(GameCommentModel comment, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> avatarLoader) {
                commentContentText.setTag(comment);
                userLayout.setTag(comment);
                gameLayout.setTag(comment);
                imageLoader.load(comment.iconPath + "?imageView2/2/w/160/h/160").into(gameIconView);
                gameNameText.setText(comment.gameName);
                // A discount is shown only strictly between 0 and 100: 80 is formatted, while 0 or
                // 100 hides the label. Each page is freshly inflated, so the hidden state never
                // carries over to another comment.
                if (comment.gameDiscountValue > 0 && comment.gameDiscountValue < 100) {
                    discountText.setText(NumberFormatter.formatDiscount(comment.gameDiscountValue));
                } else {
                    discountText.setVisibility(View.GONE);
                }
                ratingBar.setStarRating(comment.starNum);
                // The level is scaled by 100, so a level of 2 shows "+200".
                addVmText.setText("+" + comment.greateCommLevel * 100 + "");
                commentContentText.setText(comment.content.replaceAll("", " "));
                avatarLoader.load(comment.userIcon + "?imageView2/2/w/160/h/160").into(avatarView);
                nicknameText.setText(comment.nickname);
                publishTimeText.setText(" " + DateUtils.formatSmartTime(comment.publishTime));
            }

            /**
             * The game area opens GameDetailActivityNew with a GameInfo holding only the game id,
             * passed through PublicCache. The user area opens PersonalCenterActivity with the uid
             * extra. The content opens CommentDetailActivity with the commentId extra.
             */
            @Override
            public void onClick(View view) {
                GameCommentModel comment = (GameCommentModel) view.getTag();
                Intent intent;
                switch (view.getId()) {
                    case R.id.ll_game_layout:
                        GameInfo info = new GameInfo();
                        info.gameId = comment.gameId;
                        PublicCache.getInstance().put("DetailGameInfo", info);
                        context.startActivity(new Intent(context, GameDetailActivityNew.class));
                        break;
                    case R.id.ll_user_layout:
                        intent = new Intent(context, PersonalCenterActivity.class);
                        intent.putExtra("uid", comment.userId);
                        context.startActivity(intent);
                        break;
                    case R.id.tv_comment_content:
                        intent = new Intent(context, CommentDetailActivity.class);
                        intent.putExtra("commentId", comment.commentId);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ViewPager viewPager;
        public View moreButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            moreButton = itemView.findViewById(R.id.bt_more);
            moreButton.setOnClickListener(this);
        }

        public void bindComments(List<GameCommentModel> comments, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> avatarLoader) {
            viewPager.setAdapter(new CommentPagerAdapter(comments, imageLoader, avatarLoader));
        }

        /**
         * The more button opens a fixed web page in SpecialDetailActivity.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, SpecialDetailActivity.class);
            intent.putExtra("url", "http://app.example/static/homePop/comments.html");
            intent.putExtra("title", "");
            context.startActivity(intent);
        }
    }

    /**
     * A horizontal list of ServerListAdapter items, padded 7.5dp at each end.
     */
    class GameListViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.recyclerview)
        private CustomRecycler recyclerView;

        private Context context;

        public GameListViewHolder(View itemView, Context context) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            this.context = context;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setPadding(DensityUtils.dip2px(context, 7.5f), 0, DensityUtils.dip2px(context, 7.5f), 0);
        }

        /**
         * Creates the adapter on the first bind and afterwards only swaps its data, so a reused
         * holder keeps one adapter. Any existing adapter is assumed to be a ServerListAdapter.
         */
        public void bindGames(PagedList pagedList, RequestBuilder<Drawable> imageLoader) {
            if (recyclerView.getAdapter() == null) {
                ServerListAdapter adapter = new ServerListAdapter(context, pagedList.getItems(), imageLoader);
                recyclerView.setAdapter(adapter);
            } else {
                ((ServerListAdapter) recyclerView.getAdapter()).updateServices(pagedList.getItems());
            }
            // Notifies on both paths, including right after a fresh setAdapter.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * A horizontal game grid whose GameGridAdapter2 is registered with DataManager under the
     * holder's hashCode string; the same key is used on bind and on recycle.
     */
    class CachedRecyclerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.recyclerview)
        private CustomRecycler recyclerView;
        String positionKey = "posotionKey";
        String offsetKey = "offsetKey";

        private Context context;

        public CachedRecyclerViewHolder(View itemView, Context context) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            this.context = context;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        /**
         * Called from onViewRecycled and repeats bindGameList's registration with the same key.
         * Because of the cast, the adapter must be a GameGridAdapter2 or null.
         */
        public void saveState() {
            DataManager.getInstance(context).registerCallback("" + hashCode(), (GameGridAdapter2) recyclerView.getAdapter());
        }

        /**
         * Reuses the adapter when one is present and passes it the new items and item size;
         * registration with DataManager follows on both paths.
         */
        public void bindGameList(PagedList pagedList, RequestBuilder<Drawable> imageLoader, int itemSize) {
            GameGridAdapter2 adapter;
            if (recyclerView.getAdapter() == null) {
                adapter = new GameGridAdapter2(context, pagedList.getItems(), imageLoader, itemSize);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (GameGridAdapter2) recyclerView.getAdapter();
                adapter.updateGames(pagedList.getItems(), itemSize);
            }
            DataManager.getInstance(context).registerCallback("" + hashCode(), adapter);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    static class VideoViewHolder extends VideoListAdapter.BaseVideoViewHolder {
        public Context context;
        public View lineView;
        public NiceVideoPlayer videoPlayer;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            lineView = itemView.findViewById(R.id.line);
            videoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.video_player);
        }

        /**
         * A game counts as a video only if isVideo is set and gameBannerVideo is non-empty.
         * Otherwise the player shows a still image and the start control is hidden.
         */
        public void bind(GameInfo game, RequestBuilder<Drawable> imageLoader, RequestBuilder<Drawable> smallImageLoader) {
            boolean isVideo = game.isVideo && !TextUtils.isEmpty(game.gameBannerVideo);
            // Leaves 15dp on each side: 1080px with 15dp = 45px gives 990px, and then a height of
            // round(556.875) = 557px for a video or 396px for an image.
            int width = DensityUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dip2px(itemView.getContext(), 15) * 2;
            // 16:9 for videos, 5:2 for plain images
            int height = Math.round((isVideo ? 0.5625f : 0.4f) * width);
            // A fresh controller on every bind, so length and start visibility never carry over
            // from a previous game.
            VideoController controller = new VideoController(context);
            controller.setCompleBg(R.drawable.bg_radius_trans);
            videoPlayer.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(width, height));
            videoPlayer.setContainerColor(Color.WHITE);
            controller.setVideoSize("" + FileUtils.formatFileSize(game.videoSize) + "");
            // A zero duration leaves the controller's length unset.
            if (game.videoDuration != 0) {
                controller.setLength(game.videoDuration);
            }
            imageLoader.load((isVideo ? game.gameCoverImg : game.medium) + "?imageView2/2/w/" + width + "" + height)
                    .into(controller.getCoverView());
            videoPlayer.setController(controller);
            // The context must be an AppCompatActivity, or this cast throws.
            videoPlayer.setActivity((AppCompatActivity) context);
            if (isVideo) {
                // Only playable games get a source URL.
                videoPlayer.setUp(game.gameBannerVideo);
                controller.setStartVisible(View.VISIBLE);
            } else {
                controller.setStartVisible(View.GONE);
            }
        }
    }

    static class BannerImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        /**
         * Expects itemView to be a ViewGroup whose first child is the ImageView. The height is
         * half the screen width plus 10dp, and the bottom padding takes the 10dp back: 1080px with
         * 10dp = 30px gives 570px, of which 540px is image area.
         */
        public BannerImageViewHolder(View itemView) {
            super(itemView);
            int screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
            int topDistance = DensityUtils.dip2px(itemView.getContext(), 10);
            image = (ImageView) ((ViewGroup) itemView).getChildAt(0);
            image.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * (0.5f)) + topDistance));
            image.setPadding(0, 0, 0, topDistance);
        }
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        public RollPagerView rollPager;

        /**
         * Auto-advances every 3000 ms. The height is 4/9 of the screen width less 15dp per side:
         * at 1080px with 15dp = 45px, 990 × 4 / 9 = 440px, placed 8dp below the top.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            rollPager = (RollPagerView) itemView.findViewById(R.id.roll_pager);
            rollPager.setPlayDelay(3000);

            int screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
            int height = (int) ((screenWidth - 2 * DensityUtils.dip2px(itemView.getContext(), 15)) * 4f / 9f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, height);
            params.topMargin = DensityUtils.dip2px(itemView.getContext(), 8);
            rollPager.setLayoutParams(params);
        }
    }

    /**
     * A plain holder, not a RecyclerView.ViewHolder; it only keeps the notice text view and fills
     * it.
     */
    public class NoticeViewHolder {

        private TextView contentText;

        public NoticeViewHolder(View itemView) {
            contentText = (TextView) itemView.findViewById(R.id.tv_notice_content);
        }

        public void bind(HomeNoticeModel notice) {
            contentText.setText(notice.content);
        }
    }

    /**
     * Called from ActivityCountDownTimer.onFinish. It is set through setCountdownListener and may
     * stay null, in which case a finished countdown does nothing.
     */
    public interface CountdownListener {
        void onFinished();
    }

    /**
     * Counts down to the start or the end of an event and shows the remaining time.
     */
    public class ActivityCountDownTimer extends CountDownTimer {

        /**
         * True when counting down to the event's end and false when counting to its start; onTick
         * picks its label from this flag.
         */
        private boolean endTime;
        private EventViewHolder titleView;

        public ActivityCountDownTimer(long millisInFuture, long countDownInterval, boolean endTime, EventViewHolder titleView) {
            super(millisInFuture, countDownInterval);
            this.endTime = endTime;
            this.titleView = titleView;
        }

        /**
         * Rewrites the holder's time text at every interval (1000 ms, as set in startCountdown)
         * with an end or start prefix plus the formatted remaining time.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            String time = DateUtils.formatDuration(millisUntilFinished);
            if (endTime) {
                titleView.timeText.setText("距离活动结束：" + time);
            } else {
                titleView.timeText.setText("距离活动开始：" + time);
            }
        }

        @Override
        public void onFinish() {
            if (countdownListener != null)
                countdownListener.onFinished();
        }
    }

    /**
     * Picks the phase from the current time. Before the start it counts to the start; after the
     * end it shows the ended text with no timer; otherwise it counts to the end. A start 60 s
     * ahead gives a 60000 ms countdown to the start. At exactly the start time the last branch
     * counts to the end, and at exactly the end time it starts a zero-length countdown.
     */
    private void bindCountdown(EventViewHolder holder, long startTimeMillis, long endTimeMillis) {
        // Cancelling first stops a timer from an earlier bind from writing into this or any other
        // holder.
        if (countDownTimer != null)
            countDownTimer.cancel();
        long currentTimeMillis = System.currentTimeMillis();
        Logger.debug("startTimeMillis:" + startTimeMillis + ",endTimeMillis:" + endTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
        if (currentTimeMillis < startTimeMillis) {

            long countdown = startTimeMillis - currentTimeMillis;
            startCountdown(countdown, false, holder);
        } else if (currentTimeMillis > endTimeMillis) {
            holder.timeText.setText("本次活动已结束");
        } else {
            long countdown = endTimeMillis - currentTimeMillis;
            startCountdown(countdown, true, holder);
        }
    }

    /**
     * Stores the new timer in the shared field so the next bindCountdown can cancel it.
     */
    private void startCountdown(long countdown, boolean type, EventViewHolder holder) {
        countDownTimer = new ActivityCountDownTimer(countdown, 1000, type, holder);
        countDownTimer.start();
    }
}
