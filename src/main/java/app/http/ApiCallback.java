package app.http;

import android.os.Handler;

/**
 * Receives the reply of an {@link ApiRequest}: {@link #isSuccess} reads the reply's envelope
 * into {@link #code}, the message and the data parsed as the given type; then
 * {@link #onDone} or {@link #onError} hands them on the given thread to
 * {@link #onResult(int, Object)} or {@link #onResult(int, String)}.
 */
public abstract class ApiCallback<T> {

    public int code;
    public String message = "";
    public T data;
    private final Class<T> type;

    public ApiCallback(Class<T> type) {
        this.type = type;
    }

    public abstract void onResult(int code, String message);

    public abstract void onResult(int code, T data);

    /**
     * Reads a reply. False when it is no envelope, or when a successful reply's data does not fit
     * the type.
     */
    @SuppressWarnings("unchecked")
    public boolean isSuccess(String json) {
        ApiResponse response = new ApiResponse();
        response.parse(json, type);
        code = response.code;
        message = response.message;
        data = (T) response.parsedData;
        if (code == 1000) {
            return false;
        }
        if (code == 200 && type != null && data == null) {
            code = 1000;
            return false;
        }
        return true;
    }

    public void onSuccess(int code, T data) {
        onResult(code, data);
    }

    public void onFailure(int code, String message) {
        onResult(code, message);
    }

    public void onDone(Handler handler) {
        final int resultCode = code;
        final T result = data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(resultCode, result);
            }
        });
    }

    public void onError(Handler handler) {
        final int errorCode = code;
        final String errorMessage = message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(errorCode, errorMessage);
            }
        });
    }
}
