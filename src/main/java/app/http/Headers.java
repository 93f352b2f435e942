/*
 * Immutable header list that wraps OkHttp's Headers. The delegate is package-visible so Request2
 * and MultipartBody can pass it straight to OkHttp. of(String...) takes alternating names and
 * values, as OkHttp's Headers.of does.
 */
package app.http;

import java.util.Map;

/**
 * Request header names and values (OkHttp's Headers underneath).
 */
public final class Headers {

    final okhttp3.Headers delegate;

    private Headers(okhttp3.Headers delegate) {
        this.delegate = delegate;
    }

    public static Headers of(Map<String, String> headers) {
        return new Headers(okhttp3.Headers.of(headers));
    }

    public static Headers of(String... namesAndValues) {
        return new Headers(okhttp3.Headers.of(namesAndValues));
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
