/*
 * Lets the user browse games by category, with tags from the server on the left and the selected
 * tag's games on the right. onCreate wires both lists, the search bar and the previous/next
 * gestures, then calls loadTags. When that succeeds, the tags and the preselected id from the
 * intent go to the TagAdapter. The adapter reports selections through onTagSelected, which
 * refreshes the neighbour hints and fills the game list from gameCacheByTag or from a request.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeNextLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.customview.SpaceItemDecoration;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.search.model.TagModel;
import com.drararia.sy233.home.search.model.TagModelParser;
import com.drararia.sy233.utils.ImageLoader;

import adapter.GameAdapter;
import adapter.TagAdapter;

import http.JsonCallback;
import http.RequestBuilder;


import navigation.Navigator;

import app.util.DensityUtils;
import util.MessageReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(valueStr = "R.layout.activity_all_type_list")
public class AllTypeListActivity extends BaseActivity implements TagAdapter.OnTagSelectedListener {

    /**
     * Key under which onCreate registers this activity on CallbackBus; onDestroy unregisters with
     * the same key, so the two must match.
     */
    public static String TAG = AllTypeListActivity.class.getSimpleName();

    /**
     * Intent extra holding the id of the tag to preselect; onCreate copies it into selectedTagId,
     * which loadTags passes to setTags.
     */
    public static String EXTRA_SELECTED_TAG = "data1";

    private RecyclerView tagRecycler;
    private RecyclerView gameRecycler;

    private TagAdapter tagAdapter;
    private GameListAdapter gameAdapter;

    @ViewInject(valueStr = "R.id.tv_pull_down")
    private TextView pullDownText;
    @ViewInject(valueStr = "R.id.fl_up_down")
    private View pullDownLayout;
    @ViewInject(valueStr = "R.id.iv_next_tap")
    private ImageView nextTapImage;
    @ViewInject(valueStr = "R.id.tv_pull_up")
    private TextView pullUpText;
    @ViewInject(valueStr = "R.id.fl_up_tap")
    private View pullUpLayout;
    @ViewInject(valueStr = "R.id.iv_previous_tap")
    private ImageView previousTapImage;

    /**
     * Games per tag id, filled only by a successful fetch and never cleared here, so a tag loaded
     * once is shown again without a new request for the life of the screen.
     */
    private Map<String, List<GameInfo>> gameCacheByTag = new HashMap<>();
    /**
     * Same list the TagAdapter shows; updateTapHints indexes it with the adapter's selected
     * position to name the neighbouring tags. Empty until the tag request succeeds.
     */
    private List<TagModel> tagList = Collections.emptyList();
    /**
     * Id of the tag whose games should be visible; it starts as the intent extra and is
     * overwritten on every selection, and a game response is displayed only if its tag still
     * equals it.
     */
    private String selectedTagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallbackBus.getInstance().register(TAG, this);
        selectedTagId = getIntent().getStringExtra(EXTRA_SELECTED_TAG);

        initStateHelper();

        showStatusFull("", "搜游戏", "搜索", 49);
        getStateHelper().searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openSearch(AllTypeListActivity.this);
            }
        });

        setSpinnerVisible(true);

        gameRecycler = (RecyclerView) findViewById(R.id.recycler);
        gameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        gameAdapter = new GameListAdapter(this);
        gameRecycler.setAdapter(gameAdapter);
        int padding = DensityUtils.dp2px(this, 15f);
        // 15dp padding on all four sides of the game list, converted to pixels for the current
        // screen density.
        gameRecycler.setPadding(padding, padding, padding, padding);
        gameRecycler.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(this, 13),
                1));

        tagRecycler = (RecyclerView) findViewById(R.id.left_index_recycler);
        tagRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tagAdapter = new TagAdapter(this, this);
        tagRecycler.setAdapter(tagAdapter);

        SwipeNextLayout swipeNextLayout = (SwipeNextLayout) findViewById(R.id.pre_or_next);
        // Swiping past the ends of the game list moves to the neighbouring tag: onPre to the
        // previous one, onNext to the next.
        swipeNextLayout.setOnPreOrNextListener(new SwipeNextLayout.OnPreOrNextListener() {
            @Override
            public void onPre() {
                selectPreviousTag();
            }

            @Override
            public void onNext() {
                selectNextTag();
            }
        });

        // The hint areas act like the swipes: tapping the upper one selects the previous tag, the
        // lower one the next.
        pullUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPreviousTag();
            }
        });
        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNextTag();
            }
        });

        try {
            loadTags();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        if (view.getId() == R.id.toolbar_search) {
            Navigator.openSearch(this);
        }
    }

    /**
     * Moves the adapter's selection one step back, then scrolls the tag list to whatever position
     * the adapter reports afterwards, so the selected row is on screen.
     */
    private void selectPreviousTag() {
        tagAdapter.selectPrevious();
        LinearLayoutManager layoutManager = (LinearLayoutManager) tagRecycler.getLayoutManager();
        layoutManager.scrollToPosition(tagAdapter.getSelectedPosition());
    }

    private void selectNextTag() {
        tagAdapter.selectNext();
        LinearLayoutManager layoutManager = (LinearLayoutManager) tagRecycler.getLayoutManager();
        layoutManager.scrollToPosition(tagAdapter.getSelectedPosition());
    }

    /**
     * Sets both hint texts and arrow icons from the selected position. Example with tags [A, B,
     * C]: at 1 the pull-up hint names C and the pull-down hint names A, with both arrows active.
     * At 0 the pull-down hint keeps 到顶了... and the previous arrow is dimmed. At 2 the pull-up hint
     * keeps 到底了... and the next arrow is dimmed.
     */
    private void updateTapHints() {
        int curTagPosition = tagAdapter.getSelectedPosition();
        boolean disPre = false;
        boolean disNext = false;
        String pullDownTagStr = "到顶了...";
        String pullUpTagStr = "到底了...";
        if (curTagPosition == 0) {
            pullUpTagStr = String.format("上拉查看【%s】游戏", tagList.get(curTagPosition + 1).tagName);
            disPre = true;
        } else if (curTagPosition == tagAdapter.getItemCount() - 1) {
            pullDownTagStr = String.format("下拉查看【%s】游戏", tagList.get(curTagPosition - 1).tagName);
            disNext = true;
        } else {
            pullUpTagStr = String.format("上拉查看【%s】游戏", tagList.get(curTagPosition + 1).tagName);
            pullDownTagStr = String.format("下拉查看【%s】游戏", tagList.get(curTagPosition - 1).tagName);
        }
        pullDownText.setText(pullDownTagStr);
        pullUpText.setText(pullUpTagStr);

        previousTapImage.setImageResource(disPre ? R.mipmap.ic_left_arow_up_dis : R.mipmap.ic_left_arow_up);
        nextTapImage.setImageResource(disNext ? R.mipmap.ic_left_arow_down_dis : R.mipmap.ic_left_arow_down);
    }

    /**
     * 加载所有游戏标签的请求API
     */
    private synchronized void loadTags() throws InterruptedException {
        String url = "http://app.games.example/app/home/index/findAllTags";
        new RequestBuilder.Builder()
                .init()
                .tag((Object) url)
                .url(url)
                .build()
                .enqueue(new JsonCallback<TagModelParser>(TagModelParser.class) {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        // On failure the message is reported and shown as an empty-state page; no
                        // retry is made here.
                        MessageReporter.report(message);
                        showStateMessage(R.mipmap.nothing, message, false);
                    }

                    @Override
                    public void onSuccess(int resultCode, TagModelParser parse) {
                        /* 隐藏loadingView */
                        setSpinnerVisible(false);

                        // Assigned before setTags, so if the adapter reports a selection while
                        // taking the new tags, updateTapHints already indexes the same list.
                        tagList = parse.itemList;
                        tagAdapter.setTags(parse.itemList, selectedTagId);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister(TAG);
    }

    @Override
    public void onTagSelected(final TagModel tag) {
        // Hints are recomputed from the adapter's selected position rather than from the tag
        // argument.
        updateTapHints();
        // Updated before any request goes out, so the check in the response compares against the
        // latest selection.
        selectedTagId = tag.tagId;

        // Emptied first so the previous tag's games don't stay visible while this tag's games are
        // fetched.
        gameAdapter.clear();

        // Cache hit: the stored list is shown at once and no request is sent.
        if (gameCacheByTag.containsKey(tag.tagId)) {
            gameAdapter.setGames(gameCacheByTag.get(tag.tagId));
        } else {
            // Asks for page 1 with a page size of 999, so a whole tag comes in one response; no
            // further pages are requested.
            new RequestBuilder.Builder()
                    .init()
                    .param("pageNumber", 1)
                    .param("pageSize", 999)
                    .param("tagId", tag.tagId)
                    .tag((Object) "http://app.games.example/app/home/index/showByTags")
                    .url("http://app.games.example/app/home/index/showByTags")
                    .build()
                    .enqueue(new JsonCallback<GameListParse>(GameListParse.class) {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            // Nothing is cached on failure, so selecting the same tag again
                            // repeats the request; the list stays empty meanwhile.
                            MessageReporter.report(message);
                        }

                        @Override
                        public void onSuccess(int resultCode, GameListParse parse) {
                            // A response arriving after the activity started finishing is dropped.
                            if (isFinishing()) {
                                return;
                            }
                            // Cached even when the user has moved on. Example: select A, then B
                            // before A's reply arrives; A's games are stored under A but not
                            // shown, and returning to A uses the cache.
                            gameCacheByTag.put(tag.tagId, parse.itemList);
                            if (android.text.TextUtils.equals(tag.tagId, selectedTagId)) {
                                gameAdapter.setGames(gameCacheByTag.get(tag.tagId));
                            }
                        }
                    });
        }
    }

    @Override
    public String getPageTitle() {
        return "所有分类页面";
    }

    /**
     * Right-hand list adapter with a single view type: every row is a GameAdapter.GameViewHolder
     * inflated from item_gamelist_v2.
     */
    class GameListAdapter extends RecyclerView.Adapter {
        private List<GameInfo> games = Collections.emptyList();
        private LayoutInflater inflater;
        private app.imageload.RequestBuilder<Drawable> imageLoader;

        private GameListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader
                    .getDefaultRequest(context);
        }

        public void clear() {
            games = Collections.emptyList();
            notifyDataSetChanged();
        }

        public void setGames(List<GameInfo> games) {
            // Keeps the list reference it is given, which is the list stored in gameCacheByTag,
            // and redraws every row.
            this.games = games;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGameViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGameViewHolder((GameAdapter.GameViewHolder) holder, position);
        }

        public GameAdapter.GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
            return new GameAdapter.GameViewHolder(inflater.inflate(R.layout.item_gamelist_v2,
                    parent, false), imageLoader);
        }

        public void bindGameViewHolder(GameAdapter.GameViewHolder holder, int position) {
            // The optional view is hidden on every bind, so a recycled holder never carries it
            // over; bind gets null as its second argument.
            holder.optionalView.setVisibility(View.GONE);
            holder.bind(games.get(position), null);
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }
}
