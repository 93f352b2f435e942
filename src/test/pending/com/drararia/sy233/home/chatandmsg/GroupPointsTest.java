package com.drararia.sy233.home.chatandmsg;

import static com.drararia.sy233.jchat.ChatTestSupport.findText;
import static com.drararia.sy233.jchat.ChatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.jchat.ChatTestSupport;

import cn.jpush.im.android.api.model.ImStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * Group points and welfare: the points page with the top three, exchanging a coupon for points,
 * the point records, the ranking, and a red packet's record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupPointsTest {
    private AppServer server;

    @Before
    public void setUp() {
        ImStore.reset();
        server = ChatTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static <T extends Activity> T follow(Activity from, int clicked, Class<T> expected) {
        from.findViewById(clicked).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsTopThreeExchangeRecordsAndRanking() {
        ChatTestSupport.login("13800000001", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatPointsActivity.class)
                .putExtra(ChatPointsActivity.EXTRA_GROUP_ID, "10001");
        ChatPointsActivity points = Robolectric.buildActivity(ChatPointsActivity.class, open).setup().get();
        waitUntil(() -> "120".equals(text(points, R.id.tv_chat_points)));
        LinearLayout top = (LinearLayout) points.findViewById(R.id.top_layout);
        assertEquals(3, top.getChildCount());
        assertEquals("小鱼", ((TextView) top.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("阿强", ((TextView) top.getChildAt(1).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("你累计获得620分，排行第1 >", text(points, R.id.tv_my_points_top));
        waitUntil(() -> text(points, R.id.tv_points_rule).startsWith("每日发言"));

        // exchange the 100-point coupon: points go down, the coupon shows as taken
        ChatWarfareActivity welfare = follow(points, R.id.ll_chat_gift, ChatWarfareActivity.class);
        CustomRecycler coupons = (CustomRecycler) welfare.findViewById(R.id.recyclerview);
        waitUntil(() -> {
            layout(coupons);
            return findText(coupons, "¥10") != null;
        });
        View coupon = (View) findText(coupons, "¥10").getParent().getParent();
        ((TextView) coupon.findViewById(R.id.bt_exchange)).performClick();
        waitUntil(() -> {
            layout(coupons);
            return "20".equals(text(welfare, R.id.tv_chat_points)) && findText(coupons, "已兑换") != null;
        });
        Map<String, Object> membership = new HashMap<>();
        membership.put("groupId", "10001");
        membership.put("uid", "1");
        JSONObject member = server.store().where("groupMembers", membership).get(0);
        assertEquals(20, member.getIntValue("score"));
        assertEquals(4, server.store().byId("groupCoupons", "1").getIntValue("stock"));

        // the record of the exchange, newest first
        PointsDetailActivity records = follow(welfare, R.id.ll_my_points, PointsDetailActivity.class);
        CustomRecycler recordList = (CustomRecycler) records.findViewById(R.id.recyclerview);
        waitUntil(() -> {
            layout(recordList);
            return findText(recordList, "兑换10元券") != null;
        });
        assertNotNull(findText(recordList, "-100"));
        assertNotNull(findText(recordList, "+5"));

        // the ranking with the user's own place
        PointsTopActivity ranking = follow(points, R.id.ll_points_top, PointsTopActivity.class);
        CustomRecycler rankList = (CustomRecycler) ranking.findViewById(R.id.recyclerview);
        waitUntil(() -> {
            layout(rankList);
            return findText(rankList, "官方小编") != null;
        });
        assertEquals("累计获得：620分", text(ranking, R.id.tv_my_points));
        assertEquals("1", text(ranking, R.id.tv_my_points_ranking));
    }

    @Test
    public void aRedPacketRecordFillsItsBlankRowsOnRefresh() {
        ChatTestSupport.login("13800000002", "654321");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RedPackageDetailActivity.class)
                .putExtra(RedPackageDetailActivity.EXTRA_DATA, "10001");
        RedPackageDetailActivity activity = Robolectric.buildActivity(RedPackageDetailActivity.class, open).setup().get();
        assertEquals(5, activity.itemList.size());
        ((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipelayout)).setRefreshing(true);
        activity.refreshData();
        waitUntil(() -> activity.itemList.size() == 3);
        assertEquals("小鱼", activity.itemList.get(0).nickName);
        assertEquals(620, activity.itemList.get(0).score);
    }
}
