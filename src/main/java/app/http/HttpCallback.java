package app.http;

import java.io.IOException;

/**
 * Result of an asynchronous {@link Call}, delivered on the client's worker thread.
 */
public interface HttpCallback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
