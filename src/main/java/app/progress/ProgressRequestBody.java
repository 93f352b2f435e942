/*
 * Wraps another request body and counts its bytes as they are written to the network sink,
 * reporting the running total to the listener after each chunk.
 */
package app.progress;

import app.http.BaseRequestBody;
import app.http.MediaType;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A request body that tells a {@link ProgressListener} how many of its bytes have been written.
 */
public class ProgressRequestBody extends BaseRequestBody {

    private final BaseRequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(BaseRequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing, so every report carries the same total. When the length is
        // unknown (-1), done is never true.
        final long contentLength = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    // For example, 1000 bytes written as 512 then 488 report (512, 1000, false)
                    // and then (1000, 1000, true).
                    listener.onProgress(written, contentLength, written == contentLength);
                }
            }
        });
        body.writeTo(counting);
        // The buffer holds the last bytes until flushed. It is flushed rather than closed, because
        // closing it would also close the caller's sink.
        counting.flush();
    }
}
