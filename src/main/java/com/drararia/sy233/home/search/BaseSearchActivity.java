/*
 * Runs a search screen that switches among three panels: hot words with search history, live word
 * suggestions, and paged results. Typing, or choosing a history tag or a suggestion, fills the
 * search box and goes through the search click, which saves history and calls refreshData.
 * refreshData resets paging and hands the word to the subclass's performSearch. Server replies
 * come back through the methods tagged with callback ids, so the activity registers with
 * CallbackManager in onCreate and unregisters in onDestroy. History is an ordered set of at most
 * ten words kept in PublicCache under the subclass's cache key.
 */
package com.drararia.sy233.home.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.WrapLinearLayout;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.search.model.WordModel;
import com.drararia.sy233.utils.ClickUtils;

import analytics.AnalyticsHelper;

import app.account.ServerApiClient;

import app.home.adapter.WordListAdapter;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public abstract class BaseSearchActivity extends RefreshLimitActivity implements View.OnClickListener, WordListAdapter.OnWordClickListener {

    // 大致有三个状态，对应不同布局
    protected static final int STATE_HOT = 273;
    protected static final int STATE_WORD = STATE_HOT + 1;
    protected static final int STATE_RESULT = STATE_HOT + 2;
    /**
     * Public request code for callers that start this screen; nothing in this class reads it.
     */
    public static final int REQUEST_SEARCH = 1300;
    protected static final String TAG = "SearchActivity";
    /**
     * 热门列表
     */
    protected RecyclerView hotRecyclerView;
    /**
     * 联想词汇
     */
    protected RecyclerView wordRecyclerView;
    protected NestedScrollView hotScrollView;
    protected WrapLinearLayout historyWordLayout;
    protected LinearLayout hotSearchLayout;
    protected LinearLayout historySearchLayout;
    /**
     * 清除列表
     */
    protected LinearLayout cleanUpLayout;
    protected List<String> wordList;
    private LinearLayout refreshHotLayout;
    private TextView hotTitleView;
    private String searchKey;
    // the word that the rows on screen were searched for; later pages keep it
    private String searchedWord;
    private String contactWords;
    private WordListAdapter wordAdapter;
    private Dialog clearDialog;
    /**
     * The panel shown now; onBackPressed reads it to decide between going back to the hot panel
     * and leaving the screen.
     */
    private int state = STATE_HOT;
    // 默认关键字
    protected String defaultWordKey = "default_word_key";
    /**
     * Turned off while setSearchText fills the box in code, so that text does not start a
     * suggestion request.
     */
    private boolean textWatcherEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request is sent, so the annotated reply methods can be found when
        // replies arrive.
        CallbackManager.getInstance().register(this);
        initRecyclerView(savedInstanceState);
        showStatusWithSubtitle("", "", 13);
        getStateHelper().searchEdit.setHint(getSearchHint());
        focusAndShowKeyboard(getStateHelper().searchEdit);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    private void initViews() {
        hotScrollView = (NestedScrollView) findViewById(R.id.nev_hot_search);
        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);
        refreshHotLayout = (LinearLayout) findViewById(R.id.ll_refresh_hot_search);
        hotRecyclerView = (RecyclerView) findViewById(R.id.hot_recyclerview);
        historySearchLayout = (LinearLayout) findViewById(R.id.ll_history_search);
        historyWordLayout = (WrapLinearLayout) findViewById(R.id.wll_history_word);
        cleanUpLayout = (LinearLayout) findViewById(R.id.ll_clean_up);
        wordRecyclerView = (CustomRecycler) findViewById(R.id.word_recyclerview);
        hotTitleView = (TextView) findViewById(R.id.tv_hot_title);
        // The subclass supplies the hot section's title and the search hint because the layout is
        // shared.
        hotTitleView.setText(getHotTitle());
        refreshHotLayout.setOnClickListener(this);
        cleanUpLayout.setOnClickListener(this);
        getStateHelper().searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard, then runs the same path as tapping
                // the search icon; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//先隐藏键盘
                    hideKeyboard(getStateHelper().searchEdit);
                    getStateHelper().searchIcon.performClick();
                    return true;
                }
                return false;
            }
        });
        setupSearchInput();
        // History is drawn and hot words are requested before the hot panel is shown, so that
        // panel is the first state on entry.
        refreshHistory();
        loadHotWords();

        showState(STATE_HOT);
    }

    private void setupSearchInput() {
        // With suggestions off, wordList and wordAdapter stay null and no text watcher is added,
        // so onWordSuccess is only reached when this is on.
        if (getConfig().enableSuggest) {
            wordList = new ArrayList<>();

            wordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            wordAdapter = new WordListAdapter(this, wordList);
            wordRecyclerView.setAdapter(wordAdapter);
            wordAdapter.setOnWordClickListener(this);
            getStateHelper().searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (textWatcherEnabled) {
                        String text = s.toString().trim();
                        // Clearing the box, or typing only spaces, goes back to the hot panel
                        // instead of sending a suggestion request.
                        if (TextUtils.isEmpty(text)) {
                            showState(STATE_HOT);
                        } else {
                            loadWordSuggestions(text);
                        }
                    }
                }
            });
        }
    }

    /**
     * 刷新历史搜索区域
     */
    private void refreshHistory() {
        historyWordLayout.removeAllViews();
        LinkedHashSet<String> history = getHistory();
        // The history panel is hidden when the set is empty; removeAllViews above has already
        // cleared any old tags.
        if (history != null && !history.isEmpty()) {
            historySearchLayout.setVisibility(View.VISIBLE);
            List<String> histories = new ArrayList<>();
            for (String str : history) {
                histories.add(str);
            }
            // The set keeps words in insertion order with the newest last, so reversing shows the
            // newest first, for example [a, b, c] is drawn as c, b, a.
            Collections.reverse(histories);
            for (String word : histories) {
                View view1 = View.inflate(this, R.layout.item_serach_tag, null);
                TextView textView = (TextView) view1.findViewById(R.id.tv_hot_tag);
                textView.setOnClickListener(this);
                textView.setText(word);
                // The word is stored as the tag so onClick can read it back without using the
                // shown text.
                textView.setTag(word);
                historyWordLayout.addView(view1);
            }
        } else {
            historySearchLayout.setVisibility(View.GONE);
        }
        // Hook that runs after the history area changes; it does nothing here.
        onDataChanged();
    }

    protected void onDataChanged() {
    }

    private void loadWordSuggestions(String text) {
        // Removes symbols and spaces before the request, so "ab c!" asks for suggestions for
        // "abc".
        String words = filterKeyword(text);
        ServerApiClient.getInstance(this).getContactWords(this, words, "successWord", "errorWord");
    }

    /**
     * 更新用户登录状态
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... values) {
        // After a login change, the results are reloaded while the pull-to-refresh spinner is
        // shown.
        swipeLayout.setRefreshing(true);
        refreshData();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void refreshData() {
        // Starts again from page 1 and turns load-more back on, which also resets any end-of-list
        // state from the last search.
        pageIndex = 1;
        recyclerView.scrollToPosition(0);
        recyclerView.setCanLoadMore(true);
        recyclerView.setLoadingMore(true);
        // Keeps the word that was searched, so onLoadMore asks for page 2 and later pages of the
        // same word even after the box has been edited.
        searchedWord = getStateHelper().searchEdit.getEditableText().toString().trim();
        performSearch(searchedWord, true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // pageIndex is raised before the request, so the subclass reads the page it should fetch
        // from the shared field.
        pageIndex++;
        recyclerView.setLoadingMore(true);
        performSearch(searchedWord, false);
    }

    @NonNull
    protected String filterKeyword(String text) {
        Logger.info("搜索框：" + text);
        //过滤中文以及字母
        char[] chars = text.toCharArray();
        char[] copy = new char[chars.length];

        int currentIndex = 0;
        // Keeps only CJK ideographs from U+4E00 to U+9FA5, the digits 0 to 9 and ASCII letters,
        // packing them into copy from the start; "a-b 1" gives "ab1", and input with none of them
        // gives "".
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 0x4e00 && chars[i] <= 0x9fa5)//过滤中文
                    || (chars[i] >= '0' && chars[i] <= '9')//过滤数字
                    || (chars[i] >= 'A' && chars[i] <= 'Z')//过滤大写字母
                    || (chars[i] >= 'a' && chars[i] <= 'z')//过滤小写字母
                    ) {
                copy[currentIndex] = chars[i];
                currentIndex++;
            }
        }

        String words = new String(copy, 0, currentIndex);
        Logger.info("最终搜索词：" + words);
        return words;
    }

    protected abstract void performSearch(String keyword, boolean refresh);

    protected abstract String getSearchHint();

    protected abstract String getHotTitle();

    protected abstract String getCacheKey();

    /**
     * 埋点
     */
    protected void reportSearch(int resultNum) {
        Map<String, Object> params = new HashMap<>();
        // If no suggestion was chosen, searchKey is empty and the current box text is used; after
        // onWordClick it holds the text typed before the suggestion was picked.
        if (TextUtils.isEmpty(searchKey)) {
            searchKey = getStateHelper().searchEdit.getEditableText().toString().trim();
        }
        params.put("searchkey", searchKey);//1.搜索关键字
        params.put("contactWords", contactWords);//2.搜索联想词汇
        params.put("resultnum", resultNum);//3.搜索结果数
        AnalyticsHelper.onEvent(this, "10", params);
        //此处需要重置
        searchKey = "";
        contactWords = "";
    }

    @Override
    public void onWordClick(String word) {
        // Saves the typed text before setSearchText replaces it with the chosen suggestion, so
        // reportSearch can send both.
        searchKey = getStateHelper().searchEdit.getEditableText().toString().trim();
        contactWords = word;
        setSearchText(word);
    }

    private void setSearchText(String word1) {
        // The watcher is off only while the text is set, then turned back on before the search
        // click runs.
        textWatcherEnabled = false;
        getStateHelper().searchEdit.setText(word1);
        // Puts the cursor at the end of the new text.
        getStateHelper().searchEdit.setSelection(word1.length());
        textWatcherEnabled = true;
        getStateHelper().searchIcon.performClick();
    }

    /**
     * 点击事件监听
     *
     * @param view
     */
    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            case R.id.iv_search_clean:
                getStateHelper().searchEdit.setText("");
                showState(STATE_HOT);
                break;
            case R.id.toolbar_search://开始搜索
                // ClickUtils.canClick gates repeated taps, and the keyboard action and
                // setSearchText both reach this branch through performClick.
                if (ClickUtils.canClick()) {
                    String text = getStateHelper().searchEdit.getEditableText().toString().trim();
                    // An empty box shows a toast and stops, so no history entry or request is
                    // made. Otherwise the word is saved and the history redrawn before the search
                    // runs.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        saveHistory(text);
                        refreshHistory();
                    }
                    refreshData();
                }
                break;
        }
    }

    /**
     * 加载热门区域，由子类实现
     */
    protected void loadHotWords() {
    }

    /**
     * 搜索词汇
     *
     * @param list1
     */
    @CallbackMethad(id = "successWord")
    private void onWordSuccess(Object... list1) {
        WordModel model = (WordModel) list1[0];
        // The list is cleared on every response, but an empty response leaves the current state
        // untouched.
        wordList.clear();
        // Shows the suggestion panel only when there are words; the list is still cleared, and
        // notifyDataSetChanged runs either way.
        if (model.itemList != null && model.itemList.size() > 0) {
            showState(STATE_WORD);
            wordList.addAll(model.itemList);
        }
        wordAdapter.notifyDataSetChanged();
    }

    protected void showState(int state1) {
        state = state1;
        // Every panel is hidden first, including the loading layout, and then the one for the
        // given state is shown; a value outside the three states leaves all of them hidden.
        getStateHelper().rootLoadLayout.setVisibility(View.GONE);
        hotScrollView.setVisibility(View.GONE);
        wordRecyclerView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        switch (state1) {
            case STATE_HOT:
                hotScrollView.setVisibility(View.VISIBLE);
                break;
            case STATE_WORD:
                wordRecyclerView.setVisibility(View.VISIBLE);
                break;
            case STATE_RESULT:
                swipeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the suggestion or result panel, back clears the box and returns to the hot panel;
        // only from the hot panel does it leave the screen.
        if (state != STATE_HOT) {
            getStateHelper().searchEdit.setText("");
            showState(STATE_HOT);
        } else {
            super.onBackPressed();
        }
    }

    protected void saveHistory(String text) {
        LinkedHashSet<String> histories = getHistory();
        // Taking the word out first moves a repeated search to the newest end, and keeps its old
        // copy from counting toward the limit.
        histories.remove(text);
        // 限制历史记录数量
        if (histories.size() >= 10) {
            histories.remove(histories.iterator().next());
        }
        histories.add(text);
        PublicCache.getInstance().put(getCacheKey(), histories);
    }

    /**
     * 展示清除对话框
     */
    protected void showClearDialog() {
        // The dialog is built once and shown again on later taps.
        if (clearDialog == null) {
            clearDialog = DialogUtils.createConfirmDialog(BaseSearchActivity.this, "确定要清除所有记录吗？", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A button index of 0 deletes the whole history under the cache key and then
                    // redraws the empty area.
                    if (which == 0) {
                        PublicCache.getInstance().remove(getCacheKey());
                        refreshHistory();
                    }
                }
            });
        }
        clearDialog.show();
    }

    protected LinkedHashSet<String> getHistory() {
        // An empty set is passed as the default, and callers such as saveHistory change the
        // returned set before storing it again.
        return (LinkedHashSet<String>) PublicCache.getInstance().get(getCacheKey(), new LinkedHashSet<String>());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_refresh_hot_search://换一批
                if (ClickUtils.canClick()) {
                    loadHotWords();
                }
                break;
            case R.id.tv_hot_tag://搜索
                String word = (String) view.getTag();
                setSearchText(word);
                break;
            case R.id.ll_clean_up://历史记录-清除
                showClearDialog();
                break;

        }
    }

    /**
     * By default suggestions are off; a subclass overrides this to turn them on.
     */
    protected SearchConfig getConfig() {
        return new SearchConfig("", false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down outside the focused text box, the keyboard is hidden before normal
        // dispatch. Other events go to the window and then to onTouchEvent.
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

    public boolean isTouchOutside(View v, MotionEvent event) {
        // Only an EditText with focus counts; with no focus, or a focused view of another type,
        // the touch is never outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds check is strict, so a touch exactly on the box's edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static class SearchConfig {
        public String defaultText;
        public boolean enableSuggest;

        public SearchConfig(String defaultText, boolean enableSuggest) {
            this.defaultText = defaultText;
            this.enableSuggest = enableSuggest;
        }
    }

    @Override
    public String getPageTitle() {
        return "搜索页面";
    }

    @CallbackMethad(id = "errorWord")
    private void onWordError(Object... list1) {

    }
}
