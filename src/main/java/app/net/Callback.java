package app.net;

/**
 * Result of a game-SDK {@link HttpRequest}, delivered on the main thread.
 */
public interface Callback {

    void onError(int code, String message);

    void onSuccess(int code, HttpResponse response);
}
