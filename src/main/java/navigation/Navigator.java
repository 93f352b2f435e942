package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.h5game.H5GameActivity;
import com.drararia.sy233.home.download.DownloadManagerActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.SearchActivity;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;

import popup.SharePopup;

/**
 * Opens the screens that title bars link to: the search and the download manager; and from the
 * game detail (GameDetailActivityV14) the game itself and a share.
 */
public final class Navigator {

    private Navigator() {
    }

    /** The search, for games (SearchActivity's action 0). */
    public static void openSearch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra("action", 0));
    }

    public static void openDownload(Context context) {
        context.startActivity(new Intent(context, DownloadManagerActivity.class));
    }

    /**
     * Plays an H5 game as GameButtonHelper's start-game state does: the game is recorded as
     * played and handed to H5GameActivity through PublicCache.
     */
    public static void startGame(Activity activity, GameInfo gameInfo) {
        DataManager.getInstance(activity).updateGameLists(gameInfo, true);
        PublicCache.getInstance().put(H5GameActivity.DETAIL_GAME_INFO_KEY, gameInfo);
        activity.startActivity(new Intent(activity, H5GameActivity.class));
    }

    /** position is SharePopup's share target; any other value shares nothing. */
    public static void share(Activity activity, int position, String title, String desc, String url, String icon) {
        switch (position) {
            case SharePopup.SHARE_WECHAT:
                ShareHelper.startShare(activity, ShareType.WEIXIN, title, desc, url, icon);
                break;
            case SharePopup.SHARE_WECHAT_MOMENTS:
                ShareHelper.startShare(activity, ShareType.WEIXIN_FRIENDS, title, desc, url, icon);
                break;
            case SharePopup.SHARE_QQ:
                ShareHelper.startShare(activity, ShareType.QQ, title, desc, url, icon);
                break;
            case SharePopup.SHARE_QZONE:
                ShareHelper.startShare(activity, ShareType.QQ_ZONE, title, desc, url, icon);
                break;
            default:
                break;
        }
    }
}
