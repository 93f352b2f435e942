/*
 * A search screen whose mode comes from the intent's "action" extra: 0 uses the paged game adapter
 * and game history, 1 the gift adapter, and 2 the server adapter. Typing asks the server for
 * suggestions, and clearing the text returns to a home panel with hot searches and history.
 * Searching pages through results into one shared gameList. Server replies come back through
 * methods annotated with CallbackMethad, and the string ids passed to each request name the method
 * to run. switchState decides which panel is visible, and pendingRetry remembers which request to
 * repeat after an error. Callbacks registered in onCreate and initViews are released in onDestroy.
 */
package com.drararia.sy233.home.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomDialog;
import com.drararia.sy233.customview.GridSpacingItemDecoration;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.customview.WrapLinearLayout;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.search.model.SearchHomeParse;
import com.drararia.sy233.home.search.model.WordModel;
import com.drararia.sy233.home.welfare.GameDetailNavigator;
import com.drararia.sy233.utils.ClickUtils;

import app.util.DensityUtils;
import app.util.Logger;

import app.account.PublishApi;
import app.account.ServerApiClient;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import analytics.AnalyticsTracker;

import app.home.adapter.HotSearchAdapter;
import app.home.adapter.PagedGameAdapter;
import app.home.adapter.GameServerAdapter;
import app.home.adapter.WordListAdapter;

import app.welfare.GameGiftAdapter;

import popup.FeedbackDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends RefreshLimitActivity implements View.OnClickListener, StatusListener, WordListAdapter.OnWordClickListener, GameGiftAdapter.GiftClickListener {

    private static final String TAG = "SearchActivity";

    /**
     * Each mode keeps its own history list in PublicCache under one of these keys, chosen by
     * action.
     */
    private static final String KEY_GAME_HISTORY = "gameHistory";
    private static final String KEY_GIFT_HISTORY = "giftHistory";
    private static final String KEY_SERVER_HISTORY = "serverHistory";

    /**
     * These are the four panel states that switchState shows, one at a time; the values only need
     * to be distinct.
     */
    private static final int STATE_HOME = 0x111;
    private static final int STATE_WORDS = 0x112;
    private static final int STATE_EMPTY = 0x113;
    private static final int STATE_RESULT = 0x114;

    /**
     * True when the current search asks for page 1, false for a load-more page. onSearchLoaded
     * clears old results only when it is true, and requestSearch passes its negation to the gift
     * and server search.
     */
    private boolean isRefresh = true;
    /**
     * Turned off while the code itself writes into the search box, so that setText does not also
     * start a suggestion request.
     */
    private boolean textWatchEnabled = true;
    /**
     * -1 means nothing to retry, 0 means the home data failed and 1 means a first-page search
     * failed. onRetryClick reads it and resets it, and switchState to home re-requests the home
     * data while it is 0.
     */
    private int pendingRetry = -1;
    /**
     * onBackPressed reads this to decide whether back returns to the home panel or leaves the
     * screen.
     */
    private int currentState = STATE_HOME;

    /**
     * The group id that onDestroy removes from DataManager.
     */
    public static final int DATA_REQUEST_ID = 1300;

    private PagedGameAdapter hotAdapter;
    private GameGiftAdapter giftAdapter;
    private GameServerAdapter serverAdapter;
    private WordListAdapter wordAdapter;

    /**
     * The one result list behind whichever result adapter the mode created; it is changed in place
     * and then the adapter is notified.
     */
    private List<GameInfo> gameList;
    private List<String> wordList;
    /**
     * Reloaded from PublicCache by loadHistory and saveHistory, so it always holds the list for
     * the current mode after either call.
     */
    private LinkedList<String> historyList;

    private RecyclerView wordRecyclerView;

    private NestedScrollView hotSearchScroll;
    private LinearLayout hotSearchLayout;
    private RecyclerView hotRecyclerView;
    private LinearLayout refreshHotButton;

    private LinearLayout historySearchLayout;
    private WrapLinearLayout historyWordLayout;
    private LinearLayout cleanUpButton;
    private LinearLayout feedbackButton;
    private View verticalBg;

    /**
     * The list behind the hot-search grid adapter; showGridGames replaces its contents.
     */
    private List<GameInfo> gridGames;

    //游戏表格适配器
    private HotSearchAdapter gameGridAdapter;

    private Animation hideAnim;
    private Animation showAnim;

    /**
     * Analytics fields: searchKey is the text typed before a suggestion was picked and
     * contactWords is the picked suggestion. Both are cleared after each result report.
     */
    private String searchKey;
    private String contactWords;
    /**
     * The search mode read from the intent. It is 0 when the extra is missing.
     */
    private int action;

    private FeedbackDialog feedbackDialog;
    private Dialog clearDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        showKeyboard(getStateHelper().searchEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Lets the annotated callback methods below receive server replies. This must be balanced
        // by the unregister call in onDestroy.
        CallbackManager.getInstance().register(this);

        // This runs before initViews, which attaches adapters and a scroll listener to
        // recyclerView.
        initRecyclerView(savedInstanceState);

        this.action = getIntent().getIntExtra("action", 0);

        String hint = action == 0 ? "" : action == 1 ? "" :
                action == 2 ? "" : "";
        showStatusWithSubtitle("", "", 13);
        getStateHelper().searchEdit.setHint(hint);

        initViews();

        // The keyboard's search key hides the keyboard and then reuses the search icon's click
        // handling, so both paths behave the same. It returns true only for the search action, to
        // consume it.
        getStateHelper().searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(getStateHelper().searchEdit);
                    getStateHelper().searchIcon.performClick();
                    consumed = true;
                }
                return consumed;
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
                // Each text change with the watcher on either returns to the home panel, when the
                // trimmed text is empty, or fires a suggestion request for the trimmed word.
                if (textWatchEnabled) {
                    String word = s.toString().trim();
                    if (TextUtils.isEmpty(word)) {
                        switchState(STATE_HOME);
                    } else {
                        requestWordSuggestions(word);
                    }
                }
            }
        });

        showKeyboard(getStateHelper().searchEdit);

        // Only game mode loads the hot-search home data; the other modes hide that section in
        // initViews.
        if (action == 0) {
            setSpinnerVisible(true);
            requestHomeData();
        }
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    private void initViews() {
        hotSearchScroll = findViewById(R.id.nev_hot_search);
        hotSearchLayout = findViewById(R.id.ll_hot_search);
        hotRecyclerView = findViewById(R.id.hot_recyclerview);
        wordRecyclerView = findViewById(R.id.word_recyclerview);
        refreshHotButton = findViewById(R.id.ll_refresh_hot_search);
        historySearchLayout = findViewById(R.id.ll_history_search);
        historyWordLayout = findViewById(R.id.wll_history_word);
        cleanUpButton = findViewById(R.id.ll_clean_up);
        feedbackButton = findViewById(R.id.ll_feedback);
        verticalBg = findViewById(R.id.vertical_bg);

        // 反馈按钮、清空记录按钮和刷新热搜按钮监听
        feedbackButton.setOnClickListener(this);
        cleanUpButton.setOnClickListener(this);
        refreshHotButton.setOnClickListener(this);

        gameList = new ArrayList<>();
        gridGames = new ArrayList<>();
        wordList = new ArrayList<>();

        swipeLayout.setEnabled(true);
        // The result adapter depends on the mode. Game mode registers its adapter with
        // DataManager, and gift mode registers this activity, whose notifyStatus opens game
        // details.
        if (action == 0) {
            hotAdapter = new PagedGameAdapter(this, recyclerView, gameList, null);
            recyclerView.setAdapter(hotAdapter);
            DataManager.getInstance(this).registerCallback(TAG, hotAdapter);
        } else if (action == 1) {
            giftAdapter = new GameGiftAdapter(this, recyclerView, gameList, null);
            recyclerView.setAdapter(giftAdapter);
            DataManager.getInstance(this).registerCallback(TAG, this);
            giftAdapter.setClickListener(this);
        } else if (action == 2) {
            serverAdapter = new GameServerAdapter(this, recyclerView, gameList, null);
            recyclerView.setAdapter(serverAdapter);
        }

        // Draws dividers between the suggestion rows.
        wordRecyclerView.addItemDecoration(new LineItemDecoration(
                this,
                0,
                1,
                getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                getResources().getColor(R.color.gray_bg)
        ));
        wordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wordAdapter = new WordListAdapter(this, wordList);
        wordRecyclerView.setAdapter(wordAdapter);
        wordAdapter.setOnWordClickListener(this);

        gameGridAdapter = new HotSearchAdapter(this, gridGames);
        // A four-column grid of hot games, with 10dp spacing converted to pixels for the current
        // screen density.
        hotRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        hotRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dpToPx(this, 10.0F), false));
        hotRecyclerView.setAdapter(gameGridAdapter);

        // Set before loadHistory runs, so that updateDividerVisibility sees the right hot-section
        // visibility.
        hotSearchLayout.setVisibility(action == 0 ? View.VISIBLE : View.GONE);

        // Fills in the history tags for the current mode and shows or hides their section.
        loadHistory();

        hideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_hide_out);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.anim_show_in);

        // 结果列表滚动时隐藏或显示反馈按钮
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dead zone of 5 pixels per scroll step stops small jitters from toggling the
                // button. Scrolling down hides it and scrolling up shows it, and the visibility
                // checks make each animation play only once per change.
                if (dy > 5) {
                    if (feedbackButton.getVisibility() == View.VISIBLE) {
                        feedbackButton.setVisibility(View.GONE);
                        feedbackButton.startAnimation(hideAnim);
                    }
                } else if (dy < -5) {
                    if (feedbackButton.getVisibility() == View.GONE) {
                        feedbackButton.setVisibility(View.VISIBLE);
                        feedbackButton.startAnimation(showAnim);
                    }
                }
            }
        });
    }

    /**
     * 单词联想
     */
    private void requestWordSuggestions(String word) {
        // The word is cleaned before it is sent. The two strings are the ids of the callback
        // methods for success and failure.
        word = filterKeyword(word);
        ServerApiClient.getInstance(this).getContactWords(this, word, "successWord", "errorWord");
    }

    private void requestHomeData() {
        ServerApiClient.getInstance(this).getSearchHome(this, "successHome", "errorHome");
    }

    private void requestSearch(String word) {
        word = filterKeyword(word);
        // Game mode calls the game search. The other modes send the action and whether this is a
        // load-more request to the gift and server search.
        if (action == 0) {
            ServerApiClient.getInstance(this).searchGames(this, pageSize, pageIndex, word, "successSearch", "errorSearch");
        } else {
            ServerApiClient.getInstance(this).searchGiftAndService(this, action, pageSize, pageIndex, word, !isRefresh, "successSearch", "errorSearch");
        }
    }

    /**
     * 过滤掉非法字符
     */
    @NonNull
    private String filterKeyword(String keyword) {
        Logger.log("" + keyword);
        // Keeps only CJK unified ideographs from U+4E00 to U+9FA5, ASCII digits and ASCII letters,
        // and drops spaces and punctuation; for example "ab c!1" becomes "abc1". The output array
        // is as long as the input, so it cannot overflow, and idx counts the kept characters. The
        // result is empty if nothing is kept.
        char[] charArr = keyword.toCharArray();
        char[] charArr2 = new char[charArr.length];
        int idx = 0;
        char c;
        for (int i = 0; i < charArr.length; i++) {
            c = charArr[i];
            if ((c >= 0x4e00 && c <= 0x9fa5) || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' &&
                    c <= 'z')) {
                charArr2[idx] = charArr[i];
                idx++;
            }
        }
        String result = new String(charArr2, 0, idx);
        Logger.log("" + result);
        return result;
    }

    @CallbackMethad(id = "successHome")
    private void onHomeLoaded(Object... data) {
        setSpinnerVisible(false);
        // data[0] is expected to be the parsed home response.
        SearchHomeParse home = (SearchHomeParse) data[0];
        if (home.itemList != null && home.itemList.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
            showGridGames(home.itemList);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }
        // The hot section's visibility may have changed just above, so the divider between it and
        // history is re-evaluated.
        updateDividerVisibility();
    }

    @CallbackMethad(id = "errorHome")
    private void onHomeError(Object... data) {
        setSpinnerVisible(false);
        showErrorState();
        // Set after showErrorState so that the retry button, or a later return to the home panel,
        // requests the home data again.
        pendingRetry = 0;
    }

    @CallbackMethad(id = "successWord")
    private void onWordLoaded(Object... data) {
        WordModel word = (WordModel) data[0];
        // Cleared first so that an empty reply leaves no stale suggestions behind; the panel then
        // falls back to home.
        wordList.clear();
        if (word.itemList != null && word.itemList.size() > 0) {
            wordList.addAll(word.itemList);
            wordAdapter.notifyDataSetChanged();
            switchState(STATE_WORDS);
        } else {
            switchState(STATE_HOME);
        }
    }

    @CallbackMethad(id = "errorWord")
    private void onWordError(Object... data) {
        switchState(STATE_HOME);
    }

    @CallbackMethad(id = "successSearch")
    private void onSearchLoaded(Object... data) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Only a page-1 search replaces the old results; load-more pages are appended.
        if (isRefresh) {
            gameList.clear();
        }
        GameListParse pageList = (GameListParse) data[0];
        List<GameInfo> addList = pageList.getItemList();
        if (addList != null && addList.size() > 0) {
            gameList.addAll(addList);
            if (action == 0) {
                hotAdapter.notifyDataSetChanged();
            } else if (action == 1) {
                giftAdapter.notifyDataSetChanged();
            } else if (action == 2) {
                serverAdapter.notifyDataSetChanged();
            }
            switchState(STATE_RESULT);
        } else {
            // An empty later page keeps the results already shown. The empty state appears only
            // when nothing at all has been found.
            if (gameList.size() == 0) {
                switchState(STATE_EMPTY);
            }
        }
        recyclerView.setLoadingMore(false);
        // More pages are allowed when the page came back full. For example, with a pageSize of 20,
        // a 20-item page enables load-more and a 12-item page stops it. A null list also leaves it
        // on.
        recyclerView.setCanLoadMore(addList == null || addList.size() >= pageSize ? true : false);

        Map<String, Object> key = new HashMap<>();
        // When the search came from a suggestion, searchKey already holds the typed prefix.
        // Otherwise the current box text is used.
        if (TextUtils.isEmpty(searchKey)) {
            searchKey = getStateHelper().searchEdit.getEditableText().toString().trim();
        }
        key.put("searchkey", searchKey);
        key.put("contactWords", contactWords);
        key.put("resultnum", pageList.getItemTotal());
        AnalyticsTracker.trackEventWithParams(this, "", key);
        // Reset after reporting, so that the next search is not labeled with this one's keys.
        searchKey = "";
        contactWords = "";
    }

    @CallbackMethad(id = "errorSearch")
    private void onSearchError(Object... errInfo) {
        setSpinnerVisible(false);
        // After one second, the load-more indicator is stopped and the list is redrawn.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // This undoes onLoadMore's increment, so the next load-more asks for the same page again.
        // For example, a failed page 3 returns pageIndex to 2, and the next scroll requests 3.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // Only a failed first page replaces the screen with the error state; a failed later page
        // keeps the results already shown.
        if (isRefresh) {
            pendingRetry = 1;
            showErrorState();
        }
    }

    @Override
    public void onWordClick(String word) {
        // The typed text is recorded for analytics before the box is overwritten with the
        // suggestion.
        searchKey = getStateHelper().searchEdit.getEditableText().toString().trim();
        contactWords = word;
        // The watcher is off during setText, so that filling in the suggestion does not trigger
        // another suggestion request. The cursor is then moved to the end and the search is run.
        textWatchEnabled = false;
        getStateHelper().searchEdit.setText(word);
        getStateHelper().searchEdit.setSelection(word.length());
        textWatchEnabled = true;
        getStateHelper().searchIcon.performClick();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        // Repeats whichever request failed last. pendingRetry is then cleared whatever its value
        // was.
        if (pendingRetry == 0) {
            requestHomeData();
        } else if (pendingRetry == 1) {
            requestSearch(getStateHelper().searchEdit.getEditableText().toString().trim());
        }
        pendingRetry = -1;
    }

    @Override
    protected void refreshData() {
        // Starts again from page 1 and scrolls to the top, so that the replaced results start at
        // the top of the list.
        pageIndex = 1;
        isRefresh = true;
        recyclerView.scrollToPosition(0);
        requestSearch(getStateHelper().searchEdit.getEditableText().toString().trim());
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // The page is advanced before the request, and onSearchError rolls it back if the request
        // fails.
        pageIndex++;
        isRefresh = false;
        requestSearch(getStateHelper().searchEdit.getEditableText().toString().trim());
    }

    private void switchState(int state) {
        currentState = state;
        // Every panel and the feedback button are hidden first, so exactly the panel for the
        // chosen state ends up visible.
        swipeLayout.setVisibility(View.GONE);
        hotSearchScroll.setVisibility(View.GONE);
        setBusyVisible(false);
        wordRecyclerView.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.GONE);
        switch (state) {
            case STATE_EMPTY:
                showStateMessage(R.mipmap.nothing, "没有搜索结果，请更换关键字", false);
                break;
            case STATE_HOME:
                // Returning home after a failed home load quietly tries that load again.
                if (pendingRetry == 0) {
                    setSpinnerVisible(true);
                    requestHomeData();
                }
                hotSearchScroll.setVisibility(View.VISIBLE);
                break;
            case STATE_RESULT:
                swipeLayout.setVisibility(View.VISIBLE);
                // The feedback button appears only on page-1 results in game mode. A state switch
                // caused by a load-more page hides it.
                feedbackButton.setVisibility(isRefresh && action == 0 ? View.VISIBLE : View.GONE);
                break;
            case STATE_WORDS:
                wordRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The views are rebuilt from scratch each time. Each word is stored as the view's tag, which
     * is what tagClick reads back.
     */
    private void showHistoryTags(List<String> tagList) {
        historyWordLayout.removeAllViews();
        for (String tag : tagList) {
            View view = View.inflate(this, R.layout.item_serach_tag, null);
            TextView textview = view.findViewById(R.id.tv_hot_tag);
            textview.setText(tag);
            textview.setTag(tag);
            historyWordLayout.addView(view);
        }
    }

    /**
     * 展示网格中的热门游戏
     */
    private void showGridGames(List<GameInfo> rankGames) {
        gridGames.clear();
        gridGames.addAll(rankGames);
        gameGridAdapter.notifyDataSetChanged();
    }

    public void tagClick(View v) {
        // The tag is the history word. It is written with the watcher off so that no suggestion
        // request fires, and then the search runs as if the icon were tapped.
        String searchKey = (String) v.getTag();
        textWatchEnabled = false;
        getStateHelper().searchEdit.setText(searchKey);
        getStateHelper().searchEdit.setSelection(searchKey.length());
        textWatchEnabled = true;
        getStateHelper().searchIcon.performClick();
    }


    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            // The clear button empties the box and shows the home panel.
            case R.id.iv_search_clean:
                getStateHelper().searchEdit.setText("");
                switchState(STATE_HOME);
                break;
            case R.id.toolbar_search:
                // ClickUtils.canClick throttles repeated taps. Empty input only shows a toast.
                // Otherwise a first-page search starts and the word is saved to the current mode's
                // history.
                if (ClickUtils.canClick()) {
                    String searchKey = getStateHelper().searchEdit.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        setSpinnerVisible(true);
                        refreshData();
                        saveHistory(searchKey);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clean_up:
                // The confirmation dialog is built once and reused. Button index 0 removes only
                // the current mode's history key, and loadHistory then hides the emptied section.
                if (clearDialog == null) {
                    clearDialog = CustomDialog.create(this, "确定要清除所有记录吗？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                if (action == 0) {
                                    PublicCache.getInstance().remove(KEY_GAME_HISTORY);
                                } else if (action == 1) {
                                    PublicCache.getInstance().remove(KEY_GIFT_HISTORY);
                                } else if (action == 2) {
                                    PublicCache.getInstance().remove(KEY_SERVER_HISTORY);
                                }
                                loadHistory();
                            }
                        }
                    });
                }
                clearDialog.show();
                break;
            case R.id.ll_feedback:
                // The feedback dialog is also created on first use. A submitted text is sent by
                // uploadFeedback.
                if (feedbackDialog == null) {
                    feedbackDialog = new FeedbackDialog(this, new FeedbackDialog.FeedbackListener() {
                        @Override
                        public void onFeedbackSubmit(FeedbackDialog dialog, String content) {
                            uploadFeedback(content);
                        }
                    });
                }
                feedbackDialog.show();
                break;
            case R.id.ll_refresh_hot_search:
                // This re-requests the hot-search data, throttled the same way as the search
                // button.
                if (ClickUtils.canClick()) {
                    requestHomeData();
                }
                break;
        }
    }

    private void uploadFeedback(String content) {
        // The loading dialog stays up until one of the two upload callbacks below dismisses it.
        showLoadingDialog("");
        PublishApi.getInstance(this).submitFeedbackText(this, "uploadSuccess", "uploadError", content);
    }

    @CallbackMethad(id = "uploadSuccess")
    private void onUploadSuccess(Object... data) {
        dismissLoadingDialog();
        showToast("提交成功，感谢您的反馈！");
    }

    @CallbackMethad(id = "uploadError")
    private void onUploadError(Object... data) {
        dismissLoadingDialog();
        // The error message is taken from the second callback argument.
        Toast.makeText(this, data[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "receiveGift")
    private void onGiftReceived(Object... args) {
        // Redraws the gift list, for example after a gift has been received.
        if (giftAdapter != null) giftAdapter.notifyDataSetChanged();
    }

    /**
     * 保存历史记录
     */
    private void saveHistory(String search) {
        // Reads the current mode's list, moves the word to the front, writes the list back under
        // the same key, and then redraws the history tags.
        if (action == 0) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GAME_HISTORY);
            addToHistory(search);
            PublicCache.getInstance().put(KEY_GAME_HISTORY, historyList);
        } else if (action == 1) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GIFT_HISTORY);
            addToHistory(search);
            PublicCache.getInstance().put(KEY_GIFT_HISTORY, historyList);
        } else if (action == 2) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_SERVER_HISTORY);
            addToHistory(search);
            PublicCache.getInstance().put(KEY_SERVER_HISTORY, historyList);
        }
        loadHistory();
    }

    private void addToHistory(String search) {
        // Handles a mode that has no stored history yet.
        if (historyList == null) {
            historyList = new LinkedList<>();
        }
        // Removing first keeps each word only once. For example, searching b in [a, b, c] gives
        // [b, a, c]. The list is capped at 10, so an 11th distinct word drops the oldest.
        historyList.remove(search);
        historyList.addFirst(search);
        if (historyList.size() > 10) {
            historyList.removeLast();
        }
    }

    private void loadHistory() {
        if (action == 0) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GAME_HISTORY);
        } else if (action == 1) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_GIFT_HISTORY);
        } else if (action == 2) {
            historyList = (LinkedList<String>) PublicCache.getInstance().get(KEY_SERVER_HISTORY);
        }
        // The history section is shown only when the current mode has at least one saved word.
        if (historyList != null && historyList.size() > 0) {
            historySearchLayout.setVisibility(View.VISIBLE);
            showHistoryTags(historyList);
        } else {
            historySearchLayout.setVisibility(View.GONE);
        }
        updateDividerVisibility();
    }

    /**
     * 竖线显示控制
     */
    private void updateDividerVisibility() {
        // The divider between the hot and history sections appears only when both sections are
        // visible.
        if (hotSearchLayout.getVisibility() == View.VISIBLE &&
                historySearchLayout.getVisibility() == View.VISIBLE) {
            verticalBg.setVisibility(View.VISIBLE);
        } else {
            verticalBg.setVisibility(View.GONE);
        }
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... data) {
        // After a login change, page 1 is reloaded with the pull-to-refresh indicator showing.
        swipeLayout.setRefreshing(true);
        refreshData();
    }

    @Override
    public void onGiftClick(SectionAdapter.SectionItem callback) {
        // Remembers the tapped gift item so that notifyStatus can tell which game it belongs to.
        this.itemCallback = callback;
    }

    private SectionAdapter.SectionItem itemCallback;

    @Override
    public void notifyStatus(String packId, int position) {
        if (itemCallback != null) {
            // The item's section is used as an index into gameList. The detail page opens only
            // when the reported packId matches that game's gameId.
            GameInfo info = gameList.get(itemCallback.section);
            if (packId.equals(info.gameId)) GameDetailNavigator.open(this, info);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press returns to the home panel and empties the box. Only a back press
        // from home leaves the screen.
        if (currentState != STATE_HOME) {
            getStateHelper().searchEdit.setText("");
            switchState(STATE_HOME);
        } else {
            super.onBackPressed();
        }
    }

    //软键盘取消
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        //获取当前事件类型
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                hideKeyboard(view);
            }
            handled = super.dispatchTouchEvent(ev);
        } else {
            handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Compares the touch point with the view's bounds in window coordinates. The comparisons are
     * strict, so a touch exactly on an edge counts as outside. A null or non-EditText focus gives
     * false, and the keyboard is left alone.
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        boolean isOutside = false;
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY
                    () < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑
        DataManager.getInstance(this).unregisterCallback(TAG);
        DataManager.getInstance(this).removeGameGroup(DATA_REQUEST_ID);

        CallbackManager.getInstance().unregister(this);
    }
}
