/*
 * Builds one banner page per GameInfo in `games`, for a reservation carousel, by inflating an item
 * layout and handing it to a fresh BannerItemHolder. The holder fills in the screenshot, icon,
 * name, launch-time text and reserve label, then sets up a video player whose controller shows
 * either a playable video or a static cover. A tap on the page puts the game in PublicCache and
 * starts ReservationDetailActivity with a shared-element transition on the icon. A tap on the
 * button hands the game to GameButtonHelper. `games` is the only data shared by page creation and
 * the page count, and setData just swaps that list reference.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.banner.BannerPagerAdapter;
import app.imageload.RequestBuilder;
import android.support.v4.util.Pair;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.VideoController;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.util.List;

/**
 * 首页预约游戏
 */
public class HomeReservationBanner extends BannerPagerAdapter {

    /**
     * Used for string lookups and the video controller, and cast to AppCompatActivity and to
     * Activity in the holder, so it must be an AppCompatActivity.
     */
    private Context context;
    /**
     * Page positions index straight into this list, and getRealCount returns its size, so it must
     * not be null.
     */
    private List<GameInfo> games;
    private LayoutInflater inflater;
    /**
     * One request builder shared by every page for the screenshot, the icon and the video cover
     * image.
     */
    protected RequestBuilder<Drawable> imageLoader;

    public HomeReservationBanner(Context context, RollPagerView viewPager, List<GameInfo> games) {
        super(viewPager);
        this.context = context;
        this.games = games;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getDefaultRequest(context);
    }

    @Override
    public View createPageView(ViewGroup container, int position) {
        // Inflated with no parent, so the root layout's own layout params from the XML are not
        // applied here.
        View itemView = inflater.inflate(R.layout.item_home_game_reservation, null);
        BannerItemHolder itemHolder = new BannerItemHolder(itemView);
        // The position is used directly as a list index, so it must stay below getRealCount().
        itemHolder.bind(games.get(position));
        return itemView;
    }

    /**
     * Only replaces the reference; pages that already exist keep showing the games they were bound
     * with.
     */
    public void setData(List<GameInfo> games) {
        this.games = games;
    }

    @Override
    public int getRealCount() {
        // Throws if the list is null.
        return games.size();
    }

    /**
     * A new holder is made for each page and never reused; ViewInjector fills the annotated fields
     * by id, and the name field takes its id from a different R class.
     */
    class BannerItemHolder {
        @ViewInject(R.id.iv_game_icon)
        ImageView gameIcon;
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        TextView gameName;
        @ViewInject(R.id.tv_online_time)
        TextView onlineTime;
        @ViewInject(R.id.tv_button)
        TextView reserveButton;
        @ViewInject(R.id.iv_screenshot)
        ImageView screenshot;
        @ViewInject(R.id.video_player)
        NiceVideoPlayer videoPlayer;
        View itemView;

        BannerItemHolder(View view) {
            itemView = view;
            ViewInjector.inject(this, view);
        }

        void bind(final GameInfo info) {
            imageLoader.load(info.medium).into(screenshot);
            imageLoader.load(info.gameIcon).into(gameIcon);
            gameName.setText(info.gameName);
            // A null or empty time string shows a fixed placeholder; otherwise the value is
            // wrapped, so "X" becomes "预计 X 上线".
            if (TextUtils.isEmpty(info.uploadingTimeStr)) {
                onlineTime.setText("敬请期待");
            } else {
                onlineTime.setText("预计 " + info.uploadingTimeStr + " 上线");
            }
            // The label reflects info.reservation at bind time, and nothing in this holder updates
            // it after the button is clicked.
            reserveButton.setText(info.reservation ? context.getString(R.string.reservationed) : context.getString(R.string.reservation));
            // Listeners capture this page's GameInfo, so each page opens its own game.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToDetail(info, gameIcon);
                }
            });

            reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameButtonHelper.onReserveClick(context, info, "");
                }
            });

            bindVideoPlayer(info,imageLoader);
        }

        /**
         * The controller is built fresh on every call, and the size text, duration and cover are
         * set before it is attached to the player.
         */
        public void bindVideoPlayer(GameInfo info,RequestBuilder<Drawable> imageLoader) {
            // A video counts only when the flag is set and the URL is non-empty; if either fails,
            // the cover falls back to info.medium and the start control is hidden.
            boolean hasVideo = info.isVideo && !TextUtils.isEmpty(info.gameBannerVideo);

            final VideoController controller = new VideoController(context);
            controller.setCompleBg(R.drawable.bg_radius_trans);
            videoPlayer.setContainerColor(Color.WHITE);
            // The traffic-size text is set even when there is no video.
            controller.setVideoSize("播放将消耗"+ FileUtils.formatSize(info.videoSize)+"流量");
            // A duration of 0 leaves the controller's length unset.
            if(info.videoDuration!=0)
                controller.setLength(info.videoDuration);
            imageLoader.load(hasVideo ? info.gameCoverImg : info.medium).into(controller.getImageView());
            videoPlayer.setController(controller);
            // Throws ClassCastException if the context is not an AppCompatActivity.
            videoPlayer.setActivity((AppCompatActivity) context);
            if (hasVideo) {
                videoPlayer.setUp(info.gameBannerVideo);
                controller.setStartVisible(View.VISIBLE);
            } else {
                controller.setStartVisible(View.GONE);
            }
        }

        private void jumpToDetail(GameInfo gameInfo, View view) {
            // The game reaches the detail screen through the shared cache under "DetailGameInfo",
            // not through intent extras.
            PublicCache.getInstance().put("DetailGameInfo", gameInfo);
            Intent intent = new Intent(context, ReservationDetailActivity.class);
            // The icon view is the shared element under the name "shareAnim", and the context must
            // be an Activity for the cast.
            ContextCompat.startActivity(context, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                            Pair.create(view, "shareAnim")).toBundle());
        }
    }
}
