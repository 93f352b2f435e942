package app.http;

/**
 * A content type such as "application/json; charset=utf-8", read by OkHttp's parser.
 */
public final class MediaType {

    final okhttp3.MediaType delegate;

    private MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    /**
     * Gives null when the text is no content type.
     */
    public static MediaType parse(String text) {
        okhttp3.MediaType mediaType = text == null ? null : okhttp3.MediaType.parse(text);
        return mediaType == null ? null : new MediaType(mediaType);
    }

    static okhttp3.MediaType unwrap(MediaType mediaType) {
        return mediaType == null ? null : mediaType.delegate;
    }

    static MediaType wrap(okhttp3.MediaType mediaType) {
        return mediaType == null ? null : new MediaType(mediaType);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
