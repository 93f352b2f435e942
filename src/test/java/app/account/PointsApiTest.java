package app.account;

import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.points.model.CommodityListParser;
import com.drararia.sy233.home.points.model.DayCodeModel;
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.home.points.model.GetPointsModel;
import com.drararia.sy233.home.points.model.LotteryDishModel;
import com.drararia.sy233.home.points.model.PointsItemParser;
import com.drararia.sy233.home.points.model.PointsSignModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.points.model.TaskItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The rules the points screens rest on, through the app's PointsApi against the server stand-in:
 * sign-in and tasks add points once, the day's code and the draws are once a day, an exchange
 * takes the points and leaves a record and is refused when the points are short.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PointsApiTest {

    private AppServer server;
    private PointsApi api;
    /** What the callbacks brought: the key they came under and their values. */
    private String key;
    private Object[] values;

    @Before
    public void setUp() {
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().remove("PointsValueModel");
        PublicCache.getInstance().put("HeaderUUID", "device-points-1");
        api = PointsApi.getInstance(RuntimeEnvironment.getApplication());
        CallbackManager.getInstance().register(this);
    }

    @After
    public void tearDown() {
        CallbackManager.getInstance().unregister(this);
        server.stop();
    }

    @Test
    public void signInAddsTheDaysPointsOnceADay() {
        login("13800000002", "654321");
        api.userSign(this, "ok", "fail");
        await();
        assertEquals("ok", key);
        assertEquals(5, values[0]);
        awaitPoints(85);

        api.userSign(this, "ok", "fail");
        await();
        assertEquals("fail", key);
        assertEquals("今天已经签到过了", values[1]);
        assertEquals(85, user("2").getIntValue("points"));

        api.getUserSignRecord(this, "ok", "fail");
        PointsSignModel sign = (PointsSignModel) await()[0];
        assertEquals(1, sign.signDay);
        assertTrue(sign.todayStatus);
    }

    @Test
    public void aDoneTaskGivesItsPointsOnce() {
        login("13800000001", "123456");
        assertEquals(0, signTask().taskStatus);
        api.userSign(this, "ok", "fail");
        await();
        TaskItemModel task = signTask();
        assertEquals(1, task.taskStatus);

        int before = user("1").getIntValue("points");
        api.receivePoints(this, task.taskId, task, "ok", "fail");
        await();
        assertEquals("ok", key);
        assertEquals(before + task.pointsValue, user("1").getIntValue("points"));
        assertEquals(2, signTask().taskStatus);

        api.receivePoints(this, task.taskId, task, "ok", "fail");
        await();
        assertEquals("fail", key);
        assertEquals(before + task.pointsValue, user("1").getIntValue("points"));
    }

    @Test
    public void theDaysCodeAndDrawsAreOnceADay() {
        login("13800000001", "123456");
        int before = user("1").getIntValue("points");
        api.commitDailyCode(this, "0000", "ok", "fail");
        await();
        assertEquals("fail", key);
        assertEquals(505, values[0]);
        api.getDailyCode(this, "ok", "fail");
        DayCodeModel code = (DayCodeModel) await()[0];
        assertTrue(code.done);
        assertEquals(1, code.result);
        api.commitDailyCode(this, "2333", "ok", "fail");
        await();
        assertEquals("fail", key);
        assertEquals("今天已经提交过密令了", values[1]);
        assertEquals(before, user("1").getIntValue("points"));

        api.getLotteryItem(this, "ok", "fail");
        assertEquals(1, ((LotteryDishModel) await()[0]).remainTime);
        api.startLottery(this, "ok", "fail");
        await();
        assertEquals("ok", key);
        api.getLotteryItem(this, "ok", "fail");
        assertEquals(0, ((LotteryDishModel) await()[0]).remainTime);
        api.startLottery(this, "ok", "fail");
        await();
        assertEquals("fail", key);
    }

    @Test
    public void anExchangeTakesThePointsAndIsRefusedWhenTheyAreShort() {
        login("13800000002", "654321");
        // 80 points: the 300-point pad is refused at the check and at the exchange
        api.checkPointsAndStocks(this, "c1", "ok", "fail");
        await();
        assertEquals("fail", key);
        api.exchangeCommodity(this, "c1", "", "", "ok", "fail");
        await();
        assertEquals("fail", key);

        api.checkPointsAndStocks(this, "c3", "ok", "fail");
        assertEquals(0, ((DeliveryAddressModel) await()[0]).deliveryType);
        api.exchangeCommodity(this, "c3", "", "", "ok", "fail");
        await();
        assertEquals("ok", key);
        awaitPoints(30);
        assertEquals(9, server.store().byId("commodities", "c3").getIntValue("commodityStocks"));

        api.getExchangedRecord(this, 10, 1, "ok", "fail");
        CommodityListParser orders = (CommodityListParser) await()[0];
        assertEquals(1, orders.itemList.size());
        assertEquals("c3", orders.itemList.get(0).commodityId);
        api.getPointsItem(this, 10, 1, "ok", "fail");
        PointsItemParser records = (PointsItemParser) await()[0];
        assertEquals(-50, records.itemList.get(0).pointsValue);

        // 30 left: the same 50-point card is refused now
        api.exchangeCommodity(this, "c3", "", "", "ok", "fail");
        await();
        assertEquals("fail", key);
        assertEquals(30, user("2").getIntValue("points"));
    }

    private TaskItemModel signTask() {
        api.makePoints(this, "ok", "fail");
        GetPointsModel model = (GetPointsModel) await()[0];
        for (TaskItemModel item : model.taskList.get(0).taskItemList) {
            if ("t1".equals(item.taskId)) {
                return item;
            }
        }
        throw new AssertionError("no sign-in task");
    }

    private JSONObject user(String uid) {
        return server.store().byId("users", uid);
    }

    @CallbackMethad(id = "ok")
    private void onOk(Object... args) {
        key = "ok";
        values = args;
    }

    @CallbackMethad(id = "fail")
    private void onFail(Object... args) {
        key = "fail";
        values = args;
    }

    /** Runs the main looper until a callback came; its values. */
    private Object[] await() {
        key = null;
        values = null;
        waitUntil(() -> key != null);
        return values;
    }

    /** The balance the app caches after a change ("updateMyPoints"). */
    private void awaitPoints(int expected) {
        waitUntil(() -> {
            PointsValueModel cached = (PointsValueModel) PublicCache.getInstance().get("PointsValueModel");
            return cached != null && cached.totalPointsValue == expected;
        });
    }
}
