package navigation;

import android.content.Context;
import android.content.Intent;

import com.drararia.sy233.home.download.DownloadManagerActivity;
import com.drararia.sy233.home.search.SearchActivity;

/**
 * Opens the screens that title bars link to: the search and the download manager.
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
}
