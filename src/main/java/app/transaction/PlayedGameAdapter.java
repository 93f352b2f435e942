/*
 * Shows one row per played game, with its icon, name and count of accounts for sale. Tapping a row
 * sends that game through CallbackManager under a fixed key and target, then closes the hosting
 * activity, so the context must be a BaseActivity.
 */
package app.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

public class PlayedGameAdapter extends SectionAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GameInfo> games;
    /**
     * Shared image request from ImageLoader, reused for every row's icon.
     */
    private RequestBuilder<Drawable> imageLoader;

    public PlayedGameAdapter(Context context, CustomRecycler customRecycler, List<GameInfo> games) {
        super(customRecycler);
        this.context = context;
        this.games = games;
        imageLoader = ImageLoader.getDefaultRequest(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getRowCount(int row) {
        // A null list yields no rows, and the same count is returned whatever argument is passed.
        return (games == null) ? 0 : games.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PlayedGameHolder(inflater.inflate(R.layout.item_trans_my_played, null));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        PlayedGameHolder playedGameHolder = (PlayedGameHolder) holder;
        // item.row is used directly as the index into games.
        GameInfo gameInfo = games.get(item.row);
        playedGameHolder.bind(gameInfo);
        playedGameHolder.itemView.setTag(gameInfo);
        playedGameHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInfo gameInfo = (GameInfo) v.getTag();
                // Delivers the game to whatever is registered for this key and target, then goes
                // back to the previous screen.
                CallbackManager.getInstance().invoke("selectedGame", "TransactionBuyFragment", true, gameInfo);
                ((BaseActivity) context).onBackPressed();
            }
        });
    }

    public class PlayedGameHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIcon;

        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView gameName;

        @ViewInject(R.id.tv_sale_count)
        private TextView saleCount;

        public PlayedGameHolder(View itemView) {
            super(itemView);

            ViewInjector.inject(this, itemView);
        }

        /**
         * Loads the icon asynchronously into the row and fills the name and sale-count texts.
         */
        public void bind(GameInfo gameInfo) {
            imageLoader.load(gameInfo.gameIcon).into(gameIcon);
            gameName.setText(gameInfo.gameName);
            saleCount.setText(gameInfo.onsaleNum + "个账号在售");
        }
    }
}
