/*
 * Parses push message JSON into a NotificationModel and builds the intents around a notification:
 * the click and dismiss broadcasts for PushBroadcastReceiver, and the activity intent opened on a
 * click. buildJumpIntent routes by type and action and stores the target's model in PublicCache
 * under a fixed key. If HomeActivity is the base of a running task it opens the detail screen
 * directly. Otherwise it starts HomeActivity with a quickJump code.
 */
package com.drararia.sy233.upush;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.massage.MessageNoticeDetailActivity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.upush.model.NotificationModel;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：推送通知的解析及跳转Intent的构造
 */

public class PushMessageHelper {

    /**
     * These action strings must match the literals PushBroadcastReceiver compares against.
     */
    private static final String ACTION_NOTIFICATION_CLICKED = "notification_clicked";
    private static final String ACTION_NOTIFICATION_CANCELLED = "notification_cancelled";

    /**
     * 构造点击通知的Intent
     */
    public static Intent buildClickIntent(Context context, String message) {
        // Explicit intent to the receiver; the whole raw message travels in the msg extra so the
        // receiver can re-parse it and rebuild the UMessage.
        Intent intent = new Intent(context, PushBroadcastReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_CLICKED);
        intent.putExtra("msg", message);
        return intent;
    }

    /**
     * 构造清除通知的Intent
     */
    public static Intent buildDismissIntent(Context context, String message) {
        Intent intent = new Intent(context, PushBroadcastReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_CANCELLED);
        intent.putExtra("msg", message);
        return intent;
    }

    /**
     * 根据推送消息构造动作
     */
    public static Intent buildJumpIntent(Context context, NotificationModel model) {
        // Starts with no component; any branch with no matching type or action, or with an empty
        // id, returns it without a class.
        Intent intent = new Intent();
        // NEW_TASK is needed because the intent is started from a BroadcastReceiver context, not
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Types 0 and 2 open the notice detail with titleStyle set to the type as text, such as
        // "2"; when HomeActivity is not running, the type itself becomes the quickJump value.
        if (0 == model.type || 2 == model.type) {
            if (isActivityRunning(context, HomeActivity.class)) {
                intent.putExtra("titleStyle", model.type+"");
                intent.setClass(context, MessageNoticeDetailActivity.class);
            } else {
                intent.putExtra("quickJump",model.type);
                intent.setClass(context, HomeActivity.class);
            }
        } else if (1 == model.type) {
            if (1 == model.action) {
                if (!TextUtils.isEmpty(model.id)) {
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.gameId = model.id;
                    // The id reaches the next screen through PublicCache under DetailGameInfo, not
                    // as an intent extra.
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    if (isActivityRunning(context, HomeActivity.class)) {
                        intent.setClass(context, GameDetailActivityNew.class);
                    } else {
                        intent.putExtra("quickJump", 1);
                        intent.setClass(context, HomeActivity.class);
                    }
                }
            } else if (2 == model.action) {
                if (!TextUtils.isEmpty(model.id)) {
                    //进入游戏礼包列表
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.gameId = model.id;
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    if (isActivityRunning(context, HomeActivity.class)) {
                        intent.setClass(context, GameGiftListActivity.class);
                    } else {
                        intent.putExtra("quickJump", 5);
                        intent.setClass(context, HomeActivity.class);
                    }
                }
            } else if (3 == model.action) {
                try {
                    InformationModel informationModel = new InformationModel();
                    informationModel.informId = model.id;
                    // param holds a JSON object with the video fields; if it is not valid JSON,
                    // the JSONException is caught and the intent is returned without a class.
                    JSONObject json = new JSONObject(model.param);
                    informationModel.kind = json.optString("kind");
                    informationModel.videoPath = json.optString("videoPath");
                    informationModel.videoSize = json.optInt("videoSize");
                    informationModel.videoDuration = json.optInt("videoDuration");
                    informationModel.videoIcon = json.optString("videoIcon");
                    if (!TextUtils.isEmpty(informationModel.informId)) {
                        PublicCache.getInstance().put("InformationDetail", informationModel);
                        // Kind "0" selects the video detail screen; any other kind, including a
                        // missing one, opens the article screen.
                        if ("0".equals(informationModel.kind)) {
                            if (isActivityRunning(context, HomeActivity.class)) {
                                intent.setClass(context, InformationVideoDetailActivity.class);
                            } else {
                                intent.putExtra("quickJump", 7);
                                intent.setClass(context, HomeActivity.class);
                            }
                        } else {
                            if (isActivityRunning(context, HomeActivity.class)) {
                                intent.setClass(context, InformationDetailActivity.class);
                            } else {
                                intent.putExtra("quickJump", 6);
                                intent.setClass(context, HomeActivity.class);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (4 == model.action) {
                if (!TextUtils.isEmpty(model.id)) {
                    //进入优惠券详情
                    CouponModel couponModel = new CouponModel();
                    couponModel.couponId = model.id;
                    // Example: action 4 with id "12" and HomeActivity not running caches a
                    // CouponModel with couponId "12" under couponInfo and starts HomeActivity with
                    // quickJump 8.
                    PublicCache.getInstance().put("couponInfo", couponModel);
                    if (isActivityRunning(context, HomeActivity.class)) {
                        intent.setClass(context, CouponDetailActivity.class);
                    } else {
                        intent.putExtra("quickJump", 8);
                        intent.setClass(context, HomeActivity.class);
                    }
                }
            }else if (5 == model.action) {
                if (!TextUtils.isEmpty(model.id)) {
                    //进入商品详情
                    GoodsInfo goodsInfo = new GoodsInfo();
                    goodsInfo.goodsId = model.id;
                    PublicCache.getInstance().put("goodsInfo", goodsInfo);
                    if (isActivityRunning(context, HomeActivity.class)) {
                        intent.setClass(context, GoodsDetailActivity.class);
                    } else {
                        intent.putExtra("quickJump", 9);
                        intent.setClass(context, HomeActivity.class);
                    }
                }
            }
        }
        return intent;
    }

    public static NotificationModel parseNotification(String message) {
        // A model is returned even when parsing fails partway, holding whatever fields were set
        // before the JSONException.
        NotificationModel model = new NotificationModel();
        try {
            JSONObject json = new JSONObject(message);
            // msgId is the String hash of the msg_id text, used both as the notification id and as
            // the PendingIntent request code.
            model.msgId = json.optString("msg_id").hashCode();
            JSONObject body = json.optJSONObject("body");
            // The display fields live in a second JSON document stored as a string under
            // body.custom, so it is parsed separately.
            JSONObject data = new JSONObject(body.optString("custom"));
            Logger.log("data: " + data.toString());
            model.title=data.optString("title");
            model.text=data.optString("text");
            model.icon=data.optString("icon");
            // date becomes the notification's when timestamp; a missing value gives 0 through
            // optLong.
            model.date = data.optLong("date");
            model.type = data.optInt("type");
            model.action = data.optInt("action");
            model.id = data.optString("id");
            model.param = data.optString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 判断activity是否运行
     *
     * @param context：上下文
     * @param cls            ：所判断的activity对应的class
     * @return 是否运行
     */
    public static boolean isActivityRunning(Context context, Class<?> cls) {
        boolean running = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent intent = new Intent(context, cls);
        // Resolving the explicit intent gives the ComponentName to compare; if the class does not
        // resolve, the method returns false.
        ComponentName cpn = intent.resolveActivity(context.getPackageManager());
        if (cpn != null) {
            // Only the first 10 running tasks are scanned, and a match needs the class to be the
            // base activity of a task, not just somewhere in its stack.
            for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(10)) {
                if (taskInfo.baseActivity.equals(cpn)) {
                    running = true;
                }
            }
        }
        return running;
    }

}
