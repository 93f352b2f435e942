/*
 * Shows up to six chosen images in a grid. An extra add cell comes last when there are fewer than
 * six images and sorting is off. The sorting flag is static, so all instances share it, and
 * ImageViewHolder reads it to ignore image taps during sorting. Drag reordering works in two
 * steps: moveItem changes the list order, and onItemMoved notifies RecyclerView and calls
 * listener.onDragStart. Cell taps go to the TouchStateListener: delete calls setTouchState, the
 * image calls onStateChanged, the failure text calls onScrolled, and the add cell calls onDragEnd.
 * Cells are square, a third of the screen width minus 24dp.
 */
package app.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.PublishCommentActivity;
import com.drararia.sy233.utils.ImageLoader;
import app.swipe.ItemMoveListener;
import app.swipe.SelectionListener;
import app.swipe.TouchStateListener;
import app.util.DensityUtils;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    /**
     * Static, so every adapter instance shares it, and the static ImageViewHolder can read it
     * without holding an adapter.
     */
    static private boolean sorting = false;

    /**
     * Held by reference, so moveItem reorders the caller's list.
     */
    private ArrayList<PublishCommentActivity.ImageInfo> items;
    protected final TouchStateListener listener;

    private final int cameraType = 2;
    private final int imageType = 3;
    private Context context;
    app.imageload.RequestBuilder<Drawable> imageRequest;

    public ImageGridAdapter(Context context, TouchStateListener listener, ArrayList<PublishCommentActivity.ImageInfo> items) {
        this.imageRequest = ImageLoader.getColorPlaceholderRequest(context);

        this.listener = listener;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        int count = items.size();
        // With 2 images and sorting off there are 3 cells, and position 2 is the add cell. With 6
        // images, or while sorting, the last position is an image.
        return position == getItemCount() - 1
                && !sorting && items.size() != 6 ?
                cameraType : imageType;
    }

    @Override
    public int getItemCount() {
        // For example, 4 images give 5 cells, 6 images give 6, and 4 images while sorting give 4.
        int count = items.size();
        // no camera cell while sorting, as getItemViewType shows
        return count == 6 || sorting ? count : count + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == cameraType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_comment_camera, parent, false);
            holder = new ImageGridAdapter.CameraViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_comment_image, parent, false);

            holder = new ImageGridAdapter.ImageViewHolder(view, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int sw = DensityUtils.getScreenWidth(context);
        // On a 1080px screen at density 3, 24dp is 72px, so each cell is (1080 - 72) / 3 = 336px
        // square.
        int wh = Math.round((sw - DensityUtils.dip2px(context, 24.0F)) / 3);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.imageLayout
                    .setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));
            // Visibility is reset first because holders are recycled. A loadingState other than 1
            // or 2 keeps this reset and starts no load.
            imageViewHolder.loadFailText.setVisibility(View.GONE);
            imageViewHolder.upImage.setVisibility(View.VISIBLE);

            PublishCommentActivity.ImageInfo imageInfo = items.get(position);
            // State 1 shows the failure text. State 2 loads the url and updates the visibility
            // again when the load fails or succeeds.
            if (imageInfo.loadingState == 1) {
                imageViewHolder.loadFailText.setVisibility(View.VISIBLE);
                imageViewHolder.upImage.setVisibility(View.GONE);
            } else if (imageInfo.loadingState == 2) {
                imageViewHolder.upImage.setVisibility(View.VISIBLE);
                imageViewHolder.loadFailText.setVisibility(View.GONE);
                imageRequest.load(imageInfo.url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageViewHolder.loadFailText.setVisibility(View.VISIBLE);
                        imageViewHolder.upImage.setVisibility(View.GONE);
                        // Returning false from either callback leaves Glide to update the target
                        // as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageViewHolder.loadFailText.setVisibility(View.GONE);
                        imageViewHolder.upImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(imageViewHolder.upImage);
            }
        } else if (holder instanceof CameraViewHolder) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            cameraViewHolder.addLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(wh, wh));
        }
    }

    public boolean isSorting() {
        return sorting;
    }

    public void setSorting(boolean sort, RecyclerView recyclerView) {
        // The full redraw only happens on a real change. The item count and the last cell's type
        // both depend on this flag.
        if (sorting != sort) {
            sorting = sort;
            notifyDataSetChanged();


        }
    }

    @Override
    public void removeItem(int adapterPosition) {
        // Only notifies RecyclerView. items is left unchanged here.
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The move is shown first, and then the listener is told that dragging started.
        notifyItemMoved(fromPosition, toPosition);
        listener.onDragStart();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // The item is removed first, then inserted at toPosition in the shortened list. So [a, b,
        // c] moved from 0 to 2 becomes [b, c, a].
        PublishCommentActivity.ImageInfo fromItem = items.remove(fromPosition);
        items.add(toPosition, fromItem);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder
            implements SelectionListener {

        public final TouchStateListener listener;
        public final ImageView deleteButton;
        public final ImageView upImage;
        public final RelativeLayout imageLayout;
        public final TextView loadFailText;

        public ImageViewHolder(View itemView, TouchStateListener listener) {
            super(itemView);
            this.listener = listener;
            deleteButton = itemView.findViewById(R.id.delete);
            upImage = itemView.findViewById(R.id.up_image);
            imageLayout = itemView.findViewById(R.id.rl_four);
            loadFailText = itemView.findViewById(R.id.load_fail);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects moves made since
                    // binding. It can be NO_POSITION while a layout is pending.
                    listener.setTouchState(getAdapterPosition());
                }
            });

            upImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the shared static flag, so taps on an image do nothing during sorting.
                    if (!sorting) {
                        listener.onStateChanged(getAdapterPosition());
                    }
                }
            });

            loadFailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScrolled(getAdapterPosition());
                }
            });
        }

        @Override
        public void onItemSelected() {
            // While dragged, the image is half transparent and the whole cell is scaled to 110%.
            // onItemReleased restores both.
            ViewCompat.setAlpha(upImage, 0.5f);
            ViewCompat.setScaleX(itemView, 1.1f);
            ViewCompat.setScaleY(itemView, 1.1f);
        }

        @Override
        public void onItemReleased() {
            ViewCompat.setAlpha(upImage, 1.0f);
            ViewCompat.setScaleX(itemView, 1.0f);
            ViewCompat.setScaleY(itemView, 1.0f);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {

        public final TouchStateListener listener;
        public final LinearLayout addLayout;

        public CameraViewHolder(View itemView, TouchStateListener listener) {
            super(itemView);
            this.listener = listener;
            addLayout = itemView.findViewById(R.id.ll_add_image_layout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the add cell is reported through onDragEnd.
                    listener.onDragEnd();
                }
            });

        }
    }
}
