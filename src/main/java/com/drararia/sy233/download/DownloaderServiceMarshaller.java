/*
 * Service half of the Messenger link. createCommandSender wraps the service's Messenger so each
 * DownloadCommands call becomes a Message with a 500-range code and its arguments in a Bundle.
 * createServiceReceiver builds the matching Handler-backed Messenger, which unpacks those messages
 * and calls the same method on the DownloaderService. Both ends must agree on the codes and Bundle
 * keys defined here, and updateClientMessenger is how this channel delivers a reply address to the
 * service.
 */
package com.drararia.sy233.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.util.Logger;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.download.impl.DownloaderService;

public class DownloaderServiceMarshaller {

    public static final String DOWNLOAD_INFO_KEY = "downloadInfo";
    public static final String APK_ID_KEY = "apkId";

    /**
     * Each command code must be unique and identical on sender and receiver, since the receiver's
     * switch ignores any code it does not list.
     */
    public static final int MSG_ADD_DOWNLOAD = 500;
    public static final int MSG_PAUSE_DOWNLOAD = 501;
    public static final int MSG_RESUME_DOWNLOAD = 502;
    public static final int MSG_DELETE_DOWNLOAD = 503;
    public static final int MSG_GET_DOWNLOAD_INFO = 504;
    public static final int MSG_UPDATE_CLIENT_MESSENGER = 505;
    public static final int MSG_RESUME_ALL = 506;

    public static DownloadCommands createCommandSender(Messenger messenger) {
        return new ServiceCommandSender(messenger);
    }

    public static DownloaderMarshaller createServiceReceiver(DownloaderService service) {
        return new ServiceMessageReceiver(service);
    }


    private static class ServiceCommandSender implements DownloadCommands {
        private Messenger messenger;

        public ServiceCommandSender(Messenger messenger) {
            this.messenger = messenger;
        }

        @Override
        public void updateClientMessenger(Messenger clientMessenger) {
            Bundle data = new Bundle();
            // Messenger is Parcelable, so it can travel in the Bundle; the key comes from
            // DownloaderClientMarshaller rather than from this class.
            data.putParcelable(DownloaderClientMarshaller.MESSENGER_KEY, clientMessenger);
            sendCommand(MSG_UPDATE_CLIENT_MESSENGER, data);
        }

        /**
         * Fire-and-forget: nothing is returned, and a RemoteException is only printed, so a
         * command to a dead service is dropped without notice.
         */
        private void sendCommand(int what, Bundle data) {
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void addDownload(DownloadInfo info) {
            Bundle data = new Bundle();
            data.putParcelable(DOWNLOAD_INFO_KEY, info);
            sendCommand(MSG_ADD_DOWNLOAD, data);
        }

        @Override
        public void pauseDownload(String apkId) {
            Bundle data = new Bundle();
            data.putString(APK_ID_KEY, apkId);
            sendCommand(MSG_PAUSE_DOWNLOAD, data);
        }

        @Override
        public void resumeDownload(String apkId) {
            Bundle data = new Bundle();
            data.putString(APK_ID_KEY, apkId);
            sendCommand(MSG_RESUME_DOWNLOAD, data);
        }

        @Override
        public void resumeAll() {
            // Empty Bundle; the receiver reads no data for MSG_RESUME_ALL.
            Bundle data = new Bundle();
            sendCommand(MSG_RESUME_ALL, data);
        }

        @Override
        public void deleteDownload(String apkId) {
            Bundle data = new Bundle();
            data.putString(APK_ID_KEY, apkId);
            sendCommand(MSG_DELETE_DOWNLOAD, data);
        }

        @Override
        public void getDownloadInfo(String apkId) {
            Bundle data = new Bundle();
            data.putString(APK_ID_KEY, apkId);
            sendCommand(MSG_GET_DOWNLOAD_INFO, data);
        }

    }

    private static class ServiceMessageReceiver implements DownloaderMarshaller {
        /**
         * Stored as DownloadCommands, which requires DownloaderService to implement that
         * interface. The Handler below calls the constructor parameter of the same name, not this
         * field.
         */
        private DownloadCommands service;
        final Messenger messenger;

        public ServiceMessageReceiver(DownloaderService service) {
            this.service = null;
            this.service = service;
            // The Handler is bound to the constructing thread's Looper, so commands run one at a
            // time on that thread, in arrival order.
            messenger = new Messenger(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.log("DownloaderServiceMarshaller=>handleMessage");
                    Bundle data;
                    switch (msg.what) {
                        case MSG_ADD_DOWNLOAD:
                            data = msg.getData();
                            // The key must match what ServiceCommandSender.addDownload wrote; if
                            // it is missing, getParcelable returns null and that null is passed on
                            // to the service.
                            DownloadInfo info = data.getParcelable(DOWNLOAD_INFO_KEY);
                            service.addDownload(info);
                            break;
                        case MSG_PAUSE_DOWNLOAD:
                            data = msg.getData();
                            // apkId is declared in this case but reused by the later cases, which
                            // share the switch block's scope. Removing this case would break their
                            // assignments.
                            String apkId = data.getString(APK_ID_KEY);
                            service.pauseDownload(apkId);
                            break;
                        case MSG_RESUME_DOWNLOAD:
                            data = msg.getData();
                            apkId = data.getString(APK_ID_KEY);
                            service.resumeDownload(apkId);
                            break;
                        case MSG_DELETE_DOWNLOAD:
                            data = msg.getData();
                            apkId = data.getString(APK_ID_KEY);
                            service.deleteDownload(apkId);
                            break;
                        case MSG_GET_DOWNLOAD_INFO:
                            data = msg.getData();
                            apkId = data.getString(APK_ID_KEY);
                            service.getDownloadInfo(apkId);
                            break;
                        case MSG_UPDATE_CLIENT_MESSENGER:
                            data = msg.getData();
                            Messenger clientMessenger = data.getParcelable(DownloaderClientMarshaller.MESSENGER_KEY);
                            service.updateClientMessenger(clientMessenger);
                            break;
                        case MSG_RESUME_ALL:
                            // No Bundle is read here, matching the empty one that
                            // ServiceCommandSender.resumeAll sends.
                            service.resumeAll();

                            break;
                    }
                }
            });
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void attach(Context context) {

        }

        @Override
        public void detach(Context context) {

        }
    }
}
