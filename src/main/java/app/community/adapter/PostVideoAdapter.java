/*
 * Shows video posts one per cell, with padding rules that treat the grid as two columns: even
 * positions are the left column and odd positions the right. Each bind loads the cover, sets the
 * like label and sets the cell padding. It also attaches a click handler that opens
 * PostVideoPagerActivity at that position. The whole list is handed over through PublicCache
 * rather than the intent, and the recycler's load-more state goes along as an extra.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostVideoPagerActivity;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.List;

public class PostVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PostModel> videos;
    private int padding;
    private RequestBuilder<Drawable> imageLoader;
    /**
     * Kept only so that isCanLoadMore can be read when a video is opened.
     */
    private CustomRecycler recycler;

    public PostVideoAdapter(Context context, CustomRecycler recycler, List<PostModel> posts) {
        this.recycler = recycler;
        this.context = context;
        this.videos = posts;
        imageLoader = ImageLoader.getColorPlaceholderRequest(context);
        // The gap in pixels, converted once in the constructor from 4 dp by DensityUtils.dip2px.
        padding = DensityUtils.dip2px(context, 4.0f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createVideoHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindVideo((VideoViewHolder) holder, pos);
    }

    public VideoViewHolder createVideoHolder(ViewGroup parent, int type) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_video_grid, parent, false));
    }

    public void bindVideo(VideoViewHolder holder, final int pos) {
        PostModel model = videos.get(pos);
        imageLoader.load(model.videoCoverShow).into(holder.cover);
        // A zero or negative count shows a fixed label instead of a number. A positive count is
        // compacted by NumberFormatter and given a leading space.
        holder.likes.setText(model.likeNums <= 0 ? " 赞" : " " + NumberFormatter.formatCompactCount(model.likeNums));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostVideoPagerActivity.class);
                // The full list, not just the tapped post, is stored under the key VideoList on
                // every click. The position extra therefore indexes into the same list that is
                // cached.
                PublicCache.getInstance().put("VideoList", videos);
                intent.putExtra("position", pos);
                intent.putExtra("canLoadMore", recycler.isCanLoadMore());
                context.startActivity(intent);
            }
        });

        // Left column pads right, right column pads left; the first row has no top padding
        if (pos % 2 == 0) {
            holder.frame.setPadding(0, padding, padding, padding);
            if (pos == 0) {
                holder.frame.setPadding(0, 0, padding, padding);
            }
        }

        if (pos % 2 == 1) {
            holder.frame.setPadding(padding, padding, 0, padding);
            if (pos == 1) {
                holder.frame.setPadding(padding, 0, 0, padding);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One item per video; a null list yields 0 items.
        return videos == null ? 0 : videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.fl_layout)
        private FrameLayout frame;
        @ViewInject(R.id.iv_video_cover)
        private ImageView cover;
        @ViewInject(R.id.tv_video_like)
        private TextView likes;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }

}
