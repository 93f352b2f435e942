package image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The game SDK's picture loader, over Glide: a web picture into an image view. Glide keeps its own
 * threads, so the pool size and task order the callers give only name the loader they share.
 */
public class ImageLoader {

    public enum TaskOrder {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private final int threadCount;
    private final TaskOrder order;

    private ImageLoader(int threadCount, TaskOrder order) {
        this.threadCount = threadCount;
        this.order = order;
    }

    public static ImageLoader create(int threadCount, TaskOrder order) {
        return new ImageLoader(threadCount, order);
    }

    public static synchronized ImageLoader getInstance(int threadCount, TaskOrder order) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, order);
        }
        return instance;
    }

    public static ImageLoader getInstance() {
        return getInstance(1, TaskOrder.LIFO);
    }

    /** Loads url into view; with cacheInMemory false the picture is read again each time. */
    public void display(String url, ImageView view, boolean cacheInMemory) {
        Glide.with(view.getContext())
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(!cacheInMemory))
                .into(view);
    }

    public void loadImage(String url, ImageView view, boolean cacheInMemory) {
        display(url, view, cacheInMemory);
    }
}
