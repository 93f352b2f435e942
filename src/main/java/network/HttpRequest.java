package network;

import app.http.ApiResponse;
import app.http.ResultListener;

/**
 * A request to the app's server in the signed protocol of {@link app.http.HttpRequest}.
 */
public class HttpRequest {

    private final app.http.HttpRequest request;

    private HttpRequest(app.http.HttpRequest request) {
        this.request = request;
    }

    /**
     * Sends the request and parses the reply's data as the given type.
     */
    public void executeAndParse(HttpCallback callback, Class<?> type) {
        request.enqueueTyped(listener(callback), type);
    }

    /**
     * Sends the request; the reply's data is not parsed.
     */
    public void execute(HttpCallback callback) {
        request.enqueue(listener(callback));
    }

    private static ResultListener listener(final HttpCallback callback) {
        return new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onResult(int code, ApiResponse apiResponse) {
                HttpResponse response = new HttpResponse();
                response.result = apiResponse.parsedData;
                callback.onSuccess(code, response);
            }
        };
    }

    public static class Builder {

        private final app.http.HttpRequest.ParamRequestBuilder builder =
                new app.http.HttpRequest.ParamRequestBuilder();

        /**
         * Starts a signed POST (the server's normal request), the builder's default.
         */
        public Builder init() {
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

        public Builder addParam(String name, Object value) {
            builder.putParam(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(builder.build());
        }
    }
}
