package com.drararia.sy233.customview;

import android.content.Context;
import android.widget.ImageView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * Overlay of the full-screen short video pages: only the cover image, shown until the video plays
 * and again when it is reset. Taps go to whatever click listener the page sets on it.
 */
public class ShortVideoController extends NiceVideoPlayerController {

    private final ImageView coverImage;

    public ShortVideoController(Context context) {
        super(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ImageView imageView() {
        return coverImage;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        if (playState == NiceVideoPlayer.STATE_PLAYING) {
            coverImage.setVisibility(GONE);
        } else if (playState == NiceVideoPlayer.STATE_ERROR) {
            coverImage.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
    }

    @Override
    protected void reset() {
        coverImage.setVisibility(VISIBLE);
    }
}
