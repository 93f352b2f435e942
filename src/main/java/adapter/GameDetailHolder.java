package adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;

import app.gamedetail.GameDetailViewHolder;

/**
 * The page of GameDetailActivityV14 under its title bar: the game's name, then the parts of
 * {@link GameDetailViewHolder} (video, screenshots, description, tags and, once the detail is
 * loaded, servers, players, related games, group and news).
 */
public class GameDetailHolder extends GameDetailViewHolder {

    @ViewInject(R.id.tv_game_name)
    private TextView nameView;

    public GameDetailHolder(Activity activity, View root) {
        super(root, activity);
    }

    /**
     * loaded is false for the game handed over by the list (it has no detail parts yet) and true
     * for the detail from the server.
     */
    public void bind(GameInfo gameInfo, boolean loaded) {
        super.bind(gameInfo, null);
        if (this.gameInfo == null) {
            return;
        }
        nameView.setText(this.gameInfo.gameName);
        if (loaded) {
            bindServices();
            bindPlayers(this.gameInfo.usrPlayList);
            bindRecommend(this.gameInfo.relatedGameList);
            bindGroupChat();
            bindInformation();
        }
    }
}
