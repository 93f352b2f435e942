/*
 * Shows image chat messages full screen, one per swipe page, and lets the user download large
 * originals on demand. onCreate reads the message list and start index from PublicCache and hands
 * the list to ImagePagerAdapter; onDestroy clears both entries once the activity is really
 * finishing. For each page, the adapter inflates a layout and builds a PhotoViewHolder. The
 * holder's bind picks a scale type, then shows the local original or the thumbnail, and either
 * downloads the original at once or shows a button whose click handler downloads it with progress.
 * A successful download is posted through CallbackManager and the page reloads from the new local
 * path.
 */
package com.drararia.sy233.jchat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Message;

import com.github.chrisbanes.photoview.PhotoView;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.utils.FileSizeUtils;
import app.imageload.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Full-screen pager over image messages. The list and start index come through the shared
 * PublicCache under KEY_MESSAGES and KEY_POSITION, not through intent extras.
 */
public class ImagesPagerActivity extends BaseActivity {
    public static final String KEY_MESSAGES = "data1";
    public static final String KEY_POSITION = "data2";

    /**
     * Shared by the adapter and every holder. It stays null when the cache has no list, in which
     * case no adapter is set and the activity finishes.
     */
    private List<Message> messages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_pager);

        ViewPager pager = findViewById(R.id.view_pager);
        messages = (List<Message>) PublicCache.getInstance().get(KEY_MESSAGES);
        if (messages != null) {
            pager.setAdapter(new ImagePagerAdapter(this));
            // Falls back to page 0 when no position was cached. Passing false jumps straight there
            // without a scroll animation.
            pager.setCurrentItem((Integer) PublicCache.getInstance().get(KEY_POSITION, 0), false);
        } else {
            showToast("参数错误");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Entries are removed only when finishing, so an instance recreated after a configuration
        // change can still read them in onCreate.
        if (isFinishing()) PublicCache.getInstance().remove(KEY_MESSAGES);
        if (isFinishing()) PublicCache.getInstance().remove(KEY_POSITION);
    }

    @Override
    public String getPageTitle() {
        return "查看图片";
    }

    class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;

        ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reading size here is safe only because the adapter is created after messages was
            // found to be non-null.
            return messages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup view, int position) {
            // attachToRoot is false because the view is added to the container explicitly on the
            // next line.
            View imageLayout = inflater.inflate(R.layout.item_pager_img, view, false);
            view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A fresh holder is built for each page and nothing is recycled, so each page gets its
            // own injected views and listeners.
            new PhotoViewHolder(imageLayout).bind(messages.get(position));
            return imageLayout;
        }

        private void loadImage(PhotoView image, int width, String path) {
            if (width > 260) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.with(context).load(path).into(image);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.with(context).load(path).into(image);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain identity tells the
            // pager which view belongs to which key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }
    }

    class PhotoViewHolder implements View.OnClickListener {

        View itemView;

        @ViewInject(R.id.phoneview)
        PhotoView photoView;

        @ViewInject(R.id.tv_show_org)
        TextView originalButton;

        @ViewInject(R.id.progress_layout)
        View progressLayout;

        @ViewInject(R.id.cancel)
        View cancelButton;

        @ViewInject(R.id.progress)
        ProgressBar progressBar;

        private Context context;

        public PhotoViewHolder(View itemView) {
            this.itemView = itemView;
            context = itemView.getContext();
            // Fills the @ViewInject fields from itemView. bind and onClick rely on these fields,
            // so injection must happen here before either runs.
            ViewInjector.inject(this, itemView);
        }

        void bind(final Message message) {
            final ImageContent imageContent = (ImageContent) message.getContent();
            // Images wider than 260 are fitted to the screen; smaller ones keep their size and are
            // centered rather than stretched.
            if (imageContent.getWidth() > 260) {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            // An empty local path means the original has not been downloaded yet, so the thumbnail
            // is shown in the meantime.
            if (TextUtils.isEmpty(imageContent.getLocalPath())) {
                ImageLoader.with(context).load(imageContent.getLocalThumbnailPath()).into(photoView);
                // Small originals are fetched automatically; larger ones wait for the user
                if (imageContent.getFileSize() < 1024 * 260) {
                    // The limit is 1024 * 260 = 266,240 bytes. A 200,000-byte image downloads
                    // here, while a 300,000-byte one gets the button instead.
                    imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
                        @Override
                        public void onComplete(int responseCode, String responseMessage, File file) {
                            if (responseCode == 0) {
                                // A response code of 0 counts as success. The message is then
                                // posted through CallbackManager under these keys, so listeners
                                // registered for them can react before the page swaps in the
                                // original.
                                CallbackManager.getInstance().post("chatNotifyByMessage", "ChatListAdapter", true, message);
                                ImageLoader.with(context).load(imageContent.getLocalPath()).into(photoView);
                            }
                        }
                    });
                } else {
                    originalButton.setText("查看原图" + FileSizeUtils.format(imageContent.getFileSize()));
                    originalButton.setOnClickListener(this);
                    // The tag carries the message to onClick, which reads it back from the clicked
                    // view.
                    originalButton.setTag(message);
                    originalButton.setVisibility(View.VISIBLE);
                }
            } else {
                ImageLoader.with(context).load(imageContent.getLocalPath()).into(photoView);
                originalButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The button is hidden and the progress layout shown before the download starts, so
            // the button cannot be tapped again while the download runs.
            originalButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            final Message message = (Message) v.getTag();
            final ImageContent imageContent = (ImageContent) message.getContent();
            message.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                @Override
                public void onProgressUpdate(double v) {
                    // The reported fraction is scaled by 100 and truncated, so 0.427 becomes 42.
                    progressBar.setProgress((int) (v * 100));
                }
            });
            imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int responseCode, String responseMessage, File file) {
                    progressLayout.setVisibility(View.GONE);
                    // Resetting to 0 makes a later attempt start from an empty bar.
                    progressBar.setProgress(0);
                    if (responseCode == 0) {
                        CallbackManager.getInstance().post("chatNotifyByMessage", "ChatListAdapter", true, message);
                        ImageLoader.with(context).load(imageContent.getLocalPath()).into(photoView);
                    } else {
                        // On failure the button comes back so the user can try again, and the page
                        // keeps showing the thumbnail.
                        originalButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
