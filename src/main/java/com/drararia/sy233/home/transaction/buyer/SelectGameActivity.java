/*
 * Lets the user pick a game to buy from: a grouped, indexed list of all games is shown first,
 * typing fetches keyword suggestions, and a submitted search shows paged results. Server replies
 * arrive through the callback ids passed to the API calls, which match the @CallbackMethad methods
 * here. showState switches which of the all-games panel, suggestion list, empty message or result
 * list is visible, and remembers it in currentState for back handling. A chosen game is sent back
 * through CallbackManager and the activity finishes. Submitted keywords are kept as a ten-entry
 * history in PublicCache and handed to the recommend adapter.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.customview.SuspensionDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.search.model.WordModel;
import com.drararia.sy233.utils.ClickUtils;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;

import app.util.Logger;

import app.account.ServerApiClient;
import app.account.GoodsApi;

import app.home.adapter.WordListAdapter;

import app.transaction.GameRecommendAdapter;
import app.transaction.SearchResultAdapter;

import helper.GameDataHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@ContentView(value = R.layout.activity_select_game)
public class SelectGameActivity extends RefreshLimitActivity
        implements WordListAdapter.OnWordClickListener,
        SearchResultAdapter.OnGameClickListener {
    /**
     * Distinct view states used by showState and onBackPressed; only their identity matters.
     */
    private static final int STATE_ALL_GAMES = 0x111;
    private static final int STATE_WORDS = 0x112;
    private static final int STATE_EMPTY = 0x113;
    private static final int STATE_RESULT = 0x114;
    @ViewInject(R.id.game_recyclerview)
    private CustomRecycler gameRecycler;
    @ViewInject(R.id.word_recyclerview)
    private CustomRecycler wordRecycler;
    @ViewInject(R.id.fl_all_games)
    private FrameLayout allGamesLayout;
    @ViewInject(R.id.indexbar)
    private IndexBar indexBar;
    @ViewInject(R.id.tv_sideBar_hint)
    private TextView sideBarHint;
    private List<GameInfo> gameList;
    private SearchResultAdapter gameResultAdapter;
    private List<String> wordList;
    private WordListAdapter wordAdapter;
    /**
     * True when the next search reply should replace gameList rather than append a page.
     */
    private boolean isFirstPage = true;
    private List<GameInfo> allGames;
    private GameRecommendAdapter recommendAdapter;
    /**
     * Cleared while the search box text is set from code, so afterTextChanged does not fire a
     * suggestion request for it.
     */
    private boolean textWatchEnabled = true;
    /**
     * Most recent keyword first; re-read from PublicCache before each change.
     */
    private LinkedList<String> historyList;
    /**
     * Which request to repeat on retry: -1 none, 0 reload all games, 1 rerun the current search.
     */
    private int pendingAction = -1;
    /**
     * Anything other than STATE_ALL_GAMES makes back return to the all-games view instead of
     * closing.
     */
    private int currentState = STATE_ALL_GAMES;
    private SuspensionDecoration indexAdapter;
    //交易市场搜索历史
    public static final String KEY_GOODS_HISTORY = "goodsHistory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before any API call, or the @CallbackMethad replies have no receiver.
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("", "", 13);
        getStateHelper().searchEdit.setHint("");
        initRecyclerView(savedInstanceState);
        initStateHelper();
        // Set before any search request, because searchGames sends pageSize, and onSearchSuccess
        // compares each page against it.
        pageSize = 20;
        initViews();
        setSpinnerVisible(true);
        loadAllGames();
        getStateHelper().searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // The keyboard search key hides the keyboard and then acts like a tap on the
                // search icon.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(getStateHelper().searchEdit);
                    getStateHelper().searchIcon.performClick();
                    handle = true;
                }
                return handle;
            }
        });
        getStateHelper().searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank trimmed entry goes back to the all-games view, and any other entry asks
                // for suggestions, so every keystroke can cause a request.
                if (textWatchEnabled) {
                    String input = s.toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        showState(STATE_ALL_GAMES);
                    } else {
                        searchWord(input);
                    }
                }
            }
        });
    }

    private void initViews() {
        gameList = new ArrayList<>();
        wordList = new ArrayList<>();
        allGames = new ArrayList<>();
        swipeLayout.setEnabled(true);
        gameResultAdapter = new SearchResultAdapter(this, recyclerView, gameList);
        recyclerView.setAdapter(gameResultAdapter);
        gameResultAdapter.setOnGameClickListener(this);
        wordRecycler.addItemDecoration(new LineItemDecoration(this, 0, 1,
                getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                getResources().getColor(R.color.gray_bg)));
        wordRecycler.setLayoutManager(new LinearLayoutManager(this));
        wordAdapter = new WordListAdapter(this, wordList);
        wordRecycler.setAdapter(wordAdapter);
        wordAdapter.setOnWordClickListener(this);

        recommendAdapter = new GameRecommendAdapter(this, gameRecycler, allGames);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        gameRecycler.setLayoutManager(layoutManager);
        // The same allGames list feeds the adapter, the floating section headers and the index
        // bar, so all three stay in step after onAllGamesSuccess refills it.
        gameRecycler.addItemDecoration(indexAdapter = new SuspensionDecoration(this, allGames).setHeaderOffset(1));
        gameRecycler.setAdapter(recommendAdapter);
        recommendAdapter.setListener(this);

        // One header view is counted so that index bar positions line up with the offset the
        // decoration also uses.
        indexBar.setHintView(sideBarHint)
                .setNeedRealIndex(false)
                .setHeaderViewCount(1)
                .setLayoutManager(layoutManager);
        // recommendAdapter must already exist here, since refreshHistory passes the history to it.
        refreshHistory();
    }

    private void searchWord(String word) {
        String keyword = filterKeyword(word);
        // Suggestions arrive in onWordSuccess or onWordError.
        ServerApiClient.getInstance(this).getContactWords(this, keyword, "successWord", "errorWord");
    }

    private void searchGames(String word) {
        String keyword = filterKeyword(word);
        // Uses the shared pageIndex, so refreshData and onLoadMore must set it first; results come
        // back in onSearchSuccess or onSearchError.
        ServerApiClient.getInstance(this).searchGames(this, pageSize, pageIndex, keyword, "successSearch", "errorSearch");
    }

    private void loadAllGames() {
        GoodsApi.getInstance(this).getAllGame(this, "successAllGames", "errorAllGames");
    }

    /**
     * Keeps only CJK unified ideographs, ASCII digits and ASCII letters, in their original order.
     * For example "王者 荣耀-2" becomes "王者荣耀2"; input made only of punctuation gives an empty string.
     */
    @NonNull
    private String filterKeyword(String word) {
        Logger.log("" + word);
        char keyword[] = new char[word.toCharArray().length];
        char origin[] = word.toCharArray();
        int index = 0;
        for (int i = 0; i < origin.length; i++) {
            // Ranges are inclusive: U+4E00 to U+9FA5, '0' to '9', 'A' to 'Z', 'a' to 'z'.
            if (origin[i] >= 0x4e00 && origin[i] <= 0x9fa5 || origin[i] >= 0x30 && origin[i] <= 0x39 || origin[i] >= 0x41 && origin[i] <= 0x5a || origin[i] >= 0x61 && origin[i] <= 0x7a) {
                keyword[index] = origin[i];
                index++;
            }
        }
        // Only the first index characters were filled, so the output is cut to that length.
        String filter = new String(keyword, 0, index);
        Logger.log("" + filter);
        return filter;
    }

    /**
     * Reorders games into runs that share a base index tag, in order of each tag's first
     * appearance, and pads each odd-sized run with an empty GameInfo carrying the same tag so that
     * every run has an even length. For tags A, A, A, B the result is A, A, A, blank A, B, blank
     * B. Each new tag rescans the whole list.
     */
    private List<GameInfo> groupByIndexTag(List<GameInfo> gameList) {
        List<GameInfo> allList = new ArrayList<>();
        StringBuffer addIndexBuffer = new StringBuffer();
        for (GameInfo gameInfo : gameList) {
            String index = gameInfo.getBaseIndexTag();
            // Tags already emitted are appended to a buffer, and a tag is handled once only when
            // the buffer text does not already contain it.
            if (!addIndexBuffer.toString().contains(index)) {//分组的是否存在
                List<GameInfo> sameGames = new ArrayList<>();
                for (GameInfo gi : gameList) {
                    if (gi.getBaseIndexTag().equals(index)) {
                        sameGames.add(gi);
                    }
                }
                addIndexBuffer.append(index);
                // The padding entry copies only the tag, so its other fields are left at their
                // defaults.
                if (sameGames.size() % 2 != 0) {//分组数量不是偶数
                    GameInfo model = sameGames.get(sameGames.size() - 1);
                    GameInfo dummy = new GameInfo();
                    dummy.setBaseIndexTag(model.getBaseIndexTag());
                    sameGames.add(dummy);
                }
                allList.addAll(sameGames);
            }
        }
        return allList;
    }


    @CallbackMethad(id = "successAllGames")
    private void onAllGamesSuccess(Object... params) {
        setSpinnerVisible(false);
        GameListParse parse = (GameListParse) params[0];
        List<GameInfo> dataList = parse.getItemList();
        if (dataList != null && dataList.size() > 0) {
            showState(STATE_ALL_GAMES);
            allGames.clear();
            GameDataHelper dataHelper = new GameDataHelper();
            // The sort runs before grouping, so the runs come out in sorted tag order.
            dataHelper.sortByIndexTag(dataList);
            allGames.addAll(groupByIndexTag(dataList));
            recommendAdapter.notifyDataSetChanged();
            indexBar.setSourceDatas(allGames).invalidate();
            indexAdapter.setData(allGames);
        } else {
            // gameList holds search results and not all games, so the empty state appears here
            // only if no results are shown either.
            if (gameList.size() == 0) {
                showState(STATE_EMPTY);
            }
        }
        // The all-games list is loaded in one piece, so paging is switched off for it.
        gameRecycler.setLoadingMore(false);
        gameRecycler.setCanLoadMore(false);
    }

    @CallbackMethad(id = "errorAllGames")
    private void onAllGamesError(Object... params) {
        setSpinnerVisible(false);
        showErrorState();
        // The next retry, or the next return to STATE_ALL_GAMES, reloads all games.
        pendingAction = 0;
    }

    @CallbackMethad(id = "successWord")
    private void onWordSuccess(Object... params) {
        WordModel model = (WordModel) params[0];
        // Cleared first so that old suggestions never mix with the new ones.
        wordList.clear();

        if (model.itemList != null && model.itemList.size() > 0) {
            wordList.addAll(model.itemList);
            wordAdapter.notifyDataSetChanged();
            showState(STATE_WORDS);
        } else {
            // With no suggestions the all-games view stays visible, not an empty page.
            showState(STATE_ALL_GAMES);
        }
    }

    @CallbackMethad(id = "errorWord")
    private void onWordError(Object... params) {
        showState(STATE_ALL_GAMES);
    }

    @CallbackMethad(id = "successSearch")
    private void onSearchSuccess(Object... params) {
        // On the first page the old results are dropped, and later pages are appended.
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        if (isFirstPage)
            gameList.clear();
        GameListParse parse = (GameListParse) params[0];
        List<GameInfo> dataList = parse.getItemList();
        if (dataList != null && dataList.size() > 0) {
            showState(STATE_RESULT);
            gameList.addAll(dataList);
            gameResultAdapter.notifyDataSetChanged();
        } else {
            if (gameList.size() == 0) {
                showState(STATE_EMPTY);
            }
        }
        recyclerView.setLoadingMore(false);
        // With pageSize 20, a page of 20 keeps loading more on and a page of 13 turns it off; a
        // null list also leaves it on.
        recyclerView.setCanLoadMore(dataList == null || dataList.size() >= pageSize);
    }

    @CallbackMethad(id = "errorSearch")
    private void onSearchError(Object... params) {
        setSpinnerVisible(false);
        // Loading more is ended a second later, and the adapter is told to redraw.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment from onLoadMore, so the next load-more asks for the same page
        // again.
        if (pageIndex > 1)
            pageIndex--;
        // Only a failed first page replaces the screen with the error state and arms a search
        // retry.
        if (isFirstPage) {
            pendingAction = 1;
            showErrorState();
        }
    }

    public void tagClick(View view) {
        String tag = (String) view.getTag();
        // The watcher is off while the tag is placed in the box, so no suggestion request fires,
        // and then the search icon click runs the search.
        textWatchEnabled = false;
        getStateHelper().searchEdit.setText(tag);
        getStateHelper().searchEdit.setSelection(tag.length());
        textWatchEnabled = true;
        getStateHelper().searchIcon.performClick();
    }

    /**
     * Same flow as tagClick for a tapped suggestion: fill the box quietly, then trigger the search
     * icon.
     */
    @Override
    public void onWordClick(String word) {
        textWatchEnabled = false;
        getStateHelper().searchEdit.setText(word);
        getStateHelper().searchEdit.setSelection(word.length());
        textWatchEnabled = true;
        getStateHelper().searchIcon.performClick();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        if (pendingAction == 0) {
            loadAllGames();
        } else if (pendingAction == 1) {
            searchGames(getStateHelper().searchEdit.getEditableText().toString().trim());
        }
        pendingAction = -1;
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        isFirstPage = true;
        recyclerView.scrollToPosition(0);
        searchGames(getStateHelper().searchEdit.getEditableText().toString().trim());
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        pageIndex++;
        isFirstPage = false;
        searchGames(getStateHelper().searchEdit.getEditableText().toString().trim());
    }

    @Override
    public void onGameSelected(GameInfo gameInfo) {
        // Hands the chosen game to the callback registered as "selectedGame" for
        // "TransactionBuyFragment" before closing.
        CallbackManager.getInstance().invoke("selectedGame", "TransactionBuyFragment", true, gameInfo);
        finish();
    }

    /**
     * Hides all three panels first, then shows only the one for the state. Entering
     * STATE_ALL_GAMES after an all-games load failure also retries that load.
     */
    private void showState(int state) {
        currentState = state;
        setBusyVisible(false);
        swipeLayout.setVisibility(View.GONE);
        allGamesLayout.setVisibility(View.GONE);
        wordRecycler.setVisibility(View.GONE);
        switch (state) {
            case STATE_ALL_GAMES:
                if (pendingAction == 0) {
                    setSpinnerVisible(true);
                    loadAllGames();
                }
                allGamesLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_WORDS:
                wordRecycler.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                showStateMessage(R.mipmap.nothing, "没有找到相关游戏，建议您更换关键字", false);
                break;
            case STATE_RESULT:
                swipeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            case R.id.toolbar_search:
                if (ClickUtils.isValidClick()) {
                    SelectGameActivity activity = this;
                    String keyword = activity.getStateHelper().searchEdit.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        activity.setSpinnerVisible(true);
                        refreshData();
                        // History is saved as soon as the search is sent, before any reply
                        // arrives.
                        saveHistory(keyword);
                    } else {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_search_clean:
                getStateHelper().searchEdit.setText("");
                showState(STATE_ALL_GAMES);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From suggestions, results or the empty state, back clears the box and shows all games;
        // only from the all-games view does it close the activity.
        if (currentState != STATE_ALL_GAMES) {
            getStateHelper().searchEdit.setText("");
            showState(STATE_ALL_GAMES);
        } else {
            super.onBackPressed();
        }
    }

    private void saveHistory(String keyword) {
        // Reads the cached list, updates it, stores it back under KEY_GOODS_HISTORY, and re-reads
        // it for the adapter.
        historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GOODS_HISTORY);
        addToHistory(keyword);
        PublicCache.getInstance().put(KEY_GOODS_HISTORY, historyList);
        refreshHistory();
    }

    private void refreshHistory() {
        historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GOODS_HISTORY);
        recommendAdapter.setHistory(historyList);
    }

    private void addToHistory(String keyword) {
        // Moves a repeated keyword to the front instead of storing it twice, and keeps at most 10
        // entries.
        if (historyList == null) {
            historyList = new LinkedList<>();
        }
        historyList.remove(keyword);
        historyList.addFirst(keyword);
        // For example, adding a new keyword to 10 entries makes 11, and the oldest one at the end
        // is removed.
        if (historyList.size() > 10) {
            historyList.removeLast();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside the focused EditText hides the keyboard and is then dispatched as
        // usual. Other actions go to the window first, and to onTouchEvent if nothing there
        // handles them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch falls outside its on-window bounds. A
     * null or non-EditText view gives false.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            return event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom ? false : true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks from reaching this activity after it is destroyed.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "选择游戏页面";
    }
}
