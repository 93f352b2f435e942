// Stand-in for JMessage's ImageContent (JMessage is not served by any registry).
package cn.jpush.im.android.api.content;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

/**
 * An image held as a file on this device. The sender's copy has the original locally; a received
 * copy has only the thumbnail until downloadOriginImage fetches the original from the store.
 */
public class ImageContent extends MessageContent {
    private final String sourcePath;
    private final int width;
    private final int height;
    private final long fileSize;
    private String localPath;

    public ImageContent(File imageFile) throws FileNotFoundException {
        if (imageFile == null || !imageFile.isFile()) {
            throw new FileNotFoundException(String.valueOf(imageFile));
        }
        sourcePath = imageFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
        fileSize = imageFile.length();
        localPath = sourcePath;
    }

    private ImageContent(ImageContent from) {
        sourcePath = from.sourcePath;
        width = from.width;
        height = from.height;
        fileSize = from.fileSize;
        localPath = null;
    }

    /**
     * Builds the content on the calling thread and calls back before returning, whereas JMessage
     * creates the image content in the background.
     */
    public static void createImageContentAsync(File imageFile, CreateImageContentCallback callback) {
        try {
            callback.gotResult(0, "", new ImageContent(imageFile));
        } catch (FileNotFoundException e) {
            callback.gotResult(871501, "file not found: " + imageFile, null);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The original on this device, or null until it is downloaded. */
    public String getLocalPath() {
        return localPath;
    }

    public String getLocalThumbnailPath() {
        return sourcePath;
    }

    /**
     * Nothing is downloaded here: the original is the sender's source file on this device,
     * progress is reported once at 1.0, and localPath is set to that file, while JMessage fetches
     * the original from its server.
     */
    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        File file = new File(sourcePath);
        if (!file.isFile()) {
            callback.onComplete(871501, "file not found: " + sourcePath, null);
            return;
        }
        ProgressUpdateCallback progress = message == null ? null : message.getContentDownloadProgressCallback();
        if (progress != null) {
            progress.onProgressUpdate(1.0);
        }
        localPath = sourcePath;
        callback.onComplete(0, "", file);
    }

    @Override
    public MessageContent copyForReceiver() {
        return new ImageContent(this);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    @Override
    public String toJson() {
        return "{\"width\":" + width + ",\"height\":" + height + ",\"fsize\":" + fileSize
                + ",\"localThumbnailPath\":" + quote(sourcePath) + "}";
    }

    public abstract static class CreateImageContentCallback extends BasicCallback {

        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);

        @Override
        public void gotResult(int responseCode, String responseMessage) {
            gotResult(responseCode, responseMessage, null);
        }
    }
}
