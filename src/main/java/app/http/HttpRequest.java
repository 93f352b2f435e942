/*
 * Builds and sends the app's HTTP calls. ParamRequestBuilder collects the URL, method, params and
 * headers, swaps the host for a resolved IP, and encodes params as a query string, JSON, plain
 * form data, or an encrypted and signed form. It then produces an HttpRequest, which is both the
 * request body and the object that runs the call. buildHeaders adds a token header encrypted with
 * the same per-build key that the builder used for the body. enqueueTyped caches any returned
 * token, rebuilds the request after an automatic login on 401 or 402, and posts every outcome
 * through the handler.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.account.AccountManager;
import app.util.Base64Util;
import app.util.Cipher2;
import app.util.Logger;
import app.util.RsaCrypto;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;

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

/**
 * Holds the encoded body and the built Request2, plus the builder that made it, so a retry can run
 * build() again and get new headers and a new key.
 */
public class HttpRequest extends BaseRequestBody {

    /**
     * Taken from the HttpClient2 singleton, as is the handler that delivers results.
     */
    private final HttpClient client;


    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");


    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    private MediaType mediaType;
    private Handler handler;
    private Request2 request;


    public static int MODE_JSON = 1;
    public static int MODE_FORM = 2;
    public static int MODE_SIGNED = 3;

    /**
     * offset stays 0 and contentLength equals bodyBytes.length, so writeTo always writes the whole
     * array.
     */
    private byte[] bodyBytes;

    private int offset;

    private int contentLength;

    /**
     * When true, the response body is kept raw in ApiResponse.rawBody instead of being parsed.
     */
    private boolean signed = false;

    /**
     * Compared against AccountManager's shared status counter, which limits automatic re-logins
     * across requests.
     */
    private int maxRetries = 2;
    private int retryCount = 0;

    /**
     * A null or empty body becomes a zero-length array. Otherwise the string is encoded as UTF-8,
     * falling back to the platform default charset.
     */
    private HttpRequest(MediaType mediaType, String bodyString) {
        this.mediaType = mediaType;
        HttpClient2 httpClient2 = HttpClient2.getInstance();
        handler = httpClient2.getHandler();
        client = httpClient2.getClient();

        if (TextUtils.isEmpty(bodyString)) {
            bodyBytes = new byte[0];
        } else {
            try {
                bodyBytes = bodyString.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                bodyBytes = bodyString.getBytes();

                e.printStackTrace();
            }
        }
        offset = 0;
        contentLength = bodyBytes.length;
        Logger.log(bodyString);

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
        sink.write(bodyBytes, offset, contentLength);
    }

    public Request2 getRequest() {
        return request;
    }

    public void setRequest(Request2 request) {
        this.request = request;
    }

    /**
     * Runs synchronously on the calling thread and returns the raw Response, without the token
     * caching, re-login or handler delivery that enqueueTyped does.
     */
    public Response execute() throws IOException {
        return client.newCall(request).execute();
    }

    public void enqueue(final ResultListener callback) {
        enqueueTyped(callback, null);
    }

    /**
     * type is passed to ApiResponse.parse. When it is non-null, a 200 response whose parsedData
     * stays null is reported as error 1000.
     */
    public void enqueueTyped(final ResultListener callback, final Class type) {

        client.newCall(request).enqueue(new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("" + e.getLocalizedMessage());
                // A cancelled call is not reported. Every other I/O failure reaches the callback
                // as code 404 with an empty message.
                if (!"Canceled".equals(e.getMessage())) {
                    deliverError(404, "", callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    Logger.log(responseBody);
                    // A token sent by the server replaces the cached one, so later builds and
                    // buildHeaders send it.
                    String token = response.header("token");
                    if (!TextUtils.isEmpty(token)) {
                        PublicCache.getInstance().put("token", token);
                    }
                    ApiResponse myResponse = new ApiResponse();
                    myResponse.code = response.code();
                    // Signed responses skip parsing and take their code from the HTTP status.
                    // Unsigned ones keep whatever code parse leaves.
                    if (signed) {
                        myResponse.rawBody = responseBody;
                        myResponse.code = response.code();
                    } else {
                        myResponse.parse(responseBody, type);
                    }

                    if (myResponse.code != 200) {
                        final UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                        // Expired session: log in again automatically and repeat the request
                        if ((myResponse.code == 401 || myResponse.code == 402)
                                && userInfo != null
                                && AccountManager.getInstance((Context) null).status < maxRetries) {
                            // The counter rises before each login attempt and is reset to 0 on any
                            // 200. With maxRetries 2, the counter goes from 0 to 1 to 2, after
                            // which another 401 falls through to a plain error.
                            AccountManager.getInstance((Context) null).status++;

                            AccountManager.getInstance((Context) null).autoLogin(new AccountManager.LoginCallback() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    // Login counts as usable only if it left a token in the cache.
                                    String retoken = (String) PublicCache.getInstance().get("token");
                                    if (!TextUtils.isEmpty(retoken)) {
                                        // Rebuilding resolves the host again, generates a new key
                                        // and new headers, and keeps the same callback and type so
                                        // the caller gets the retried result.
                                        builder.build().enqueueTyped(callback, type);
                                    } else {
                                        // Without a token the session is cleared and the caller
                                        // gets 401 with a fixed re-login message.
                                        PublicCache.getInstance().remove("UserInfo");
                                        PublicCache.getInstance().remove("token");
                                        deliverError(401, "需要重新登录", callback);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    // A failed login clears the cached session the same way before
                                    // reporting 401.
                                    PublicCache.getInstance().remove("UserInfo");
                                    PublicCache.getInstance().remove("token");
                                    deliverError(401, "需要重新登录", callback);

                                }
                            });
                        } else {
                            // A null message is turned into an empty string before delivery.
                            if (TextUtils.isEmpty(myResponse.message)) {
                                myResponse.message = "";
                            }
                            deliverError(myResponse.code, myResponse.message, callback);
                        }
                    } else {
                        AccountManager.getInstance((Context) null).status = 0;
                        if (myResponse.parsedData == null && type != null) {
                            deliverError(1000, "", callback);
                        } else {
                            deliverResult(myResponse.code, myResponse, callback);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading or handling the response is reported as code
                    // 1000.
                    e.printStackTrace();
                    deliverError(1000, "", callback);
                }
            }
        });

    }


    /**
     * Set by build(). buildHeaders reads its headers and key, and the re-login path calls build()
     * on it again.
     */
    ParamRequestBuilder builder;

    public void setBuilder(ParamRequestBuilder builder) {
        this.builder = builder;
    }

    /**
     * Defaults to POST in signed mode. Each build() call generates a new key and adds Host and
     * User-Agent headers to this builder.
     */
    public static final class ParamRequestBuilder {

        private String method = METHOD_POST;
        private String url;
        private Object body;

        private Map<String, Object> params;

        /**
         * Holds the key from Cipher2.generateKey, not body data. The same key encrypts the signed
         * body here and the token header in buildHeaders.
         */
        protected byte[] bodyBytes = new byte[0];

        private MediaType mediaType = FORM_MEDIA_TYPE;
        /**
         * Copied onto the built HttpRequest, where it decides whether responses are parsed.
         */
        private boolean signed = false;

        /**
         * Only read for POST. get() leaves it unchanged.
         */
        private int mode = MODE_SIGNED;

        public Map<String, Object> getParams() {
            return params;
        }

        public ParamRequestBuilder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /**
         * The source's tag becomes this builder's body, which build() attaches as the request tag.
         */
        public ParamRequestBuilder copyFrom(RequestParams2 requestParams) {
            this.url = requestParams.getUrl();
            this.body = requestParams.getTag();
            this.params = requestParams.getParams();
            return this;
        }

        public ParamRequestBuilder putParam(String name, Object value) {
            if (this.params == null) {
                this.params = new HashMap<>();
            }
            this.params.put(name, value);
            return this;
        }


        public MediaType getMediaType() {
            return mediaType;
        }

        public ParamRequestBuilder postJson() {
            this.method = METHOD_POST;
            this.mode = MODE_JSON;
            return this;
        }

        public ParamRequestBuilder postSigned() {
            this.method = METHOD_POST;
            this.mode = MODE_SIGNED;
            return this;
        }

        public ParamRequestBuilder get() {
            this.method = METHOD_GET;
            return this;
        }

        public ParamRequestBuilder postForm() {
            this.method = METHOD_POST;
            this.mode = MODE_FORM;
            return this;
        }


        public ParamRequestBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public ParamRequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Only addHeader creates this map. build() always adds User-Agent, so the map exists by
         * the time buildHeaders runs.
         */
        Map<String, String> headers;

        public ParamRequestBuilder addHeader(String name, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(name, value);
            return this;
        }


        public String getMethod() {
            return method;
        }

        public ParamRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public ParamRequestBuilder setBody(Object body) {
            this.body = body;
            return this;
        }

        public Object getBody() {
            return body;
        }

        public ParamRequestBuilder setSigned(boolean signed) {
            this.signed = signed;
            return this;
        }


        /**
         * url must be set beforehand, because the first step calls url.equals.
         */
        public HttpRequest build() {

            // The IP lookup endpoint is sent to its named host without resolution.
            if (!url.equals("http://app.example/app/gameFour/getIpByDomain")) {
                try {
                    URL url2 = new URL(url);
                    String host = url2.getHost();
                    // Replace the host with its resolved IP and keep the original name in the Host header
                    String ip = DomainIpResolver.getInstance().resolveIp(host);
                    if (ip != null) {
                        url = url.replace(host, ip);
                        addHeader("Host", host);

                    }
                } catch (MalformedURLException e) {
                    // A malformed URL is left unchanged.
                    e.printStackTrace();
                }
            }


            StringBuilder fullUrl = new StringBuilder(url);
            Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();


            if (!url.contains("http")) {
                fullUrl.insert(0, "http://");
            }
            if (params == null) {
                params = new HashMap<>();
            }


            String token = (String) PublicCache.getInstance().get("token");
            String uuid = (String) PublicCache.getInstance().get("HeaderUUID");
            String channelId = (String) PublicCache.getInstance().get("channelId");
            String channelType = (String) PublicCache.getInstance().get("channelType");

            try {
                // If key generation throws, the previous key is kept. Before the first build that
                // is an empty array.
                bodyBytes = Cipher2.generateKey();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // uuid is never sent as a param. An absent HeaderUUID makes the User-Agent the text
            // "null".
            params.remove("uuid");
            addHeader("User-Agent",  "" + uuid);

            HttpRequest httpRequest;
            switch (method) {
                case HttpRequest.METHOD_GET:
                    if (params != null && params.size() > 0) {
                        // For example, {a=1, b="x y"} appends ?a=1&b=x+y, with pairs in HashMap
                        // iteration order.
                        fullUrl.append("?").append(toFormString(params));
                    }
                    requestBuilder.get();
                    httpRequest = new HttpRequest(FORM_MEDIA_TYPE, "");
                    break;
                case HttpRequest.METHOD_POST:
                    if (this.mode == MODE_JSON) {
                        httpRequest = new HttpRequest(JSON_MEDIA_TYPE, toJsonString(params));
                    } else if (this.mode == MODE_SIGNED) {
                        // The body sent carries only the encrypted "data" field and the "sign"
                        // field, never the plain params.
                        Map<String, Object> data = HttpRequest.signParams(params, bodyBytes);
                        httpRequest = new HttpRequest(FORM_MEDIA_TYPE, toFormString(data));
                    } else {
                        httpRequest = new HttpRequest(FORM_MEDIA_TYPE, toFormString(params));
                    }
                    // Only POST attaches this object as the body. GET and other methods send an
                    // empty body object.
                    requestBuilder.body(httpRequest);
                    break;
                default:
                    requestBuilder.get();
                    httpRequest = new HttpRequest(FORM_MEDIA_TYPE, "");
                    break;
            }
            requestBuilder.url(fullUrl.toString());

            if (body != null) {
                requestBuilder.tag(body);
            }
            Request2 request = requestBuilder.build();
            Logger.log(fullUrl.toString() + "" + new String(httpRequest.bodyBytes));
            // Copied after construction because the constructor does not take the flag.
            httpRequest.signed = this.signed;
            httpRequest.setRequest(request);
            httpRequest.setBuilder(this);
            return httpRequest;
        }

    }

    protected static boolean isLoggedIn() {
        return PublicCache.getInstance().get("UserInfo") != null;
    }

    @Override
    public Headers buildHeaders() {
        // A cached token is sent only while UserInfo is cached.
        String token = (String) PublicCache.getInstance().get("token");
        if (!isLoggedIn()) {
            token = null;
        }
        String uuid = (String) PublicCache.getInstance().get("HeaderUUID");
        String channelId = (String) PublicCache.getInstance().get("channelId");
        String channelType = (String) PublicCache.getInstance().get("channelType");
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("uuid", uuid);
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
        }
        headerParams.put("", "5");
        headerParams.put("gamePlatform", "android");
        headerParams.put("channelId", channelId);
        headerParams.put("channelType", channelType);
        Logger.log("headerParams" + headerParams.keySet());
        // Encrypts the header values as JSON with the key generated by the latest build() and
        // overwrites any caller-set "token" header.
        builder.headers.put("token", HttpRequest.encryptParams(headerParams, builder.bodyBytes));
        Logger.log("headers=" + builder.headers.toString());
        return Headers.of(builder.headers == null ? Collections.<String, String>emptyMap() : builder.headers);
    }

    /**
     * Null values are skipped, and a null map gives "{}".
     */
    public static String toJsonString(Map<String, Object> params) {

        JSONObject jsonParams = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        jsonParams.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonParams.toString();
    }

    public static JSONObject toJsonObject(Map<String, Object> params) {

        JSONObject jsonParams = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        jsonParams.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonParams;
    }


    /**
     * Null values are skipped, and an empty map gives "". "sign" and "data" are appended as they
     * are because signParams has already URL-encoded them.
     */
    private static String toFormString(Map<String, Object> params) {

        String formData = "";
        try {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append("&");
                    }
                    // "sign" and "data" are already URL-encoded
                    if (!"sign".equals(entry.getKey()) && !"data".equals(entry.getKey())) {
                        sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                                .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    } else {
                        sb.append(entry.getKey()).append("=").append(entry.getValue());
                    }
                }
            }
            formData = sb.toString();
        } catch (UnsupportedEncodingException e) {
        }

        return formData;
    }

    private static final String EMPTY = "";

    /**
     * Posts to the handler's thread, and a null callback is ignored. Errors pass the message
     * string where results pass the ApiResponse.
     */
    private synchronized void deliverError(final int code, final String message,
                                           final ResultListener callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(code, message);
                }
            }
        });
    }

    private synchronized void deliverResult(final int code, final ApiResponse apiResponse,
                                            final ResultListener callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(code, apiResponse);
                }
            }
        });
    }

    /**
     * Turns params into JSON, encrypts it with seed, then Base64-encodes and URL-encodes it. Any
     * exception makes it return an empty string.
     */
    public static String encryptParams(Map<String, Object> params, byte[] seed) {
        String encodeString = EMPTY;
        byte[] data;
        try {
            String formData = toJsonString(params);

            if (!TextUtils.isEmpty(formData)) {
                // getBytes() uses the platform default charset.
                data = formData.getBytes();
                data = Cipher2.encrypt(data, seed);
                encodeString = Base64Util.encode(data);
                encodeString = URLEncoder.encode(encodeString, "utf-8");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeString;
    }

    /**
     * Returns a map with "data" (the encrypted params) and "sign" (the seed encrypted with the RSA
     * public key from the sy233.server.publicKey system property). If a step throws, the map may
     * hold only "data" or be empty.
     */
    public static Map<String, Object> signParams(Map<String, Object> params, byte[] seed) {
        Map<String, Object> map = new HashMap<>();
        byte[] data;
        try {
            String formData = toJsonString(params);

            if (!TextUtils.isEmpty(formData)) {
                data = formData.getBytes();
                data = Cipher2.encrypt(data, seed);
                Logger.log(toJsonString(params) + "");
                map.put("data", URLEncoder.encode(Base64Util.encode(data), "utf-8"));

                // generate sign
                byte[] signBuffer = RsaCrypto.encryptByPublicKey(seed, Base64Util.decode(System.getProperty("sy233.server.publicKey", "")));

                map.put("sign", URLEncoder.encode(Base64Util.encode(signBuffer), "utf-8"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
