package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.Source;

/**
 * Small stream helpers: text read and written as UTF-8, a source copied into a file at its current
 * position, and closing that ignores failures.
 */
public class FileIoHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BUFFER_SIZE = 8192;

    /** Reads the stream to its end as UTF-8 text. The caller closes the stream. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF_8);
    }

    /** Writes the text as UTF-8 and flushes. The caller closes the stream. */
    public static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
        out.flush();
    }

    /** Copies everything the source holds into the file from its current position, then closes both. */
    public static void copy(Source source, RandomAccessFile file) throws IOException {
        Buffer buffer = new Buffer();
        byte[] bytes = new byte[BUFFER_SIZE];
        try {
            while (source.read(buffer, BUFFER_SIZE) != -1) {
                while (buffer.size() > 0) {
                    int n = buffer.read(bytes);
                    file.write(bytes, 0, n);
                }
            }
        } finally {
            closeQuietly(source);
            closeQuietly(file);
        }
    }

    public static void closeInputQuietly(InputStream in) {
        closeQuietly(in);
    }

    public static void closeOutputQuietly(OutputStream out) {
        closeQuietly(out);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
