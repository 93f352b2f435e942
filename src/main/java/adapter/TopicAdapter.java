/*
 * Lists a topic as one header row followed by one row per game. The header shows the topic's cover
 * and introduction. The game rows reuse GameListAdapter's holder, and one shared image request
 * builder serves both kinds of row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.HomeTopicParser;
import com.drararia.sy233.utils.ImageLoader;

import java.util.Collections;
import java.util.List;

import app.comment.GameListAdapter;
import app.imageload.RequestBuilder;

/**
 * 专题详情列表：第一行是专题封面与介绍，其后是专题里的游戏
 */
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only at position 0. Every other position is a game row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_GAME = 2;

    private final Context context;
    private final HomeTopicParser topic;
    private final List<GameInfo> games;
    /**
     * One request builder, created once, loads the cover and every game row's images.
     */
    private final RequestBuilder<Drawable> imageLoader;

    public TopicAdapter(Activity context, RecyclerView recyclerView, HomeTopicParser topic) {
        this.context = context;
        this.topic = topic;
        // A null game list becomes empty, so the adapter still shows the header row.
        this.games = topic.itemList == null ? Collections.<GameInfo>emptyList() : topic.itemList;
        this.imageLoader = ImageLoader.getDefaultRequest(context);
        // A layout manager is added only when the RecyclerView has none, so one set by the caller
        // is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, whatever the list holds.
        return position == 0 ? TYPE_HEADER : TYPE_GAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_topic_header, parent, false));
        }
        // Game rows reuse GameListAdapter's holder with the shared image loader.
        return new GameListAdapter.GameListHolder(inflater.inflate(R.layout.item_gamelist_v, parent, false), imageLoader);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shifts game rows down by one, so position 3 binds games.get(2).
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            imageLoader.load(topic.thumbnail).into(header.coverImage);
            header.introText.setText(topic.introduce);
        } else {
            ((GameListAdapter.GameListHolder) holder).bindItem(games.get(position - 1), null);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty game list gives a single row.
        return games.size() + 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView introText;

        HeaderHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.civ_bigicon);
            introText = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
