/*
 * Shows games as grid cells in a RecyclerView. A bit mask of FLAG_* values, set in the constructor
 * or in updateGames, decides which optional parts of each cell appear. Each bind fills a cell from
 * a GameInfo, styles the download button through GameButtonHelper and then applyDownloadState, and
 * records the game id and row in itemStates. When notifyStatus is called, that map is scanned so
 * that only rows showing the matching game are rebound. Tapping a cell opens a detail screen with
 * a shared-element transition on the icon, and tapping the button hands the game to
 * GameButtonHelper.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.FileUtils;
import app.comment.GameListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGridAdapter2 extends RecyclerView.Adapter<GameGridAdapter2.GameGridHolder> implements StatusListener {
    /**
     * Bit values are combined with | into flags, and a part is shown only when its bit is set. For
     * example, flags 9 (1 | 8) shows the type line and top tags, and hides the discount, limited
     * discount and download parts.
     */
    public static final int FLAG_TYPE = 1, FLAG_DISCOUNT = 4, FLAG_TOP_TAGS = 8, FLAG_LIMIT_DISCOUNT = 16, FLAG_DOWNLOAD = 32;
    private Context context;
    private List<GameInfo> games;
    private LayoutInflater inflater;
    private ThemeConfig theme;
    private int flags;
    /**
     * Icon size in pixels, applied by each holder's constructor; 0 keeps the layout's own icon
     * size.
     */
    private int imageSize = 0;
    /**
     * Keyed by adapter position as a string, each entry holds the game id (tag) and row last bound
     * there, and notifyStatus reads it to find rows to refresh.
     */
    protected Map<String, SectionAdapter.SectionItem> itemStates;
    protected app.imageload.RequestBuilder<Drawable> imageRequest;

    public GameGridAdapter2(Context context, List<GameInfo> games, app.imageload.RequestBuilder<Drawable> imageRequest, int flags) {
        this.context = context;
        this.games = games;
        this.imageRequest = imageRequest;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.flags = flags;
        itemStates = new HashMap<>();
    }

    public void setTheme(ThemeConfig theme) {
        this.theme = theme;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Replaces the list and flags together. itemStates is cleared because its recorded rows belong
     * to the old list, and later binds refill it.
     */
    public void updateGames(List<GameInfo> games, int flags) {
        this.games = games;
        this.flags = flags;
        itemStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public GameGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params on the XML root are not applied to the cell.
        return new GameGridHolder(inflater.inflate(R.layout.item_game_gridview, null));
    }


    @Override
    public void onBindViewHolder(final GameGridHolder holder, int position) {
        GameInfo game = games.get(position);
        SectionAdapter.SectionItem item = new SectionAdapter.SectionItem();
        item.tag = game.gameId;
        item.row = position;
        // Re-binding a position overwrites its entry, so the map holds at most one entry per
        // position.
        itemStates.put(position + "", item);
        holder.limitDiscountContainer.setVisibility((flags & FLAG_LIMIT_DISCOUNT) == FLAG_LIMIT_DISCOUNT ? View.VISIBLE : View.GONE);
        holder.typeContainer.setVisibility((flags & FLAG_TYPE) == FLAG_TYPE ? View.VISIBLE : View.GONE);
        holder.topTagContainer.setVisibility((flags & FLAG_TOP_TAGS) == FLAG_TOP_TAGS ? View.VISIBLE : View.GONE);
        holder.downloadContainer.setVisibility((flags & FLAG_DOWNLOAD) == FLAG_DOWNLOAD ? View.VISIBLE : View.GONE);
        holder.discountContainer.setVisibility((flags & FLAG_DISCOUNT) == FLAG_DISCOUNT ? View.VISIBLE : View.GONE);

        // A fixed query suffix is appended to every icon URL before loading.
        imageRequest.load(game.gameIcon + "?imageView2/2/w/160/h/160").into(holder.iconView);
        holder.iconView.setBackgroundResource(0);
        holder.nameView.setText(game.gameName);
        holder.typeText.setText(game.gameTypeName);
        holder.limitDiscountText.setText(game.limitDiscount);
        holder.originalDiscountText.setText(TextUtils.isEmpty(game.gameDiscount) ? "" : game.gameDiscount);
        // applyDownloadState runs after these helpers, so any text color, background or
        // progress-bar visibility it sets replaces what they left.
        GameButtonHelper.setDiscountText(holder.discountText, holder.discountContainer, game, flags);
        GameButtonHelper.updateStateViews(context, game, holder.downloadButton, holder.progressBar, null, null);
        applyDownloadState(context, game, holder.progressBar, holder.downloadButton);

        game.convertTopTags();
        holder.topTagContainer.removeAllViews();
        // Top tags win over the type line. With FLAG_TOP_TAGS set and at least one tag, only the
        // first tag is drawn and the type container is hidden even if FLAG_TYPE is set. Otherwise
        // FLAG_TYPE restores the type container, which a recycled holder may have left hidden.
        if (game.topTags.size() > 0 && (flags & FLAG_TOP_TAGS) == FLAG_TOP_TAGS) {
            GameListAdapter.addTagView(context, holder.topTagContainer, game.topTags.get(0));
            holder.typeContainer.setVisibility(View.GONE);
        } else if ((flags & FLAG_TYPE) == FLAG_TYPE) {
            holder.typeContainer.setVisibility(View.VISIBLE);
        }
        // Overwrites the type name set above. A tag name "RPG" with a nonzero size gives "RPG | "
        // plus the formatted size, and size 0 gives just "RPG". With no tag name, only the
        // formatted size is shown.
        if (game.tags != null && !TextUtils.isEmpty(game.tags.tagName)) {
            holder.typeText.setText(game.tags.tagName + (game.gameSize == 0 ? "" : " | " + FileUtils.formatSize(game.gameSize)));
        } else {
            holder.typeText.setText(FileUtils.formatSize(game.gameSize));
        }

        // The game is stored in the view tags, so the listeners read whichever game is currently
        // bound there rather than a captured one.
        holder.itemView.setTag(game);
        holder.downloadButton.setTag(game);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInfo gameInfo = (GameInfo) v.getTag();
                GameButtonHelper.onButtonClick(context, gameInfo, "");
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when ClickUtils.canClick returns false.
                if(ClickUtils.canClick()) {
                    GameInfo gameInfo = (GameInfo) v.getTag();
                    // The detail screen gets the game through PublicCache under "DetailGameInfo",
                    // and the intent carries no extras. A gameStatus of 5 picks
                    // ReservationDetailActivity, and any other value picks GameDetailActivityNew.
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    Intent intent = new Intent(context, gameInfo.gameStatus == 5 ? ReservationDetailActivity.class : GameDetailActivityNew.class);
                    // The context is cast to Activity for the scene transition, so clicks need an
                    // Activity context. The icon is shared under the name "shareAnim".
                    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) context,
                            android.support.v4.util.Pair.create(holder.iconView, "shareAnim")).toBundle();

                    ContextCompat.startActivity(context, intent,
                            options);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    class GameGridHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_game_icon)
        public ImageView iconView;
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        public TextView nameView;
        @ViewInject(R.id.ll_type)
        public LinearLayout typeContainer;
        @ViewInject(R.id.tv_game_type)
        public TextView typeText;
        @ViewInject(R.id.fl_discount)
        public View discountContainer;
        @ViewInject(R.id.tv_discount)
        public TextView discountText;
        @ViewInject(R.id.ll_game_top_tag)
        public LinearLayout topTagContainer;
        @ViewInject(R.id.ll_limit_discount)
        public LinearLayout limitDiscountContainer;
        @ViewInject(R.id.tv_limit_discount)
        public TextView limitDiscountText;
        @ViewInject(R.id.tv_original_discount)
        public TextView originalDiscountText;
        @ViewInject(R.id.fl_download)
        public View downloadContainer;
        @ViewInject(R.id.bt_download)
        public TextView downloadButton;
        @ViewInject(cn.sy233.pay.R.id.pb_progress)
        public ProgressBar progressBar;

        public GameGridHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);

            // theme and imageSize are read once, when a holder is created, so setTheme and
            // setImageSize only affect holders created after the call. A custom size also clears
            // the icon's transition name.
            if (imageSize != 0) {
                iconView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                ViewCompat.setTransitionName(iconView, null);
            }
            if (theme != null) {
                nameView.setTextColor(theme.mainTextColor);
            }
        }
    }

    /**
     * Styles the button and progress bar by game.state. States 200, 202 and 20181123 show a full
     * bar (100 of 100) with white text and leave the background unchanged. State 0 hides the bar
     * and uses primary-color text on bt_detail_down_bg. Any other state shows the bar with white
     * text on a transparent background and leaves the progress as set elsewhere.
     */
    public static void applyDownloadState(Context context, GameInfo game, ProgressBar progressBar, TextView downloadButton) {
        if (game.state == 200 || game.state == 202 || game.state == 20181123) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(100);

            downloadButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.white));
        } else {
            if (game.state == 0) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                downloadButton.setBackgroundResource(R.drawable.bt_detail_down_bg);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.white));
                downloadButton.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        // Each matching row gets notifyItemChanged with a payload of game id plus row; for
        // example, "g1" at row 3 gives "g13". Several rows match if the same game was bound at
        // more than one position.
        for (String position : itemStates.keySet()) {
            SectionAdapter.SectionItem item = itemStates.get(position);
            if (item.tag.equals(gameId)) {
                notifyItemChanged(item.row, gameId + item.row);
            }
        }
    }


}
