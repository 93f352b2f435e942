/*
 * Contract for a web socket connection: send text or bytes, close with a code and reason, report
 * queued size, or cancel; Factory opens one for a Request2.
 */
package app.http;

import android.support.annotation.Nullable;

import okio.ByteString;

public interface WebSocket {

    Request2 getRequest();

    boolean send(String text);

    boolean send(ByteString bytes);

    boolean close(int code, @Nullable String reason);

    long queueSize();

    void cancel();

    interface Factory {
        WebSocket newWebSocket(Request2 request, WebSocketListener listener);
    }
}
