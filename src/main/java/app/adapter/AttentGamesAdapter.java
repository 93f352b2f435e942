/*
 * Displays a sectioned RecyclerView list of games, reusing GameListAdapter's row binding and
 * adding service, welfare, trade and community indicators. Each bind stores the row's GameInfo as
 * the tag on the button and on the four count layouts, so click handlers read the game back from
 * the clicked view. A button click passes that game to an optional OnDownloadListener. A count
 * click opens GameDetailActivityNew at a chosen pager, handing over the game through PublicCache.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.goods.GameListAdapter;
import app.goods.GameListAdapter.GameItemViewHolder;
import android.support.v4.util.Pair;
import app.util.DensityUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter.SectionItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ClickUtils;

import java.util.List;

public class AttentGamesAdapter extends GameListAdapter {
    private OnDownloadListener listener;

    /**
     * The flags argument is assigned after the super call returns; bindViewHolder reads it on
     * every bind.
     */
    public AttentGamesAdapter(Context context, CustomRecycler customRecycler, List<GameInfo> games, int flags) {
        super(context, customRecycler, games, null);
        this.flags = flags;
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout params are not resolved against
        // the RecyclerView.
        return new GameViewHolder(View.inflate(context, R.layout.item_attent_games_list, null));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // The item's section and row pick the game. The item is then stored in itemMap under the
        // string form of its flat index, so index 7 is stored as "7", and a later bind at that
        // index replaces the entry.
        GameInfo gameInfo = games.get(item.section).getItem(item.row);
        item.tag = gameInfo.gameId;
        itemMap.put("" + indexOfItem(item), item);
        GameViewHolder gameViewHolder = (GameViewHolder) holder;
        // 0x20 is OR-ed in only for the visibility call; bind below receives the unmodified flags.
        GameButtonHelper.setHolderVisibility(gameViewHolder, flags | 0x20);
        gameViewHolder.bind(context, gameInfo, item, loader, flags, this);
        // Each icon shows its "_l" variant when its count is positive. Welfare adds gifts and
        // coupons, so 0 gifts and 2 coupons gives 2 and picks welfare_small_l.
        gameViewHolder.serviceIcon.setImageResource(gameInfo.serviceAmount > 0 ? R.mipmap.server_small_l : R.mipmap.server_small);
        gameViewHolder.welfareIcon.setImageResource(gameInfo.giftAmount + gameInfo.couponAmount > 0 ? R.mipmap.welfare_small_l : R.mipmap.welfare_small);
        gameViewHolder.transIcon.setImageResource(gameInfo.transactionAmount > 0 ? R.mipmap.trans_small_l : R.mipmap.trans_small);
        gameViewHolder.communityIcon.setImageResource(gameInfo.communityAmount > 0 ? R.mipmap.community_small_l : R.mipmap.community_small);
        // This runs after bind, so this fixed label replaces any text bind gave the button.
        gameViewHolder.downloadButton.setText("取消关注");
        // Holders are recycled, so every tag is reset on each bind; otherwise a click could report
        // the game from an earlier row.
        gameViewHolder.downloadButton.setTag(gameInfo);
        gameViewHolder.titleText.setMaxWidth(DensityUtils.dpToPx(context, 125.0F));
        gameViewHolder.giftCountLayout.setTag(gameInfo);
        gameViewHolder.serviceCountLayout.setTag(gameInfo);
        gameViewHolder.transCountLayout.setTag(gameInfo);
        gameViewHolder.communityCountLayout.setTag(gameInfo);

        // The divider is hidden under the last row of each section: a section with 3 rows hides it
        // at row 2. The else branch restores a divider that a recycled holder may have left GONE.
        if (item.row == getRowCount(item.section) - 1) {
            gameViewHolder.divider.setVisibility(View.GONE);
        } else {
            gameViewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_download:
                GameInfo gameInfo = (GameInfo) v.getTag();
                if (listener != null) {
                    listener.onDownload(gameInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the row button, receiving the game bound to that row.
     */
    public interface OnDownloadListener {
        void onDownload(GameInfo gameInfo);
    }

    public class GameViewHolder extends GameItemViewHolder {
        @ViewInject(R.id.iv_service)
        private ImageView serviceIcon;
        @ViewInject(R.id.iv_welfare)
        private ImageView welfareIcon;
        @ViewInject(R.id.iv_trans)
        private ImageView transIcon;
        @ViewInject(R.id.iv_community)
        private ImageView communityIcon;
        @ViewInject(R.id.tv_gift_count)
        private TextView giftCountText;
        @ViewInject(R.id.tv_service_count)
        private TextView serviceCountText;
        @ViewInject(R.id.tv_trans_count)
        private TextView transCountText;
        @ViewInject(R.id.tv_community_count)
        private TextView communityCountText;
        @ViewInject(R.id.ll_gift_count)
        private LinearLayout giftCountLayout;
        @ViewInject(R.id.ll_service_count)
        private LinearLayout serviceCountLayout;
        @ViewInject(R.id.ll_trans_count)
        private LinearLayout transCountLayout;
        @ViewInject(R.id.ll_community_count)
        private LinearLayout communityCountLayout;
        @ViewInject(R.id.bt_download)
        private TextView downloadButton;
        @ViewInject(R.id.line)
        private View divider;

        public GameViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Pager index per layout: service 0, gift 2, trade 3, community 4. Any other id leaves the
         * extra unset.
         */
        @ViewClick(values = {R.id.ll_trans_count, R.id.ll_gift_count, R.id.ll_service_count, R.id.ll_community_count})
        private void onCountClick(View v) {
            Intent intent = new Intent(AttentGamesAdapter.this.context, GameDetailActivityNew.class);
            switch (v.getId()) {
                case R.id.ll_gift_count:
                    intent.putExtra("defaultPager", 2);
                    break;
                case R.id.ll_service_count:
                    intent.putExtra("defaultPager", 0);
                    break;
                case R.id.ll_trans_count:
                    intent.putExtra("defaultPager", 3);
                    break;
                case R.id.ll_community_count:
                    intent.putExtra("defaultPager", 4);
                    break;
                default:
                    break;
            }
            // The intent is built before the ClickUtils.canClick check, but the game is cached and
            // the activity started only when the check passes.
            if (ClickUtils.canClick()) {
                GameInfo gameInfo = (GameInfo) v.getTag();
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                // The adapter's context must be an Activity or this cast throws. The holder's
                // cover view is passed as the shared element named "shareAnim".
                ContextCompat.startActivity(AttentGamesAdapter.this.context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) AttentGamesAdapter.this.context, Pair.create(cover, "shareAnim")).toBundle());
            }
        }
    }
}
