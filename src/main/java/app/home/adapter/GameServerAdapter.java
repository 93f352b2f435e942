/*
 * Shows games as sections of a sectioned RecyclerView, with each game's services as its rows and a
 * game title block bound as each section's footer. When a header layout is given, a title block is
 * also pinned there and rebound when the sticky section changes. Tapping a title block hands the
 * game to PublicCache and opens the game detail screen with a shared icon transition.
 */
package app.home.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GameNewServerModel;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.List;

import android.support.v4.util.Pair;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;

public class GameServerAdapter extends SectionAdapter {


    private BaseActivity activity;
    private GameHeaderHolder headerHolder;
    private RequestBuilder<Drawable> imageLoader;
    /**
     * Each element is one section; its services list supplies that section's rows and may be null.
     */
    private List<GameInfo> games;

    /**
     * Keeps the new list by reference, without copying it, and redraws every section.
     */
    public void setGames(List<GameInfo> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    public GameServerAdapter(BaseActivity activity, CustomRecycler recycler, List<GameInfo> games, FrameLayout headerLayout) {
        super(recycler, headerLayout);
        this.activity = activity;
        this.games = games;
        if (headerLayout != null) {
            headerHolder = new GameHeaderHolder(headerLayout);
        }
        imageLoader = ImageLoader.getDefaultRequest(activity);
    }

    @Override
    public int getRowCount(int section) {
        return games.get(section).services == null ? 0 : games.get(section).services.size();
    }

    @Override
    public int getSectionCount() {
        return games != null && games.size() != 0 ? games.size() : 0;
    }

    /**
     * Section 0 keeps the parent's footer type only when it is also the last section, which means
     * there is exactly one game; every other case returns 8888902. Example: with three games, all
     * three sections return 8888902; with one game, section 0 returns super.getFooterType(0).
     */
    @Override
    public int getFooterType(int i) {
        if (i == 0 && i==games.size()-1) {
            return super.getFooterType(i);
        } else {
            // 8888902 selects the gray spacer view
            return 8888902;
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int sectionType) {
        // For this type, builds a vertical LinearLayout holding one gray view 10dp tall, wrapped
        // in an anonymous ViewHolder that has nothing to bind; other types go to the parent.
        if (8888902 == sectionType) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View view = new View(activity);
            view.setBackgroundColor(activity.getResources().getColor(R.color.gray_bg));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 10)));
            linearLayout.addView(view);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(linearLayout) {
            };
            return holder;
        }
        return super.createHeaderViewHolder(parent, sectionType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        NewServerHolder holder = new NewServerHolder(View.inflate(activity, R.layout.item_new_server, null));
        return holder;
    }

    /**
     * Footers reuse GameHeaderHolder, so each section's footer shows that game's name, icon and
     * service count.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        GameHeaderHolder holder = new GameHeaderHolder(View.inflate(activity, R.layout.item_gift_header, null));
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        GameNewServerModel gift = games.get(item.section).services.get(item.row);
        ((NewServerHolder) holder).bind(gift);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
        bindGameHeader((GameHeaderHolder) viewHolder, item);
    }

    /**
     * The pinned header is rebound only when the section number stored in its view tag matches the
     * new sticky section; that tag must hold an Integer, since it is cast to int.
     */
    @Override
    public void onStickyHeaderChanged(final SectionItem item) {
        if ((int) headerHolder.itemView.getTag() == item.section) {
            bindGameHeader(headerHolder, item);
        }
    }

    /**
     * Used by both footers and the pinned header. Example: a game with 3 services shows "3", and a
     * game whose services are null or empty shows a fixed message instead.
     */
    private void bindGameHeader(final GameHeaderHolder holder, SectionItem item) {
        final GameInfo game = games.get(item.section);
        holder.nameView.setText(game.gameName);
        if (game.services == null || game.services.size() == 0) {
            holder.giftCountView.setText("该游戏近7日暂无新的开服");
        } else {
            holder.giftCountView.setText("" + game.services.size() + "");
        }
        // The last loaded icon URL is kept as nameView's tag, so rebinding the same game skips the
        // image load. gameIcon must not be null, since equals is called on it.
        if (!game.gameIcon.equals(holder.nameView.getTag())) {
            imageLoader.load(game.gameIcon + "?imageView2/2/w/160/h/160").into(holder.iconView);
            holder.nameView.setTag(game.gameIcon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isValidClick()) {
                    // Runs only when ClickUtils.isValidClick() accepts the tap. The game is stored
                    // under "DetailGameInfo" before the activity starts, and the icon view is
                    // paired with "shareAnim" for the transition.
                    PublicCache.getInstance().put("DetailGameInfo", game);
                    ContextCompat.startActivity(activity, new Intent(activity, GameDetailActivityNew.class), ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(holder.iconView, "shareAnim")).toBundle());
                }
            }
        });
    }

    public static class NewServerHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_new_server_time)
        public TextView startTimeView;
        @ViewInject(R.id.tv_new_server_name)
        public TextView nameView;
        @ViewInject(R.id.tv_new_server_desc)
        public TextView descView;

        public NewServerHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bind(GameNewServerModel item) {
            startTimeView.setText(DateUtils.formatTodayTomorrow(item.opentime));
            nameView.setText(item.serviceName);
            descView.setText(TextUtils.isEmpty(item.serviceDesc) ? "" : item.serviceDesc);

        }
    }

    /**
     * Looks up its views by id, so any layout it wraps, whether a footer or the pinned header,
     * must contain these ids.
     */
    public static class GameHeaderHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView giftCountView;
        private ImageView iconView;

        public GameHeaderHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_game_icon);
            nameView = (TextView) view.findViewById(cn.sy233.pay.R.id.tv_game_name);
            giftCountView = (TextView) view.findViewById(R.id.tv_gift_count);
        }
    }


}
