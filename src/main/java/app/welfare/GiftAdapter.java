/*
 * Lists one game's gifts, taking the list from the GameInfo given at construction or later through
 * setGameInfo. An optional ThemeConfig is passed into each row bind, and it also recolours the
 * recycler's progress alert text. Tapping a row puts the game and the gift into PublicCache under
 * "GIFT_GAMEINFO" and "GIFT", then opens GiftDetailActivity. When a share image was supplied, the
 * screen opens with a shared-element transition.
 */
package app.welfare;

import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.welfare.GiftDetailActivity;

import java.util.List;

import android.support.v4.util.Pair;

public class GiftAdapter extends SectionAdapter {
    private BaseActivity activity;
    private GameInfo gameInfo;
    private List<GiftModel> gifts;
    private ThemeConfig themeConfig;
    private ImageView shareImage;

    /**
     * A null gameInfo is tolerated here: gifts stays null and the list shows zero rows.
     */
    public GiftAdapter(BaseActivity activity, CustomRecycler recycler, GameInfo gameInfo) {
        super(recycler);
        this.activity = activity;
        this.gameInfo = gameInfo;
        if (gameInfo != null) {
            this.gifts = gameInfo.gifts;
        }
    }

    /**
     * Unlike the first constructor, this one reads gameInfo.gifts directly, so gameInfo must be
     * non-null.
     */
    public GiftAdapter(BaseActivity activity, CustomRecycler recycler, GameInfo gameInfo, ImageView view) {
        super(recycler);
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.gifts = gameInfo.gifts;
        this.shareImage = view;
    }

    /**
     * A null argument is ignored, keeping the previous game and gifts without a refresh.
     */
    public void setGameInfo(GameInfo gameInfo) {
        if (gameInfo != null) {
            this.gameInfo = gameInfo;
            this.gifts = gameInfo.gifts;
            notifyDataSetChanged();
        }
    }

    /**
     * A null theme is stored and still triggers a refresh, but it leaves the alert text colour as
     * it was.
     */
    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        if (themeConfig != null) {
            recycler.getOnProgressHolder().alertView.setTextColor(themeConfig.mainTextColor);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount(int i) {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem from) {
        GameGiftAdapter.GiftViewHolder holder = (GameGiftAdapter.GiftViewHolder) viewHolder;
        // The gift is final so the click listener below can capture the one bound to this row.
        final GiftModel gift = gifts.get(from.row);
        holder.bindWithTheme(gameInfo, gift, themeConfig);
        // The last row hides its divider. For example, with 3 gifts, row 2 gets GONE and rows 0
        // and 1 get VISIBLE. Both states are set explicitly because holders are reused.
        if (from.row == gameInfo.gifts.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GiftDetailActivity takes its data from these cache keys, so they are written
                // before it starts.
                PublicCache.getInstance().put("GIFT_GAMEINFO", gameInfo);
                PublicCache.getInstance().put("GIFT", gift);
                if (shareImage == null) {
                    activity.startActivity(new Intent(activity, GiftDetailActivity.class));
                } else {
                    // open the detail page with a shared element transition from the image
                    ContextCompat.startActivity(activity, new Intent(activity, GiftDetailActivity.class),
                            ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                    Pair.create(shareImage, "shareAnim")).toBundle());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated with no parent, so the layout_ attributes on the item's root element
        // are not applied.
        GameGiftAdapter.GiftViewHolder viewHolder = new GameGiftAdapter.GiftViewHolder(this.activity, View.inflate(activity, R.layout.item_gift_gift, null));
        return viewHolder;
    }
}
