/*
 * Group activity-points screen. Its layout, views and click handler are bound through annotations
 * that name resources as strings. onCreate reads groupId and sets up the image request. Each
 * onResume sends two requests: the top-three request fills three slots plus the user's own score,
 * avatar, total and ranking; the rule request fills the rule text. The three entry rows open
 * detail screens for the same groupId.
 */
package com.drararia.sy233.home.chatandmsg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.chatandmsg.model.PointTopItem;
import com.drararia.sy233.home.chatandmsg.model.PointsTopModel;
import com.drararia.sy233.utils.ImageLoader;


import http.JsonCallback;
import http.RequestBuilder;

import org.json.JSONObject;

@ContentView(valueStr = "R.layout.activity_chat_points")
public class ChatPointsActivity extends BaseActivity {
    /**
     * Key shared by start() and onCreate; callers should launch through start() so the id arrives
     * under this key.
     */
    public static final String EXTRA_GROUP_ID = "data1";
    private String groupId = "";

    @ViewInject(valueStr = "R.id.tv_chat_points")
    private TextView pointsText;

    @ViewInject(valueStr = "R.id.top_layout")
    private LinearLayout top3Container;

    @ViewInject(valueStr = "R.id.iv_my_user_icon")
    private ImageView myAvatar;

    @ViewInject(valueStr = "R.id.tv_my_points_top")
    private TextView myPointsText;

    @ViewInject(valueStr = "R.id.tv_points_rule")
    private TextView ruleText;

    public static void start(Activity activity, String groupId) {
        Intent i = new Intent(activity, ChatPointsActivity.class);
        i.putExtra(EXTRA_GROUP_ID, groupId);
        activity.startActivity(i);
    }

    /**
     * Created once in onCreate and reused for the user's avatar and every top-three avatar.
     */
    private app.imageload.RequestBuilder<Drawable> requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("群活跃分", 1);
        requestManager = ImageLoader.getUserHeadRequest(this);
        initStateHelper();
        // If the extra is missing this becomes null, and groupId + "" in onEntryClick then passes
        // the text null.
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        setSpinnerVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the data each time the user returns from
        // a detail screen.
        loadData();
    }

    private void loadData() {
        // Clears the old rows at once, so stale rankings are not shown while the request runs.
        top3Container.removeAllViews();
        RequestBuilder topRequest = new RequestBuilder.Builder()
                .url("http://app.gamehub.example/app/im/score/top3")
                .addParam("groupId", (Object) groupId)
                .build();
        topRequest.enqueue(new JsonCallback<PointsTopModel>(PointsTopModel.class) {
            @Override
            public void onFailure(int code, String message) {
                setSpinnerVisible(false);
                showToast(message);
            }

            @Override
            public void onSuccess(int code, PointsTopModel topModel) {
                setSpinnerVisible(false);
                // Cleared again so that, if two loads from quick resumes overlap, only the last
                // response's rows remain.
                top3Container.removeAllViews();
                // Always three slots; for example with two items, slots 0 and 1 are bound and slot
                // 2 stays inflated but invisible, keeping its space in the row.
                for (int i = 0; i < 3; i++) {
                    View v = LayoutInflater.from(ChatPointsActivity.this)
                            .inflate(R.layout.item_chat_points_top3, top3Container, false);
                    top3Container.addView(v);
                    if (i < topModel.itemList.size()) {
                        new TopThreeViewHolder(v).bind(topModel.itemList.get(i), i);
                    } else {
                        // INVISIBLE, not GONE, so the shown entries keep their positions.
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                // Joining with "" makes a string; passing an int to setText would be read as a
                // resource id.
                pointsText.setText(topModel.myScore + "");
                requestManager.load(getUserInfo().getUsericon()).into(myAvatar);
                // A ranking of 0 shows 无 and 5 shows 第5.
                myPointsText.setText(String.format("你累计获得%s分，排行%s >", topModel.mySumScore + "",
                        (topModel.myRanking == 0 ? "无" : "第" + topModel.myRanking)));
            }
        });

        RequestBuilder ruleRequest = new RequestBuilder.Builder()
                .url("http://app.gamehub.example/app/im/score/rule")
                .addParam("groupId", (Object) groupId)
                .build();
        // Runs independently of the top-three request; on failure the rule text is left as it was.
        ruleRequest.enqueue(new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // optString gives an empty string when "rule" is absent, which clears the text.
                String rule = data.optString("rule");
                ruleText.setText(rule);
            }
            @Override
            public void onFailure(int code, String message) {
                //nothing
            }
        });
    }

    /**
     * One handler for three rows, told apart by view id; each opens its screen with the same
     * groupId.
     */
    @ViewClick(valuesStr = {"R.id.ll_my_points", "R.id.ll_chat_gift", "R.id.ll_points_top"})
    private void onEntryClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_my_points) {
            PointsDetailActivity.launch(this, groupId + "");
        } else if (id == R.id.ll_chat_gift) {
            ChatWarfareActivity.launch(this, groupId + "");
        } else if (id == R.id.ll_points_top) {
            PointsTopActivity.launch(this, groupId + "");
        }
    }

    /**
     * Binds one inflated top-three slot; its fields are injected from that slot's view in the
     * constructor.
     */
    class TopThreeViewHolder {
        private View itemView;

        @ViewInject(valueStr = "R.id.iv_badge")
        private ImageView badgeView;
        @ViewInject(valueStr = "R.id.iv_user_icon")
        private CircleImageView avatarView;
        @ViewInject(valueStr = "R.id.tv_nickname")
        private TextView nicknameView;

        public TopThreeViewHolder(View itemView) {
            this.itemView = itemView;
            ViewInjector.inject(this, itemView);
        }

        public void bind(PointTopItem item, int index) {
            // Defaults are the first-place badge and a gold border; index 0 keeps them, as would
            // any index above 2.
            int resId = R.mipmap.ic_head_one;
            int color = 0xffffc500;
            switch (index) {
                case 0:
                    resId = R.mipmap.ic_head_one;
                    break;
                case 1:
                    resId = R.mipmap.ic_head_two;
                    color = 0xffbfd2d8;
                    break;
                case 2:
                    resId = R.mipmap.ic_head_three;
                    color = 0xffdeaa84;
                    break;
            }
            // The border colour follows the rank: gold, then silver-blue, then bronze.
            avatarView.setBorderColor(color);
            badgeView.setImageResource(resId);
            nicknameView.setText(item.nickName);
            requestManager.load(item.uicon).into(avatarView);
        }
    }

    @Override
    public String getPageTitle() {
        return "群积分";
    }
}
