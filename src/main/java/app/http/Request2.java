/*
 * Request wrapper that builds the OkHttp request once, in the constructor, and tags it with this
 * Request2. of can then recover the wrapper from a call that OkHttp's dispatcher lists. The body's
 * extra headers are not fixed at build time: toOkHttp asks the body for them on every send and
 * sets them over the stored request.
 */
package app.http;

/**
 * An HTTP request: method, URL, headers, optional body and a tag to find (and cancel) it by.
 * The URL is checked when the request is built, as OkHttp does.
 */
public final class Request2 {

    private final okhttp3.Request request;
    private final BaseRequestBody body;
    private final Object tag;

    private Request2(RequestBuilder builder) {
        this.body = builder.body;
        this.tag = builder.tag;
        // OkHttp throws here, at build time, for a null or invalid URL and for a method that does
        // not fit the body, such as GET with a body or POST without one.
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(builder.url)
                .method(builder.method, builder.body == null ? null : builder.body.toOkHttp())
                .tag(Request2.class, this);
        if (builder.headers != null) {
            requestBuilder.headers(builder.headers.delegate);
        }
        this.request = requestBuilder.build();
    }

    public Object tag() {
        return tag;
    }

    /**
     * The request as OkHttp sends it, with the headers that the body adds at this moment.
     */
    okhttp3.Request toOkHttp() {
        Headers bodyHeaders = body == null ? null : body.buildHeaders();
        if (bodyHeaders == null) {
            return request;
        }
        okhttp3.Request.Builder builder = request.newBuilder();
        // header() replaces any header of the same name, so a body header overrides one given to
        // the builder.
        for (int i = 0; i < bodyHeaders.delegate.size(); i++) {
            builder.header(bodyHeaders.delegate.name(i), bodyHeaders.delegate.value(i));
        }
        return builder.build();
    }

    /**
     * Null for OkHttp requests that were not built through this class.
     */
    static Request2 of(okhttp3.Request request) {
        return request.tag(Request2.class);
    }

    public static final class RequestBuilder {

        private String url;
        private String method = "GET";
        private BaseRequestBody body;
        private Headers headers;
        private Object tag;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public RequestBuilder post(BaseRequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        /**
         * Any body sets the method to POST, just as post does.
         */
        public RequestBuilder body(BaseRequestBody body) {
            return post(body);
        }

        public RequestBuilder headers(Headers headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request2 build() {
            return new Request2(this);
        }
    }
}
