package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client (OkHttp underneath). Every client it builds sends its requests to the
 * server named by the system property {@value #SERVER_PROPERTY} when that is set (for example
 * "http://127.0.0.1:8080"), whatever host the URL names; path and query stay as they are.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "sy233.server";

    private static final okhttp3.Interceptor SERVER_REDIRECT = new okhttp3.Interceptor() {
        @Override
        public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            HttpUrl url = redirect(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    };

    private final OkHttpClient client;
    private volatile boolean loading;

    public HttpClient() {
        this(new Builder());
    }

    private HttpClient(Builder builder) {
        this.client = builder.builder.build();
    }

    /**
     * The URL that a request for this one goes to: the same path and query on the server named by
     * {@value #SERVER_PROPERTY}, or the URL itself when the property is not set.
     */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl base = HttpUrl.parse(server);
        if (base == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    /**
     * Marks whether a login request of this client is under way.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public Call newCall(Request2 request) {
        return new Call(client.newCall(request.toOkHttp()), request);
    }

    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    public Dispatcher dispatcher() {
        return new Dispatcher(client.dispatcher());
    }

    /**
     * The calls of a client that are under way or waiting.
     */
    public static final class Dispatcher {

        private final okhttp3.Dispatcher dispatcher;

        Dispatcher(okhttp3.Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public List<Call> runningCalls() {
            return wrap(dispatcher.runningCalls());
        }

        public List<Call> queuedCalls() {
            return wrap(dispatcher.queuedCalls());
        }

        private static List<Call> wrap(List<okhttp3.Call> calls) {
            List<Call> list = new ArrayList<>(calls.size());
            for (okhttp3.Call call : calls) {
                list.add(new Call(call, Request2.of(call.request())));
            }
            return list;
        }
    }

    public static final class Builder {

        private final OkHttpClient.Builder builder;

        public Builder() {
            this(new OkHttpClient.Builder().addInterceptor(SERVER_REDIRECT));
        }

        private Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder addInterceptor(okhttp3.Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
