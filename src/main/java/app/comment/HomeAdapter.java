/*
 * Turns a list of home-feed style parsers into a multi-section RecyclerView feed of banners, icon
 * shortcuts, notices, game lists, server openings, discounts, topics, chat groups, comments, goods
 * and recommendations. prepareItems parses each parser's JSON itemList into a typed list and wraps
 * it in a RecyclerItem tagged with a section code and optional header and footer codes.
 * createViewHolderForType then maps every code to one of the inner holders, which bind the data
 * and open detail screens through intents, often after putting a model into PublicCache. Shared
 * state includes the DataManager game group under DATA_SOURCE_ID, the groups list updated by the
 * group-change callback, and currentParser, which the discount countdown reads. A finished
 * countdown asks the RefreshListener to reload.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.custom_library.view.recyclerview.RecyclerItem;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomImageView;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.category.CategoryPagerActivity;
import com.drararia.sy233.home.game.model.SyGroupInfo;
import com.drararia.sy233.home.find.NewServerActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.find.model.NewServerModel;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameTopPagerActivity;
import com.drararia.sy233.home.game.NewGameAndFirstActivity;
import com.drararia.sy233.home.game.model.AppThemeModel;
import com.drararia.sy233.home.game.model.BannerModel;
import com.drararia.sy233.home.game.model.GameCommentModel;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.GoodModel;
import com.drararia.sy233.home.game.model.HomeNoticeModel;
import com.drararia.sy233.home.game.model.HomeRecommend;
import com.drararia.sy233.home.game.model.HomeStyleParser;
import com.drararia.sy233.home.game.model.Icons;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.LimitDiscountActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.DeepLinkRouter;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.jude.rollviewpager.RollPagerView;

import app.account.GroupManager;
import app.imageload.RequestBuilder;
import android.support.v4.util.Pair;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.DensityUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides building the feed, it implements StatusListener so that notifyStatus can redraw only the
 * items whose name matches a changed tag.
 */
public class HomeAdapter extends BaseRecyclerAdapter implements StatusListener {

    /**
     * Section codes equal 8888890 plus the parser's numeric type, so parser type 1 becomes
     * TYPE_BANNER and type 14 becomes TYPE_RECOMMEND; prepareItems relies on that offset.
     */
    public static final int TYPE_BANNER = 8888891;
    public static final int TYPE_ICONS = 8888892;
    public static final int TYPE_NOTICE = 8888893;
    public static final int TYPE_GAME_PAGER = 8888894;
    public static final int TYPE_NEW_SERVER = 8888895;
    public static final int TYPE_NEW_GAME = 8888896;
    public static final int TYPE_DISCOUNT = 8888897;
    public static final int TYPE_TOPIC = 8888898;
    public static final int TYPE_GROUP = 8888899;
    public static final int TYPE_COMMENT = 8888900;
    public static final int TYPE_GOODS = 8888901;
    public static final int TYPE_GAME_ROLL = 8888902;
    public static final int TYPE_SINGLE_GAME = 8888903;
    public static final int TYPE_RECOMMEND = 8888904;
    /**
     * Header codes live in their own 77777xx range so that they can never collide with section or
     * footer codes in createViewHolderForType.
     */
    public static final int HEADER_GAME_PAGER = 7777700;
    public static final int HEADER_TITLE = 7777701;
    public static final int HEADER_NEW_SERVER = 7777702;
    public static final int HEADER_NEW_GAME = 7777703;
    public static final int HEADER_DISCOUNT = 7777704;
    public static final int HEADER_TOPIC = 7777705;
    public static final int HEADER_GROUP = 7777706;
    public static final int HEADER_COMMENT = 7777707;
    public static final int HEADER_GOODS = 7777708;
    public static final int HEADER_GAME_ROLL = 7777709;
    /**
     * FOOTER_ROUND binds nothing, while FOOTER_MORE shows a tappable "more" row that uses the
     * section's extras.
     */
    public static final int FOOTER_ROUND = 6666601;
    public static final int FOOTER_MORE = 6666602;
    /**
     * Key under which every game list parsed here is registered with DataManager; it is cleared at
     * the start of each prepareItems pass.
     */
    private static final int DATA_SOURCE_ID = 999999;
    /**
     * Set by the most recently created NoticeFlipperHolder and returned by init(); it stays null
     * until a notice row has been created.
     */
    private ViewFlipper noticeFlipper;
    /**
     * Parser list given to the constructor; prepareItems walks it in order, so feed sections
     * appear in this order.
     */
    private List<HomeStyleParser> parsers;
    /**
     * Every chat group parsed from group sections, kept so that updateGroupAdded can flip isJoin
     * on the same objects the GroupHolder rows display.
     */
    private List<SyGroupInfo> groups;
    /**
     * Last discount-section parser seen by prepareItems; DiscountHolder reads its startDate and
     * endDate, so it must be set before a discount row binds.
     */
    private HomeStyleParser currentParser;
    /**
     * Notified when a discount countdown reaches zero; it may be null, in which case onFinish does
     * nothing.
     */
    private RefreshListener refreshListener;


    /**
     * Both fields are assigned before the base class's buildItems call, so anything that call runs
     * can already read parsers and the image loader.
     */
    public HomeAdapter(Context context, RecyclerView recyclerView, List<HomeStyleParser> list) {
        super(context, recyclerView);
        this.parsers = list;
        this.imageLoader = ImageLoader.getDefaultRequest(context);
        buildItems();
    }


    /**
     * Optional hook; set it before discount countdowns can finish or their end will not trigger a
     * reload.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Shared default Glide-style request builder used by most holders to load icons and pictures
     * into ImageViews.
     */
    protected RequestBuilder<Drawable> imageLoader;

    /**
     * Rebuilds dataList and groups from scratch on every call, so stale sections from an earlier
     * feed never survive a refresh.
     */
    @Override
    protected void prepareItems() {
        dataList = new ArrayList<>();
        groups = new ArrayList<>();
        // Drops the game group held under DATA_SOURCE_ID before the loop re-registers each game
        // list parsed in this pass.
        DataManager.getInstance(context).removeGameGroup(DATA_SOURCE_ID);
        for (HomeStyleParser homeStyleParser : parsers) {
            // Codes outside the case list fall through the switch with no default, so that parser
            // is skipped and adds no section.
            switch (homeStyleParser.type + 8888890) {
                case TYPE_BANNER:
                    // Banners, icons and notices are added as bare items with no header, footer or
                    // item id.
                    dataList.add(new RecyclerItem<>(TYPE_BANNER, JSON.parseArray(homeStyleParser.itemList, BannerModel.class)));
                    break;
                case TYPE_ICONS:
                    dataList.add(new RecyclerItem<>(TYPE_ICONS, JSON.parseArray(homeStyleParser.itemList, Icons.class)));
                    break;
                case TYPE_NOTICE:
                    dataList.add(new RecyclerItem<>(TYPE_NOTICE, JSON.parseArray(homeStyleParser.itemList, HomeNoticeModel.class)));
                    break;
                case TYPE_GAME_PAGER: {
                    List<GameInfo> gameInfoList = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    // Each game list is registered with DataManager before display, which lets the
                    // state refresh after the loop cover these games too.
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList);
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_GAME_PAGER, gameInfoList);
                    // The parser's label is stored as the item id, and HEADER_GAME_PAGER makes
                    // TitleHolder hide its more button for this section.
                    pager.setItemId(homeStyleParser.label);
                    pager.setHeaderType(HEADER_GAME_PAGER);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_NEW_SERVER: {
                    List<NewServerModel.ServicesBean> services = new ArrayList<>();
                    int index = 0;
                    // Each server opening carries its own services list; the group's opening time
                    // is copied onto every service because ServiceHolder reads the time from the
                    // service alone.
                    for (NewServerModel newServerModel : JSON.parseArray(homeStyleParser.itemList, NewServerModel.class)) {
                        String openTime = newServerModel.getOpentime();
                        List<NewServerModel.ServicesBean> servicesBeen = newServerModel.getServices();
                        for (NewServerModel.ServicesBean servicesBean : servicesBeen) {
                            servicesBean.setOpentime(openTime);
                            index++;
                        }
                        services.addAll(servicesBeen);
                    }
                    // pad to an even count so the two-column grid stays aligned
                    if (services.size() % 2 != 0) {
                        NewServerModel.ServicesBean emptyService = new NewServerModel.ServicesBean();
                        emptyService.setHide(true);
                        services.add(emptyService);
                    }

                    // setWholeData(false) and setType(50) are passed to the base RecyclerItem,
                    // which decides from them how the list is split into rows; the meaning of 50
                    // lies in that class.
                    RecyclerItem pager = new RecyclerItem(TYPE_NEW_SERVER, services);
                    pager.setItemId(homeStyleParser.label);
                    pager.setHeaderType(HEADER_NEW_SERVER);
                    pager.setFooterType(FOOTER_ROUND);
                    pager.setWholeData(false);
                    pager.setType(50);
                    dataList.add(pager);
                    break;
                }
                case TYPE_NEW_GAME: {
                    List<GameInfo> gameInfoList = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList);
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_NEW_GAME, gameInfoList);
                    // pad to a multiple of three with hidden games
                    int diff = pager.getCount() % 3;
                    // Worked example: 7 games give 7 % 3 = 1, so 3 - 1 = 2 hidden games are added
                    // and the list becomes 9; GameItemHolder draws hidden games as invisible cells
                    // that still take up space.
                    if (diff != 0) {
                        for (int i = 0; i < 3 - diff; i++) {
                            GameInfo hideGame = new GameInfo();
                            hideGame.isHide = true;
                            ((List) pager.getData()).add(hideGame);
                        }
                    }
                    pager.setItemId(homeStyleParser.label);
                    pager.setWholeData(false);
                    pager.setType(33);
                    pager.setHeaderType(HEADER_NEW_GAME);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_DISCOUNT: {
                    List<GameInfo> gameInfoList2 = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList2);
                    // Remembers this parser so that DiscountHolder can read the activity's start
                    // and end times from its data map; if the feed has several discount sections,
                    // the last one wins.
                    currentParser = homeStyleParser;
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_DISCOUNT, gameInfoList2);
                    // An empty item id, as in the comment section, which is the only other section
                    // given one.
                    pager.setItemId("");
                    pager.setHeaderType(HEADER_DISCOUNT);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_TOPIC: {
                    List<GameInfo> gameInfoList = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList);
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_TOPIC, gameInfoList);
                    pager.setType(100);
                    pager.setHeaderType(HEADER_TOPIC);
                    // Topics with more than three games get the "more" footer, so a 4-game topic
                    // shows FOOTER_MORE and a 3-game topic the round footer.
                    pager.setFooterType(gameInfoList.size() > 3 ? FOOTER_MORE : FOOTER_ROUND);
                    // The size is written into the parser's own data map before that same map
                    // becomes the item's extras, so both the topic header and the more footer see
                    // it.
                    homeStyleParser.data.put("dataSize", gameInfoList.size());
                    pager.setExtras(homeStyleParser.data);
                    pager.setWholeData(false);
                    dataList.add(pager);
                    break;
                }
                case TYPE_GROUP: {
                    List<SyGroupInfo> gameGroups = JSON.parseArray(homeStyleParser.itemList, SyGroupInfo.class);
                    RecyclerItem pager = new RecyclerItem<List<SyGroupInfo>>(TYPE_GROUP, gameGroups);
                    // The parsed group objects themselves are kept, not copies, so a later isJoin
                    // change is visible when the row rebinds.
                    groups.addAll(gameGroups);
                    pager.setItemId(homeStyleParser.label);
                    pager.setWholeData(false);
                    pager.setType(100);
                    pager.setHeaderType(HEADER_GROUP);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_COMMENT: {
                    List<GameCommentModel> commentModels = JSON.parseArray(homeStyleParser.itemList, GameCommentModel.class);
                    RecyclerItem pager = new RecyclerItem<List<GameCommentModel>>(TYPE_COMMENT, commentModels);
                    pager.setItemId("");
                    // Comment and goods headers read "subTitle" from the extras map, so each gets
                    // a map with that key to keep TitleHolder from showing a null value.
                    Map<String, Object> data = new HashMap<>();
                    data.put("subTitle", "");
                    pager.setExtras(data);
                    pager.setHeaderType(HEADER_COMMENT);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_GOODS: {
                    List<GoodModel> goodModels = JSON.parseArray(homeStyleParser.itemList, GoodModel.class);
                    RecyclerItem pager = new RecyclerItem<List<GoodModel>>(TYPE_GOODS, goodModels);
                    pager.setItemId(homeStyleParser.label);
                    Map<String, Object> data = new HashMap<>();
                    data.put("subTitle", "");
                    pager.setExtras(data);
                    pager.setHeaderType(HEADER_GOODS);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_GAME_ROLL: {
                    List<GameInfo> gameInfoList = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    // The game-roll list is also registered with DataManager so that its download
                    // states are refreshed with the rest.
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList);
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_GAME_ROLL, gameInfoList);
                    pager.setItemId(homeStyleParser.label);
                    pager.setHeaderType(HEADER_GAME_ROLL);
                    pager.setFooterType(FOOTER_ROUND);
                    dataList.add(pager);
                    break;
                }
                case TYPE_SINGLE_GAME: {
                    List<GameInfo> gameInfoList = JSON.parseArray(homeStyleParser.itemList, GameInfo.class);
                    DataManager.getInstance(context).putGameGroup(DATA_SOURCE_ID, gameInfoList);
                    RecyclerItem pager = new RecyclerItem<List<GameInfo>>(TYPE_SINGLE_GAME, gameInfoList);
                    // Single-game and recommend sections have no header or footer; the same
                    // setType(100) and setWholeData(false) pair is used for the topic and group
                    // sections.
                    pager.setType(100);
                    pager.setWholeData(false);
                    dataList.add(pager);
                    break;
                }
                case TYPE_RECOMMEND: {
                    List<HomeRecommend> recommends = JSON.parseArray(homeStyleParser.itemList, HomeRecommend.class);
                    RecyclerItem pager = new RecyclerItem<List<HomeRecommend>>(TYPE_RECOMMEND, recommends);
                    pager.setType(100);
                    pager.setWholeData(false);
                    dataList.add(pager);
                    break;
                }
            }
        }
        // Runs once after all sections are parsed, asking DataManager to refresh the states of
        // whatever game group is now stored under DATA_SOURCE_ID.
        DataManager.getInstance(context).refreshGameStates(DataManager.getInstance(context).getGameGroup(DATA_SOURCE_ID));
    }


    /**
     * Maps a type code to a holder, inflating each layout without a parent; any code not listed
     * returns null.
     */
    @Override
    public BaseViewHolder createViewHolderForType(ViewGroup parent, int typeCode) {
        BaseViewHolder holder = null;
        switch (typeCode) {
            case TYPE_BANNER:
                holder = new BannerHolder(inflater.inflate(R.layout.item_home_rollpager, null));
                break;
            case TYPE_ICONS:
                holder = new IconHolder(inflater.inflate(R.layout.item_fast_icon, null));
                break;
            case TYPE_NOTICE:
                holder = new NoticeFlipperHolder(inflater.inflate(R.layout.item_home_roll_text, null));
                break;
            // These three codes go to the base adapter's own holder factory rather than to one
            // defined here.
            case -23232325:
            case -23232324:
            case -23232323:
                holder = super.createViewHolderForType(parent, typeCode);
                break;
            case TYPE_GAME_PAGER:
                holder = new GamePagerHolder(inflater.inflate(R.layout.item_home_game_list_pager, null));
                break;
            case TYPE_NEW_SERVER:
                holder = new ServiceHolder(inflater.inflate(R.layout.item_service_horizontal, null));
                break;
            case TYPE_NEW_GAME:
                holder = new GameItemHolder(inflater.inflate(R.layout.item_game_new_game, null));
                break;
            case TYPE_DISCOUNT:
                holder = new DiscountHolder(inflater.inflate(R.layout.item_home_discount_horizontal_list, null));
                break;
            case TYPE_TOPIC:
                holder = new GameListAdapter.GameListHolder(inflater.inflate(R.layout.item_gamelist_v, null), imageLoader);
                break;
            case TYPE_GROUP:
                holder = new GroupHolder(inflater.inflate(R.layout.item_home_group, null));
                break;
            case TYPE_COMMENT:
                holder = new CommentPagerHolder(inflater.inflate(R.layout.item_home_game_list_pager, null));
                break;
            case TYPE_GOODS:
                holder = new GoodsPagerHolder(inflater.inflate(R.layout.item_game_viewpager, null));
                break;
            case TYPE_GAME_ROLL:
                holder = new GameRollHolder(inflater.inflate(R.layout.item_home_game_list_pager, null));
                break;
            case TYPE_SINGLE_GAME:
                holder = new SingleGameHolder(inflater.inflate(R.layout.item_single_game, null));
                break;
            case TYPE_RECOMMEND:
                holder = new RecommendHolder(inflater.inflate(R.layout.item_recommend_game, null));
                break;

            // Every plain section header shares TitleHolder, which tells them apart by the header
            // code stored on the DataItem.
            case HEADER_GAME_PAGER:
            case HEADER_TITLE:
            case HEADER_NEW_SERVER:
            case HEADER_NEW_GAME:
            case HEADER_DISCOUNT:
            case HEADER_GROUP:
            case HEADER_COMMENT:
            case HEADER_GOODS:
            case HEADER_GAME_ROLL:
                holder = new TitleHolder(inflater.inflate(R.layout.item_home_header_title, null));
                break;
            case HEADER_TOPIC:
                holder = new TopicHeaderHolder(inflater.inflate(R.layout.item_topic_header, null));
                break;
            // The round footer is purely visual, so its anonymous holder binds nothing.
            case FOOTER_ROUND:
                holder = new BaseViewHolder<Object>(inflater.inflate(R.layout.item_round_foot, null)) {
                    @Override
                    public void bindItem(Object extras, DataItem dataItem) {

                    }
                };
                break;
            case FOOTER_MORE:
                holder = new MoreFooterHolder(inflater.inflate(R.layout.item_more_foot, null));
                break;
        }
        return holder;
    }


    /**
     * onReset runs before the base recycling logic; DiscountHolder uses it to cancel its running
     * countdown so that a reused view never keeps ticking for an old section.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((BaseViewHolder) holder).onReset();
        super.onViewRecycled(holder);
    }

    /**
     * Generic section header with a title, an optional tip line and a "more" button whose tag
     * carries the header code that onClick switches on.
     */
    class TitleHolder extends BaseViewHolder<Map<String, String>> implements View.OnClickListener {

        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView titleText;

        @ViewInject(R.id.tv_tip)
        private TextView tipText;

        @ViewInject(R.id.bt_more)
        private View moreButton;

        public TitleHolder(View itemView) {
            super(itemView);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void bindItem(Map<String, String> s, DataItem dataItem) {
            // The tip is hidden and the more button shown by default on every bind, because
            // recycled headers may still carry the visibility of a different section.
            titleText.setText(dataItem.getTitle());

            tipText.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);

            // getEndIndex() is read here as the header code for the section, and only the game
            // pager, comment and goods headers change the defaults.
            switch (dataItem.getEndIndex()) {
                case HEADER_GAME_PAGER:
                    moreButton.setVisibility(View.GONE);
                    break;
                case HEADER_COMMENT:
                case HEADER_GOODS:
                    String subTitle = s.get("subTitle");
                    tipText.setText(subTitle);
                    tipText.setVisibility(View.VISIBLE);
                    break;
            }
            // The code is stored as an Integer tag, which onClick unboxes; sections not handled in
            // onClick, such as HEADER_TITLE, do nothing on tap.
            moreButton.setTag(dataItem.getEndIndex());
        }

        @Override
        public void onClick(View v) {
            // Header codes that onClick handles either start a target activity or ask the home
            // screen to switch tabs through the "setCurrentPager" callback.
            switch ((int) v.getTag()) {
                case HEADER_COMMENT:
                    Intent intent = new Intent(context, SpecialDetailActivity.class);
                    intent.putExtra("url", "http://app.example/static/homePop/comments.html");
                    intent.putExtra("title", "");
                    context.startActivity(intent);
                    break;
                case HEADER_GOODS:
                    // Goods and groups do not open a new screen; they send a TabSelection (index
                    // 3, extra 0 here; index 1, extra 1 for groups) to whichever component listens
                    // for "setCurrentPager".
                    HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
                    tabSelection.index = 3;
                    tabSelection.extra = 0;
                    CallbackManager.getInstance().invoke("setCurrentPager", true, tabSelection);
                    break;
                case HEADER_DISCOUNT:
                    Intent limitIntent = new Intent(context, LimitDiscountActivity.class);
                    context.startActivity(limitIntent);
                    break;
                case HEADER_NEW_GAME:
                    Intent discountIntent = new Intent(context, NewGameAndFirstActivity.class);
                    discountIntent.putExtra("defaultPager", 1);
                    context.startActivity(discountIntent);
                    break;
                case HEADER_GAME_ROLL:
                    Intent reservationIntent = new Intent(context, NewGameAndFirstActivity.class);
                    reservationIntent.putExtra("defaultPager", 2);
                    context.startActivity(reservationIntent);
                    break;
                case HEADER_GROUP:
                    HomeActivity.TabSelection tabSelection2 = new HomeActivity.TabSelection();
                    tabSelection2.index = 1;
                    tabSelection2.extra = 1;
                    CallbackManager.getInstance().invoke("setCurrentPager", true, tabSelection2);
                    break;
                case HEADER_NEW_SERVER:
                    Intent serverIntent = new Intent(context, NewServerActivity.class);
                    context.startActivity(serverIntent);
                    break;
            }
        }
    }

    /**
     * Topic header showing a wide banner image taken from the section's extras; tapping it opens
     * the topic page.
     */
    class TopicHeaderHolder extends BaseViewHolder<Map<String, Object>> {

        @ViewInject(R.id.civ_bigicon)
        private CustomImageView bigIcon;

        public TopicHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(final Map<String, Object> data, DataItem dataItem) {
            int recyclerWidth = recyclerView.getWidth();
            // Keeps the image at 47 percent of the list width, so a 1000 px wide RecyclerView
            // gives a 470 px tall banner; if the list has not been laid out yet, its width and
            // therefore both sizes are 0.
            int bigHeight = Math.round(recyclerWidth * 0.47f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(recyclerWidth, bigHeight);
            bigIcon.setLayoutParams(params);

            String imagePath = (String) data.get("imagePath");

            // Loaded as a Bitmap into a SimpleTarget rather than straight into the view, so the
            // image is set only once it has loaded.
            ImageLoader.getBitmapRequest(context).load(imagePath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    bigIcon.setImageBitmap(bitmap);
                }
            });

            bigIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSpecialPage(data);
                }
            });
        }


    }

    /**
     * Opens the web-style detail screen with the "url" and "title" values from a section's extras
     * map; missing keys become null extras.
     */
    private void openSpecialPage(Map<String, Object> data) {
        Intent intent = new Intent(context, SpecialDetailActivity.class);
        intent.putExtra("url", (String) data.get("url"));
        intent.putExtra("title", (String) data.get("title"));
        context.startActivity(intent);
    }

    /**
     * Copies every top-level key of a JSONObject into a HashMap as-is; a key whose value cannot be
     * read is logged and left out rather than stopping the copy.
     */
    private Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> data = new HashMap<>();
        Iterator iterator = json.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                data.put(key, json.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Chat-group row; tapping anywhere on it hands the bound group to GroupManager to join its
     * chat.
     */
    class GroupHolder extends BaseViewHolder<SyGroupInfo> implements View.OnClickListener {

        @ViewInject(jiguang.chat.R.id.iv_icon)
        ImageView iconImage;

        @ViewInject(jiguang.chat.R.id.tv_group_name)
        TextView groupNameText;

        @ViewInject(R.id.tv_join_count)
        TextView joinCountText;


        @ViewInject(R.id.bt_join)
        TextView joinButton;

        public GroupHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The group object is stored as the row's tag so that onClick can get it back without a
         * position lookup.
         */
        @Override
        public void bindItem(SyGroupInfo game, DataItem dataItem) {
            imageLoader.load(game.avatar).into(iconImage);
            groupNameText.setText(game.name);
            joinCountText.setText(game.number + "");
            itemView.setTag(game);
            joinButton.setText(game.isJoin ? "" : "");
        }

        /**
         * The context is cast to BaseActivity, so this adapter must be created with a BaseActivity
         * whenever group sections are present.
         */
        @Override
        public void onClick(View v) {
            SyGroupInfo group = (SyGroupInfo) v.getTag();
            GroupManager.getInstance(context).joinGroupChat((BaseActivity) context, group);
        }
    }


    /**
     * Goods section showing a ViewPager of partial-width cards, one per goods item.
     */
    class GoodsPagerHolder extends BaseViewHolder<List<GoodModel>> {

        @ViewInject(cn.sy233.pay.R.id.viewpager)
        public ViewPager viewPager;

        public GoodsPagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(List<GoodModel> s, DataItem dataItem) {
            // Fixes the row at 190 dp and full width, because the pager inside cannot measure its
            // own height.
            int adHeight = com.jude.rollviewpager.Util.dip2px(context, 190);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, adHeight));
            viewPager.setClipToPadding(true);

            // A fresh adapter is built on every bind, so each rebind inflates its pages again from
            // the given list.
            viewPager.setAdapter(new GoodsPagerAdapter(s, imageLoader));
        }
    }


    /**
     * Comment carousel; the row is fixed at 151 dp and each bind installs a new
     * CommentPagerAdapter.
     */
    class CommentPagerHolder extends BaseViewHolder<List<GameCommentModel>> {

        @ViewInject(R.id.roll_pager)
        public RollPagerView rollPager;

        public CommentPagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(List<GameCommentModel> commentModels, DataItem dataItem) {
            int adHeight = com.jude.rollviewpager.Util.dip2px(context, 151);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, adHeight));
            rollPager.setClipToPadding(true);

            rollPager.setAdapter(new CommentPagerAdapter(context, rollPager, commentModels));
        }
    }


    /**
     * Carousel of upcoming games, fixed at 280 dp high, which reuses its adapter across rebinds
     * instead of replacing it.
     */
    class GameRollHolder extends BaseViewHolder<List<GameInfo>> {

        @ViewInject(R.id.roll_pager)
        public RollPagerView rollPager;

        public GameRollHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(List<GameInfo> s, DataItem dataItem) {
            int adHeight = com.jude.rollviewpager.Util.dip2px(context, 280);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, adHeight));
            rollPager.setClipToPadding(true);


            // On the first bind the pager has no adapter, so one is created; later binds push the
            // new list into the existing adapter.
            HomeReservationBanner adapter = (HomeReservationBanner) rollPager.getmAdapter();
            if (adapter == null) {
                adapter = new HomeReservationBanner(context, rollPager, s);
                rollPager.setAdapter(adapter);
            } else {
                adapter.setData(s); // a refreshed feed brings a new list
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One cell of the three-column new-game grid, with icon, name, tag or type, discount badge and
     * download button.
     */
    class GameItemHolder extends BaseViewHolder<GameInfo> implements View.OnClickListener {

        @ViewInject(R.id.iv_game_icon)
        public ImageView gameIconImage;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        public TextView gameNameText;

        @ViewInject(R.id.tv_game_type)
        public TextView gameTypeText;

        @ViewInject(R.id.ll_type)
        public LinearLayout typeLayout;

        @ViewInject(R.id.ll_game_top_tag)
        public LinearLayout topTagLayout;

        @ViewInject(R.id.fl_discount)
        public View discountLayout;

        @ViewInject(R.id.tv_discount)
        public TextView discountText;

        @ViewInject(R.id.rl_item_view)
        public View itemLayout;

        @ViewInject(R.id.bt_download)
        public TextView downloadButton;

        @ViewInject(cn.sy233.pay.R.id.pb_progress)
        public ProgressBar progressBar;

        /**
         * Both the whole cell and the download button share this listener; onClick tells them
         * apart by view id.
         */
        public GameItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        @Override
        public void bindItem(GameInfo game, DataItem dataItem) {
            int imageWidth = 0;
            // The horizontal margin depends on screen density: densities such as 1.0 or 3.0 leave
            // a remainder of 1 and subtract 15 dp, while 2.0 or 1.5 subtract 23 dp.
            if (context.getResources().getDisplayMetrics().density % 2 == 1) {
                imageWidth = recyclerView.getWidth() - com.jude.rollviewpager.Util.dip2px(context, 15);
            } else {
                imageWidth = recyclerView.getWidth() - com.jude.rollviewpager.Util.dip2px(context, 23);
            }
            // Each cell takes a third of the remaining width and wraps its height; for example, a
            // 1080 px list at density 3 gives (1080 - 45) / 3 = 345 px.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth / 3, -2));
            // Padding games from prepareItems are made invisible but not gone, so the grid keeps
            // three columns in every row.
            if (game.isHide) {
                itemLayout.setVisibility(View.INVISIBLE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                gameNameText.setText(game.gameName);
                imageLoader.load(game.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconImage);

                //标签处理
                game.convertTopTags();
                // Old tag views are removed first, because recycled cells would otherwise pile up
                // tags from earlier games.
                topTagLayout.removeAllViews();

                // Only the first top tag is shown, and it replaces the type row; with no tags, the
                // type row is shown instead.
                if (game.topTags.size() > 0) {
                    GameListAdapter.addTagView(context, topTagLayout, game.topTags.get(0));
                    typeLayout.setVisibility(View.GONE);
                } else {
                    typeLayout.setVisibility(View.VISIBLE);
                }
                // Discount text and download state are both refreshed on every bind, since the
                // game's state can change while the cell is offscreen.
                GameButtonHelper.setDiscountText(discountText, discountLayout, game, 4);
                GameButtonHelper.updateStateViews(context, game, downloadButton, progressBar, null, null);

                GameGridAdapter2.applyDownloadState(context, game, progressBar, downloadButton);

                // Tags are set only for visible games; onClick skips a view with no game tag.
                itemView.setTag(game);
                downloadButton.setTag(game);
            }
        }

        @Override
        public void onClick(View v) {
            GameInfo game = (GameInfo) v.getTag();
            if (game != null) {
                // The download button drives the game's download through GameButtonHelper, while
                // any other tap opens the game detail with the icon as the shared element.
                if (v.getId() == R.id.bt_download) {
                    GameButtonHelper.onButtonClick(context, game, "");
                } else {
                    openGameDetail(game, gameIconImage);
                }
            }
        }
    }

    /**
     * The game is put into PublicCache under "DetailGameInfo" before the activity starts, because
     * the detail screen receives no extras; the icon view is shared for the transition named
     * "shareAnim", so the context must be an Activity.
     */
    private void openGameDetail(GameInfo game, View view) {
        PublicCache.getInstance().put("DetailGameInfo", game);
        Intent intent = new Intent(context, GameDetailActivityNew.class);
        ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(view, "shareAnim")).toBundle());
    }

    /**
     * Limited-time discount section: a horizontal list of discounted games plus a day, hour,
     * minute and second countdown to the activity's start or end.
     */
    class DiscountHolder extends BaseViewHolder<List<GameInfo>> {

        @ViewInject(R.id.recyclerview)
        private RecyclerView countList;

        @ViewInject(R.id.ll_time)
        private View timeLayout;

        @ViewInject(R.id.tv_timetip)
        private TextView timeTipText;

        @ViewInject(R.id.tv_day)
        private TextView dayText;

        @ViewInject(R.id.tv_hour)
        private TextView hourText;

        @ViewInject(R.id.tv_minute)
        private TextView minuteText;

        @ViewInject(R.id.tv_second)
        private TextView secondText;

        /**
         * The timer now running for this holder, kept so that onReset can cancel it when the view
         * is recycled.
         */
        private DiscountCountDown countDown;


        /**
         * The horizontal layout manager is set once here, because each bind swaps only the
         * adapter.
         */
        public DiscountHolder(View itemView) {
            super(itemView);
            countList.setHasFixedSize(true);
            countList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public void bindItem(List<GameInfo> gameList, DataItem dataItem) {
            countList.setAdapter(new DiscountAdapter(gameList));

            long currentTimeMillis = System.currentTimeMillis();

            // Both values are unboxed straight to long, so currentParser must be non-null and its
            // data map must hold Long values under "startDate" and "endDate".
            long startTimeMillis = (long) currentParser.data.get("startDate");
            long endTimeMillis = (long) currentParser.data.get("endDate");
            Logger.debug("startTimeMillis:" + startTimeMillis + ",endTimeMillis:" + endTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
            // Three cases: before the start, count down to the start; after the end, show a fixed
            // message and hide the time row; otherwise count down to the end. Each countdown ticks
            // every 1000 ms.
            if (currentTimeMillis < startTimeMillis) {
                countDown = new DiscountCountDown(startTimeMillis - currentTimeMillis, 1000, false, this);
                countDown.start();
            } else if (currentTimeMillis > endTimeMillis) {
                timeTipText.setText("本次活动已结束");
                timeLayout.setVisibility(View.GONE);
            } else {
                // A current time of exactly startDate or endDate falls into this branch, so it
                // counts down the remaining milliseconds to the end.
                countDown = new DiscountCountDown(endTimeMillis - currentTimeMillis, 1000, true, this);
                countDown.start();
            }
        }

        /**
         * Cancels the countdown before the base reset so that a recycled holder stops ticking and
         * cannot call onFinish for a section that is no longer shown.
         */
        @Override
        public void onReset() {
            if (countDown != null) {
                countDown.cancel();
            }
            super.onReset();
        }
    }

    /**
     * CountDownTimer that writes the remaining time into a DiscountHolder's views each tick and
     * asks for a feed refresh when time runs out.
     */
    public class DiscountCountDown extends CountDownTimer {

        /**
         * True when counting down to the end of the activity and false when counting down to its
         * start; it picks the tip text shown each tick.
         */
        private boolean isEnding;
        private DiscountHolder holder;

        public DiscountCountDown(long millisInFuture, long countDownInterval, boolean isEnding, DiscountHolder holder) {
            super(millisInFuture, countDownInterval);
            this.isEnding = isEnding;
            this.holder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            holder.timeTipText.setText(isEnding ? "距离活动结束" : "距离活动开始");
            // Splits the remaining milliseconds into whole days and the leftover hours, minutes
            // and seconds; for example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second,
            // shown as 1, 01, 01, 01.
            int day = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
            int hour = (int) (millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
            int minute = (int) (millisUntilFinished % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60));
            int second = (int) (millisUntilFinished % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000);
            String dayText = day + "";
            String hourText = hour < 10 ? "0" + hour : hour + "";
            String minuteText = minute < 10 ? "0" + minute : minute + "";
            String secondText = second < 10 ? "0" + second : second + "";
            // The day view is hidden when fewer than 24 hours remain; hours, minutes and seconds
            // are always shown, padded to two digits.
            if (day > 0) {
                holder.dayText.setText(dayText);
                holder.dayText.setVisibility(View.VISIBLE);
            } else {
                holder.dayText.setVisibility(View.GONE);
            }
            holder.hourText.setText(hourText);
            holder.minuteText.setText(minuteText);
            holder.secondText.setText(secondText);
        }

        /**
         * Reaching zero means the activity has started or ended, so the whole feed is reloaded to
         * pick up the new state.
         */
        @Override
        public void onFinish() {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * Plain RecyclerView holder for one discounted game; it injects its own views because it does
     * not extend BaseViewHolder.
     */
    class DiscountItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIconImage;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView gameNameText;

        @ViewInject(R.id.tv_discount)
        private TextView discountText;


        public DiscountItemHolder(View itemView) {
            super(itemView);
            // The views must be injected before they are used in bindGame.
            ViewInjector.inject(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The game is stored as the item tag for onClick, and the same TextView is passed to
         * setDiscountText as both text and container.
         */
        public void bindGame(GameInfo game) {
            itemView.setTag(game);
            gameNameText.setText(game.gameName);
            imageLoader.load(game.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconImage);
            GameButtonHelper.setDiscountText(discountText, discountText, game, 4);
        }

        /**
         * Opens the game detail with this row's icon as the shared element.
         */
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            openGameDetail(gameInfo, gameIconImage);
        }
    }

    /**
     * Adapter for the discount strip with a single view type; it holds the list it was given and
     * reports its size as the item count.
     */
    class DiscountAdapter extends RecyclerView.Adapter {

        private List<GameInfo> games;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DiscountItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public DiscountAdapter(List<GameInfo> games) {
            this.games = games;
        }

        /**
         * Ignores viewType and always inflates the horizontal discount item layout.
         */
        public DiscountItemHolder createItemHolder(final ViewGroup parent, int viewType) {
            DiscountItemHolder holder = null;
            holder = new DiscountItemHolder(inflater.inflate(R.layout.item_horizontal_discount, null));
            return holder;
        }

        public void bindItem(DiscountItemHolder holder, int index) {
            holder.bindGame(games.get(index));
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }

    /**
     * Footer for topic sections with more than three games; tapping it opens the same topic page
     * as the header banner.
     */
    private class MoreFooterHolder extends BaseViewHolder<Map<String, Object>> {
        @ViewInject(R.id.ll_more)
        private View moreLayout;

        public MoreFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(final Map<String, Object> data, DataItem dataItem) {
            ((Integer) data.get("dataSize")).intValue();
            moreLayout.setVisibility(View.VISIBLE);
            // The extras map is the topic parser's data, so it carries the "url" and "title" that
            // openSpecialPage reads.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSpecialPage(data);
                }
            });
        }
    }


    /**
     * Vertical game list in a roll pager whose height shrinks for short lists.
     */
    class GamePagerHolder extends BaseViewHolder<List<GameInfo>> {

        @ViewInject(R.id.roll_pager)
        public RollPagerView rollPager;
        /**
         * Holds the adapter created on the first bind; later binds update it through setData
         * instead of replacing it.
         */
        private GamePagerAdapter pagerAdapter;

        public GamePagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(List<GameInfo> s, DataItem dataItem) {
            // The full 360 dp fits four games, so shorter lists get a quarter per game; at density
            // 3 that is 1080 / 4 = 270 px each, and 2 games give 540 px.
            if (s.size() < 4) {
                int adHeight = com.jude.rollviewpager.Util.dip2px(context, 360);
                adHeight = adHeight / 4 * s.size();
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, adHeight));
            } else {
                int adHeight = com.jude.rollviewpager.Util.dip2px(context, 360);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, adHeight));
            }
            rollPager.setClipToPadding(true);

            // The first bind creates and installs the adapter; later binds reuse the stored one
            // and only pass in the new list.
            if (rollPager.getmAdapter() == null) {
                pagerAdapter = new GamePagerAdapter(context, rollPager, s);
                rollPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setData(context, rollPager, s);
                Logger.debug("rollPagerView.getmAdapter()" + rollPager.getmAdapter());
            }
        }
    }


    /**
     * Featured single game with a big image behind a game row whose text is drawn white.
     */
    class SingleGameHolder extends BaseViewHolder<GameInfo> {

        @ViewInject(R.id.item_bg)
        private LinearLayout itemBackground;

        @ViewInject(R.id.iv_big_icon)
        private ImageView bigIcon;

        /**
         * A GameListHolder built over this same itemView, so its views and binding logic are
         * reused without a second layout.
         */
        private GameListAdapter.GameListHolder gameHolder;

        public SingleGameHolder(View itemView) {
            super(itemView);
            // The item background is made fully transparent so that the big image behind shows
            // through.
            itemBackground.setBackgroundColor(0);
            gameHolder = new GameListAdapter.GameListHolder(itemView, imageLoader);
        }

        @Override
        public void bindItem(GameInfo game, DataItem dataItem) {
            imageLoader.load(game.imagePath).into(bigIcon);
            // The null DataItem is passed because GameListHolder is used here outside the base
            // adapter's item flow.
            gameHolder.bindItem(game, null);
            gameHolder.nameText.setTextColor(0xffffffff);
            gameHolder.sizeText.setTextColor(0xffffffff);
            gameHolder.speedText.setTextColor(0xffffffff);
            gameHolder.downloadedText.setTextColor(0xffffffff);
            // For these three state codes the progress row is shown and the size hidden; any other
            // state shows the size.
            if (game.state == 198 || game.state == 201 || game.state == 193) {
                gameHolder.progressLayout.setVisibility(View.VISIBLE);
                gameHolder.sizeText.setVisibility(View.GONE);
            } else {
                gameHolder.progressLayout.setVisibility(View.GONE);
                gameHolder.sizeText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Exposes the notice flipper from the most recently created notice row; it returns null before
     * one exists.
     */
    public ViewFlipper init() {
        return noticeFlipper;
    }

    /**
     * Recommended article card; tapping it opens the information detail screen for its informId.
     */
    class RecommendHolder extends BaseViewHolder<HomeRecommend> implements View.OnClickListener {

        @ViewInject(R.id.civ_bigicon)
        private CustomImageView bigIcon;

        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView titleText;

        @ViewInject(R.id.tv_desc)
        private TextView descText;

        public RecommendHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(HomeRecommend s, DataItem dataItem) {
            // The image is loaded as a Bitmap target and set once it is ready, so the title and
            // summary show before the picture.
            ImageLoader.getBitmapRequest(context).load(s.imagePath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    bigIcon.setImageBitmap(bitmap);
                }
            });
            titleText.setText(s.title);
            descText.setText(s.summary);
            itemView.setTag(s);
        }

        @Override
        public void onClick(View v) {
            HomeRecommend recommend = (HomeRecommend) v.getTag();
            // Only informId is filled in; the model is passed through PublicCache under
            // "InformationDetail", since the detail activity gets no extras.
            InformationModel model = new InformationModel();
            model.informId = recommend.informId;
            PublicCache.getInstance().put("InformationDetail", model);
            Intent intent = new Intent(context, InformationDetailActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * One new-server cell showing game, server name, formatted opening time and an optional
     * discount badge.
     */
    class ServiceHolder extends BaseViewHolder<NewServerModel.ServicesBean> implements View.OnClickListener {

        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIconImage;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView gameNameText;

        @ViewInject(R.id.tv_service_time)
        private TextView serviceTimeText;

        @ViewInject(R.id.tv_discount)
        private TextView discountText;

        @ViewInject(R.id.fl_discount)
        private View discountLayout;

        @ViewInject(R.id.tv_server_name)
        private TextView serverNameText;

        @ViewInject(R.id.ll_item_view)
        private View itemLayout;


        /**
         * The listener sits on the inner layout, which is also the view that carries the tag.
         */
        public ServiceHolder(View itemView) {
            super(itemView);
            itemLayout.setOnClickListener(this);
        }


        @Override
        public void bindItem(NewServerModel.ServicesBean servicesBean, DataItem dataItem) {
            // Padding entries added in prepareItems are made invisible so that the two-column grid
            // keeps its shape.
            if (servicesBean.isHide()) {
                itemLayout.setVisibility(View.INVISIBLE);
                discountLayout.setVisibility(View.INVISIBLE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                imageLoader.load(servicesBean.getGameIcon()).into(gameIconImage);
                gameNameText.setText(servicesBean.getGameName());
                serverNameText.setText(servicesBean.getServiceName());
                serviceTimeText.setText(DateUtils.formatParsedDateTime(servicesBean.getOpentime()));
                discountText.setText(servicesBean.getGameDiscount());
                // The discount badge is removed from layout when the game has no discount text,
                // whether that text is null or empty.
                discountLayout.setVisibility(TextUtils.isEmpty(servicesBean.getGameDiscount()) ? View.GONE : View.VISIBLE);
                itemLayout.setTag(servicesBean);
            }
        }

        /**
         * Builds a GameInfo holding only gameId, so the detail screen starts from the id alone.
         */
        @Override
        public void onClick(View v) {
            NewServerModel.ServicesBean servicesBean = (NewServerModel.ServicesBean) v.getTag();
            GameInfo gameInfo = new GameInfo();
            gameInfo.gameId = servicesBean.getGameId();
            openGameDetail(gameInfo, gameIconImage);
        }
    }

    /**
     * Horizontal strip holder whose bind installs an adapter of ten placeholder game cells that
     * bind no data.
     */
    class HorizontalGroupHolder extends BaseViewHolder<List<GameInfo>> {

        @ViewInject(R.id.recyclerview)
        private RecyclerView horizontalList;

        public HorizontalGroupHolder(View itemView) {
            super(itemView);

            horizontalList.setHasFixedSize(true);
            horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public void bindItem(List<GameInfo> s, DataItem dataItem) {
            horizontalList.setAdapter(new HorizontalAdapter());
        }


        /**
         * Always reports ten items, each an EmptyHolder over the new-game cell layout, and leaves
         * onBindViewHolder empty.
         */
        class HorizontalAdapter extends RecyclerView.Adapter {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new EmptyHolder(inflater.inflate(R.layout.item_game_new_game, null));
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        }
    }


    /**
     * Holder with no binding, used where only the inflated layout is needed.
     */
    public static class EmptyHolder extends BaseViewHolder<GameInfo> {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(GameInfo gameInfo, DataItem dataItem) {

        }

    }


    /**
     * Walks every item the base adapter built and refreshes those whose name equals the tag and
     * which have no tags of their own; the hashCode argument is not read.
     */
    @Override
    public void notifyStatus(String tag, int hashCode) {

        for (int i = 0; i < items.size(); i++) {
            DataItem item = items.get(i);
            if (item.getTags() == null && tag.equals(item.getName())) {
                // The payload is the name with the position appended, so a rebind can tell which
                // item asked for the partial update.
                notifyItemChanged(i, item.getName() + i);
            }
        }
    }


    /**
     * Logs each item's count and name.
     */
    private void createScrollListener() {
        for (DataItem item : items) {
            Logger.debug("index = " + item.getCount() + " getId = " + item.getName());
        }
    }


    /**
     * Registered under the callback id "onGroupChange"; it updates the join flag on every matching
     * group object and then redraws rows named by the group id.
     */
    @CallbackMethad(id = "onGroupChange")
    private void updateGroupAdded(String groupid, boolean isAdd) {
        // All groups with that id are updated, so a group that appears in more than one section
        // stays consistent.
        for (SyGroupInfo group : groups) {
            if (groupid.equals(group.getId())) {
                group.isJoin = isAdd;
            }
        }
        notifyStatus(groupid, 0);
    }


    /**
     * The three shortcut icons at the top of the feed, shown either from a seasonal theme or from
     * the section's icon list.
     */
    class IconHolder extends BaseViewHolder<List<Icons>> {

        @ViewInject(R.id.iv_top)
        private ImageView topImage;

        @ViewInject(R.id.iv_category)
        private ImageView categoryImage;

        private ImageView discountImage;

        @ViewInject(R.id.iv_new_server)
        private ImageView newServerImage;

        /**
         * Ordered targets for icon images: top, category, then new server; both the icon list and
         * the theme logos are applied in this order.
         */
        private ImageView[] iconImages;

        private int[] iconIds;

        /**
         * Number of theme logos still loading; when it drops to zero, all logos are shown at once.
         */
        private int pendingLogoCount;

        /**
         * The views are injected explicitly before the array is built, so the array holds the
         * injected ImageViews rather than nulls.
         */
        public IconHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            iconImages = new ImageView[]{topImage, categoryImage, newServerImage};
            iconIds = new int[]{};
        }

        /**
         * Each shortcut opens its own screen: the top charts pager, the category pager or the
         * new-server list.
         */
        @ViewClick(values = {R.id.ll_top, R.id.ll_category, R.id.ll_new_server})
        public void onIconClick(View view) {
            switch (view.getId()) {
                case R.id.ll_top:
                    Intent topIntent = new Intent(context, GameTopPagerActivity.class);
                    context.startActivity(topIntent);
                    break;
                case R.id.ll_category:
                    Intent categoryIntent = new Intent(context, CategoryPagerActivity.class);
                    context.startActivity(categoryIntent);
                    break;
                case R.id.ll_new_server:
                    Intent serverIntent = new Intent(context, NewServerActivity.class);
                    context.startActivity(serverIntent);
                    break;
            }
        }

        @Override
        public void bindItem(List<Icons> s, DataItem dataItem) {
            // A theme in PublicCache overrides the icon list, but only while the current time is
            // within its start and end, both inclusive.
            AppThemeModel model = (AppThemeModel) PublicCache.getInstance().get("AppTheme");
            // Outside the theme window, up to three icons are loaded straight from the list; an
            // empty list leaves the images as they are.
            if (model != null && isInRange(model.startDate, model.endDate)) {
                bindTheme(model);
            } else if (s.size() > 0) {
                for (int i = 0; i < iconImages.length && i < s.size(); i++) {//直接异步加载到ImageView
                    imageLoader.load(s.get(i).imagePath).into(iconImages[i]);
                }
            }
        }

        /**
         * Starts one load per theme logo and fills a drawable array by index, so the logos keep
         * their order however the loads finish.
         */
        public void bindTheme(AppThemeModel themeModel) {
            //顶部三个图标
            final Drawable[] drawables = new Drawable[themeModel.topLogoList.size()];
            pendingLogoCount = themeModel.topLogoList.size();
            for (int i = 0; i < themeModel.topLogoList.size(); i++) {
                final int index = i;
                // Each load decrements pendingLogoCount on the main thread when ready; the last
                // one to finish triggers showTopLogos.
                ImageLoader.getColorPlaceholderRequest(context).load(themeModel.topLogoList.get(i)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        drawables[index] = drawable;
                        pendingLogoCount--;
                        if (pendingLogoCount == 0) {
                            showTopLogos(drawables);
                        }
                    }
                });


            }
        }

        /**
         * Sets exactly three drawables, so a theme must supply at least three top logos.
         */
        private void showTopLogos(Drawable[] drawables) {
            for (int i = 0; i < 3; i++) {
                iconImages[i].setImageDrawable(drawables[i]);
            }
        }

        /**
         * Inclusive on both ends: the window still counts as active at the exact start and end
         * milliseconds.
         */
        private boolean isInRange(long startDate, long endDate) {
            long currentTime = System.currentTimeMillis();
            return currentTime >= startDate && currentTime <= endDate;
        }
    }


    /**
     * Auto-playing banner carousel sized to the screen width.
     */
    public class BannerHolder extends BaseViewHolder<List<BannerModel>> {

        @ViewInject(R.id.roll_pager)
        public RollPagerView rollPager;

        /**
         * Pages advance every 10 seconds.
         */
        public BannerHolder(View itemView) {
            super(itemView);
            //设置播放时间间隔
            rollPager.setPlayDelay(10 * 1000);
            int screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
            int bannerWidth = screenWidth - DensityUtils.dip2px(itemView.getContext(), 15) * 2;
            // Height is four ninths of the screen width minus 15 dp on each side; at 1080 px and
            // density 3, (1080 - 90) * 4 / 9 = 440 px.
            int bannerHeight = (int) (bannerWidth * 4.0f / 9.0f);
            // The pager is given the full screen width, while only the height uses the
            // margin-reduced width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
            rollPager.setLayoutParams(params);
        }

        @Override
        public void bindItem(List<BannerModel> s, DataItem dataItem) {
            // A new BannerAdapter is installed on every bind.
            BannerAdapter adapter = new BannerAdapter(context, rollPager, s);
            rollPager.setAdapter(adapter);
        }
    }

    /**
     * Rolling notice line that flips through one inflated view per notice; a tap opens the target
     * matching the notice's type.
     */
    class NoticeFlipperHolder
            extends BaseViewHolder<List<HomeNoticeModel>> implements View.OnClickListener {

        @ViewInject(R.id.view_flipper)
        private ViewFlipper flipper;

        /**
         * Publishes this flipper to the adapter field so that callers can reach it through init().
         */
        public NoticeFlipperHolder(View itemView) {
            super(itemView);
            noticeFlipper = flipper;
        }

        @Override
        public void bindItem(List<HomeNoticeModel> s, DataItem dataItem) {
            // All old notice views are removed first so that a rebind does not append duplicates.
            flipper.removeAllViews();
            for (HomeNoticeModel noticeModel : s) {
                View noticeView = inflater.inflate(R.layout.item_home_notice_flipper_list, null);
                NoticeHolder holder = new NoticeHolder(noticeView);
                holder.bindNotice(noticeModel);
                // The NoticeHolder is stored under the R.id.iv_notice key and the model as the
                // plain tag, which onClick reads.
                noticeView.setTag(R.id.iv_notice, holder);
                noticeView.setTag(noticeModel);
                noticeView.setOnClickListener(this);
                flipper.addView(noticeView);
                // Flipping starts as soon as the first notice view is in place; an empty list adds
                // no views and never starts it.
                flipper.startFlipping();
            }

        }

        @Override
        public void onClick(View v) {
            // Types 0 to 3 put a model carrying only referId into PublicCache under the key the
            // target activity reads; type 4 opens referId as a page; any other type does nothing.
            HomeNoticeModel noticeModel = (HomeNoticeModel) v.getTag();
            switch (noticeModel.type) {
                case 0:
                    GameInfo game = new GameInfo();
                    game.gameId = noticeModel.referId;
                    PublicCache.getInstance().put("DetailGameInfo", game);
                    context.startActivity(new Intent(context, GameDetailActivityNew.class));
                    break;
                case 1:
                    GoodsInfo goods = new GoodsInfo();
                    goods.goodsId = noticeModel.referId;
                    PublicCache.getInstance().put("goodsInfo", goods);
                    context.startActivity(new Intent(context, GoodsDetailActivity.class));
                    break;
                case 2:
                    GiftModel gift = new GiftModel();
                    gift.giftId = noticeModel.referId;
                    PublicCache.getInstance().put("GIFT", gift);
                    context.startActivity(new Intent(context, GiftDetailActivity.class));
                    break;
                case 3:
                    InformationModel information = new InformationModel();
                    information.informId = noticeModel.referId;
                    PublicCache.getInstance().put("InformationDetail", information);
                    Intent intent = new Intent(context, InformationDetailActivity.class);
                    context.startActivity(intent);
                    break;
                // For type 4, referId is the page address, and DeepLinkRouter adds the cached
                // user's id to it before it is opened.
                case 4:
                    Intent i = new Intent(context, SpecialDetailActivity.class);
                    UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                    String url = DeepLinkRouter.appendUserId(noticeModel.referId, userInfo);
                    i.putExtra("url", url);
                    i.putExtra("title", noticeModel.title);
                    context.startActivity(i);
                    break;
            }
        }
    }

    /**
     * Plain view holder for one notice line, looked up with findViewById, not injection.
     */
    public class NoticeHolder {
        private TextView contentText;
        private TextView tagText;

        public NoticeHolder(View view) {
            contentText = (TextView) view.findViewById(R.id.tv_notice_content);
            tagText = (TextView) view.findViewById(R.id.iv_notice);
        }

        public void bindNotice(HomeNoticeModel notice) {
            contentText.setText(notice.title);
            tagText.setText(notice.tag);
        }
    }

    /**
     * Pager adapter for goods cards in which each page is 77 percent wide, so part of the next
     * card is visible.
     */
    class GoodsPagerAdapter extends PagerAdapter {

        private List<GoodModel> goods;
        private RequestBuilder<Drawable> imageLoader;
        private RequestBuilder<Drawable> fallbackLoader;
        /**
         * One view per position, recorded when instantiated so that destroyItem can remove exactly
         * that view.
         */
        private View[] itemViews;

        public GoodsPagerAdapter(List<GoodModel> goods, RequestBuilder<Drawable> imageLoader) {
            // The array is sized from the list given here, so the list must not grow after the
            // adapter is created.
            itemViews = new View[goods.size()];
            this.goods = goods;
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view stored for that position rather than the object argument; both are the
         * same view returned by instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemViews[position]);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 0.77 of the pager width, so the next page shows in the remaining 23
            // percent.
            return 0.77f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh card is inflated and bound for each position; the view is returned as the
            // page object, which isViewFromObject compares by identity.
            View view = View.inflate(context, R.layout.item_game_role_transaction, null);
            RoleHolder holder = new RoleHolder(view);
            holder.bindGoods(goods.get(position));
            itemViews[position] = view;
            container.addView(view);
            return view;
        }

        /**
         * Holds the views of one goods card and opens the goods detail on tap.
         */
        class RoleHolder implements View.OnClickListener {

            @ViewInject(R.id.iv_screenshot)
            public ImageView screenshotImage;

            @ViewInject(R.id.tv_sale_time)
            public TextView saleTimeText;

            @ViewInject(R.id.iv_game_icon)
            public ImageView gameIconImage;

            @ViewInject(cn.sy233.pay.R.id.tv_game_name)
            public TextView gameNameText;

            @ViewInject(R.id.tv_server_zone)
            public TextView serverZoneText;

            @ViewInject(R.id.tv_price)
            public TextView priceText;

            public View itemView;

            public RoleHolder(View view) {
                itemView = view;
                ViewInjector.inject(this, view);
                view.setOnClickListener(this);
            }


            /**
             * Binds screenshot, icon, game, server zone, price and the sale-days label from one
             * goods model, keeping the model as the card's tag.
             */
            public void bindGoods(GoodModel goods) {
                itemView.setTag(goods);
                imageLoader.load(goods.goodsIcon).into(screenshotImage);
                imageLoader.load(goods.gameIcon + "?imageView2/2/w/160/h/160").into(gameIconImage);
                gameNameText.setText(goods.gameName);
                serverZoneText.setText("" + goods.gameSerice);
                // Day distance from onsaleTime to publishDate, both taken as millisecond
                // timestamps.
                int saleDays = daysBetween(new Date(goods.onsaleTime), new Date(goods.publishDate));
                String daysText = "";
                // The label is filled in only for 1 to 9 days; zero, negative and 10 or more days
                // leave it empty.
                if (saleDays <= 0) {
                    daysText = "";
                } else if (saleDays < 10) {//10天内展示
                    daysText = saleDays + "";
                } else {//超过10天不展示
                    daysText = "";
                }
                saleTimeText.setText(daysText);
                priceText.setText("" + NumberFormatter.formatAmount(goods.goodsPrice));
            }

            /**
             * Counts calendar days from the first date to the second by day of year, adding whole
             * years between; the result is negative when the second date is earlier in the same
             * year.
             */
            public int daysBetween(Date smdate, Date bdate) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(smdate);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(bdate);
                int day1 = cal.get(Calendar.DAY_OF_YEAR);
                int day2 = cal2.get(Calendar.DAY_OF_YEAR);
                int year1 = cal.get(Calendar.YEAR);
                int year2 = cal2.get(Calendar.YEAR);
                if (year1 != year2) {   //不同年
                    int timeDistance = 0;
                    // For each year from year1 up to, but not including, year2, it adds 366 or
                    // 365; for example, day 360 of a 365-day year to day 5 of the next gives 365 +
                    // (5 - 360) = 10.
                    for (int i = year1; i < year2; i++) {
                        if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {    //闰年
                            timeDistance += 366;
                        } else {    //不是闰年
                            timeDistance += 365;
                        }
                    }
                    // The day-of-year difference corrects the whole-year total to the exact
                    // positions within the two years.
                    return timeDistance + (day2 - day1);
                } else {    //同一年
                    return day2 - day1;
                }
            }

            /**
             * Passes only goodsId to the detail screen through PublicCache under "goodsInfo".
             */
            @Override
            public void onClick(View v) {
                GoodModel goods = (GoodModel) v.getTag();
                GoodsInfo goodsInfo = new GoodsInfo();
                goodsInfo.goodsId = goods.goodsId;
                PublicCache.getInstance().put("goodsInfo", goodsInfo);
                context.startActivity(new Intent(context, GoodsDetailActivity.class));
            }
        }
    }


    /**
     * Called by a discount countdown when it ends, so the host can reload the feed and rebuild
     * this adapter.
     */
    public interface RefreshListener {
        void onRefresh();
    }

}
