package app.http;

import okhttp3.ResponseBody;

/**
 * The HTTP reply of a {@link Call}: status code, headers and the body to read once.
 */
public final class Response {

    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public int code() {
        return delegate.code();
    }

    public ResponseBody body() {
        return delegate.body();
    }

    public String header(String name) {
        return delegate.header(name);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
