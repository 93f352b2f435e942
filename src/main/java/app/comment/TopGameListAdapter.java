/*
 * Shows a game ranking: a header with the top three entries and an image chosen by rank type,
 * followed by the remaining games from the base game-list adapter, each labeled with its rank. The
 * header is created and bound through the sectioned adapter's footer hooks and is filled only for
 * section 0, from topGames. Each of the three header slots is a plain holder over a sub-layout
 * that sets up its own click, image, size, discount and download button. When a download status
 * changes, the base adapter handles the list rows and this class also refreshes position 0 if the
 * game is among the top games.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.goods.GameListAdapter;
import app.imageload.RequestBuilder;
import android.support.v4.util.Pair;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.FileUtils;

import java.util.List;

public class TopGameListAdapter extends GameListAdapter {
    private static final int HEADER_TYPE3 = 9999990;
    private static final int MORE_TYPE = 9999991;
    /**
     * Indexed by rankType, so rankType must be 0 to 3; any other value throws when the header is
     * bound.
     */
    private int[] rankIcons = {R.mipmap.top_sell, R.mipmap.top_discount, R.mipmap.top_comment, R.mipmap.top_player};

    private List<GameInfo> topGames;
    private List<GameInfo> games;
    private int rankType;

    public TopGameListAdapter(Context context, CustomRecycler recycler, List<GameInfo> games, List<GameInfo> topGames, int rankType) {
        super(context, recycler, games, null);
        this.topGames = topGames;
        this.rankType = rankType;
        // Keeps its own reference to the same list handed to the base constructor.
        this.games = games;
        this.flags = 70;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // The holder receives the adapter's context, which the header slots later use to start the
        // detail screen.
        View view = inflater.inflate(R.layout.item_game_top_header, null);
        return new TopHeaderHolder(view, context);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, SectionAdapter.SectionItem sectionItem) {
        // Only section 0 receives header content; footers of other sections are left unbound.
        if (sectionItem.section == 0) {
            TopHeaderHolder holder = (TopHeaderHolder) viewHolder;
            holder.headerBackground.setImageResource(rankIcons[rankType]);
            // topGames must hold at least one entry, because get(0) is read before the slot loop
            // checks the size.
            holder.bindHeader(topGames.get(0), rankType);

            int topGameCount = 3;
            // The loop always covers three slots. With two top games, slot 2 becomes INVISIBLE,
            // which keeps its space so the first two stay in place.
            for (int i = 0; i < topGameCount; i++) {
                TopGameItemHolder itemHolder = holder.itemHolders[i];
                if (i < topGames.size()) {
                    GameInfo gameInfo = topGames.get(i);
                    // Header slots reuse the base adapter's image request.
                    itemHolder.bind(gameInfo, imageRequest, rankType, i);
                } else {
                    itemHolder.itemView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionAdapter.SectionItem sectionItem) {
        super.bindViewHolder(viewHolder, sectionItem);
        // The cast assumes the base bind produced the base adapter's GameItemViewHolder.
        GameListAdapter.GameItemViewHolder item = (GameListAdapter.GameItemViewHolder) viewHolder;
        // The rank label is shown on every row, and ranks of 1000 or more are capped: row 995 is
        // rank 999 and reads "999", and row 996, rank 1000, also reads "999".
        item.sortView.setVisibility(View.VISIBLE);
        // the first three games are shown in the header, so list ranks start at 4
        item.sortView.setText((sectionItem.row + 4 < 1000) ? (sectionItem.row + 4) + "" : "999");
    }

    public static class TopHeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_header_bg)
        public ImageView headerBackground;
        @ViewInject(R.id.first_desc)
        public TextView firstDesc;

        @ViewInject(R.id.ll_first_layout)
        public View firstLayout;
        @ViewInject(R.id.ll_second_layout)
        public View secondLayout;
        @ViewInject(R.id.ll_third_layout)
        public View thirdLayout;

        /**
         * Slot order follows the first, second and third layouts, so slot i shows topGames at
         * index i.
         */
        public TopGameItemHolder[] itemHolders = new TopGameItemHolder[3];

        public TopHeaderHolder(View itemView, Context mContext) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            itemHolders[0] = new TopGameItemHolder(firstLayout, mContext);
            itemHolders[1] = new TopGameItemHolder(secondLayout, mContext);
            itemHolders[2] = new TopGameItemHolder(thirdLayout, mContext);
        }

        public void bindHeader(GameInfo gameInfo, int rankType) {
            String desc = "";
            switch (rankType) {
                case 0:
                    desc = "";
                    break;

                case 1:
                    desc = "";
                    break;

                case 2:
                    desc = "";
                    break;

                case 3:
                    desc = "";
                    break;
            }
            firstDesc.setText(desc);

        }
    }

    /**
     * Not a RecyclerView holder but a plain wrapper over one header slot. It is injected from that
     * slot's sub-layout and rebound each time the header is bound.
     */
    public static class TopGameItemHolder {
        public View itemView;
        @ViewInject(R.id.iv_game_icon)
        public ImageView icon;
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        public TextView nameText;
        @ViewInject(R.id.tv_game_type)
        public TextView typeText;
        @ViewInject(R.id.tv_discount)
        public TextView discountText;
        @ViewInject(R.id.fl_discount)
        private FrameLayout discountLayout;
        @ViewInject(R.id.ll_game_top_tag)
        public LinearLayout topTagLayout;
        @ViewInject(R.id.ll_limit_discount)
        public LinearLayout limitDiscountLayout;
        @ViewInject(R.id.tv_limit_discount)
        public TextView limitDiscountText;
        @ViewInject(R.id.tv_original_discount)
        public TextView originalDiscountText;
        @ViewInject(R.id.bt_download)
        public TextView downloadButton;
        @ViewInject(cn.sy233.pay.R.id.pb_progress)
        public ProgressBar progressBar;
        private Context context;

        public TopGameItemHolder(View itemView, Context mContext) {
            this.itemView = itemView;
            this.context = mContext;
            ViewInjector.inject(this, itemView);
        }

        public void bind(final GameInfo gameInfo, RequestBuilder<Drawable> imageRequester, int rankType, int row) {

            // The tag carries the game to the click listener. The listener stores it in
            // PublicCache under "DetailGameInfo" and opens the detail screen with a shared-element
            // transition on the icon, named "shareAnim".
            itemView.setTag(gameInfo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameInfo gameInfo = (GameInfo) v.getTag();
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    Intent intent = new Intent(context, GameDetailActivityNew.class);
                    // The context is cast to Activity for the transition, so these slots must be
                    // created with an activity context.
                    ContextCompat
                            .startActivity(
                                    context,
                                    intent,
                                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(icon, "shareAnim")).toBundle());
                }
            });

            imageRequester.load(gameInfo.gameIcon + "?imageView2/2/w/160/h/160").into(icon);
            nameText.setText(gameInfo.gameName);
            // The type text view is used to show the game size as formatted by FileUtils.
            typeText.setText(FileUtils.formatSize(gameInfo.gameSize));


            String disCount = TextUtils.isEmpty(gameInfo.gameDiscount) ? "" : gameInfo.gameDiscount;
            discountText.setText(disCount);
            // The discount badge is removed from the layout when the discount is null or empty.
            discountLayout.setVisibility(TextUtils.isEmpty(gameInfo.gameDiscount) ? View.GONE : View.VISIBLE);

            // The helper sets the button and progress bar first. The state branches below then
            // override text color, background and bar visibility, so their values are the ones
            // that remain.
            GameButtonHelper.updateStateViews(itemView.getContext(), gameInfo, downloadButton, progressBar, null, null);
            // States 200 and 202 show a full bar, 100 of 100, with white text.
            if (gameInfo.state == 200 || gameInfo.state == 202) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                downloadButton.setTextColor(itemView.getResources().getColor(jiguang.chat.R.color.white));
            } else if (gameInfo.state == 0) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setTextColor(itemView.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                downloadButton.setBackgroundResource(R.drawable.bt_detail_down_bg);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setTextColor(itemView.getResources().getColor(jiguang.chat.R.color.white));
                downloadButton.setBackgroundColor(0);
            }
            // The button tag is updated on each bind, so the listener acts on the game the slot
            // currently shows.
            downloadButton.setTag(gameInfo);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameInfo gameInfo = (GameInfo) v.getTag();
                    GameButtonHelper.onButtonClick(itemView.getContext(), gameInfo, "");
                }
            });

        }
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        super.notifyStatus(gameId, status);
        for (int index = 0; index < topGames.size(); index++) {
            if (topGames.get(index).gameId.equals(gameId)) {
                notifyItemChanged(0);
                break;
            }
        }
    }
}
