/*
 * Lists reservation games on top of GameListAdapter and adds an inline video player and a
 * screenshot strip to each row. The constructor needs an Activity, which it passes to every
 * holder, but the check runs only after super() and buildSections() have finished. A bind first
 * runs the base bind, then hides the tag frame. If onLoadStateChanged has flagged the row, it
 * pauses the player once, then binds the video and the screenshots. onLoadStateChanged flags the
 * item and, for video items, posts a partial refresh of that row. onViewRecycled releases the
 * player of any row leaving the screen. Each holder keeps the last bound gameId in its player's
 * tag to decide whether the video must be rebound.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.goods.GameListAdapter;
import app.gamedetail.GameDetailViewHolder;
import android.support.v4.util.Pair;
import app.util.Logger;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter.SectionItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.util.List;

public class ReservationAdapter extends GameListAdapter {

    private static final int TYPE_HEADER = 9999990;
    private static final int TYPE_FOOTER = 9999991;

    private static final String TIME_KEY = "time";
    private Activity activity;

    public ReservationAdapter(Context context, CustomRecycler recyclerView, List<GameInfo> allDatas, int ranking) {
        super(context, recyclerView, allDatas, null);
        // The ranking is stored in the inherited flags field before buildSections() runs.
        flags = ranking;
        buildSections();
        // A non-Activity context is rejected only after the base setup has already run.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context 需要传Activity");
        }
        activity = (Activity) context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ReservationViewHolder(inflater.inflate(R.layout.item_game_reservation, null), activity);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        super.bindViewHolder(holder, item);
        // If the row's item is null, the reservation-specific binding is skipped and only the base
        // bind is kept.
        GameInfo info = sections.get(item.section).getItem(item.row);
        if (info == null) {
            return;
        }
        ReservationViewHolder gameHolder = (ReservationViewHolder) holder;
        gameHolder.tagFrame.setVisibility(View.GONE);
        // recycler is set by onLoadStateChanged; this bind pauses the player once and clears the
        // flag, so each flag causes exactly one pause.
        if (info.recycler){
            gameHolder.videoPlayer.pause();
            info.recycler = false;
        }
        gameHolder.bindVideo(info);
        gameHolder.bindScreenshots(info);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only reservation holders own a player to release.
        if (holder instanceof ReservationViewHolder) {
            ReservationViewHolder gameViewHolder = (ReservationViewHolder) holder;
            if (gameViewHolder.videoPlayer != null) {
                gameViewHolder.videoPlayer.releasePlayer();
            }
        }
    }

    @Override
    public void onLoadStateChanged(final boolean isReset,final int position) {
        try {
            SectionItem item = getItem(position);
            GameInfo info = sections.get(item.section).getItem(item.row);
            boolean hasVideo = info.isVideo && !TextUtils.isEmpty(info.gameBannerVideo);
            info.recycler = true;
            if (hasVideo) {
                recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position,"");
                    }
                });
            }
        } catch (Exception e) {
            Logger.error( "NULL");
            Logger.error("NULL");
        }
    }

    public static class ReservationViewHolder extends GameItemViewHolder {
        public View scrollView;
        public LinearLayout screenshotLayout;
        public NiceVideoPlayer videoPlayer;
        public Activity activity;
        /**
         * Reset to false at the end of every bindVideo, so it is true only while one call is
         * binding a different game.
         */
        public boolean rebinding;

        public ReservationViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            scrollView = itemView.findViewById(R.id.hv_hscrollview);
            screenshotLayout = (LinearLayout) itemView.findViewById(R.id.ll_game_screenshot);
            videoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.nice_video_player);
        }

        public void bindScreenshots(GameInfo info) {
            GameDetailViewHolder.showScreenshots(activity, info, scrollView, screenshotLayout);
        }

        public void bindVideo(GameInfo info) {
            if (videoPlayer != null) {
                // The tag holds the gameId of the last bind; on the first bind it is null, which
                // forces a rebind. info.gameId must not be null, because equals is called on it.
                String tag =(String)videoPlayer.getTag();
                if(!info.gameId.equals(tag))
                    rebinding = true;
                videoPlayer.setTag(info.gameId);
            } else {
                // With no player view present, a rebind is always requested.
                rebinding = true;
            }
            GameDetailViewHolder.showVideoPlayer(activity, info,rebinding,false,videoPlayer,scrollView,screenshotLayout);
            rebinding = false;
        }

        @Override
        public void openDetail(Context context,GameInfo info){
            PublicCache.getInstance().put("DetailGameInfo", info);
            ContextCompat.startActivity(context, new Intent(context, ReservationDetailActivity.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                            Pair.create(gameIcon, "shareAnim")).toBundle());
        }
    }
}
