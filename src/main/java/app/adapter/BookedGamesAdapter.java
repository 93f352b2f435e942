/*
 * Shows booked games in up to two sections, online games before offline ones, each under a header
 * row. The constructor stores both lists and calls buildSections, which turns each non-empty list
 * into a PagedList tagged with its own header view type before the parent build step runs.
 * createFooterViewHolder maps those types to BookedHeaderViewHolder, which titles the section and,
 * on the online header, may show a button that opens OnlineGamesActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.goods.GameListAdapter;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.mygames.OnlineGamesActivity;

import java.util.ArrayList;
import java.util.List;

public class BookedGamesAdapter  extends GameListAdapter {
    private List<GameInfo> offlineGames, onlineGames;
    private static final int TYPE_ONLINE_HEADER = 361;
    private static final int TYPE_OFFLINE_HEADER = 360;

    public BookedGamesAdapter(Context mContext, CustomRecycler recyclerView, List<GameInfo> offlineGames, List<GameInfo> onlineGames) {
        super(mContext, recyclerView, null, null);
        flags = 70;
        this.offlineGames = offlineGames;
        this.onlineGames = onlineGames;
        // sections is created here, before buildSections, because buildGameSections clears and
        // refills this list.
        sections = new ArrayList<>();
        // Each section shows its header: SectionAdapter builds one for every section.
        buildSections();
    }

    @Override
    protected void buildSections() {
        // Clearing and refilling sections first means a rebuild never adds duplicate sections.
        buildGameSections();
        super.buildSections();
    }

    protected void buildGameSections() {
        sections.clear();
        // A null or empty list adds no section, so its header is not shown either; with both lists
        // empty there are no sections at all. The online section is added before the offline one.
        if (onlineGames != null && onlineGames.size() > 0) {
            PagedList footer = new PagedList(onlineGames, TYPE_ONLINE_HEADER, 0);
            sections.add(footer);
        }
        if (offlineGames != null && offlineGames.size() > 0) {
            PagedList footer = new PagedList(offlineGames, TYPE_OFFLINE_HEADER, 0);
            sections.add(footer);
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Both header types inflate the same layout; the boolean tells the holder which section it
        // heads. Any other view type goes to the parent.
        if (viewType == TYPE_ONLINE_HEADER) {
            View view = View.inflate(context, R.layout.item_booked_games_header, null);
            BookedHeaderViewHolder holder = new BookedHeaderViewHolder(view, true);
            return holder;
        } else if (viewType == TYPE_OFFLINE_HEADER) {
            View view = View.inflate(context, R.layout.item_booked_games_header, null);
            BookedHeaderViewHolder holder = new BookedHeaderViewHolder(view, false);
            return holder;
        }
        return super.createFooterViewHolder(parent, viewType);
    }

    public class BookedHeaderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_more)
        private TextView moreButton;
        @ViewInject(jiguang.chat.R.id.tv_title)
        private TextView titleView;

        public BookedHeaderViewHolder(View itemView, boolean online) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            // Shown only on the online header with at least five online games: 4 games hide it, 5
            // show it. Short-circuiting keeps the offline header from reading onlineGames.
            moreButton.setVisibility(online && onlineGames.size() >= 5 ? View.VISIBLE : View.GONE);

            String title = online ? "已上线的游戏" : "未上线的游戏";
            titleView.setText(title);
        }

        @ViewClick(values = R.id.tv_more)
        private void onMoreClick(View view) {
            switch (view.getId()) {
                case R.id.tv_more:
                    Intent intent = new Intent(BookedGamesAdapter.this.context, OnlineGamesActivity.class);
                    BookedGamesAdapter.this.context.startActivity(intent);
                    break;
            }
        }

    }
}
