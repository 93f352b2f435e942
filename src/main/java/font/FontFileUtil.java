/*
 * Turns font data into read-only memory-mapped ByteBuffers. A ContentResolver Uri is mapped
 * straight from its file descriptor. A raw resource is first copied into a uniquely named temp
 * file in the cache dir, mapped, and the file is then deleted. I/O failures along these paths come
 * back as null or false instead of being thrown, and the helpers close the streams they open.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontFileUtil {
    private static final String TAG = "TypefaceCompatUtil";
    private static final String CACHE_PREFIX = ".font";

    private FontFileUtil() {}

    /**
     * Tries up to 100 names of the form .font<pid>-<tid>-<n>, with n from 0 to 99. createNewFile
     * creates a file only if none exists, so a name that is already taken is skipped. Returns null
     * once all 100 attempts fail.
     */
    public static File createTempFile(Context context) {
        StringBuilder prefix = (new StringBuilder()).append(".font").append(android.os.Process.myPid()).append("-").append(android.os.Process.myTid()).append("-");
        int index = 0;

        while(index < 100) {
            File file = new File(context.getCacheDir(), prefix.toString() + index);

            try {
                if(file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
            ++index;
        }

        return null;
    }

    @RequiresApi(19)
    private static ByteBuffer mapFile(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            FileChannel channel = inputStream.getChannel();
            long size = channel.size();
            // The whole file is mapped from offset 0. A mapping stays valid after its channel and
            // stream are closed, so the buffer can be returned from inside the try block.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    @RequiresApi(19)
    public static ByteBuffer mapUri(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();

        // Opened read-only with the caller's CancellationSignal. Try-with-resources closes the
        // descriptor and the inner stream on every exit, including the one that returns the
        // mapping.
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = inputStream.getChannel();
                long size = channel.size();
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
                return buffer;
            }
        } catch (IOException e) {
            return null;
        }
    }

    @RequiresApi(19)
    public static ByteBuffer loadResourceBuffer(Context context, Resources resources, int resId) {
        ByteBuffer buffer = null;
        File file = createTempFile(context);
        if(file != null) {
            try {
                if(copyResource(file, resources, resId)) {
                    buffer = mapFile(file);
                    return buffer;
                }
            } finally {
                // Runs on every path, after a successful mapping as well, so the temp file is
                // removed before the method returns.
                file.delete();
            }
        }

        return null;
    }

    public static boolean copyStream(File file, InputStream inputStream) {
        FileOutputStream outputStream = null;

        boolean result;
        try {
            // append is false, so any earlier contents of the file are overwritten. The input
            // stream is left open for its owner to close, as copyResource does.
            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];

            int read;
            while((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            boolean success = true;
            return success;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            result = false;
        } finally {
            closeQuietly(outputStream);
        }

        return result;
    }

    public static boolean copyResource(File file, Resources resources, int resId) {
        InputStream inputStream = null;

        boolean result;
        try {
            inputStream = resources.openRawResource(resId);
            result = copyStream(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed, so this can sit in
     * finally blocks without replacing the method's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ;
            }
        }

    }
}
