package network;

/**
 * Result of a {@link HttpRequest}, delivered on the main thread.
 */
public interface HttpCallback {

    void onFailure(int code, String message);

    void onSuccess(int code, HttpResponse response);
}
