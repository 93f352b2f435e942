/*
 * Lists gifts grouped by game in a sectioned RecyclerView: each GameInfo is one section and each
 * of its gifts is one row. Each game has a header showing its name, icon and gift count, and every
 * section except the last is followed by a grey divider. A FrameLayout passed in is wrapped as a
 * sticky header and rebound when the stuck section changes. Tapping a gift row or a header hands
 * the GameInfo, and the gift where there is one, to the next screen through PublicCache and starts
 * that screen. The receive button reports its SectionItem to an optional GiftClickListener and
 * then calls GiftReceiver.
 */
package app.welfare;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CustomCircleProgress;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.GiftReceiver;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.util.DensityUtils;

import app.imageload.RequestBuilder;

import app.graphics.DrawableTintUtils;

import java.util.List;

import android.support.v4.util.Pair;

public class GameGiftAdapter extends SectionAdapter {
    /**
     * Returned by getHeaderType for every section and matched in createFooterViewHolder to
     * inflate item_gift_header.
     */
    public static final int HEADER_TYPE4 = 5000;
    private List<GameInfo> games;

    /**
     * Default image request used for the headers' game icons.
     */
    private RequestBuilder<Drawable> imageLoader;
    private BaseActivity activity;
    private GiftClickListener clickListener;
    /**
     * Wraps the sticky header frame; it stays null when no frame was given.
     */
    private GameHeaderViewHolder headerHolder;
    /**
     * When true, header counts read as received gifts instead of a total.
     */
    private boolean showReceived;

    public GameGiftAdapter(BaseActivity activity, CustomRecycler recyler, List<GameInfo> games, FrameLayout layout) {
        super(recyler, layout);
        this.activity = activity;
        this.games = games;
        if (layout != null) {
            headerHolder = new GameHeaderViewHolder(layout);
        }
        imageLoader = ImageLoader.getDefaultRequest(activity);
    }

    public GameGiftAdapter(BaseActivity activity, CustomRecycler recyler, List<GameInfo> games, FrameLayout layout, boolean showReceived) {
        super(recyler, layout);
        this.activity = activity;
        this.games = games;
        if (layout != null) {
            headerHolder = new GameHeaderViewHolder(layout);
        }
        imageLoader = ImageLoader.getDefaultRequest(activity);
        this.showReceived = showReceived;
    }


    public void setClickListener(GiftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setGames(List<GameInfo> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount(int section) {
        // A game whose gifts list is null gives an empty section rather than failing.
        return games.get(section).gifts == null ? 0 : games.get(section).gifts.size();
    }

    @Override
    public int getSectionCount() {
        // A null list is treated the same as an empty one: zero sections.
        if (games == null || games.size() == 0) {
            return 0;
        }
        return games.size();
    }

    // Every section except the last one gets a divider footer
    @Override
    public int getFooterType(int section) {
        // Example with three games: sections 0 and 1 get type 8888902, and section 2 gets the base
        // adapter's footer type.
        return section != (games.size() - 1) ? 8888902 : super.getFooterType(section);
    }

    @Override
    public int getHeaderType(int section) {
        // Every section uses the same game header type regardless of its content.
        return HEADER_TYPE4;
    }


    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup group, int headerType) {
        // Builds a full-width vertical container holding a 10 dp strip in the gray_bg colour. The
        // anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        if (8888902 == headerType) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            View view = new View(activity);
            view.setBackgroundColor(activity.getResources().getColor(R.color.gray_bg));
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtils.dp2px(activity, 10.0F)));
            linearLayout.addView(view);
            return new RecyclerView.ViewHolder(linearLayout) {
            };
        }

        return super.createHeaderViewHolder(group, headerType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, int rowType) {
        // Every row type gets the same gift layout.
        View view = View.inflate(activity, R.layout.item_gift_gift, null);
        return new GiftViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup group, int footerType) {
        // The game header layout is inflated for HEADER_TYPE4; other types go to the base adapter.
        if (footerType == HEADER_TYPE4) {
            View view = View.inflate(activity, R.layout.item_gift_header, null);
            return new GameHeaderViewHolder(view);
        }
        return super.createFooterViewHolder(group, footerType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final SectionItem position) {
        // position.section selects the game and position.row selects its gift, within the bounds
        // getRowCount reported.
        final GameInfo gameInfo = games.get(position.section);
        final GiftModel gift = games.get(position.section).gifts.get(position.row);
        GiftViewHolder viewHolder = (GiftViewHolder) holder;

        // A null theme gives the default look, in which bindWithTheme only tints the gift icon
        // grey.
        viewHolder.bindWithTheme(gameInfo, gift, null);

        // The last gift of a game hides its divider: for a game with 4 gifts, rows 0 to 2 show one
        // and row 3 does not. Both branches are set because holders are reused.
        if (position.row == gameInfo.gifts.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game and gift reach the detail screen through the shared cache under these
                // keys, not as Intent extras.
                PublicCache.getInstance().put("GIFT_GAMEINFO", gameInfo);
                PublicCache.getInstance().put("GIFT", gift);
                activity.startActivity(new Intent(activity, GiftDetailActivity.class));
            }
        });

        // The listener and position are stored on the button because the static holder's click
        // handler cannot reach the adapter; onReceiveClick reads them back.
        viewHolder.receiveButton.setTag(R.id.tag_listener, clickListener);
        viewHolder.receiveButton.setTag(R.id.tag_position, position);

    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem position) {
        // Footers are bound as game headers for the footer's section.
        GameHeaderViewHolder viewHolder = (GameHeaderViewHolder) holder;
        bindHeader(viewHolder, position);
    }

    @Override
    public void onStickyHeaderChanged(SectionItem newSection) {
        // The sticky frame's root tag holds a section index as an Integer, and the frame is
        // rebound only when that tag matches the newly stuck section.
        if ((Integer) headerHolder.root.getTag() == newSection.section) {
            bindHeader(headerHolder, newSection);
        }
    }

    private void bindHeader(final GameHeaderViewHolder header, final SectionItem position) {
        final GameInfo gameInfo = games.get(position.section);
        header.gameName.setText(gameInfo.gameName);
        // The span start is the prefix length: "已领 " has 3 characters and "共 " has 2. With 12
        // gifts and showReceived false, the text is "共 12 款礼包" with characters 2 to 3 bold and
        // yellow.
        if (gameInfo.gifts != null && gameInfo.gifts.size() != 0) {
            SpannableStringBuilder span;
            if (showReceived) {
                span = buildCountSpan("" + gameInfo.gifts.size(), "已领 ", 3, activity.getResources().getColor(R.color.yellow));
            } else {
                span = buildCountSpan("" + gameInfo.gifts.size(), "共 ", 2, activity.getResources().getColor(R.color.yellow));
            }
            header.giftCount.setText(span);
        } else {
            // A game with no gifts shows a fixed message instead of a count.
            header.giftCount.setText("该游戏暂无礼包");
        }

        // The name view's tag remembers the icon URL last loaded into this header, so rebinding
        // the same game skips a new image request.
        if (!gameInfo.gameIcon.equals(header.gameName.getTag())) {
            imageLoader.load(gameInfo.gameIcon + "?imageView2/2/w/160/h/160").into(header.gameIcon);
            header.gameName.setTag(gameInfo.gameIcon);
        }

        header.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when ClickUtils.isClickAllowed returns false.
                if (ClickUtils.isClickAllowed()) {
                    // Both branches cache the game under DetailGameInfo and animate the icon as a
                    // shared element named shareAnim. A game with gifts opens its gift list; one
                    // without opens the game detail screen.
                    if (gameInfo.gifts != null && gameInfo.gifts.size() > 0) {
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                        ContextCompat.startActivity(activity, new Intent(activity, GameGiftListActivity.class), ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(header.gameIcon, "shareAnim")).toBundle());
                    } else {
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                        ContextCompat.startActivity(activity, new Intent(activity, GameDetailActivityNew.class), ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(header.gameIcon, "shareAnim")).toBundle());
                    }
                }
            }
        });

    }

    /**
     * start must equal prefix.length() so the bold, coloured spans cover exactly the digits of
     * number. SPAN_EXCLUSIVE_INCLUSIVE gives text inserted at a span's end the same style.
     */
    public SpannableStringBuilder buildCountSpan(String number, String prefix, int start, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prefix + number + " 款礼包");
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, start + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, start + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * Static, so the activity is passed in; its public fields are filled from the ViewInject
     * annotations when the constructor calls ViewInjector.inject.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_gift_name)
        public TextView nameText;
        @ViewInject(R.id.tv_gift_total)
        public TextView totalText;
        @ViewInject(R.id.tv_receive_count)
        public TextView receiveCountText;
        @ViewInject(R.id.tv_gift_content)
        public TextView detailText;
        @ViewInject(R.id.iv_gift)
        public ImageView iconImage;
        @ViewInject(R.id.bt_gift_receive)
        public TextView receiveButton;
        @ViewInject(R.id.cp_gift_progress)
        public CustomCircleProgress progressBar;
        @ViewInject(R.id.left_view)
        public View leftView;
        @ViewInject(R.id.line)
        public View divider;
        @ViewInject(R.id.ct_container)
        public View container;

        private BaseActivity activity;

        public GiftViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            com.drararia.custom_library.view.ViewUtils.ViewInjector.inject(this, itemView);
        }

        public void bind(GameInfo info, GiftModel gift) {
            nameText.setText(gift.giftName);
            SpannableStringBuilder builder = buildRemainSpan(gift.giftRemain + "", activity.getResources().getColor(R.color.yellow));
            // The received count is total minus remaining: giftCount 100 and giftRemain 30 give
            // "已领70份". The progress ring gets max 100 and progress 30, so it shows what is left.
            String receiveText = "已领" + (gift.giftCount - gift.giftRemain) + "份";

            totalText.setText(builder);
            receiveCountText.setText(Html.fromHtml(receiveText));
            progressBar.setMax(gift.giftCount);
            progressBar.setProgress(gift.giftRemain);

            detailText.setText(gift.giftDetail);
            // The name gets 65 dp of right padding only when conditionShort is empty, and none
            // otherwise.
            nameText.setPadding(0, 0, TextUtils.isEmpty(gift.conditionShort) ? DensityUtils.dp2px(activity, 65.0F) : 0, 0);

            // The game and gift are stored on the button for onReceiveClick to read.
            receiveButton.setTag(R.id.tag_game_info, info);
            receiveButton.setTag(R.id.tag_gift_model, gift);

            // GiftReceiver sets the button's state for this gift.
            GiftReceiver.setUseButtonState(activity, receiveButton, gift);
        }

        /**
         * bind runs first so a theme can override the default colours it leaves; without a theme,
         * only the icon tint changes.
         */
        public void bindWithTheme(GameInfo info, GiftModel gift, ThemeConfig config) {
            bind(info, gift);
            if (config != null) {
                applyTheme(gift, config);
            } else {
                Drawable tintIcon = iconImage.getDrawable();
                DrawableTintUtils.tint(tintIcon, Color.parseColor("#9f9f9f"));
            }
        }

        /**
         * The span starts at 2, the length of "剩余": number "5" gives "剩余5份" with index 2 styled.
         * The resourceId parameter is used directly as a colour value.
         */
        public SpannableStringBuilder buildRemainSpan(String number, int resourceId) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("剩余" + number + "份");
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(resourceId), 2, 2 + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return spannableStringBuilder;
        }


        private void applyTheme(GiftModel gift, ThemeConfig colorTheme) {
            container.setBackground(null);
            container.setBackgroundResource(R.drawable.reply_conten_bg);

            nameText.setTextColor(colorTheme.mainTextColor);

            // The remaining-count span is rebuilt because its colour is fixed in the span, and
            // setTextColor would not change it.
            SpannableStringBuilder builder = buildRemainSpan(gift.giftRemain + "", colorTheme.tabSelectColor);
            totalText.setText(builder);

            totalText.setTextColor(colorTheme.otherTextColor);
            receiveCountText.setTextColor(colorTheme.otherTextColor);
            detailText.setTextColor(colorTheme.otherTextColor);

            Drawable tintIcon = iconImage.getDrawable();
            DrawableTintUtils.tint(tintIcon, colorTheme.mainTextColor);

            // A new drawable with 3 dp corners in the theme's download colour replaces the button
            // background.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dp2px(activity, 3.0F));
            drawable.setColor(colorTheme.downloadBtColor);
            receiveButton.setBackground(drawable);

            progressBar.setColors(activity.getResources().getColor(R.color.line), colorTheme.tabSelectColor);
        }

        @ViewClick(values = R.id.bt_gift_receive)
        private void onReceiveClick(View view) {
            // The listener is told first; GiftReceiver.handleReceive then runs whether or not a
            // listener is set.
            switch (view.getId()) {
                case R.id.bt_gift_receive:
                    GiftClickListener listener = (GiftClickListener) view.getTag(R.id.tag_listener);
                    SectionItem position = (SectionItem) view.getTag(R.id.tag_position);
                    if (listener != null) {
                        listener.onGiftClick(position);
                    }
                    GameInfo gameInfo = (GameInfo) view.getTag(R.id.tag_game_info);
                    GiftModel giftModel = (GiftModel) view.getTag(R.id.tag_gift_model);

                    GiftReceiver.handleReceive(activity, gameInfo, giftModel);
                    break;
            }
        }
    }


    /**
     * Used both for the sticky header frame and for inflated footer headers; the root view is kept
     * for its tag and click listener.
     */
    public static class GameHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView gameIcon;
        private TextView gameName;
        private TextView giftCount;
        private View root;

        public GameHeaderViewHolder(View headerView) {
            super(headerView);
            this.root = headerView;
            gameIcon = (ImageView) headerView.findViewById(R.id.iv_game_icon);
            // The name view's id comes from cn.sy233.pay.R, not from the app's R.
            gameName = (TextView) headerView.findViewById(cn.sy233.pay.R.id.tv_game_name);
            giftCount = (TextView) headerView.findViewById(R.id.tv_gift_count);
        }
    }

    /**
     * Receives the SectionItem tagged on the tapped receive button, before
     * GiftReceiver.handleReceive runs.
     */
    public interface GiftClickListener {
        void onGiftClick(SectionItem position);
    }

}
