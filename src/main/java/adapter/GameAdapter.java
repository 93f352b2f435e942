/*
 * Binds each GameInfo of a shared list into one row with icon, name, size and short text, tag
 * views and download state, using one image request built in the constructor for all rows. The
 * holder keeps the game as the tag of the row and of the download button. Its single click handler
 * reads the game from the clicked view and chooses by view id: the button goes to the download
 * helper, and any other view opens the detail screen with the game passed through PublicCache.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

import app.comment.GameListAdapter;
import app.imageload.RequestBuilder;

/**
 * 竖排游戏列表（图标、名称、大小与简介、标签、下载按钮），点击进入游戏详情
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
    private final Context context;
    private final List<GameInfo> games;
    /**
     * Built once and shared by every holder this adapter creates.
     */
    private final RequestBuilder<Drawable> imageLoader;

    public GameAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
        this.imageLoader = ImageLoader.getDefaultRequest(context);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gamelist_v2, parent, false), imageLoader);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // No theme is given, so the name keeps the layout's text color.
        holder.bind(games.get(position), null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return games == null ? 0 : games.size();
    }

    /**
     * Static and public, and it takes its image request as an argument, so it needs no adapter
     * instance.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView nameText;
        public TextView descText;
        public LinearLayout tagsLayout;
        public TextView downloadButton;
        public ProgressBar progressBar;
        /** 行尾可选的附加视图，调用方按需显示 */
        public View optionalView;
        private final RequestBuilder<Drawable> imageLoader;

        public GameViewHolder(View itemView, RequestBuilder<Drawable> imageLoader) {
            super(itemView);
            this.imageLoader = imageLoader;
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            descText = (TextView) itemView.findViewById(R.id.tv_size_and_desc);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags);
            downloadButton = (TextView) itemView.findViewById(R.id.bt_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            optionalView = itemView.findViewById(R.id.fl_optional);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        public void bind(GameInfo game, ThemeConfig theme) {
            // Both tags are needed because the click handler reads the game from whichever view
            // was clicked.
            itemView.setTag(game);
            downloadButton.setTag(game);
            nameText.setText(game.gameName);
            if (theme != null) {
                nameText.setTextColor(theme.mainTextColor);
            }
            imageLoader.load(game.gameIcon + "?imageView2/2/w/160/h/160").into(iconView);
            // A size of 0 shows only the short description; otherwise the formatted size, three
            // spaces, then the description.
            descText.setText(game.gameSize == 0 ? game.gameDescShort
                    : FileUtils.formatSize(game.gameSize) + "   " + game.gameDescShort);
            // Old tags are cleared because holders are reused; new ones are parsed only when
            // topTag is not empty.
            tagsLayout.removeAllViews();
            if (!TextUtils.isEmpty(game.topTag)) {
                game.convertTopTags();
                for (GameInfo.TopTag tag : game.topTags) {
                    GameListAdapter.addTagView(itemView.getContext(), tagsLayout, tag);
                }
            }
            GameButtonHelper.updateStateViews(itemView.getContext(), game, downloadButton, progressBar, null, null);
        }

        @Override
        public void onClick(View v) {
            GameInfo game = (GameInfo) v.getTag();
            // A view without a game tag is ignored.
            if (game == null) {
                return;
            }
            Context context = v.getContext();
            if (v.getId() == R.id.bt_download) {
                GameButtonHelper.onButtonClick(context, game, "");
            } else {
                // The game is handed over under the "DetailGameInfo" key before the screen starts.
                PublicCache.getInstance().put("DetailGameInfo", game);
                context.startActivity(new Intent(context, GameDetailActivityNew.class));
            }
        }
    }
}
