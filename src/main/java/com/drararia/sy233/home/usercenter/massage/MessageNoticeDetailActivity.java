/*
 * Shows one kind of notice page by page and lets the user delete picked ones. onCreate registers
 * with CallbackManager, and GameUserApi replies then arrive at the @CallbackMethad methods named
 * by the id strings passed with each request. refreshData and onLoadMore set pageIndex and
 * clearOnLoad before calling loadMessages, and onMessagesLoaded reads clearOnLoad to either
 * replace the list or append to it. The messages list is handed to MessageAdapter, and each row's
 * pick lives in its cb_message flag, which the delete, count and removal code all read.
 */
package com.drararia.sy233.home.usercenter.massage;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.usercenter.model.MessageModel;
import com.drararia.sy233.home.usercenter.model.MessageParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.account.GameUserApi;
import app.adapter.MessageAdapter;

/**
 * The notices of one kind, picked by the "titleStyle" extra ("0" likes, "1" follows, "2"
 * comments, "3" game news, "4" system notices), page by page. The title bar's button turns on
 * the edit bar, where notices are picked one by one or all at once and deleted.
 */
@ContentView(R.layout.activity_message_notice_detail)
public class MessageNoticeDetailActivity extends RefreshLimitActivity implements MessageAdapter.SelectionListener {

    /**
     * Indexed by msgType, so its length also sets the range parseType accepts: five kinds, 0 to 4.
     */
    private static final String[] TITLES = {"收到的赞", "新的关注", "评论", "游戏动态", "系统通知"};

    /**
     * The edit bar shown only in edit mode, holding the select-all box and the delete button.
     */
    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteBar;
    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllBox;
    @ViewInject(R.id.tv_delete)
    private TextView deleteButton;

    /**
     * Fixed in onCreate and always within TITLES; it is sent with both the list and the delete
     * requests.
     */
    private int msgType;
    /**
     * Final and only changed in place (clear, add, iterator remove), so the list given to the
     * adapter in onCreate stays the one it is notified about.
     */
    private final List<MessageModel> messages = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Tracks the toggle of the title bar button; setEditMode is the only place it changes.
     */
    private boolean editMode;
    /**
     * Starts true so the first page replaces the empty list; refreshData sets it true and
     * onLoadMore sets it false before each request.
     */
    private boolean clearOnLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadMessages, or the replies named "successList" and "errorList" would
        // have no receiver; onDestroy undoes it.
        CallbackManager.getInstance().register(this);
        // parseType clamps the extra, so TITLES[msgType] below cannot go out of bounds.
        msgType = parseType(getIntent().getStringExtra("titleStyle"));
        showStatusFull(TITLES[msgType], "", "编辑", FLAG_BIT_0 | FLAG_BIT_6);
        // The list view and swipeLayout come from the base class, and must be set up before the
        // adapter is attached.
        initRecyclerView(savedInstanceState);
        swipeLayout.setEnabled(true);
        // The layout kind is chosen once here from msgType; listType maps the five kinds onto
        // three layouts.
        adapter = new MessageAdapter(this, recyclerView, messages, listType(msgType));
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        setSpinnerVisible(true);
        loadMessages();
    }

    /**
     * The kind a "titleStyle" names; anything else is taken as likes.
     */
    static int parseType(String titleStyle) {
        // A missing extra also lands in the catch, because Integer.parseInt(null) throws
        // NumberFormatException.
        try {
            int type = Integer.parseInt(titleStyle);
            // Examples: "3" gives 3, "7" is out of range and gives 0, and "-1" gives 0.
            return type >= 0 && type < TITLES.length ? type : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * How MessageAdapter lays a kind out: likes, follows and comments are interactions (0), game
     * news 1, system notices 2.
     */
    static int listType(int msgType) {
        // Worked: 0, 1 and 2 give 0; 3 gives 1; 4 gives 2.
        return msgType <= 2 ? 0 : msgType - 2;
    }

    private void loadMessages() {
        // pageSize and pageIndex come from the base class. The last two strings must match the
        // @CallbackMethad ids below, or the reply is not delivered here.
        GameUserApi.getInstance(this).getMessageList(this, pageSize, pageIndex, msgType, "successList", "errorList");
    }

    @CallbackMethad(id = "successList")
    private void onMessagesLoaded(MessageParser parser) {
        // A refresh replaces what is shown, while loading more appends the next page after the
        // rows already there.
        if (clearOnLoad) {
            messages.clear();
        }
        for (MessageModel message : parser.itemList) {
            // An interaction row is laid out by its kind: like, follow or comment.
            if (listType(msgType) == 0) {
                // The kind is 0 like, 1 follow or 2 comment, the same numbers MessageModel's
                // caseInt uses. Game and system notices keep whatever caseInt the reply gave.
                message.caseInt = msgType;
            }
            messages.add(message);
        }
        // The adapter is notified before onDataLoaded, so the rows are redrawn from the updated
        // list.
        adapter.notifyDataSetChanged();
        onDataLoaded(messages, parser.itemList);
        // The server's pageNext decides whether scrolling to the end can ask for another page.
        recyclerView.setCanLoadMore(parser.pageNext);
        // Reading them has made them read: the counts are fetched again where they are shown.
        CallbackManager.getInstance().post("MessageNotice", true);
    }

    @CallbackMethad(id = "errorList")
    private void onMessagesFailed(int code, String message) {
        // The rows already shown are kept; the base class gets them along with the server's
        // message.
        onLoadFailed(messages, message);
        showToast(message);
    }

    @Override
    protected void refreshData() {
        // A refresh always starts again at page 1, whatever page was reached before.
        pageIndex = 1;
        clearOnLoad = true;
        loadMessages();
    }

    @Override
    public void onLoadMore(CustomRecycler customRecycler) {
        // The page number is raised before the request, so the reply is appended as the next page.
        pageIndex++;
        clearOnLoad = false;
        loadMessages();
    }

    @Override
    protected void onRetryClick() {
        // Retrying swaps the busy view for the spinner and then reloads from page 1.
        setBusyVisible(false);
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        if (view.getId() == R.id.toolbar_commit) {
            // The title bar button is the only view here that toggles edit mode.
            setEditMode(!editMode);
        }
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // The adapter, the edit bar and the button text are all switched together, so they stay in
        // step with editMode.
        adapter.setEditMode(edit);
        deleteBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        getStateHelper().commitText.setText(edit ? "完成" : "编辑");
        // Leaving the edit mode drops the picks.
        adapter.setSelectState(edit ? 0 : 2);
        // Each setSelectState call in this file is followed by applySelectState before the rows
        // are used again.
        adapter.applySelectState();
    }

    @ViewClick(values = {R.id.cb_all_select, R.id.tv_delete})
    private void onEditBarClick(View view) {
        switch (view.getId()) {
            case R.id.cb_all_select:
                // The box's checked state after the tap decides the value: checked sends 1,
                // unchecked sends 2.
                adapter.setSelectState(selectAllBox.isChecked() ? 1 : 2);
                adapter.applySelectState();
                break;
            case R.id.tv_delete:
                // The ids are joined in list order with commas. For example, picks "12" and "15"
                // give "12,15".
                StringBuffer ids = new StringBuffer();
                for (MessageModel message : messages) {
                    if (message.cb_message) {
                        ids.append(ids.length() > 0 ? "," : "").append(message.getMsgId());
                    }
                }
                // With nothing picked, only a hint is shown and no request is sent.
                if (ids.length() == 0) {
                    showToast("请选择要删除的消息");
                } else {
                    showLoadingDialog("正在删除");
                    // msgType is sent along with the ids; the reply comes back to onDeleted or
                    // onDeleteFailed.
                    GameUserApi.getInstance(this).deleteMessage(this, msgType, ids, "successDelete", "errorDelete");
                }
                break;
        }
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleted() {
        dismissLoadingDialog();
        // An explicit iterator is used because removing rows inside a for-each loop over the list
        // would throw ConcurrentModificationException.
        Iterator<MessageModel> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().cb_message) {
                iterator.remove();
            }
        }
        showToast("删除成功");
        // Edit mode is left only after the picked rows are gone, since setEditMode also resets the
        // picks of the rows that remain.
        setEditMode(false);
        // No page was fetched here, so null is passed as the new items along with the shortened
        // list.
        onDataLoaded(messages, null);
    }

    @CallbackMethad(id = "errorDelete")
    private void onDeleteFailed(int code, String message) {
        // The picks stay in place after a failure, so the same delete can be tried again.
        dismissLoadingDialog();
        showToast(message);
    }

    @Override
    public void onSelectionChanged() {
        int selected = 0;
        for (MessageModel message : messages) {
            if (message.cb_message) {
                selected++;
            }
        }
        // The selected > 0 test keeps the box unchecked on an empty list, where 0 == 0 alone would
        // check it. With 3 of 3 rows picked, the box is checked and the button reads "删除(3)".
        selectAllBox.setChecked(selected > 0 && selected == messages.size());
        deleteButton.setText(selected > 0 ? "删除(" + selected + ")" : "删除");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so replies arriving after the screen is gone
        // are not delivered to it.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        // The title is built from TITLES, e.g. type 1 gives "新的关注页面".
        return TITLES[msgType] + "页面";
    }
}
