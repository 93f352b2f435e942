/*
 * Wraps a response body so that reading its source reports progress; the count grows as the caller
 * reads, not as the body arrives.
 */
package app.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells a {@link ProgressListener} how many of its bytes have been read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so every caller of source() shares one buffer and one running
        // count; a new wrapper on each call would restart the count at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // A result of -1 marks the end of the stream. It is not added to the count,
                    // and the listener gets one final report with done set.
                    boolean done = count == -1;
                    if (!done) {
                        read += count;
                    }
                    if (listener != null) {
                        // contentLength may be -1 when no length is known, so turning progress
                        // into a fraction needs a check first.
                        listener.onProgress(read, body.contentLength(), done);
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
