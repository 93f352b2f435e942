/*
 * Plays a fixed remote stream on this TextureView. When the surface appears, a MediaPlayer is
 * created on it, prepared asynchronously and started once prepared. Player and surface are
 * released when the texture is destroyed or the view detaches. Only the two-argument constructor
 * registers the surface listener, so views built otherwise never start playback.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class DetailVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;

    public DetailVideoView(Context context) {
        super(context);
    }

    public DetailVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerSurfaceListener();
    }

    public DetailVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void registerSurfaceListener() {
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface sur = new Surface(surface);
        videoSurface = sur;
        mediaPlayer = new MediaPlayer();

        try {
            // setDataSource and setSurface can throw; the catch logs the error and leaves the
            // player unprepared.
            mediaPlayer.setDataSource(getContext(), Uri.parse("https://video2.taptapdada.com/t/20170306/1080p_m3u8/liDuDcOsOPbhbTR7dcmuzkphwc9s.mp4/v.m3u8"));
            mediaPlayer.setSurface(sur);
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        // Returning true tells TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    private void releasePlayer() {
        // The null checks and resets let both detach and texture destruction call this without
        // releasing anything twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideo(Uri video) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        releasePlayer();
    }
}
