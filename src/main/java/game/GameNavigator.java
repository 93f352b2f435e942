package game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;

/**
 * Opens a game's detail page. The page reads the game from PublicCache under its GAME_INFO_KEY; a
 * shared view (the game's icon) animates into the page when one is given.
 */
public class GameNavigator {

    private GameNavigator() {
    }

    public static void openGameDetail(Activity activity, GameInfo gameInfo, View sharedView) {
        PublicCache.getInstance().put(GameDetailActivityNew.GAME_INFO_KEY, gameInfo);
        Intent intent = new Intent(activity, GameDetailActivityNew.class);
        if (sharedView == null) {
            activity.startActivity(intent);
        } else {
            ContextCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    Pair.create(sharedView, "shareAnim")).toBundle());
        }
    }
}
