/*
 * Shows the invitation-reward page. On creation it registers with CallbackManager and, when a
 * UserInfo is cached, requests invitation records; the result arrives by id at the "success" or
 * "error" callback method. A successful result is stored in invitationInfo and drawn as three
 * counters plus a flipping list of reward messages. Clicks open either the rules page in
 * BrowserActivity or a share popup built from invitationInfo, so sharing does nothing until a load
 * has succeeded. A failed load shows the error state, and the retry hook repeats the request.
 */
package com.drararia.sy233.home.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.InvitationModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.BrowserActivity;
import com.drararia.sy233.utils.DeepLinkRouter;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;

import app.account.GameUserApi;

import popup.SharePopup;

/**
 * 邀请有礼
 */
@ContentView(R.layout.activity_invitation_benefits)
public class InvitationBenefitsActivity extends BaseActivity {
    @ViewInject(R.id.view_flipper)
    private ViewFlipper viewFlipper;/*翻转view*/
    @ViewInject(R.id.tv_invitation_num)
    private TextView invitationNumView;/*被邀请数量*/
    @ViewInject(R.id.tv_consume_num)
    private TextView consumeNumView;/*消费数量*/
    @ViewInject(R.id.tv_total_income)
    private TextView totalIncomeView;/*累计收益*/

    private InvitationModel invitationInfo;/*邀请有礼活动信息*/
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the request below, because the "success" and "error" ids
        // passed to getInvitationRecords are resolved against registered objects; onDestroy undoes
        // it.
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        getStateHelper().titleText.setTextColor(getResources().getColor(R.color.white));
        getStateHelper().commitText.setTextColor(getResources().getColor(R.color.white));
        getStateHelper().setToolbarTransparent(true);
        setLoadingVisible(true);
        initStateHelper();
        // The request is made only when a UserInfo is cached under "UserInfo"; without one no
        // fetch starts and invitationInfo stays null.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo != null) {
            setSpinnerVisible(true);
            onDragStart();
        }
    }

    private void onDragStart() {
        // The two strings are callback ids matching the @CallbackMethad annotations below, not
        // messages.
        GameUserApi.getInstance(this).getInvitationRecords(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onInvitationLoaded(InvitationModel pInvitation) {
        setSpinnerVisible(false);

        invitationInfo = pInvitation;
        onDragEnd();
    }

    @CallbackMethad(id = "error")
    private void onInvitationError(int errorCode, String errorMessage) {
        setSpinnerVisible(false);
        // Turns on the base page's error state, from which onRetryClick can reload.
        setBusyVisible(true);
        showToast(errorMessage);
    }

    private void onDragEnd() {
        // Each counter is shown as value over cap; e.g. registerNum 3 and maxNumPeople 20 display
        // "3/20".
        invitationNumView.setText(invitationInfo.registerNum + "/" + invitationInfo.maxNumPeople);/*被邀请数量*/
        consumeNumView.setText(invitationInfo.consumeNum + "/" + invitationInfo.maxNumPeople);
        // The income cap is ten per person: with maxNumPeople 20 the text is the income formatted
        // by NumberFormatter followed by "/200".
        totalIncomeView.setText(NumberFormatter.formatAmount((double) invitationInfo.income) + "/" + invitationInfo.maxNumPeople * 10);

        /*用户注册/邀请成功信息*/
        if (invitationInfo.rewardList.size() > 0) {
            // Reached only for a non-empty rewardList; each string becomes one flipper page, while
            // an empty list hides the flipper in the else branch.
            viewFlipper.setVisibility(View.VISIBLE);
            for (String temp : invitationInfo.rewardList) {
                View view = View.inflate(this, R.layout.item_invitation_flipper_list, null);
                TextView userNickname = (TextView) view.findViewById(R.id.tv_user_nickname);
                userNickname.setText(temp);
                viewFlipper.addView(view);
            }
            // Flipping starts only after every page has been added.
            viewFlipper.startFlipping();
        } else {
            viewFlipper.setVisibility(View.GONE);
        }
    }

    @ViewClick(values = {R.id.iv_activity_rule, R.id.tv_activity_rule,//活动规则
            R.id.iv_invitation_1, R.id.iv_invitation_2,//分享按钮
    })
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_rule://活动规则
            case R.id.tv_activity_rule:
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", "http://d.lewan.example/doc/invite_rules.html");
                intent.putExtra("title", "邀请有奖规则");
                startActivity(intent);
                break;

            case R.id.iv_invitation_1://分享按钮
            case R.id.iv_invitation_2:
                showShareDialog();
                break;
        }
    }

    /**
     * Created on the first share click and reused afterwards, so its listener keeps the url and
     * text captured on that first call.
     */
    private SharePopup sharePopup;

    private void showShareDialog() {
        if (invitationInfo == null) {
            return;
        }
        // Combines the server-provided share link with the user read from the cache in onCreate.
        final String url = DeepLinkRouter.appendUserId(invitationInfo.shareUrl, userInfo);
        final String text = "千款手游随心挑，礼包代金券免费领，玩游戏还能赚人民币，快上乐玩游戏体验吧！";
        // The text is cut to at most 50 characters; a 60-character string keeps its first 50.
        String tempText = text.length() > 50 ? text.substring(0, 50) : text;
        if (sharePopup == null) {
            final String finalTempText = tempText;
            sharePopup = new SharePopup(this, new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup sharePopup, int type) {
                    // Popup target codes 1 to 4 map in order to ShareType WEIXIN, WEIXIN_FRIENDS,
                    // QQ and QQ_ZONE, all with the same title, text and url; any other code does
                    // nothing.
                    switch (type) {
                        case 1:
                            ShareHelper.startShare(InvitationBenefitsActivity.this, ShareType.WEIXIN, "送您乐玩游戏10元红包，免费领>>", finalTempText, url, "");
                            break;

                        case 2:
                            ShareHelper.startShare(InvitationBenefitsActivity.this, ShareType.WEIXIN_FRIENDS, "送您乐玩游戏10元红包，免费领>>", finalTempText, url, "");
                            break;

                        case 3:
                            ShareHelper.startShare(InvitationBenefitsActivity.this, ShareType.QQ, "送您乐玩游戏10元红包，免费领>>", finalTempText, url, "");
                            break;

                        case 4:
                            ShareHelper.startShare(InvitationBenefitsActivity.this, ShareType.QQ_ZONE, "送您乐玩游戏10元红包，免费领>>", finalTempText, url, "");
                            break;
                    }

                }
            });

        }
        sharePopup.show();
    }

    @Override
    protected void onRetryClick() {
        // Repeats the same request as onCreate, with the spinner shown until one of the callbacks
        // hides it.
        setSpinnerVisible(true);
        onDragStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so later callbacks are no longer delivered to
        // this page.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "邀请有礼页面";
    }
}
