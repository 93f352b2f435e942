package app.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

/**
 * Games to pick from (search results, played games), one a row. A game without id is a filler
 * that the index grouping adds; it shows nothing and takes no taps.
 */
public class SearchResultAdapter extends SectionAdapter {

    protected final Context context;
    protected final List<GameInfo> games;
    protected final LayoutInflater inflater;
    protected final RequestBuilder<Drawable> iconLoader;
    protected OnGameClickListener listener;

    public SearchResultAdapter(Context context, CustomRecycler recycler, List<GameInfo> games) {
        super(recycler);
        this.context = context;
        this.games = games;
        inflater = LayoutInflater.from(context);
        iconLoader = ImageLoader.getDefaultRequest(context);
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType(int section) {
        return games.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new GameHolder(inflater.inflate(R.layout.item_trade_game, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        ((GameHolder) holder).bind(games.get(item.row));
    }

    public class GameHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView saleCount;

        public GameHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            name = (TextView) itemView.findViewById(R.id.tv_game_name);
            saleCount = (TextView) itemView.findViewById(R.id.tv_sale_count);
        }

        public void bind(final GameInfo game) {
            boolean filler = TextUtils.isEmpty(game.gameId);
            itemView.setVisibility(filler ? View.INVISIBLE : View.VISIBLE);
            name.setText(game.gameName);
            saleCount.setText(game.onsaleNum > 0 ? game.onsaleNum + "个账号在售" : "");
            if (!filler) {
                iconLoader.load(game.gameIcon).into(icon);
            }
            itemView.setOnClickListener(filler ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGameSelected(game);
                    }
                }
            });
        }
    }

    public interface OnGameClickListener {
        void onGameSelected(GameInfo gameInfo);
    }
}
