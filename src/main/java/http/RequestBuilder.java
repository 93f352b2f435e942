package http;

import app.http.ApiResponse;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * A request to the app's server in the signed protocol of {@link HttpRequest}, whose reply is
 * parsed as the type of the {@link JsonCallback} it is sent with.
 */
public class RequestBuilder {

    private final HttpRequest request;

    private RequestBuilder(HttpRequest request) {
        this.request = request;
    }

    public <T> void enqueue(final JsonCallback<T> callback) {
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(int code, ApiResponse response) {
                callback.onSuccess(code, (T) response.parsedData);
            }
        }, callback.getType());
    }

    /**
     * Sends the request; the same as {@link #enqueue}.
     */
    public <T> void execute(JsonCallback<T> callback) {
        enqueue(callback);
    }

    public static class Builder {

        private final HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder();

        /**
         * Starts a signed POST (the server's normal request), the builder's default.
         */
        public Builder init() {
            builder.postSigned();
            return this;
        }

        /**
         * A signed POST.
         */
        public Builder post() {
            builder.postSigned();
            return this;
        }

        /**
         * A signed POST of one page of a list (the caller adds pageNumber and pageSize).
         */
        public Builder paged() {
            builder.postSigned();
            return this;
        }

        public Builder url(String url) {
            builder.setUrl(url);
            return this;
        }

        public Builder tag(Object tag) {
            builder.setBody(tag);
            return this;
        }

        public Builder param(String name, Object value) {
            builder.putParam(name, value);
            return this;
        }

        public Builder addParam(String name, Object value) {
            builder.putParam(name, value);
            return this;
        }

        public RequestBuilder build() {
            return new RequestBuilder(builder.build());
        }
    }
}
