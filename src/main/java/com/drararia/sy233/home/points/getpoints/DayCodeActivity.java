/*
 * Shows the daily code screen: on create it registers with CallbackManager, shows a spinner and
 * asks PointsApi for the day's code. Results come back through the @CallbackMethad methods whose
 * ids match the strings passed to the API. If the code is not yet answered, an input dialog opens
 * and each edit reaches onCodeChanged, which mirrors the typed characters into four boxes. Commit
 * first checks isStateShown(), then a bound phone, then a four-character code before sending. A
 * correct answer or error code 505 marks the model done and redraws it, and resultChanged makes
 * back press return RESULT_OK.
 */
package com.drararia.sy233.home.points.getpoints;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.DayCodeModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.points.mypoints.PointsPagerActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.DateUtils;
import app.imageload.ImageLoader;

import app.account.PointsApi;

import popup.InputCodeDialog;
import popup.PointsAnswerPopup;

/**
 * Implements InputCodeDialog.InputCodeListener so the dialog reports each edit of the typed code
 * back through onCodeChanged.
 */
@ContentView(R.layout.activity_day_code)
public class DayCodeActivity extends BaseActivity implements InputCodeDialog.InputCodeListener {
    @ViewInject(R.id.tv_today)
    private TextView todayText;
    @ViewInject(R.id.ll_code_layout)
    private LinearLayout codeLayout;
    @ViewInject(R.id.tv_code_1)
    private TextView code1Text;
    @ViewInject(R.id.tv_code_2)
    private TextView code2Text;
    @ViewInject(R.id.tv_code_3)
    private TextView code3Text;
    @ViewInject(R.id.tv_code_4)
    private TextView code4Text;
    @ViewInject(R.id.tv_commit)
    private TextView commitButton;
    @ViewInject(R.id.tv_answer)
    private TextView answerText;
    @ViewInject(R.id.tv_answer_desc)
    private TextView answerDescText;
    /**
     * The four code boxes in display order; showCode addresses them by index 0 to 3.
     */
    private TextView[] codeTexts;

    @ViewInject(R.id.ll_go_login)
    private LinearLayout loginLayout;
    @ViewInject(R.id.rl_go_bind_phone)
    private RelativeLayout bindPhoneLayout;
    @ViewInject(R.id.civ_user_head)
    private CircleImageView headImage;
    @ViewInject(R.id.tv_user_nickname)
    private TextView nicknameText;
    @ViewInject(R.id.ll_my_points)
    private LinearLayout myPointsLayout;
    @ViewInject(R.id.tv_my_points)
    private TextView myPointsText;
    @ViewInject(R.id.tv_my_commodity)
    private TextView myCommodityText;

    /**
     * Read from PublicCache under "UserInfo" in updateUserViews and on commit; goBindPhone reads
     * isLoginPwd from it, so it must have been loaded before that call.
     */
    private UserInfo userInfo;
    private PointsValueModel pointsValue;
    //每日密令信息
    private DayCodeModel dayCodeModel;

    /**
     * Last code reported by the dialog; it starts empty, so committing before typing fails the
     * length check and shows the toast.
     */
    private String inputCode = "";
    private Dialog loginDialog;
    private Dialog bindPhoneDialog;
    /**
     * Created on first use, either after loading or on a tap on the box row, and then reused.
     */
    private InputCodeDialog inputHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the request, because CallbackManager delivers the API
        // results to this object's annotated methods by id; onDestroy undoes it.
        CallbackManager.getInstance().register(this);
        showStatus("每日密令", 1);

        codeTexts = new TextView[]{code1Text, code2Text, code3Text, code4Text};
        initStateHelper();
        initView();
        setSpinnerVisible(true);
        onDragEnd();
    }

    private void initView() {
        updateUserViews();
    }

    //加载每日密令数据
    private void onDragEnd() {
        // "success" and "error" are callback ids: the response arrives in onDayCodeLoaded or
        // onDayCodeError below.
        PointsApi.getInstance(this).getDailyCode(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onDayCodeLoaded(DayCodeModel dayCodeModel) {
        // Stores the model and redraws both the boxes and the result area; an unanswered code
        // opens the input dialog without waiting for a tap.
        setSpinnerVisible(false);
        this.dayCodeModel = dayCodeModel;
        updateCodeViews();
        updateResultViews();

        if (!dayCodeModel.done) {
            if(inputHelper==null)
                inputHelper = new InputCodeDialog(this, this);
            inputHelper.show();
        }
    }

    private void updateResultViews() {
        if (dayCodeModel.done) {
            commitButton.setVisibility(View.GONE);
            answerText.setVisibility(View.VISIBLE);
            answerDescText.setVisibility(View.VISIBLE);
            // Result 0 means the code was right, and any other value shows the wrong-code message;
            // for example, result 0 with pointsValue 10 shows "密令正确，获得10积分".
            answerText.setText(dayCodeModel.result == 0 ? "密令正确，获得" +
                    dayCodeModel.pointsValue + "积分" : "很遗憾，密令错误哦");
        } else {
            commitButton.setVisibility(View.VISIBLE);
            answerText.setVisibility(View.GONE);
            answerDescText.setVisibility(View.GONE);
        }
    }

    private void updateCodeViews() {
        // The date shown comes from the device clock, not from the loaded model.
        todayText.setText(DateUtils.formatDate(System.currentTimeMillis()));
        if (dayCodeModel.done) {
            showCode(dayCodeModel.answer);
            codeLayout.setEnabled(false);
        } else {
            codeLayout.setEnabled(true);
        }
    }

    /**
     * Puts the character at each position into its box with the finished background, or clears the
     * box; for example, "37" gives "3", "7", "" and "", with the first two marked finished.
     * Characters after the fourth are ignored.
     */
    private void showCode(String answer) {
        for (int i = 0; i < 4; i++) {
            if (i < answer.length()) {
                String str = String.valueOf(answer.charAt(i));
                codeTexts[i].setText(str);
                codeTexts[i].setBackgroundResource(R.drawable.tv_code_finish_bg);
            } else {
                codeTexts[i].setText("");
                codeTexts[i].setBackgroundResource(R.drawable.tv_code_bg);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onDayCodeError(Object... errors) {
        // Shows the error state; onRetryClick shows the spinner again and repeats the same
        // request.
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragEnd();
    }

    @ViewClick(values = {R.id.ll_code_layout, R.id.rl_my_commodity_record,
            R.id.rl_my_points_record, R.id.tv_commit, R.id.tv_go_bind_phone,
            R.id.tv_go_login})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_code_layout: {
                if(inputHelper==null)
                    inputHelper = new InputCodeDialog(this, this);
                inputHelper.show();
            }
            break;
            case R.id.rl_my_commodity_record: {//我的兑换记录
                Intent intent = new Intent(this, PointsPagerActivity.class);
                // curPage 1 opens the page the case comment calls the exchange record, and curPage
                // 0 opens the points record.
                intent.putExtra("curPage", 1);
                startActivity(intent);
            }
            break;
            case R.id.rl_my_points_record: {//我的积分记录
                Intent intent = new Intent(this, PointsPagerActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
            }
            break;
            case R.id.tv_commit: {//提交答案
                // Order of checks: isStateShown() must be true, then the cached user needs a
                // phone, then the code must have exactly four characters; only then is the request
                // sent.
                if (isStateShown()) {
                    // Reads the user again so that a phone bound after this screen opened is taken
                    // into account.
                    userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                    if (TextUtils.isEmpty(userInfo.getPhone())) {
                        showBindPhoneDialog();
                    } else {
                        if (inputCode.length() == 4) {
                            showLoadingDialog("正在提交");
                            // The answer arrives in onCommitSuccess or onCommitError, matched by
                            // these ids.
                            PointsApi.getInstance(this).commitDailyCode(this, inputCode, "commitSuccess", "commitError");
                        } else {
                            showToast("您还没有填入密令");
                        }
                    }
                } else {
                    showLoginDialog();
                }
            }
            break;
            case R.id.tv_go_bind_phone: {//去绑定手机
                goBindPhone();
            }
            break;
            case R.id.tv_go_login: {//去登录
                startActivity(new Intent(this, LoginActivity.class));
            }
            break;
        }
    }

    @CallbackMethad(id = "commitSuccess")
    private void onCommitSuccess() {
        // Updates the local model instead of reloading it: marks it done with result 0 and the
        // submitted code as the answer, then redraws.
        dismissLoadingDialog();
        resultChanged = true;
        new PointsAnswerPopup(this, 1, true, dayCodeModel.pointsValue).show();
        dayCodeModel.done = true;
        dayCodeModel.result = 0;
        dayCodeModel.answer = inputCode;
        updateCodeViews();
        updateResultViews();
    }

    @CallbackMethad(id = "commitError")
    private void onCommitError(Object... errors) {
        dismissLoadingDialog();
        // errors[0] is expected to be an Integer code and errors[1] a message. Code 505 counts as
        // a wrong answer and is stored as done with result 1; any other code leaves the model
        // unanswered so the user can submit again.
        int code = (Integer) errors[0];
        if (code == 505) {
            //密令错误
            resultChanged = true;
            new PointsAnswerPopup(this, 1, false, dayCodeModel.pointsValue).show();
            dayCodeModel.done = true;
            dayCodeModel.result = 1;
            dayCodeModel.answer = inputCode;
            updateCodeViews();
            updateResultViews();
        } else {
            showToast(errors[1].toString());
        }
    }

    /**
     * Set after any answered submission, whether right or wrong, and read only in onBackPressed.
     */
    private boolean resultChanged;

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only on this back-press path, and only once an answer has been
        // recorded.
        if (resultChanged)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 去绑定手机
     */
    private void goBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", 21);
        // action is 0 when the user has a login password and 1 otherwise; type 21 is passed as is.
        intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
        startActivity(intent);
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = DialogUtils.createDialog(this,
                    "需要登录并绑定手机才能提交密令哦",
                    "", "取消",
                    "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only which == 0 opens the login screen; any other value just closes
                            // the dialog.
                            if (which == 0) {
                                //登录
                                startActivity(new Intent(DayCodeActivity.this, LoginActivity.class));
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = DialogUtils.createDialog(this,
                    "需要绑定手机才能提交密令哦",
                    "", "取消",
                    "立即绑定", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0)
                                //绑定手机
                                goBindPhone();
                        }
                    });
        }
        bindPhoneDialog.show();
    }

    /**
     * Hides all three panels first, then shows exactly one: the login prompt, the bind-phone panel
     * with avatar and nickname, or the points panel.
     */
    private void updateUserViews() {
        loginLayout.setVisibility(View.GONE);
        bindPhoneLayout.setVisibility(View.GONE);
        myPointsLayout.setVisibility(View.GONE);
        if (isStateShown()) {
            //已经登录
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                //没有绑定手机
                bindPhoneLayout.setVisibility(View.VISIBLE);
                ImageLoader.with(this).load(userInfo.getUsericon()).into(headImage);
                nicknameText.setText(userInfo.getNickname());
            } else {
                //已经绑定手机
                myPointsLayout.setVisibility(View.VISIBLE);
                // Falls back to a new PointsValueModel when nothing is cached under this key.
                pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());
                if (pointsValue != null) {
                    // Concatenating with "" turns the int into text, because setText(int) would
                    // treat the number as a resource id.
                    myPointsText.setText("" + pointsValue.totalPointsValue);
                    myCommodityText.setText(pointsValue.totalCommodityCount + "份");
                }
            }
        } else {
            //没有登录
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageTitle() {
        return "每日密令页面";
    }

    @Override
    public void onCodeChanged(String code) {
        this.inputCode = code;
        if(code.length()==4){
            inputHelper.dismiss();
        }
        showCode(code);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged() {
        onDragEnd();
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUpdated() {
        updateUserViews();
    }

    @CallbackMethad(id = "updateMyPoints")
    private void onPointsUpdated() {
        updateUserViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops CallbackManager from delivering results to this destroyed activity.
        CallbackManager.getInstance().unregister(this);
    }
}
