// Stand-in for the app's server, which no one can have: a small working replacement on
// 127.0.0.1 that speaks the app's own protocol (Crypto.java) and answers from a data
// store seeded from seed.json. Endpoints.java holds the table of paths it serves.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

    /** The address every host of the app is pointed at: "http://127.0.0.1:PORT". */
    public static final String ADDRESS_PROPERTY = "sy233.server";
    /** The server's RSA public key (Base64 of X.509) that the client encrypts with. */
    public static final String PUBLIC_KEY_PROPERTY = "sy233.server.publicKey";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Endpoints.Endpoint> endpoints;

    private AppServer(Store store) throws Exception {
        this.store = store;
        Accounts.encodeSeedPasswords(store);
        this.endpoints = Endpoints.table();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /**
     * Starts a server with a fresh store from the seed on a free port, and points the app at it
     * (sets "sy233.server" and "sy233.server.publicKey").
     */
    public static AppServer start() {
        try {
            AppServer server = new AppServer(Store.fromSeed());
            server.http.start();
            System.setProperty(PUBLIC_KEY_PROPERTY, Crypto.publicKeyBase64());
            System.setProperty(ADDRESS_PROPERTY, server.address());
            // Images and files that a server reply names (Glide fetches them with the JDK's own
            // connection) go to the stand-in too, as to a proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** Run first by stop(): the tests let the app's answers still in flight arrive there. */
    public static volatile Runnable beforeStop;

    public void stop() {
        Runnable hook = beforeStop;
        if (hook != null) {
            hook.run();
        }
        http.stop(0);
        executor.shutdownNow();
        if (address().equals(System.getProperty(ADDRESS_PROPERTY))) {
            System.clearProperty(ADDRESS_PROPERTY);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /**
     * The last code the server sent to this phone and that is not used yet (what the user would
     * read in the SMS), or null.
     */
    public String issuedCode(String phone) {
        return Accounts.lastCode(store, phone);
    }

    /**
     * The test's own hook for payments: marks an order of the "orders" collection paid. Nothing
     * else marks an order paid; every payment the app starts stays unpaid.
     */
    public boolean markPaid(String orderId) {
        synchronized (store) {
            JSONObject order = store.byId("orders", orderId);
            if (order == null) {
                return false;
            }
            order.put("status", "paid");
            order.put("payTime", System.currentTimeMillis());
            return true;
        }
    }

    /** While set, a package file stops after its first block until releaseFiles (see holdFiles). */
    private volatile java.util.concurrent.CountDownLatch filesHeld;

    /**
     * The test's own hook for downloads: from now on a package file is sent up to its first 8 KB
     * and the rest waits until releaseFiles, as over a slow line, so that a pause lands mid-file.
     */
    public void holdFiles() {
        filesHeld = new java.util.concurrent.CountDownLatch(1);
    }

    private final java.util.Set<String> refusedOnce = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The test's own hook for error paths: the next call of this address fails, as on a busy server. */
    public void refuseOnce(String path) {
        refusedOnce.add(path);
    }

    /** Sends the rest of the held files, and later files whole. */
    public void releaseFiles() {
        java.util.concurrent.CountDownLatch held = filesHeld;
        filesHeld = null;
        if (held != null) {
            held.countDown();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getRawPath());
        Reply reply;
        byte[] replyKey = Crypto.newReplyKey();
        try {
            Call call = readCall(exchange, path);
            Endpoints.Endpoint endpoint = endpoints.get(path);
            // A folder of files ("/apk/") serves every path under it.
            for (String folder = path; endpoint == null && folder.lastIndexOf('/') > 0; ) {
                folder = folder.substring(0, folder.lastIndexOf('/'));
                endpoint = endpoints.get(folder + "/");
            }
            if (endpoint == null) {
                System.err.println("[server] no endpoint for " + path + " " + call.params);
                reply = Reply.error(Reply.NOT_FOUND, "未实现: " + path);
            } else if (refusedOnce.remove(path)) {
                reply = Reply.error(500, "服务器繁忙");
            } else {
                synchronized (store) {
                    // Trade orders settle as time passes (or a test marks them paid), whatever is asked next.
                    TradeEndpoints.settle(store);
                    reply = endpoint.handle(call, store);
                }
            }
            System.out.println("[server] " + path + " -> " + reply.code + " " + reply.message);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "服务器错误: " + e);
        }
        if (reply.file != null) {
            sendFile(exchange, reply);
            return;
        }
        byte[] body = envelope(reply, replyKey).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A file reply: all of it (200), or from the first byte a "Range: bytes=N-" asks for (206). */
    private void sendFile(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.code != Reply.OK) {
            exchange.sendResponseHeaders(reply.code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.file;
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-')).trim();
            try {
                from = Math.max(0, Math.min(bytes.length, Integer.parseInt(start)));
            } catch (NumberFormatException ignored) {
                from = 0;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.fileType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = bytes.length - from;
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        OutputStream out = exchange.getResponseBody();
        java.util.concurrent.CountDownLatch held = filesHeld;
        if (held != null && length > 8192) {
            out.write(bytes, from, 8192);
            out.flush();
            try {
                held.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            from += 8192;
            length -= 8192;
        }
        out.write(bytes, from, length);
        out.close();
    }

    private static String normalize(String rawPath) {
        String path = decode(rawPath).trim().replaceAll("/{2,}", "/");
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** Undoes the protocol: query, plain form, JSON body or signed form, then the token header. */
    private Call readCall(HttpExchange exchange, String path) throws Exception {
        JSONObject params = new JSONObject();
        putForm(params, exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        byte[] key = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Multipart.read(raw, contentType, params);
        } else if (body.startsWith("{")) {
            params.putAll(JSON.parseObject(body));
        } else if (!body.isEmpty()) {
            JSONObject form = new JSONObject();
            putForm(form, body);
            if (form.containsKey("sign") && form.containsKey("data")) {
                key = Crypto.unwrapKey(form.getString("sign"));
                params.putAll(JSON.parseObject(Crypto.decrypt(form.getString("data"), key)));
            } else {
                params.putAll(form);
            }
        }
        // The login token travels in the encrypted "token" header; uploads send it as a parameter.
        String token = params.getString("token");
        String deviceId = exchange.getRequestHeaders().getFirst("User-Agent");
        String header = exchange.getRequestHeaders().getFirst("token");
        if (key != null && header != null && !header.isEmpty()) {
            try {
                JSONObject auth = JSON.parseObject(Crypto.decrypt(decode(header), key));
                if (auth.getString("token") != null) {
                    token = auth.getString("token");
                }
                if (auth.getString("uuid") != null) {
                    deviceId = auth.getString("uuid");
                }
            } catch (Exception e) {
                System.err.println("[server] unreadable token header on " + path + ": " + e);
            }
        }
        JSONObject user = null;
        if (token != null && !token.isEmpty()) {
            synchronized (store) {
                JSONObject session = store.byId("sessions", token);
                if (session != null) {
                    user = store.byId("users", session.getString("uid"));
                }
            }
        }
        return new Call(path, exchange.getRequestMethod(), params, token, deviceId, user, address());
    }

    /** Builds {"reCode", "reMsg", "data", "sign"}: data AES-encrypted, its key in sign. */
    private static String envelope(Reply reply, byte[] key) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("reCode", reply.code);
        envelope.put("reMsg", reply.message);
        if (reply.data != null) {
            String data = reply.data instanceof String ? (String) reply.data : JSON.toJSONString(reply.data);
            try {
                envelope.put("data", Crypto.encrypt(data, key));
                envelope.put("sign", Crypto.wrapKey(key));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return envelope.toJSONString();
    }

    private static void putForm(JSONObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
    }

    /** URL-decodes once; text that is not valid URL encoding is taken as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
