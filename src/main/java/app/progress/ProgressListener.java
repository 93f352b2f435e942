package app.progress;

/**
 * Told how far an upload or download has come: bytes so far, the total (-1 when unknown), and
 * whether it is complete.
 */
public interface ProgressListener {

    void onProgress(long currentBytes, long contentLength, boolean done);
}
