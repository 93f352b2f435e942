package http;

/**
 * Result of a {@link RequestBuilder}, delivered on the main thread: the reply's data parsed as the
 * given type, or the failure's code and message. A failure goes to {@link #onFailure}, which
 * hands it to {@link #onError} unless overridden.
 */
public abstract class JsonCallback<T> {

    private final Class<T> type;

    public JsonCallback(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    public abstract void onSuccess(int code, T data);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
