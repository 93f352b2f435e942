/*
 * Shows a grid of games, each with an icon, a discount badge and a name. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindHolder. Tapping a cell hands the game to
 * PublicCache, opens the detail screen with a shared icon transition and records an analytics
 * event that carries the game id.
 */
package app.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;

import analytics.AnalyticsTracker;
import app.imageload.RequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.util.Pair;

public class HotSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GameInfo> games;
    /**
     * Built once in the constructor and reused for every icon load.
     */
    private final RequestBuilder<Drawable> imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotSearchHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * context must be an Activity, because the click handler casts it to Activity to build the
     * transition options. games is kept by reference and may be null.
     */
    public HotSearchAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
        imageLoader = ImageLoader.getColorPlaceholderRequest(context);
    }

    public HotSearchHolder createHolder(ViewGroup parent, int viewType) {
        HotSearchHolder holder = new HotSearchHolder(View.inflate(context, R.layout.item_hot_search_grid, null));
        return holder;
    }

    /**
     * The game is stored as the cell's tag and read back in onClick, so a recycled cell opens
     * whichever game it was last bound to. The badge text and its layout are set by
     * GameButtonHelper.setDiscountText.
     */
    public void bindHolder(final HotSearchHolder holder, int position) {
        GameInfo item = games.get(position);
        imageLoader.load(item.gameIcon + "?imageView2/2/w/160/h/160").into(holder.iconView);
        GameButtonHelper.setDiscountText(holder.discountView, holder.discountLayout, item, 4);
        holder.nameView.setText(item.gameName);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks that ClickUtils.isValidClick() accepts open the screen and log the
                // event; the cache entry is written before the activity starts.
                if (ClickUtils.isValidClick()) {
                    GameInfo gameInfo = (GameInfo) v.getTag();
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    ContextCompat.startActivity(context, new Intent(context, GameDetailActivityNew.class), ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(holder.iconView, "shareAnim")).toBundle());
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("gameId", gameInfo.gameId);
                    AnalyticsTracker.trackEventWithParams(context, "", map2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        return games == null ? 0 : games.size();
    }

    /**
     * An inner, non-static holder whose private fields are filled by ViewInjector from their
     * annotations.
     */
    public class HotSearchHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_game_icon)
        private ImageView iconView;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView nameView;

        @ViewInject(R.id.tv_discount)
        private TextView discountView;

        @ViewInject(R.id.fl_discount)
        private FrameLayout discountLayout;

        public HotSearchHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }
}
