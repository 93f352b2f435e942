/*
 * Receives push messages and turns each one into a system notification, but only when a user is
 * cached and the push switch is on. onMessage parses the raw JSON through PushMessageHelper, then
 * loads the icon on the main thread. It hands the bitmap, or null on failure, to showNotification.
 * Tapping or swiping away the notification broadcasts the raw message to PushBroadcastReceiver,
 * which cancels it by the same msgId.
 */
package com.drararia.sy233.upush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.upush.model.NotificationModel;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.PreferenceHelper;
import com.umeng.message.UmengMessageService;

import app.util.Logger;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyPushIntentService extends UmengMessageService {


    @Override
    public void onMessage(final Context context, Intent intent) {
        // The raw JSON string is kept so it can be put into the click and dismiss intents later.
        final String message = intent.getStringExtra("body");
        Logger.log("message: " + message);
        final NotificationModel model = PushMessageHelper.parseNotification(message);
        // Messages are dropped unless a UserInfo entry is cached and switchPushMessages is true;
        // that preference counts as true when it was never set.
        if (PublicCache.getInstance().get("UserInfo") != null&& PreferenceHelper.getInstance(context).getBoolean("switchPushMessages",true)){
            // The image request is posted to the main looper because Glide requires into() to be
            // called on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Appends the w/160 h/160 imageView2 path to the icon URL before loading it as
                    // the large icon.
                    ImageLoader.getBitmapRequest(context)
                            .load(model.icon + "?imageView2/2/w/160/h/160")
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap response, Transition<? super Bitmap> transition) {
                                    showNotification(context,model,response,message);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable placeholder) {
                                    super.onLoadFailed(placeholder);
                                    // A failed load still shows the notification; showNotification
                                    // then falls back to the bundled icon.
                                    showNotification(context,model,null,message);
                                }
                            });
                }
            });
            // Dispatched right after posting, so listeners hear of the message before the icon has
            // loaded or the notification is shown.
            CallbackManager.getInstance().dispatch("MessageNotice",true);
        }
    }
    public void showNotification(Context context, NotificationModel model, Bitmap response, String message) {
        // A null bitmap, as passed from the failure path, is replaced by the launcher share icon.
        Bitmap largeIcon = null == response ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_share) : response;
        String channelId = "systemNotification";
        // Type 2 maps to InteractionNotification and 3 to gameNotification; 4 and every other
        // type, including 0 and 1, stay on systemNotification.
        if(model.type==2){
            channelId="InteractionNotification";
        }
        else if(model.type==3){
            channelId="gameNotification";
        }
        else if(model.type==4){
            channelId="systemNotification";
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
        builder.setContentTitle(model.title)
                .setContentText(model.text)
                .setTicker(model.title)
                .setWhen(model.date)
                .setSmallIcon(R.mipmap.icon_notification)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        Intent clickIntent = PushMessageHelper.buildClickIntent(context, message);
        Intent dismissIntent = PushMessageHelper.buildDismissIntent(context, message);

        // 每条通知使用各自的请求码，避免复用其他通知的PendingIntent及其消息内容
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, model.msgId, clickIntent, PendingIntent.FLAG_ONE_SHOT);
        // The dismiss PendingIntent shares the request code but has a different action, so the two
        // stay distinct; FLAG_ONE_SHOT lets each fire once.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, model.msgId, dismissIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(clickPendingIntent);
        builder.setDeleteIntent(dismissPendingIntent);
        // Posting under msgId means a later message with the same msg_id replaces this
        // notification, and the receiver cancels by that id.
        notificationManager.notify(model.msgId, builder.build());
    }

}
