/*
 * Handles the click and dismiss broadcasts that MyPushIntentService attaches to each push
 * notification. It re-parses the raw message from the msg extra and cancels the notification by
 * its msgId. On a click it opens the screen chosen by PushMessageHelper.buildJumpIntent and
 * reports the click to UTrack; on a dismissal it reports that instead.
 */
package com.drararia.sy233.upush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararia.sy233.upush.model.NotificationModel;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String msg = intent.getStringExtra("msg");
        NotificationModel model = PushMessageHelper.parseNotification(msg);
        if(model.msgId!=0){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(model.msgId);
        }
        if(action.equals("notification_clicked")){
            try {
                // The broad catch also covers startActivity failing when buildJumpIntent left the
                // intent without a target class; in that case the click is not tracked.
                context.startActivity(PushMessageHelper.buildJumpIntent(context, model));
                UTrack.getInstance(context.getApplicationContext()).trackMsgClick(new UMessage(new JSONObject(msg)));//通知点击统计
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(action.equals("notification_cancelled")){
            try {
                // The statistics call rebuilds a UMessage from the full raw JSON, so msg must be
                // the original message string.
                UTrack.getInstance(context.getApplicationContext()).trackMsgDismissed(new UMessage(new JSONObject(msg)));//通知清除统计
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
