/*
 * Shows how many unread items each of five notice categories has and opens the detail page for the
 * tapped category. onCreate registers the activity with CallbackManager and requests the counts
 * through MessageApi. The reply comes back to the "success" or "error" callback: onSuccess copies
 * keys "type0" to "type4" into the five count fields, and updateCounts redraws every row from
 * those fields. A row click sends all five counts plus a "titleStyle" for that row to
 * MessageNoticeDetailActivity and closes this page. onDestroy unregisters from CallbackManager.
 */
package com.drararia.sy233.home.usercenter.massage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.utils.StringUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

import api.MessageApi;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_message_notify)
public class MessageNotifyActivity extends BaseActivity {

    @ViewInject(R.id.tv_zan_count)
    private TextView zanCountText;
    @ViewInject(R.id.zan_count_right)
    private ImageView zanArrow;

    @ViewInject(R.id.tv_follow_count)
    private TextView followCountText;
    @ViewInject(R.id.follow_count_right)
    private ImageView followArrow;

    @ViewInject(R.id.tv_comment_count)
    private TextView commentCountText;
    @ViewInject(R.id.comment_count_right)
    private ImageView commentArrow;

    @ViewInject(R.id.tv_game_dynamic_count)
    private TextView gameDynamicCountText;
    @ViewInject(R.id.game_dynamic_count_right)
    private ImageView gameDynamicArrow;

    @ViewInject(R.id.tv_system_notice_count)
    private TextView systemNoticeCountText;
    @ViewInject(R.id.system_notice_count_right)
    private ImageView systemNoticeArrow;

    /**
     * Built on the first click and reused after that; every click overwrites all its extras before
     * it is started.
     */
    private Intent detailIntent;

    /**
     * The five counts start at 0 and are only replaced by onSuccess; they feed both updateCounts
     * and the extras sent on click.
     */
    private int zanCount;
    private int followCount;
    private int commentCount;
    private int gameDynamicCount;
    private int systemNoticeCount;

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("消息通知", 1);
        CallbackManager.getInstance().register(this);//注册事件总线监听
        initStateHelper();
        // All counts are still 0 here, so every row shows its arrow until the server reply
        // arrives.
        updateCounts();
        setSpinnerVisible(true);
        loadMessages();
    }

    private void loadMessages() {
        // The two ids passed here match the @CallbackMethad ids on onSuccess and onError, which
        // receive the result.
        MessageApi.getInstance(this).loadNoticeCount(this, "success", "error");
    }

    /**
     * Fetches the counts again whenever the "MessageNotice" id is posted, without turning the
     * spinner on.
     */
    @CallbackMethad(id = "MessageNotice")
    public void onMessageNotice() {
        loadMessages();
    }

    @CallbackMethad(id = "success")
    public void onSuccess(Object... params) {
        setSpinnerVisible(false);
        try {
            // params[0] must be a JSON string; optInt gives 0 for a missing key, so a reply
            // without "type3" zeroes gameDynamicCount. On bad JSON the stack trace is printed and
            // the counts stay unchanged, with the spinner already hidden.
            JSONObject jsonObject = new JSONObject((String) params[0]);
            zanCount = jsonObject.optInt("type0");
            followCount = jsonObject.optInt("type1");
            commentCount = jsonObject.optInt("type2");
            gameDynamicCount = jsonObject.optInt("type3");
            systemNoticeCount = jsonObject.optInt("type4");
            updateCounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row shows either its count or its arrow, never both: with zanCount = 3 the arrow is
     * GONE and the text is VISIBLE with formatCount(3); with 0 the text is GONE and the arrow is
     * VISIBLE.
     */
    public void updateCounts() {
        zanArrow.setVisibility(zanCount > 0 ? View.GONE : View.VISIBLE);
        zanCountText.setVisibility(zanCount > 0 ? View.VISIBLE : View.GONE);
        zanCountText.setText(StringUtils.formatCount(zanCount));

        followArrow.setVisibility(followCount > 0 ? View.GONE : View.VISIBLE);
        followCountText.setVisibility(followCount > 0 ? View.VISIBLE : View.GONE);
        followCountText.setText(StringUtils.formatCount(followCount));

        commentArrow.setVisibility(commentCount > 0 ? View.GONE : View.VISIBLE);
        commentCountText.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
        commentCountText.setText(StringUtils.formatCount(commentCount));

        gameDynamicArrow.setVisibility(gameDynamicCount > 0 ? View.GONE : View.VISIBLE);
        gameDynamicCountText.setVisibility(gameDynamicCount > 0 ? View.VISIBLE : View.GONE);
        gameDynamicCountText.setText(StringUtils.formatCount(gameDynamicCount));

        systemNoticeArrow.setVisibility(systemNoticeCount > 0 ? View.GONE : View.VISIBLE);
        systemNoticeCountText.setVisibility(systemNoticeCount > 0 ? View.VISIBLE : View.GONE);
        systemNoticeCountText.setText(StringUtils.formatCount(systemNoticeCount));
    }

    @CallbackMethad(id = "error")
    public void onError(Object... params) {
        setSpinnerVisible(false);
        // The error message is expected at params[1], not params[0].
        Toast.makeText(this, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @ViewClick(values = {R.id.ll_comment_me, R.id.ll_game_dynamic, R.id.ll_system_notice, R.id.ll_follow_me, R.id.ll_zan})
    public void onClick(View v) {
        if (detailIntent == null) {
            detailIntent = new Intent(this, MessageNoticeDetailActivity.class);
        }
        // All five totals go out whatever row was tapped; only "titleStyle" ("0" to "4" in row
        // order) tells the detail page which row it was.
        detailIntent.putExtra("totalZanNum", zanCount);
        detailIntent.putExtra("totalFollowNum", followCount);
        detailIntent.putExtra("totalCommentNum", commentCount);
        detailIntent.putExtra("totalGameNum", gameDynamicCount);
        detailIntent.putExtra("totalSystemNoticeNum", systemNoticeCount);
        detailIntent.putExtra("action", true);
        switch (v.getId()) {
            case R.id.ll_zan:     //点赞通知
                detailIntent.putExtra("titleStyle", "0");
                break;
            case R.id.ll_follow_me:    //关注通知
                detailIntent.putExtra("titleStyle", "1");
                break;
            case R.id.ll_comment_me:   //评论通知
                detailIntent.putExtra("titleStyle", "2");
                break;
            case R.id.ll_game_dynamic:   //游戏动态通知
                detailIntent.putExtra("titleStyle", "3");
                break;
            case R.id.ll_system_notice:   //系统通知
                detailIntent.putExtra("titleStyle", "4");
                break;
            default:
                break;
        }
        startActivity(detailIntent);
        // Closing this page means that going back from the detail page does not return here.
        finish();
    }

    @Override
    protected void onRetryClick() {
        // Turns the spinner back on, because onSuccess and onError both turned it off.
        setSpinnerVisible(true);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "消息通知页面";
    }
}
