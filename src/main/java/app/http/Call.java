/*
 * Thin wrapper over one OkHttp call that keeps the Request2 the call was built from. execute
 * blocks the calling thread and returns the wrapped response. enqueue hands the result to the
 * HttpCallback on OkHttp's thread.
 */
package app.http;

import java.io.IOException;

/**
 * One sending of a {@link Request2}: at once ({@link #execute}) or on the client's worker
 * threads ({@link #enqueue}); either may be cancelled.
 */
public final class Call {

    private final okhttp3.Call delegate;
    private final Request2 request;

    Call(okhttp3.Call delegate, Request2 request) {
        this.delegate = delegate;
        this.request = request;
    }

    public Request2 request() {
        return request;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }

    public void enqueue(final HttpCallback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The OkHttp response is closed after the callback returns, even if the callback
                // throws. The callback must therefore read the body before it returns and must not
                // keep the Response.
                try {
                    callback.onResponse(Call.this, new Response(response));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        delegate.cancel();
    }
}
