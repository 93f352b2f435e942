/*
 * Turns one or more paged lists of GameInfo into sectioned RecyclerView rows, each shown by
 * GameItemViewHolder in a single row layout with icon, name, a score or reservation line, tags and
 * an action button. The constructor wraps the given list as the first section. Section and row
 * counts come from the sections list, and binding finds each item by section and row. During
 * binding each row's SectionItem is tagged with its game id and stored in itemMap under its
 * adapter index, so notifyStatus can refresh only the rows of a changed game, or the whole list
 * when a subclass turns on auto refresh. Button clicks go back through onClick to
 * GameButtonHelper, and row clicks cache the game in PublicCache and open a detail screen.
 */
package app.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.imageload.RequestBuilder;
import android.support.v4.util.Pair;
import app.util.DensityUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：游戏列表 adapter
 */
public class GameListAdapter extends SectionAdapter implements View.OnClickListener, StatusListener {
    /**
     * TYPE_GAME is the header type given to the main section in the constructor;
     * createItemViewHolder builds the same holder whatever type it receives.
     */
    public final static int TYPE_HEADER = 8888892;
    public final static int TYPE_GAME = 8888893;
    public final static int TYPE_LOADING = 8888894;
    public final static int TYPE_EMPTY = 8888895;


    protected final static int MODE_NORMAL = 2;
    protected final static int MODE_EDIT = 3;


    /**
     * Passed to GameButtonHelper on every button click; it stays null until setSource is called.
     */
    private String source;
    /**
     * When true, games whose gameStatus is 5 show the launch and reservation line with a reserve
     * label, and their button click goes to onReserveClick instead of onButtonClick.
     */
    private boolean selectMode = false;

    protected Context context;
    protected CustomRecycler recycler;
    protected List<GameInfo> games;
    protected List<PagedList<GameInfo>> sections;

    protected LayoutInflater inflater;
    protected LinearLayoutManager layoutManager;
    /**
     * Keys are the adapter index as a string, so binding a new row at the same index replaces the
     * earlier entry for that position.
     */
    protected Map<String, SectionItem> itemMap;
    /**
     * Visibility flags handed to every bind; they stay 0 unless a subclass or same-package code
     * assigns them.
     */
    protected int flags;
    protected HeaderHolder headerHolder;
    protected RequestBuilder<Drawable> imageRequest;


    /**
     * The recycler must already have a LinearLayoutManager, or the cast below throws
     * ClassCastException; headerHolder is only created when a header layout is given.
     */
    public GameListAdapter(Context context, CustomRecycler recycler, List<GameInfo> games, FrameLayout layout) {
        super(recycler, layout);
        this.context = context;
        this.recycler = recycler;
        this.games = games;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recycler.setItemAnimator(null);
        layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        sections = new ArrayList<>();
        itemMap = new HashMap<>();
        if (layout != null)
            headerHolder = new HeaderHolder(layout);
        imageRequest = ImageLoader.getDefaultRequest(this.context);

        // The caller's games list becomes section 0 with header type TYPE_GAME, so a
        // single-section adapter reports one section whose row count is that list's PagedList
        // size.
        PagedList<GameInfo> mainList = new PagedList<>(this.games, TYPE_GAME);
        sections.add(mainList);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getRowCount(int position) {
        // Position here is a section index, not a row. Rows within a section come from
        // getHeaderType.
        return sections.get(position).size();
    }

    @Override
    public int getSectionCount() {
        int allListSize = sections.size();
        return allListSize;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout.
        return new GameItemViewHolder(inflater.inflate(R.layout.item_download_manager, parent, false));
    }

    @Override
    public int getHeaderType(int position) {
        return sections.get(position).getHeaderType();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        // If the section has no item at this row, the method returns before any view is touched,
        // and the holder keeps whatever it showed before.
        GameInfo gameInfo = sections.get(sectionItem.section).getItem(sectionItem.row);
        if (gameInfo == null) return;
        Logger.log(gameInfo.toString());
        // The game id stored here is what notifyStatus compares against to find the rows that show
        // a changed game.
        sectionItem.tag = gameInfo.gameId;
        itemMap.put(indexOfItem(sectionItem) + "", sectionItem);
        GameItemViewHolder vh = (GameItemViewHolder) holder;
        // bindState runs first so the state visibility flags are applied before bind fills in
        // text, icon and tags.
        vh.bindState(context, gameInfo, flags);
        vh.bind(context, gameInfo, sectionItem, imageRequest, flags, this, selectMode);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Logger.log("onViewRecycled");
        super.onViewRecycled(holder);
    }


    @Override
    public void notifyStatus(String gameId, int status) {

        // Example: with auto refresh off (this class's default), a status for game "g1" bound at
        // index 4 calls notifyItemChanged(4, "g14"), with the id and index joined as the payload;
        // every stored row tagged "g1" is refreshed this way.
        Logger.log("onChange state=" + status);

        // 这几种状态且允许自动刷新时整体刷新，否则只刷新对应条目
        if ((status == 200 || status == 202 || status == 203 || status == 198) && isAutoRefresh())
            notifyDataSetChanged();

        else
            for (String key : itemMap.keySet()) {
                SectionItem sectionItem = itemMap.get(key);
                if (sectionItem.tag.equals(gameId)) {
                    int index = indexOfItem(sectionItem);
                    notifyItemChanged(index, gameId + index);
                }
            }

    }

    /**
     * Subclasses return true so that the statuses listed in notifyStatus redraw the whole list
     * instead of single rows.
     */
    protected boolean isAutoRefresh() {
        return false;
    }

    /**
     * Walks every section in order and collects each GameInfo whose id matches, duplicates
     * included; the result is an empty list when nothing matches.
     */
    protected List<GameInfo> findGames(String gameId) {
        List<GameInfo> ret = new ArrayList<>();
        for (PagedList<GameInfo> pagedList : sections)
            for (GameInfo game : pagedList.getItems())
                if (game.gameId.equals(gameId))
                    ret.add(game);

        return ret;
    }

    @Override
    public void onClick(View v) {
        // Only the action button is handled; its tag is the GameInfo that bind set, so the click
        // always acts on the game last bound to that row.
        int id = v.getId();
        if (id == R.id.bt_download) {
            GameInfo task = (GameInfo) v.getTag();
            if (task.gameStatus == 5 && selectMode)
                GameButtonHelper.onReserveClick(context, task, source);
            else
                GameButtonHelper.onButtonClick(context, task, source);
        }
    }

    /**
     * Counts the entries with isSelect set; an empty list gives 0.
     */
    protected int countSelected(List<GameInfo> tasks) {
        int ret = 0;
        for (GameInfo task : tasks)
            if (task.isSelect)
                ret++;
        return ret;
    }

    /**
     * Looks up every row view once; some ids come from resource classes of other packages, and
     * bind null-checks only originalDiscountView and lastLoginView.
     */
    public static class GameItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView gameIcon;
        public TextView gameNameView;
        public TextView sizeAndCountView;
        public TextView sortView;
        public TextView speedView;
        public ProgressBar progressBar;
        public TextView currentSoFarView;
        public TextView discountView;
        public TextView downloadButton;

        public CheckBox selectBox;
        public TextView lastLoginView;

        public View progressLayout;
        public View originalDiscountLayout;
        public TextView originalDiscountView;
        public FrameLayout tagFrame;
        public LinearLayout tagsLayout;
        public TextView descShortView;
        public View divider;

        public GameItemViewHolder(View v) {
            super(v);
            sortView = (TextView) v.findViewById(R.id.tv_sort);
            gameIcon = (ImageView) v.findViewById(R.id.iv_game_icon);
            gameNameView = (TextView) v.findViewById(cn.sy233.pay.R.id.tv_game_name);
            sizeAndCountView = (TextView) v.findViewById(R.id.tv_size_and_downcount);
            discountView = (TextView) v.findViewById(R.id.tv_discount);
            speedView = (TextView) v.findViewById(R.id.tv_speed);
            currentSoFarView = (TextView) v.findViewById(R.id.tv_current_so_far);
            progressBar = (ProgressBar) v.findViewById(cn.sy233.pay.R.id.pb_progress);
            downloadButton = (TextView) v.findViewById(R.id.bt_download);

            selectBox = (CheckBox) v.findViewById(jiguang.chat.R.id.cb_select);
            lastLoginView = (TextView) v.findViewById(R.id.tv_last_login);

            progressLayout = v.findViewById(R.id.ll_progress);
            originalDiscountLayout = v.findViewById(R.id.rl_original_discount);
            originalDiscountView = (TextView) v.findViewById(R.id.tv_original_discount);

            tagFrame = (FrameLayout) v.findViewById(R.id.fl_tag);
            tagsLayout = (LinearLayout) v.findViewById(R.id.ll_tags);
            descShortView = (TextView) v.findViewById(R.id.tv_desc_short);
            divider = v.findViewById(R.id.line);


        }

        /**
         * Same binding with selectMode fixed to false, so reservation text and labels are never
         * shown through this overload.
         */
        public void bind(final Context context, final GameInfo gameInfo, SectionItem sectionItem, RequestBuilder<Drawable> request, int flags, View.OnClickListener listener) {
            bind(context, gameInfo, sectionItem, request, flags, listener, false);
        }

        public void bind(final Context context, final GameInfo gameInfo, SectionItem sectionItem, RequestBuilder<Drawable> request, int flags, View.OnClickListener listener, boolean selectMode) {
            downloadButton.setTag(gameInfo);
            downloadButton.setOnClickListener(listener);

            if (gameInfo.gameStatus == 5 && selectMode) {
                // Example: an empty uploadingTimeStr with reservationTotal 12000 gives "上线：敬请期待 |
                // " followed by NumberFormatter's compact form of 12000 and "人已预约".
                String uploadingTimeStr = "上线：" + (TextUtils.isEmpty(gameInfo.uploadingTimeStr) ? "敬请期待" : gameInfo.uploadingTimeStr);
                uploadingTimeStr += " | " + NumberFormatter.formatCompactCount(gameInfo.reservationTotal) + "人已预约";
                sizeAndCountView.setText(uploadingTimeStr);
                GameButtonHelper.setButtonStyle(context, downloadButton, false);
                downloadButton.setText(gameInfo.reservation ? context.getString(R.string.reservationed) : context.getString(R.string.reservation));
            } else {
                // A score of exactly 0 shows "暂无评分"; otherwise the score is wrapped in an orange
                // font tag, so 8.5 renders as "8.5分" in that color, and a size of 0 drops the " |
                // size" part.
                sizeAndCountView.setText(Html.fromHtml((Double.compare(gameInfo.gameScore, 0) == 0 ? "暂无评分" : "<font color='#ffac61'>" + gameInfo.gameScore + "分</font>") + (gameInfo.gameSize == 0 ? "" : " | " + FileUtils.formatSize(gameInfo.gameSize))));
            }

            // The checkbox carries the SectionItem rather than the game, and its checked state
            // always mirrors gameInfo.isSelect on rebind.
            selectBox.setTag(sectionItem);
            selectBox.setOnClickListener(listener);
            selectBox.setChecked(gameInfo.isSelect);


            descShortView.setText(gameInfo.gameDescShort);
            // A fixed query suffix is appended to the icon URL, and the shared request loads the
            // result into gameIcon.
            request.load(gameInfo.gameIcon + "?imageView2/2/w/160/h/160").into(gameIcon);


            //tag
            if (TextUtils.isEmpty(gameInfo.topTag)) {
                tagsLayout.setVisibility(View.GONE);
                descShortView.setVisibility(View.VISIBLE);//简介
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                descShortView.setVisibility(View.GONE);
                gameInfo.convertTopTags();
                tagsLayout.removeAllViews();
                for (GameInfo.TopTag topTag : gameInfo.topTags) {
                    TextView tagView = createTagView(context, tagsLayout, topTag);
                    ((LinearLayout.LayoutParams) tagView.getLayoutParams()).setMargins(0, 0, DensityUtils.dpToPx(context, 5), 0);
                }
            }

            gameNameView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            gameNameView.setText(gameInfo.gameName);
            GameButtonHelper.setDiscountText(discountView, discountView, gameInfo, flags);


            // The original discount text is only updated when its layout is visible, which depends
            // on the flags applied in bindState; an empty gameDiscount shows "不打折".
            if (originalDiscountView != null && originalDiscountLayout.getVisibility() == View.VISIBLE)
                originalDiscountView.setText(TextUtils.isEmpty(gameInfo.gameDiscount) ? "不打折" : gameInfo.gameDiscount);

            // When lastLoginTime is 0 the view's text is not changed in this call.
            if (gameInfo.lastLoginTime != 0 && lastLoginView != null)
                lastLoginView.setText("我上次玩：" + DateUtils.formatTime(gameInfo.lastLoginTime));


            itemView.setTag(gameInfo);
            // The handler reads the game from the view tag at click time, not from the captured
            // parameter, and ClickUtils.canClick can drop the click before anything opens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.canClick())
                        return;
                    GameInfo gameInfo = (GameInfo) v.getTag();
                    openDetail(context, gameInfo);
                }
            });
        }

        /**
         * Both branches store the game in PublicCache under "DetailGameInfo" and start the screen
         * with a shared-element transition on gameIcon named "shareAnim"; gameStatus 5 picks
         * ReservationDetailActivity. The context must be an Activity or the cast throws.
         */
        public void openDetail(Context context, GameInfo gameInfo) {
            if (gameInfo.gameStatus == 5) {
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                Intent intent = new Intent(context, ReservationDetailActivity.class);
                ActivityOptionsCompat aoc = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(gameIcon, "shareAnim"));
                ContextCompat.startActivity(context, intent, aoc.toBundle());
            } else {
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                Intent intent = new Intent(context, GameDetailActivityNew.class);
                ActivityOptionsCompat aoc = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(gameIcon, "shareAnim"));
                ContextCompat.startActivity(context, intent, aoc.toBundle());
            }
        }

        /**
         * For states 198, 201 and 193 the adapter flags are replaced by FLAG_BIT_5 plus
         * FLAG_SHOW_K; for any other state FLAG_SHOW_K is added to the adapter flags.
         */
        public void bindState(Context context, GameInfo gameInfo, int flags) {
            GameButtonHelper.applyStateToHolder(context, gameInfo, this);
            if (gameInfo.state == 198 || gameInfo.state == 201 || gameInfo.state == 193)
                GameButtonHelper.setHolderVisibility(this, GameButtonHelper.FLAG_BIT_5 | GameButtonHelper.FLAG_SHOW_K);
            else
                GameButtonHelper.setHolderVisibility(this, flags | GameButtonHelper.FLAG_SHOW_K);
        }
    }

    /**
     * getTitle and getSubTitle choose between the alternate and normal texts by useAlt; getTitle
     * returns titleNormal, not title.
     */
    public static class HeaderInfo {
        public String title;
        public String titleNormal;
        public String subTitleAlt;
        public String titleAlt;
        public String subTitle;
        public boolean useAlt;
        public boolean enabled;
        public int spanSize = 2;

        public String getTitle() {
            return useAlt ? titleAlt : titleNormal;
        }

        public String getSubTitle() {
            return useAlt ? subTitleAlt : subTitle;
        }
    }

    /**
     * Built in the adapter constructor from the header layout; each lookup returns null when that
     * layout lacks the id.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView actionView;
        public TextView countView;
        public TextView editView;
        public CheckBox selectAllBox;

        public HeaderHolder(View v) {
            super(v);
            countView = (TextView) v.findViewById(jiguang.chat.R.id.tv_count);
            editView = (TextView) v.findViewById(R.id.tv_edit);
            actionView = (TextView) v.findViewById(R.id.tv_action);
            selectAllBox = (CheckBox) v.findViewById(R.id.cb_allselect);
        }
    }

    /**
     * Builds a small outlined label in the tag's color and appends it to the container with
     * wrap-content LinearLayout params, which callers rely on when they adjust margins.
     */
    public static TextView createTagView(Context context, LinearLayout container, GameInfo.TopTag topTag) {
        TextView textView = new TextView(context);
        int paddingH = DensityUtils.dpToPx(context, 2);
        int paddingV = DensityUtils.dpToPx(context, 1);
        int color;
        // Any string Color.parseColor rejects with IllegalArgumentException, such as "abc", falls
        // back to the colorPrimary resource.
        try {
            color = Color.parseColor(topTag.color);
        } catch (IllegalArgumentException e) {
            color = context.getResources().getColor(jiguang.chat.R.color.colorPrimary);
        }

        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);
        textView.setTextSize(10);
        textView.setText(topTag.name);
        // The border is 1 pixel wide and its corner radius equals the 2dp horizontal padding in
        // pixels, so the rounding scales with screen density.
        GradientDrawable tagBackground = new GradientDrawable();
        tagBackground.setStroke(1, color);
        tagBackground.setCornerRadius(paddingH);
        textView.setBackgroundDrawable(tagBackground);

        container.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }


}
