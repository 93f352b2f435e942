/*
 * Shows a list of games, each row with a banner, icon, name, discount, a short description or tag
 * chips, and a download button whose state comes from helper classes. Every section reports the
 * full size of the game list as its row count, and rows index straight into that list.
 * bindViewHolder records each bound item in holders, keyed by its adapter position and tagged with
 * its game id. notifyStatus scans that map to find the rows showing a given game and asks for a
 * partial rebind. Clicks on the button or on the row read back the GameInfo stored in the view's
 * tag.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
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
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.CategoryFragment;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;
import app.comment.GameListAdapter;
import app.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameListAdapter2 extends SectionAdapter implements StatusListener, CategoryFragment.Refreshable {
    /**
     * The caller's list is held by reference, and item.row indexes it directly.
     */
    private List<GameInfo> games;
    private Context context;
    /**
     * Both request builders are built once in the constructor and reused for every bind: icons use
     * the default request and banners use a color placeholder.
     */
    private app.imageload.RequestBuilder<Drawable> iconRequest;
    private app.imageload.RequestBuilder<Drawable> bannerRequest;

    public GameListAdapter2(Context context, CustomRecycler customRecycler, List<GameInfo> games) {
        super(customRecycler);
        this.context = context;
        this.games = games;
        iconRequest = ImageLoader.getDefaultRequest(context);
        bannerRequest = ImageLoader.getColorPlaceholderRequest(context);
        // The map must exist before the first bind, because bindViewHolder writes into it
        // unconditionally.
        holders = new HashMap<>();
    }


    @Override
    public int getRowCount(int section) {
        // A null list gives zero rows, so bindViewHolder never reads a null list.
        return games == null ? 0 : games.size();
    }

    /**
     * Empties the position map before the full rebind, so notifyStatus can't notify positions
     * recorded for earlier data. This does the same as refreshData.
     */
    public void clearAndReload() {
        holders.clear();
        notifyDataSetChanged();
    }

    /**
     * 游戏状态变动，对列表对应位置游戏状态进行更新
     */
    @Override
    public void notifyStatus(String gameId, int status) {
        Set<String> keys = holders.keySet();
        for (String key : keys) {
            SectionItem item = holders.get(key);
            // Several positions can hold the same game id, and each one that matches gets its own
            // notification.
            if (item.tag.equals(gameId)) {
                // The position passed to notifyItemChanged is recomputed from the item rather than
                // parsed from the map key.
                int section = indexOfItem(item);
                // The payload joins the id and the row, so id "42" at row 3 gives the payload
                // "423".
                notifyItemChanged(section, gameId + item.row);
            }
        }
    }

    @Override
    public void refreshData() {
        holders.clear();
        notifyDataSetChanged();
    }

    /**
     * Keys are adapter positions written as decimal strings, such as 7 becoming "7". A rebind at
     * the same position overwrites the entry, so each position holds at most one item.
     */
    protected Map<String, SectionItem> holders;
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_h5_and_single_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {

        GameInfo game = games.get(item.row);
        GameViewHolder vh = (GameViewHolder) holder;

        int pos = indexOfItem(item);
        // The tag must be set before the put, so that notifyStatus can match this entry by game
        // id.
        item.tag = game.gameId;
        holders.put("" + pos, item);


        vh.bind(game);

        // The first row gets no top margin and every later row gets 15dp. The params object is
        // changed in place.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) vh.gameImage.getLayoutParams();
        if (item.row == 0) {
            p.topMargin = 0;
        } else {
            p.topMargin = DensityUtils.dip2px(context, 15.0F);
        }


    }


    /**
     * 加载布局，相关处理
     */
    public class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Fields marked with ViewInject are null until ViewInjector.inject fills them in the
         * constructor.
         */
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView gameNameText;
        @ViewInject(R.id.tv_discount)
        private TextView discountText;
        @ViewInject(R.id.tv_desc_short)
        private TextView descText;
        @ViewInject(R.id.bt_download)
        private TextView downloadButton;
        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIcon;
        @ViewInject(R.id.iv_game_img)
        private ImageView gameImage;
        @ViewInject(R.id.ll_tags)
        public LinearLayout tagLayout;

        @ViewInject(cn.sy233.pay.R.id.pb_progress)
        private ProgressBar progressBar;

        public GameViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bind(GameInfo data) {
            bannerRequest.load(data.gameBanner).into(gameImage);
            iconRequest.load(data.gameIcon)
                    .into(gameIcon);
            gameNameText.setText(data.gameName);
            discountText.setText(data.gameDiscount);
            // A discount made only of digits hides the label, so "10" is hidden and "9.5" is
            // shown.
            discountText.setVisibility(TextUtils.isDigitsOnly(data.gameDiscount) ? View.GONE : View.VISIBLE);

            descText.setText(data.gameDesc);

            // This runs after the visibility rule above, so anything it sets on discountText takes
            // effect last.
            GameButtonHelper.setDiscountText(discountText, discountText, data, 4);
            GameButtonHelper.updateStateViews(context, data, downloadButton, progressBar, null, null);
            // This runs after updateStateViews on the same button and progress bar, so where both
            // set the same property, this call's value is the one kept.
            GameGridAdapter2.applyDownloadState(context, data, progressBar, downloadButton);
            bindTags(data);//tag

            // onClick reads these tags back. The button and the whole row share this holder as
            // their listener.
            downloadButton.setTag(data);
            downloadButton.setOnClickListener(this);
            itemView.setTag(data);
            itemView.setOnClickListener(this);
        }

        /**
         * With no topTag, the description is shown. Otherwise the chips replace the description.
         */
        private void bindTags(GameInfo info) {
            if (TextUtils.isEmpty(info.topTag)) {
                tagLayout.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                // convertTopTags runs before topTags is iterated below.
                info.convertTopTags();
                // A recycled holder still has the previous game's chips, so they are cleared
                // before the new ones are added.
                tagLayout.removeAllViews();
                for (GameInfo.TopTag tag : info.topTags) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) GameListAdapter.addTagView(context, tagLayout, tag).getLayoutParams();
                    // Each chip gets a 5dp gap on its right.
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 5.0F), 0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            GameInfo data = (GameInfo) v.getTag();
            // Row clicks reach the second case only when the inflated root carries the id
            // item_view. Any other id does nothing.
            switch (v.getId()) {
                case R.id.bt_download:
                    GameButtonHelper.onButtonClick(context, data, "");
                    break;

                case R.id.item_view:
                    // The game is cached under "DetailGameInfo" before the screen starts. A
                    // gameStatus of 5 opens ReservationDetailActivity, and any other status opens
                    // GameDetailActivityNew. context must be an Activity here, because it is cast
                    // for the scene transition.
                    PublicCache.getInstance().put("DetailGameInfo", data);
                    // 以共享元素动画打开详情页
                    ContextCompat.startActivity(context, new Intent(context, data.gameStatus == 5 ?
                            ReservationDetailActivity.class : GameDetailActivityNew.class),
                            ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                    Pair.create(gameIcon, "shareAnim")).toBundle());
                    break;

            }
        }
    }
}
