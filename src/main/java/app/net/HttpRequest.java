/*
 * Builds HTTP requests for the SDK's API, turns their parameters into a JSON, form or
 * encrypted-and-signed body, and sends them through the HttpClient shared by ApiMonitor.
 * Builder.build() gathers the URL, method, params and headers, adds an encrypted "token" header
 * made from cached identity values, and returns an HttpRequest that is both the request body and
 * the holder of the built Request2 and its Builder. enqueue() parses the reply and caches any
 * "token" response header in PublicCache for later builds. On status 401 or 402 it runs
 * UserController's auto-login and builds the same Builder again, with UserController's shared
 * state counter as the retry limit. Results reach the caller through callbacks posted to the
 * ApiMonitor handler.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.util.AesUtil;
import app.util.Logger;
import app.util.RandomKeyUtil;
import app.util.StringCodec;

import app.http.BaseRequestBody;
import app.http.Call;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.Headers;
import app.http.MediaType;
import app.http.Request2;
import app.http.Response;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.publiccache.PublicCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the request body, whose bytes writeTo sends, and as the handle that runs or enqueues
 * the call.
 */
public class HttpRequest extends BaseRequestBody {

    /**
     * UTF-8 bytes of the serialized body; empty for GET and for null or empty body text.
     */
    private byte[] bodyBytes;
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    private static final String EMPTY = "";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Body kinds chosen in Builder; build() looks at them only for POST.
     */
    public static int BODY_JSON = 1;
    public static int BODY_FORM = 2;
    public static int BODY_ENCRYPTED = 3;

    /**
     * offset stays 0 and contentLength is the whole array length, so writeTo sends the entire
     * body; e.g. the body "a=1" gives contentLength 3.
     */
    private int offset;
    private int contentLength;
    private Handler handler;
    private HttpClient httpClient;
    /**
     * Compared with UserController's state counter, not with retryCount: state 0 leads to a login
     * and state 1, state 1 to a login and state 2, and at state 2 the error is posted and state
     * goes back to 0.
     */
    private int maxRetries = 2;
    private int retryCount = 0;
    private MediaType mediaType;
    private Request2 request;
    /**
     * When set, the response text goes unparsed into rawBody and the HTTP code also serves as the
     * status code.
     */
    private boolean raw = false;
    private Context context;

    /**
     * Takes the handler and client from the ApiMonitor singleton, so every request shares one
     * client and one callback thread. Body text is encoded as UTF-8 and falls back to the platform
     * charset only if UTF-8 is reported unsupported.
     */
    private HttpRequest(MediaType mediaType, String body) {
        this.mediaType = mediaType;
        ApiMonitor apiMonitor = ApiMonitor.getInstance();
        handler = apiMonitor.getHandler();
        httpClient = apiMonitor.getHttpClient();

        if (TextUtils.isEmpty(body)) {
            bodyBytes = new byte[0];
        } else {
            try {
                bodyBytes = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                bodyBytes = body.getBytes();
                e.printStackTrace();
            }
        }
        offset = 0;
        contentLength = bodyBytes.length;
    }

    /**
     * The Builder that produced this request, kept so a retry after auto-login can call build()
     * again with a new random key and freshly read cached values.
     */
    private Builder builder;

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return contentLength;

    }

    /**
     * 重写调用实现流的写入
     *
     * @param sink baseSink
     * @throws IOException e
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes the bytes prepared at construction, so the same body can be written again if the
        // client resends it.
        sink.write(bodyBytes, offset, contentLength);
    }

    public Request2 getRequest() {
        return request;
    }

    public void setRequest(Request2 request) {
        this.request = request;
    }

    public HttpRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Runs synchronously on the caller's thread and returns the raw response; none of the token
     * caching, parsing, retry or handler posting done by enqueue applies.
     */
    public Response execute() throws IOException {
        return httpClient.newCall(request).execute();
    }


    /**
     * With no class given, a 200 reply with null data still counts as success.
     */
    public void enqueue(Callback callback) {
        enqueue(callback, null);
    }

    /**
     * clazz goes to HttpResponse.parse and, when non-null, turns a 200 reply without data into
     * error 1000.
     */
    public void enqueue(final Callback callback, final Class clazz) {
        httpClient.newCall(request).enqueue(new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(EMPTY + e.getLocalizedMessage());
                // A transport failure is reported as code 404 with an empty message.
                postError(404, EMPTY, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String _data;
                // Read before the try block, so an IOException while reading the body goes to the
                // client and never reaches the callback.
                _data = response.body().string();
                Logger.log(_data);
                try {
                    // A token sent back in a header replaces the cached one, which build() puts
                    // into the encrypted auth header of later requests.
                    String token = response.header("token");
                    if (!TextUtils.isEmpty(token)) {
                        PublicCache.getInstance().put("token", token);
                    }
                    HttpResponse httpResponse = new HttpResponse();
                    httpResponse.httpCode = response.code();
                    if (raw) {
                        httpResponse.rawBody = _data;
                        httpResponse.statusCode = response.code();
                    } else {
                        httpResponse.parse(_data, clazz);
                    }

                    // token过期，进行尝试重新登录获取新的token
                    if (httpResponse.statusCode != 200) {
                        // Only 401 and 402 start an auto-login, and only while the shared counter
                        // is below maxRetries; the counter is raised before the login, so a
                        // retried request that fails again counts toward the limit.
                        if ((httpResponse.statusCode == 401 || httpResponse.statusCode == 402) && (UserController.getInstance(null).state < maxRetries)) {
                            UserController.getInstance(context).state++;
                            //尝试自动登录
                            UserController.getInstance(context).autoLogin(new UserController.LoginCallback() {
                                @Override
                                public void onSuccess(UserInfo data) {
                                    // After a successful login the user info is saved and the
                                    // original Builder is built again; the new request reports to
                                    // the same callback and class.
                                    UserController.getInstance(context).saveUserInfo(data);
                                    //重新发送请求
                                    builder.build().enqueue(callback, clazz);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    // A failed auto-login logs the user out and reports 401 with
                                    // its own message in place of the original status.
                                    UserController.getInstance(context).logout();//退出登录
                                    postError(401, "需要重新登录", callback);
                                }
                            });
                        } else {
                            // Any other non-200 status, including 401/402 once the counter reaches
                            // maxRetries, resets the counter and passes the parsed status code and
                            // message on.
                            UserController.getInstance(context).state = 0;
                            postError(httpResponse.statusCode, httpResponse.message, callback);
                        }
                    } else {
                        if (httpResponse.data == null && clazz != null) {
                            postError(1000, EMPTY, callback);
                        } else {
                            // onSuccess receives the HTTP code, not the parsed status code.
                            postResponse(httpResponse.httpCode, httpResponse, callback);
                        }
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or dispatching is reported as code 1000 with an
                    // empty message.
                    postError(1000, EMPTY, callback);
                }


            }
        });
    }

    /**
     * 将map转换为json
     *
     * @param params 输入参数
     * @return 返回json对象
     */
    public static JSONObject toJsonObject(Map<String, Object> params) {
        // A null map gives an empty object, and an entry that put rejects is logged and skipped.
        // With the platform org.json, a null value removes its key, so it is absent from the
        // result.
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 将map转换为json字符串
     *
     * @param params 输入参数
     * @return 返回json字符串
     */
    public static String toJsonString(Map<String, Object> params) {
        // Same conversion as toJsonObject but returns the text, e.g. {"a":1} from a map holding
        // a→1; a null or empty map yields {}.
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * 转换抓map查询字符串
     *
     * @param params 输入参数
     * @return 拼接为查询字符串a=b&c=d
     */
    private static String toQueryString(Map<String, Object> params) {
        // Joins entries as key=value with "&" between them, in the map's iteration order, which is
        // unspecified for a HashMap. Keys are never encoded. A null map throws, but build()
        // replaces null params with an empty map first.
        boolean isFirst = true;
        final StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append("&");
            }
            Map.Entry<String, Object> next = iterator.next();
            // "sign" and "data" come URL-encoded from buildSignedParams; other values are encoded here
            boolean encoded = "sign".equals(next.getKey()) || "data".equals(next.getKey());
            // Example: {"name": "a b"} gives name=a%20b, and a null value becomes the text null.
            stringBuilder.append(next.getKey()).append("=").append(encoded ? next.getValue() : Uri.encode(String.valueOf(next.getValue())));
        }
        return stringBuilder.toString();
    }

    /**
     * Posts to the shared handler so onError runs on its thread; with a null callback the result
     * is dropped.
     */
    private synchronized void postError(final int code, final String message, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Like postError, but calls onSuccess with the given code and parsed response.
     */
    private synchronized void postResponse(final int code, final HttpResponse message, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(code, message);
                }
            }
        });
    }

    /**
     * 将map转换为自定义加密后的字符串
     *
     * @param params 输入参数
     * @return 返回加密后的字符串（不是json）
     */
    public static String encryptQuery(Map<String, Object> params, byte[] randomKey) {
        // Serializes params to JSON, passes the bytes through RandomKeyUtil.encrypt with
        // randomKey, turns the result into text with StringCodec.encode and URL-encodes it as
        // UTF-8. Any exception is logged and yields an empty string.
        String data = "";
        try {
            String jsonString = toJsonString(params);
            if (!TextUtils.isEmpty(jsonString)) {
                byte[] encrypt = RandomKeyUtil.encrypt(jsonString.getBytes(), randomKey);
                data = URLEncoder.encode(StringCodec.encode(encrypt), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将map转换为自定义加密后的参数
     *
     * @param params 输入参数
     * @return 返回包含data和sign的map
     */
    public static Map<String, Object> buildSignedParams(Map<String, Object> params, byte[] randomKey) {
        // Returns "data", the params processed as in encryptQuery, and "sign", AesUtil.sign over
        // randomKey and a key decoded from the system property sy233.server.publicKey, encoded and
        // URL-encoded the same way.
        Map<String, Object> map = new HashMap<>();
        try {
            String jsonString = toJsonString(params);
            if (!TextUtils.isEmpty(jsonString)) {
                byte[] param = RandomKeyUtil.encrypt(jsonString.getBytes(), randomKey);
                String data = URLEncoder.encode(StringCodec.encode(param), "utf-8");
                map.put("data", data);
                byte[] sign = AesUtil.sign(randomKey, StringCodec.decode(System.getProperty("sy233.server.publicKey", "")));
                String sign_s = URLEncoder.encode(StringCodec.encode(sign), "utf-8");
                map.put("sign", sign_s);

            }
        } catch (Exception e) {
            // A failure after "data" is stored leaves a map with data but no sign; an earlier
            // failure leaves it empty, which build() sends as an empty body.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Mutable description of a request that can be built more than once; each build() call makes a
     * new HttpRequest, and the retry path depends on this.
     */
    public final static class Builder {

        public String getUrl() {
            return url;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        private String url;
        private Object body;

        private MediaType mediaType = FORM_TYPE;
        /**
         * Defaults to POST with the encrypted body; useGet changes only the method and keeps
         * bodyType for a later switch back to POST.
         */
        private int bodyType = BODY_ENCRYPTED;
        private String method = "POST";

        /**
         * build() writes the "token" entry on every call, so a header of that name set through
         * addHeader is overwritten.
         */
        Map<String, String> headers;

        private Map<String, Object> params;
        private boolean shouldEncode = true;
        private boolean raw = false;

        public Map<String, Object> getParams() {
            return params;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /**
         * Takes url, body and params from the spec; headers, method and body type keep their
         * current values.
         */
        public Builder copyFrom(RequestSpec spec) {
            this.url = spec.getUrl();
            this.body = spec.getBody();
            this.params = spec.getParams();
            return this;
        }

        /**
         * 添加参数
         *
         * @param key   参数key
         * @param value 参数value
         * @return this
         */
        public Builder addParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public Builder setShouldEncode(boolean shouldEncode) {
            this.shouldEncode = shouldEncode;
            return this;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        /**
         * Each use*Body method also forces POST.
         */
        public Builder useJsonBody() {
            method = "POST";
            bodyType = BODY_JSON;
            return this;
        }

        public Builder useEncryptedBody() {
            method = "POST";
            bodyType = BODY_ENCRYPTED;
            return this;
        }

        public Builder useGet() {
            method = "GET";
            return this;
        }

        public Builder useFormBody() {
            method = "POST";
            bodyType = BODY_FORM;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * 添加请求头参数
         *
         * @param key   header参数key
         * @param value header参数value
         * @return this
         */
        public Builder addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }


        public Object getBody() {
            return body;
        }

        /**
         * The body is not sent; build() attaches it to the request as its tag.
         */
        public Builder setBody(Object body) {
            this.body = body;
            return this;
        }

        /**
         * Copied to each built HttpRequest.
         */
        public Builder setRaw(boolean raw) {
            this.raw = raw;
            return this;
        }

        /**
         * 构建当前请求
         *
         * @return httpRequest
         */
        public HttpRequest build() {
            // Uses the current settings; url must be non-null because it seeds the StringBuilder.
            StringBuilder sb = new StringBuilder(url);
            Request2.RequestBuilder builder = new Request2.RequestBuilder();
            MediaType mediaType = FORM_TYPE;
            HttpRequest httpRequest;
            if (!this.url.contains("http")) {
                sb.insert(0, "http://");
            }
            // The empty map stays on the Builder and keeps the later params.size() and
            // toQueryString calls from failing.
            if (params == null) {
                this.params = new HashMap<>();
            }
            // Looked up in PublicCache on each build; the token is the one cached from an earlier
            // response header.
            String token = PublicCache.getInstance() == null ? "" : (String) PublicCache.getInstance().get("token");
            String imei = PublicCache.getInstance() == null ? "" : (String) PublicCache.getInstance().get("HeaderUUID");
            GameInfo gameinfo = PublicCache.getInstance() == null ? null : (GameInfo) PublicCache.getInstance().get("gameInfo");

            // One key per build, shared by the auth header and the encrypted body; if generation
            // throws, the build goes on with a zero-length key array.
            byte[] randomKey = new byte[0];
            try {
                randomKey = RandomKeyUtil.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The token entry is left out when no token is cached, and the game entries when no
            // GameInfo is cached.
            Map<String, Object> authParams = new HashMap<>();
            authParams.put("uuid", imei);
            if (!TextUtils.isEmpty(token)) {
                authParams.put("token", token);
            }
            if (null != gameinfo) {
                authParams.put("appKey", gameinfo.appKey);
                authParams.put("channelId", gameinfo.channelId);
            }
            authParams.put(HttpRequest.EMPTY, 5);
            authParams.put("gamePlatform", "android_h5");
            Logger.log("headerParams" + authParams.keySet().toString());
            // The auth values travel encrypted in a header named token, not as plain fields.
            String queryString = encryptQuery(authParams, randomKey);
            addHeader("token", queryString);

            switch (method) {
                case METHOD_GET:
                    // Query parameters are added only for GET, only when shouldEncode is on and
                    // params is non-empty; the GET body is empty.
                    if (shouldEncode && params != null && params.size() > 0) {
                        sb.append("?").append(toQueryString(params));
                    }
                    builder.get();
                    httpRequest = new HttpRequest(mediaType, EMPTY);
                    break;
                case METHOD_POST:
                    // JSON bodies are sent as plain toJsonString text, encrypted bodies as
                    // data=...&sign=... from buildSignedParams, and form bodies as the plain query
                    // string.
                    if (bodyType == BODY_JSON) {
                        mediaType = JSON_TYPE;
                        httpRequest = new HttpRequest(mediaType, toJsonString(params));
                    } else if (bodyType == BODY_ENCRYPTED) {
                        Map<String, Object> processedParams = buildSignedParams(params, randomKey);
                        httpRequest = new HttpRequest(mediaType, toQueryString(processedParams));
                    } else {
                        httpRequest = new HttpRequest(mediaType, toQueryString(params));
                    }

                    builder.post(httpRequest);
                    break;
                // Any method other than GET or POST is sent as GET with no query string and no
                // body.
                default:
                    builder.get();
                    httpRequest = new HttpRequest(mediaType, EMPTY);
                    break;
            }
            //将拼接好的url数据请求
            builder.url(sb.toString());
            if (body != null) {
                builder.tag(body);
            }
            if (headers != null) {
                builder.headers(Headers.of(headers));
                Logger.log("headers=" + headers.keySet().toString());
            }
            Request2 request = builder.build();
            Logger.log(url);

            // Copies raw and this Builder onto the result so enqueue can skip parsing and build
            // again for a retry.
            httpRequest.raw = raw;
            httpRequest.setRequest(request);
            httpRequest.setBuilder(this);
            return httpRequest;
        }


    }
}
