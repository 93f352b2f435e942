/*
 * Client half of a Messenger-based link to a download service. createConnection builds a
 * connection that, on attach, binds to the given service class and passes its own Messenger in the
 * bind Intent. When the bind completes, the service's Messenger goes to the DownloadCallback, and
 * only then can commands be sent. createClientSender wraps a Messenger so DownloadCallback calls
 * become MSG_PROGRESS and MSG_DOWNLOAD_INFO messages, which the connection's Handler unpacks back
 * into the same callback methods using the shared Bundle keys.
 */
package com.drararia.sy233.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.util.Logger;
import com.drararia.sy233.download.impl.DownloadInfo;

/**
 * 发往client的消息,使用其内部的messenger来通信
 * 进度信息
 * bind service成功后在onServiceConnected中把service的messenger交给回调，通讯启动
 */
public class DownloaderClientMarshaller {
    /**
     * Key for the client Messenger, used both as the bind Intent extra and as the Bundle key in
     * the service-side update-messenger command.
     */
    public static final String MESSENGER_KEY = "EMH";

    public static final String PROGRESS_INFO_KEY = "progressInfo";
    public static final String DOWNLOAD_INFO_KEY = "downloadInfo";
    public static final String DOWNLOAD_STATE_KEY = "downloadState";

    /**
     * Client-bound codes sit in the 600 range, apart from the 500-range service commands. The
     * connection's Handler dispatches MSG_PROGRESS and MSG_DOWNLOAD_INFO, and other codes fall
     * through its switch without action.
     */
    public static final int MSG_PROGRESS = 600;
    public static final int MSG_DOWNLOAD_INFO = 601;
    public static final int MSG_DOWNLOAD_STATE = 602;

    public static DownloadCallback createClientSender(Messenger messenger) {
        return new ClientMessageSender(messenger);
    }

    public static DownloaderMarshaller createConnection(DownloadCallback callback, Class<?> clazz) {
        return new ClientConnection(callback, clazz);
    }

    private static class ClientMessageSender implements DownloadCallback {
        private Messenger messenger;

        public ClientMessageSender(Messenger messenger) {
            this.messenger = messenger;
        }

        @Override
        public void setMessenger(Messenger messenger) {
            this.messenger = messenger;
        }

        /**
         * Sends with no local target. A RemoteException, for example when the receiving process
         * has died, is only printed, so the update is lost and the caller is not told.
         */
        private void sendMessage(int flag, Bundle bundle) {
            Message msg = Message.obtain(null, flag);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(DownloadProgressInfo info) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PROGRESS_INFO_KEY, info);
            sendMessage(MSG_PROGRESS, bundle);
        }

        @Override
        public void onDownloadInfo(DownloadInfo info) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(DOWNLOAD_INFO_KEY, info);
            sendMessage(MSG_DOWNLOAD_INFO, bundle);
        }

        @Override
        public void onMessengerBound(Messenger messenger) {

        }
    }

    private static class ClientConnection implements DownloaderMarshaller {
        //使用该接口回调来添加引用到要通信的client上
        private DownloadCallback callback;
        private Messenger serviceMessenger;
        /**
         * Created once per connection and handed to the service as the address for its replies.
         */
        final Messenger clientMessenger;
        private boolean bound;
        private ServiceConnection serviceConnection;
        private Context context;
        private Class<?> serviceClass;

        public ClientConnection(final DownloadCallback callback, Class<?> clzz) {
            this.callback = null;
            this.callback = callback;
            bound = false;
            // A no-argument Handler attaches to the Looper of the constructing thread, so this
            // constructor must run on a thread with a Looper, and every callback below runs on
            // that thread.
            clientMessenger = new Messenger(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.log("DownloaderClientMarshaller=>handleMessage");
                    Bundle data;
                    DownloadProgressInfo info;
                    switch (msg.what) {
                        case MSG_PROGRESS:
                            data = msg.getData();
                            info = data.getParcelable(PROGRESS_INFO_KEY);
                            callback.onProgress(info);
                            break;
                        case MSG_DOWNLOAD_INFO:
                            data = msg.getData();
                            DownloadInfo downloadInfo = data.getParcelable(DOWNLOAD_INFO_KEY);
                            callback.onDownloadInfo(downloadInfo);
                            break;
                    }
                }
            });
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the service's binder so messages can be sent to it; it is set back to
                    // null on disconnect.
                    serviceMessenger = new Messenger(service);
                    callback.onMessengerBound(serviceMessenger);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    serviceMessenger = null;
                }
            };
            serviceClass=clzz;
        }

        @Override
        public void attach(Context context) {
            this.context = context;
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra(MESSENGER_KEY, clientMessenger);
            // BIND_AUTO_CREATE starts the service if needed. bound stays false when binding is
            // refused, so detach will not unbind a connection that never bound.
            boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (result) {
                bound = true;
            }
        }

        @Override
        public void detach(Context context) {
            // The guard keeps unbindService from running twice or without a successful bind,
            // either of which throws IllegalArgumentException.
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
            this.context = null;
        }

        @Override
        public Messenger getMessenger() {
            return clientMessenger;
        }
    }
}
