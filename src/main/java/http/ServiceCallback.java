package http;

/**
 * Result of a service call to the app's server, on the main thread. A failure goes to
 * {@link #onFailure}, which hands it to {@link #onError} unless overridden.
 */
public abstract class ServiceCallback {

    public abstract void onSuccess(int code, ServiceResponse response);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
