/*
 * Request body that bridges to OkHttp in both directions. create wraps an OkHttp body so its type,
 * length and bytes pass through, and toOkHttp adapts a subclass's overrides into an OkHttp body.
 * Subclasses override either getMediaType/getContentLength or contentType/contentLength. By
 * default the body has no type and a length of -1, which OkHttp reads as unknown.
 */
package app.http;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;

/**
 * A request body: its content type, its length (-1 when unknown) and the bytes it writes. A body
 * may also give headers of its own ({@link #buildHeaders}), which are added to the request each
 * time it is sent.
 */
public abstract class BaseRequestBody {

    public MediaType contentType() {
        return getMediaType();
    }

    public MediaType getMediaType() {
        return null;
    }

    public long contentLength() throws IOException {
        return getContentLength();
    }

    public long getContentLength() {
        return -1;
    }

    public abstract void writeTo(BufferedSink sink) throws IOException;

    public Headers buildHeaders() {
        return null;
    }

    public static BaseRequestBody create(MediaType mediaType, String content) {
        return wrap(okhttp3.RequestBody.create(MediaType.unwrap(mediaType), content));
    }

    public static BaseRequestBody create(MediaType mediaType, File file) {
        return wrap(okhttp3.RequestBody.create(MediaType.unwrap(mediaType), file));
    }

    /**
     * The wrapped body returns itself from toOkHttp, so sending it never adds a second adapter
     * around it.
     */
    static BaseRequestBody wrap(final okhttp3.RequestBody body) {
        return new BaseRequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.wrap(body.contentType());
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink);
            }

            @Override
            okhttp3.RequestBody toOkHttp() {
                return body;
            }
        };
    }

    /**
     * The body as OkHttp sends it.
     */
    okhttp3.RequestBody toOkHttp() {
        // Each call builds a new adapter that reads the type, length and bytes from this object
        // whenever OkHttp asks for them, so subclass overrides are consulted at send time.
        return new okhttp3.RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return MediaType.unwrap(BaseRequestBody.this.contentType());
            }

            @Override
            public long contentLength() throws IOException {
                return BaseRequestBody.this.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BaseRequestBody.this.writeTo(sink);
            }
        };
    }
}
