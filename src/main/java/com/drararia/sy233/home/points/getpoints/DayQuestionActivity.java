/*
 * Runs a daily quiz page. It loads today's question through PointsApi, builds one radio button per
 * option and submits the chosen letter. A header shows exactly one of three things: a login
 * prompt, a phone-binding prompt with avatar and nickname, or the cached points totals. The answer
 * state lives in question (done, result, answer), and renderQuestion then renderAnswerState redraw
 * it after a load and after each submit. A commit error with code 505 is handled as a wrong
 * answer, locking the options just like a correct submit. Replies reach the methods whose
 * @CallbackMethad id matches the request strings, so the instance is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.drararia.sy233.home.points.getpoints;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.drararia.sy233.home.points.model.DayQuestionModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.points.mypoints.PointsPagerActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.account.PointsApi;

import app.util.DensityUtils;

import popup.PointsAnswerPopup;

@ContentView(R.layout.activity_day_question)
public class DayQuestionActivity extends BaseActivity {

    @ViewInject(R.id.tv_today)
    private TextView todayView;

    @ViewInject(R.id.tv_question_title)
    private TextView questionTitleView;

    @ViewInject(R.id.rg_question_options)
    private RadioGroup optionGroup;

    @ViewInject(R.id.tv_commit)
    private TextView commitView;

    @ViewInject(R.id.tv_answer)
    private TextView answerView;

    @ViewInject(R.id.tv_answer_desc)
    private TextView answerDescView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("每日问答", 1);
        initStateHelper();

        // Installs the option listener and fills the header. onDragEnd then requests the question
        // while the spinner shows.
        onDragStart();

        setSpinnerVisible(true);

        onDragEnd();
    }

    private void onDragStart() {
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // option buttons use their letter as view id
                selectedOption = (char) checkedId;

            }
        });

        refreshUserState();
    }

    private void onDragEnd() {
        // The reply lands in onQuestionLoaded or onError.
        PointsApi.getInstance(this).getDailyQuestions(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onQuestionLoaded(DayQuestionModel model) {
        setSpinnerVisible(false);
        question = model;
        renderQuestion();
        renderAnswerState();
    }

    private void renderAnswerState() {
        if (question.done) {
            commitView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            answerDescView.setVisibility(View.VISIBLE);
            // A result of 0 counts as correct and reports the points earned; any other value shows
            // the wrong-answer text.
            answerView.setText(question.result == 0 ? "回答正确，获得" + question.pointsValue + "积分" : "很遗憾，回答错误哦");
        } else {
            commitView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
            answerDescView.setVisibility(View.GONE);
        }
    }

    private void renderQuestion() {
        // The date comes from the device clock, not from the question data.
        todayView.setText(DateUtils.formatDate(System.currentTimeMillis()));
        questionTitleView.setText(question.questionContent);
        optionGroup.clearCheck();
        optionGroup.removeAllViews();
        // The reset must follow clearCheck. clearCheck reports -1 to the listener, and cast to
        // char that would be a nonzero option.
        selectedOption = 0;
        if (question.questionOptions != null && question.questionOptions.size() > 0) {
            RadioButton b;
            for (int i = 0; i < question.questionOptions.size(); i++) {
                // Letters count up from 'A' by index, so the third option becomes 'C'.
                b = createOptionButton((char) ('A' + i), question.questionOptions.get(i));
                if (question.done) {
                    // The stored answer is compared as a char code, so only the matching button is
                    // checked. Every option is disabled once the question is done.
                    if (question.answer == 'A' + i) {
                        b.setChecked(true);
                    }
                    b.setEnabled(false);
                } else {
                    b.setEnabled(true);
                }
                optionGroup.addView(b);
            }
        }
    }

    private RadioButton createOptionButton(char option, String optionText) {
        RadioButton button = new RadioButton(this);
        // The id is the char code, so 'B' gives 66.
        button.setId(option);
        button.setButtonDrawable(R.drawable.rb_single_select_bg);
        button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        button.setPadding(DensityUtils.dp2px(this, 10.0f), DensityUtils.dp2px(this, 7.5f), 0, DensityUtils.dp2px(this, 7.5f));
        button.setTextColor(getResources().getColor(R.color.titleBlackColor));
        button.setTextSize(16f);
        button.setText(option + " " + optionText);
        return button;
    }

    @CallbackMethad(id = "error")
    private void onError(Object... args) {
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragEnd();
    }

    private DayQuestionModel question;

    @ViewClick(values = {R.id.tv_go_login, R.id.tv_go_bind_phone, R.id.rl_my_points_record, R.id.rl_my_commodity_record, R.id.tv_commit})
    private void onViewClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.rl_my_commodity_record:
                i = new Intent(this, PointsPagerActivity.class);
                i.putExtra("curPage", 1);
                startActivity(i);
                break;
            case R.id.rl_my_points_record:
                i = new Intent(this, PointsPagerActivity.class);
                i.putExtra("curPage", 0);
                startActivity(i);
                break;
            case R.id.tv_commit:
                // Checks run in this order: login state, then a bound phone, then a chosen option.
                if (isStateShown()) {
                    userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                    if (TextUtils.isEmpty(userInfo.getPhone())) {
                        showBindPhoneDialog();
                    } else if (selectedOption == 0) {
                        showToast("您还没有选择答案哦");
                    } else {
                        showLoadingDialog("正在提交");
                        // The letter is sent as a one-character string, such as "B".
                        PointsApi.getInstance(this).commitDailyQuestion(this, String.valueOf(selectedOption), "commitSuccess", "commitError");
                    }
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.tv_go_bind_phone:
                gotoBindPhone();
                break;
            case R.id.tv_go_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    private boolean hasCommitted;

    @CallbackMethad(id = "commitSuccess")
    private void onCommitSuccess() {
        dismissLoadingDialog();
        hasCommitted = true;
        // The local state is updated as if the server's own answer data had come back.
        // Re-rendering then locks the options and shows the result text without a reload.
        new PointsAnswerPopup(this, 0, true, question.pointsValue).show();
        question.done = true;
        question.result = 0;
        question.answer = selectedOption;
        renderQuestion();
        renderAnswerState();
    }

    @CallbackMethad(id = "commitError")
    private void onCommitError(Object... args) {
        dismissLoadingDialog();
        // args[0] is cast to an int status code. Only 505 is turned into a wrong-answer result;
        // any other error just toasts args[1].
        if ((int) args[0] == 505) {
            hasCommitted = true;
            new PointsAnswerPopup(this, 0, false, question.pointsValue).show();
            question.done = true;
            question.result = 1;
            question.answer = selectedOption;
            renderQuestion();
            renderAnswerState();
        } else {
            showToast(args[1].toString());
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set once any answer has been submitted, whether right or wrong.
        if (hasCommitted) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private Dialog bindPhoneDialog, loginDialog;

    private UserInfo userInfo;

    private void gotoBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", 21);
        // userInfo is filled in by refreshUserState or the commit path before the bind prompt can
        // be reached.
        intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
        startActivity(intent);
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = DialogUtils.createConfirmDialog(
                    this, "需要登录并绑定手机才能回答问题哦", "", "取消", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(DayQuestionActivity.this, LoginActivity.class));
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = DialogUtils.createConfirmDialog(
                    this, "需要绑定手机才能回答问题哦", "", "取消", "立即绑定", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                gotoBindPhone();
                            }
                        }
                    });
        }
        bindPhoneDialog.show();
    }

    /**
     * Holds the selected option letter, or 0 when none is chosen.
     */
    private char selectedOption;

    @ViewInject(R.id.ll_go_login)
    private LinearLayout loginLayout;

    @ViewInject(R.id.rl_go_bind_phone)
    private RelativeLayout bindPhoneLayout;

    @ViewInject(R.id.civ_user_head)
    private CircleImageView userHeadView;

    @ViewInject(R.id.tv_user_nickname)
    private TextView nicknameView;

    @ViewInject(R.id.ll_my_points)
    private LinearLayout myPointsLayout;

    @ViewInject(R.id.tv_my_points)
    private TextView myPointsView;

    @ViewInject(R.id.tv_my_commodity)
    private TextView myCommodityView;

    private PointsValueModel pointsValue;

    private void refreshUserState() {
        // All three panels are hidden first, so each branch below shows exactly one.
        loginLayout.setVisibility(View.GONE);
        bindPhoneLayout.setVisibility(View.GONE);
        myPointsLayout.setVisibility(View.GONE);
        if (isStateShown()) {
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                bindPhoneLayout.setVisibility(View.VISIBLE);
                ImageLoader.getUserHeadRequest(this).load(userInfo.getUsericon()).into(userHeadView);
                nicknameView.setText(userInfo.getNickname());
            } else {
                myPointsLayout.setVisibility(View.VISIBLE);
                // A fresh model is the fallback when nothing is cached.
                pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());
                if (pointsValue != null) {
                    myPointsView.setText(pointsValue.totalPointsValue + "");
                    // The count is followed by a unit suffix.
                    myCommodityView.setText(pointsValue.totalCommodityCount + "份");
                }
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A login change reloads only the question; the header refreshes through updateAccountUI.
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated() {
        onDragEnd();
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUiUpdated() {
        refreshUserState();
    }

    @CallbackMethad(id = "updateMyPoints")
    private void onMyPointsUpdated() {
        refreshUserState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "每日问答页面";
    }
}
