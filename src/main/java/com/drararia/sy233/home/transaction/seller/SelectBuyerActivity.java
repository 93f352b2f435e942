/*
 * Lets the seller search for a user by the id typed in and return the chosen user to the caller as
 * the "BuyerInfo" result. A search starts from the keyboard's search action or the Enter key and
 * goes to GoodsApi.searchUser. Its outcome comes back through the "success" and "error" callbacks.
 * Any edit to the input hides the previous result and error tip. Tapping the result returns it
 * unless its uid matches the signed-in user read from PublicCache.
 */
package com.drararia.sy233.home.transaction.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import app.account.GoodsApi;

/**
 * 选择买家
 */
@ContentView(R.layout.activity_select_buyer)
public class SelectBuyerActivity extends BaseActivity {
    @ViewInject(R.id.et_input)
    private EditText inputEdit;
    @ViewInject(R.id.ll_result_layout)
    private LinearLayout resultLayout;

    @ViewInject(R.id.civ_user_head)
    private ImageView userHead;
    @ViewInject(R.id.tv_user_nickname)
    private TextView nicknameView;
    @ViewInject(R.id.tv_user_out_id)
    private TextView outIdView;
    /**
     * Set by onUserFound and read when the result row is tapped. The row is visible only after a
     * successful search.
     */
    private UserInfo foundUser;
    @ViewInject(R.id.tv_error_tip)
    private TextView errorTipView;

    private RequestBuilder<Drawable> iconRequest;
    /**
     * May be null. In that case the keyboard is not opened on start and the check against choosing
     * oneself is skipped.
     */
    private UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        this.showStatus("", 1);
        onDragStart();
        currentUser = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (currentUser != null) {
            focusAndShowKeyboard(inputEdit);
        }
    }

    private void onDragStart() {
        iconRequest = ImageLoader.getUserHeadRequest(SelectBuyerActivity.this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hiding the result on every edit means the row that can be tapped always belongs
                // to the text that was last searched.
                resultLayout.setVisibility(View.GONE);
                errorTipView.setVisibility(View.GONE);
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter. event is null for plain IME
                // actions, and checking ACTION_DOWN stops one key press from searching twice on
                // down and up. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String inputText = inputEdit.getEditableText().toString().trim();
                    searchUser(inputText);
                    return true;
                }
                return false;
            }
        });
    }

    private void searchUser(String inputText) {
        // Input that is empty after trimming shows a toast and sends no request.
        if (!TextUtils.isEmpty(inputText)) {
            GoodsApi.getInstance(SelectBuyerActivity.this).searchUser(SelectBuyerActivity.this, inputText, "success", "error");
        } else {
            showToast("");
        }
    }

    @ViewClick(values = R.id.rl_user_layout)
    private void onResultClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_layout:
                // Buyers are compared by uid. Picking oneself hides the result and shows the error
                // tip instead of returning.
                if (currentUser != null && foundUser.getUid().equals(currentUser.getUid())) {
                    resultLayout.setVisibility(View.GONE);
                    errorTipView.setVisibility(View.VISIBLE);
                    errorTipView.setText("指定买家不能选自己哦！");
                } else {
                    Intent result = new Intent();
                    // putExtra accepts the UserInfo object directly, so UserInfo is Serializable
                    // or Parcelable.
                    result.putExtra("BuyerInfo", foundUser);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
        }
    }

    @CallbackMethad(id = "success")
    private void onUserFound(UserInfo model) {
        foundUser = model;
        resultLayout.setVisibility(View.VISIBLE);
        iconRequest.load(model.getUsericon()).into(userHead);
        nicknameView.setText(model.getNickname());
        // Appending "" turns the id into text. setText with a bare int would be read as a string
        // resource id.
        outIdView.setText(model.outUserId + "");
    }

    @CallbackMethad(id = "error")
    private void onSearchError(int code, String msg) {
        // Code 501 is shown inline as "user does not exist". Any other code shows the server's
        // message as a toast.
        if (code == 501) {
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setText("用户不存在，请重新输入正确的ID");
        } else {
            showToast(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "选择买家页面";
    }
}
