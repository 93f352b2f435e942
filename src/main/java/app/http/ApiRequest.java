/*
 * Builds, encrypts and sends HTTP API requests, and also serves as the body of the request it
 * sends. Builder collects url, method, params and headers. build() swaps the host for a resolved
 * IP, generates a fresh key with Cipher2, encodes the params by body type, and returns an
 * ApiRequest tied to a Request2 and to the Builder. buildHeaders then encrypts uuid, token and
 * channel values with that same key, so build() must run first. enqueue sends through the shared
 * client and caches returned tokens. On 401 or 402 it logs in again and re-enqueues a rebuilt
 * request.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;
import app.util.Base64Util;
import app.util.Cipher2;
import app.util.Logger;
import app.util.RsaCrypto;
import domainip.DomainIpResolver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends BaseRequestBody {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    private static final String EMPTY = "";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Body encodings chosen in build(): JSON sends the params unencrypted, FORM sends them
     * encrypted and signed through signParams, and RAW sends their plain query string.
     */
    public static int BODY_JSON = 1;
    public static int BODY_RAW = 2;
    public static int BODY_FORM = 3;
    /**
     * Builder that produced this request; enqueue rebuilds from it after re-login, and
     * buildHeaders reads its headers and key.
     */
    private Builder builder;
    /**
     * Compared with AccountManager's shared status counter, not with retryCount: with the value 2,
     * automatic logins are attempted while status is 0 or 1.
     */
    private int maxRetry = 2;
    private int retryCount = 0;
    private MediaType mediaType;
    /**
     * Encoded body bytes; writeTo sends them from offset for contentLength bytes, which the
     * constructor sets to 0 and to the full array length.
     */
    private byte[] body;
    private int offset;
    private int contentLength;
    private Request2 request;
    private HttpClient client;
    private boolean cacheEnabled = false;
    /**
     * Handler from HttpClient2 on which failures are posted, and which is passed to the callback's
     * onError and onDone.
     */
    private Handler handler;

    /**
     * Only Builder.build() creates instances. An empty or null body becomes a zero-length array
     * with content length 0; otherwise the string is UTF-8 encoded, falling back to the default
     * charset.
     */
    private ApiRequest(final MediaType mediaType, String body) {
        this.mediaType = mediaType;
        HttpClient2 instance = HttpClient2.getInstance();
        handler = instance.getHandler();
        client = instance.getClient();
        if (TextUtils.isEmpty(body)) {
            this.body = new byte[0];
        } else {
            try {
                this.body = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                this.body = body.getBytes();
                e.printStackTrace();
            }
        }
        offset = 0;
        contentLength = this.body.length;
        Logger.log(body);
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body, offset, contentLength);
    }

    public Request2 getRequest() {
        return request;
    }

    public void setRequest(Request2 request) {
        this.request = request;
    }

    /**
     * Blocking call on the calling thread; it needs the request that build() sets.
     */
    public Response execute() throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * 异步调用
     *
     * @param callback
     */
    public void enqueue(final ApiCallback callback) {
        client.newCall(request).enqueue(new HttpCallback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.log("" + e.getLocalizedMessage());
                String errMsg = e.getMessage();
                // A cancelled call reports nothing to the callback; every other I/O error is
                // reported as code 404 with an empty message.
                if (!"Canceled".equals(errMsg)) {
                    postFailure(404, "", callback);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    String json = response.body().string();
                    Logger.log(json);
                    // A token header in any response replaces the cached token, which buildHeaders
                    // and later builds read.
                    String token = response.header("token");
                    if (!TextUtils.isEmpty(token)) {
                        PublicCache.getInstance().put("token", token);
                    }
                    // isSuccess receives the raw JSON, and the code field checked next is read
                    // from the callback after that call.
                    if (callback.isSuccess(json)) {
                        if (callback.code != 200) {
                            UserInfo user = (UserInfo) PublicCache.getInstance().get("UserInfo");
                            // Only a 401 or 402 while a UserInfo is cached leads to re-login; any
                            // other non-200 code goes straight to onError.
                            if ((callback.code == 401 ||
                                    callback.code == 402) && user != null) {
                                // The counter lives in AccountManager and is only incremented
                                // here, so it limits re-logins across all requests: status 0 and 1
                                // allow an attempt, and 2 stops further ones.
                                if (AccountManager.getInstance(null).status < maxRetry) {
                                    AccountManager.getInstance(null).status++;
                                    AccountManager.getInstance(null).autoLogin(new AccountManager.LoginCallback() {
                                        @Override
                                        public void onSuccess(UserInfo info) {
                                            String token = (String) PublicCache.getInstance().get("token");
                                            if (!TextUtils.isEmpty(token)) {
                                                // Rebuilding from the same Builder generates a new
                                                // key and picks up the newly cached token for the
                                                // headers; the builder's url was already rewritten
                                                // by the first build.
                                                builder.build().enqueue(callback);
                                            } else {
                                                // Login succeeded without a token, so the cached
                                                // session is cleared and a 401 failure is posted.
                                                PublicCache.getInstance().remove("UserInfo");
                                                PublicCache.getInstance().remove("token");
                                                postFailure(401, "需要重新登录", callback);

                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String message) {
                                            // A failed re-login also clears the cached user and
                                            // token before reporting 401.
                                            PublicCache.getInstance().remove("UserInfo");
                                            PublicCache.getInstance().remove("token");
                                            postFailure(401, "需要重新登录", callback);

                                        }
                                    });
                                } else {
                                    callback.onError(handler);
                                }
                            } else {
                                callback.onError(handler);
                            }
                        } else {
                            callback.onDone(handler);
                        }
                    } else {
                        callback.onError(handler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading or handling the response, including one thrown
                    // by the callback, is reported as code 1000.
                    postFailure(1000, "", callback);
                }
            }
        });

    }

    /**
     * Being logged in means a UserInfo object is present in PublicCache.
     */
    protected static boolean isLoggedIn() {
        return PublicCache.getInstance().get("UserInfo") != null;
    }

    @Override
    public Headers buildHeaders() {
        String token = (String) PublicCache.getInstance().get("token");
        // A cached token is sent only while logged in, so a token left behind without a user is
        // dropped.
        if (!isLoggedIn()) {
            token = null;
        }
        String uuid = (String) PublicCache.getInstance().get("HeaderUUID");
        String channelId = (String) PublicCache.getInstance().get("channelId");
        String channelType = (String) PublicCache.getInstance().get("channelType");
        final Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("uuid", uuid);
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
        }
        headerParams.put("", "5");
        headerParams.put("gamePlatform", "android");
        headerParams.put("channelId", channelId);
        headerParams.put("channelType", channelType);
        Logger.log("headerParams" + headerParams.toString());
        // The header map is encrypted with the key build() generated and stored under the "token"
        // header; builder.headers is non-null here because build() always adds User-Agent.
        builder.headers.put("token", encryptParams(headerParams, builder.aesKey));
        Logger.log("headers=" + builder.headers.toString());
        return Headers.of(builder.headers == null ? Collections.<String, String>emptyMap() : builder.headers);

    }

    /**
     * A null map gives "{}", and null values are skipped, so no key is written as JSON null; an
     * entry whose put fails is printed and dropped.
     */
    public static String toJson(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                String name = entry.getKey();
                Object value = entry.getValue();
                try {
                    jsonObject.put(name, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Follows the same rules as toJson but returns the JSONObject itself instead of its text.
     */
    public static JSONObject toJsonObject(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                String key = entry.getKey();

                Object value = entry.getValue();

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
     * Joins the non-null entries as key=value separated by &; for example, {a="x y", b=null} gives
     * "a=x+y". Order follows the map's iteration, and an encoding failure returns an empty string.
     */
    private static String toQueryString(Map<String, Object> params) {
        String url = EMPTY;
        try {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                // "sign" and "data" are already URL-encoded
                if ("sign".equals(entry.getKey()) || "data".equals(entry.getKey())) {
                    sb.append(entry.getKey()).append("=").append(entry.getValue());
                } else {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                }
            }
            url = sb.toString();
        } catch (UnsupportedEncodingException ignored) {
        }
        return url;
    }

    /**
     * Posts the failure to the handler so that onFailure runs on the handler's thread; a null
     * callback is skipped.
     */
    private synchronized void postFailure(final int code, final String msg, final ApiCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailure(code, msg);
            }
        });
    }

    private synchronized void postSuccess(final int code, final Object data, final ApiCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(code, data);
            }
        });
    }


    /**
     * Steps: JSON text, default-charset bytes, Cipher2 encryption with key, Base64, then URL
     * encoding. toJson yields at least "{}", so the empty check does not skip; any exception
     * returns an empty string.
     */
    public static String encryptParams(Map<String, Object> jsonObject, byte[] key) {
        String encryptUrl = "";
        try {
            String json = toJson(jsonObject);
            if (!TextUtils.isEmpty(json)) {
                byte[] bpost = json.getBytes();
                byte[] b = Cipher2.encrypt(bpost, key);
                encryptUrl = Base64Util.encode(b);
                encryptUrl = URLEncoder.encode(encryptUrl, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptUrl;

    }

    /**
     * Produces the two form fields of an encrypted post. data is the params encrypted as in
     * encryptParams. sign is the key itself, RSA-encrypted with the public key from the
     * sy233.server.publicKey system property. Both are Base64 and URL-encoded, so toQueryString
     * appends them as they are. After an exception the map may hold only data, or nothing.
     */
    public static Map<String, Object> signParams(Map<String, Object> params, byte[] key) {
        Map<String, Object> map = new HashMap<>();
        try {
            String json = toJson(params);
            if (!TextUtils.isEmpty(json)) {
                byte[] bpost = json.getBytes();
                byte[] b = Cipher2.encrypt(bpost, key);
                Logger.log(toJson(params) + "");
                String data = URLEncoder.encode(Base64Util.encode(b), "utf-8");
                map.put("data", data);
                String encryptKey = Base64Util.encode(RsaCrypto.encryptByPublicKey(key, Base64Util.decode(System.getProperty("sy233.server.publicKey", ""))));
                String sign = URLEncoder.encode(encryptKey, "utf-8");
                map.put("sign", sign);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Mutable, chainable setup for one request. build() also changes the Builder's own url,
     * params, headers and aesKey, so a second build works on the already-changed values.
     */
    public static final class Builder {
        Map<String, String> headers;
        /**
         * Replaced by a key from Cipher2.generateKey on each build(); signParams and buildHeaders
         * use the current key.
         */
        protected byte[] aesKey = new byte[0];
        private String method = METHOD_POST;
        private Object tag;
        private Map<String, Object> params;
        private String url;
        private MediaType mediaType = FORM_TYPE;
        private boolean cacheEnabled = false;
        /**
         * Defaults to FORM. asGet leaves it unchanged, so it applies again if the method is later
         * switched back to POST.
         */
        private int bodyType = BODY_FORM;


        public Builder() {
        }


        public Map<String, Object> getParams() {
            return params;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /**
         * Copies url, tag and params from the given object, replacing any params added before.
         */
        public Builder applyParams(RequestParams2 params) {
            this.url = params.getUrl();
            this.tag = params.getTag();
            this.params = params.getParams();
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder asJsonPost() {
            this.method = METHOD_POST;
            this.bodyType = BODY_JSON;
            return this;
        }

        public Builder asFormPost() {
            this.method = METHOD_POST;
            this.bodyType = BODY_FORM;
            return this;
        }

        public Builder asGet() {
            this.method = METHOD_GET;
            return this;
        }

        public Builder asRawPost() {
            this.method = METHOD_POST;
            this.bodyType = BODY_RAW;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Creates the params map on first use; a null value is kept here but skipped when
         * encoding.
         */
        public Builder addParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        /**
         * Creates the headers map on first use; a repeated key overwrites the earlier value.
         */
        public Builder addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public String getUrl() {
            return url;
        }

        public Builder setCacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public ApiRequest build() {
            // Replace the host with its resolved IP, except for the resolver endpoint itself
            if (!url.equals("http://app.example/app/gameFour/getIpByDomain")) {
                try {
                    URL url1 = new URL(url);
                    String domain = url1.getHost();

                    String ip = DomainIpResolver.getInstance().resolveIp(domain);
                    if (ip != null) {
                        // Every occurrence of the host text in the url becomes the IP, and the
                        // original host goes into the Host header so the server still sees it.
                        // With no resolved IP or a malformed url, the url stays as it is.
                        url = url.replace(domain, ip);
                        addHeader("Host", domain);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            StringBuilder realUrl = new StringBuilder(url);
            Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
            if (!url.contains("http")) {
                realUrl.insert(0, "http://");
            }

            if (params == null) {
                params = new HashMap<>();
            }

            String token = (String) PublicCache.getInstance().get("token");
            String uuid = (String) PublicCache.getInstance().get("HeaderUUID");
            String channelId = (String) PublicCache.getInstance().get("channelId");
            String channelType = (String) PublicCache.getInstance().get("channelType");

            try {
                // A fresh key for each build; if generation fails, aesKey keeps its previous
                // value.
                aesKey = Cipher2.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any caller-supplied uuid param is dropped; the cached uuid goes into the headers
            // instead.
            params.remove("uuid");

            // String concatenation turns a missing uuid into the text "null".
            addHeader("User-Agent", "" + uuid);

            ApiRequest apiRequest;

            switch (method) {
                case METHOD_GET:
                    // GET sends the params only in the query string, with an empty body.
                    if (params != null && params.size() > 0) {
                        realUrl.append("?").append(toQueryString(params));
                    }
                    requestBuilder.get();
                    apiRequest = new ApiRequest(FORM_TYPE, EMPTY);
                    break;
                case METHOD_POST:
                    if (bodyType == BODY_JSON) {
                        apiRequest = new ApiRequest(JSON_TYPE, toJson(params));
                    } else if (bodyType == BODY_FORM) {
                        // Form posts send only the data and sign fields, built with the key just
                        // generated, which buildHeaders later reuses.
                        Map<String, Object> signParams = signParams(params, aesKey);

                        apiRequest = new ApiRequest(FORM_TYPE, toQueryString(signParams));
                    } else {
                        // RAW posts send the params as a plain, unencrypted query string.
                        apiRequest = new ApiRequest(FORM_TYPE, toQueryString(params));
                    }
                    requestBuilder.post(apiRequest);
                    break;
                // Any other method string is sent as a GET with no params at all.
                default:
                    requestBuilder.get();
                    apiRequest = new ApiRequest(FORM_TYPE, EMPTY);
                    break;
            }

            requestBuilder.url(realUrl.toString());
            if (tag != null) {
                requestBuilder.tag(tag);
            }
            Request2 request = requestBuilder.build();
            Logger.log(realUrl.toString() + "" + new String(apiRequest.body));
            apiRequest.cacheEnabled = cacheEnabled;
            apiRequest.setRequest(request);
            // The Builder is attached so that buildHeaders and the re-login retry in enqueue can
            // reach its headers, key and build().
            apiRequest.setBuilder(Builder.this);
            return apiRequest;
        }
    }


}
