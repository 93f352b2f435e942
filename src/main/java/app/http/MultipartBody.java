/*
 * Multipart body that forwards its type, length and bytes to an OkHttp MultipartBody, which
 * Builder builds once. Each part is converted with toOkHttp as it is added, so the part's content
 * type and length are read from that adapter when OkHttp writes it.
 */
package app.http;

import java.io.IOException;

import okio.BufferedSink;

/**
 * A multipart request body made of form fields and files (OkHttp's MultipartBody underneath).
 */
public final class MultipartBody extends BaseRequestBody {

    /**
     * Passed to Builder.setType for form uploads; without it, OkHttp's builder uses
     * multipart/mixed.
     */
    public static final MediaType FORM = MediaType.parse("multipart/form-data");

    private final okhttp3.MultipartBody delegate;

    private MultipartBody(okhttp3.MultipartBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return MediaType.wrap(delegate.contentType());
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        delegate.writeTo(sink);
    }

    @Override
    okhttp3.RequestBody toOkHttp() {
        // Returns the OkHttp body itself, so a multipart body nested as a part is sent without an
        // extra adapter.
        return delegate;
    }

    public static final class Builder {

        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public Builder setType(MediaType type) {
            builder.setType(MediaType.unwrap(type));
            return this;
        }

        public Builder addPart(Headers headers, BaseRequestBody body) {
            builder.addPart(headers == null ? null : headers.delegate, body.toOkHttp());
            return this;
        }

        public Builder addFormDataPart(String name, String filename, BaseRequestBody body) {
            builder.addFormDataPart(name, filename, body.toOkHttp());
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(builder.build());
        }
    }
}
