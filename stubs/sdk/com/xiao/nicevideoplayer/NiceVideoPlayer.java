// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served by any registry). Video
// decoding is a renderer and is left out: the player keeps its address, its states and a
// position that runs while playing, and tells its controller of every change.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NiceVideoPlayer extends FrameLayout implements INiceVideoPlayer {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    private FrameLayout container;
    private NiceVideoPlayerController controller;
    private AppCompatActivity activity;
    private String url;
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    private boolean loop;
    private boolean continueFromLastPosition = true;
    private long lastPosition;
    private long positionAtResume;
    private long resumedAt;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url) {
        this.url = url;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public NiceVideoPlayerController getController() {
        return controller;
    }

    /** The activity whose screen full-screen mode takes. */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setEnableMediaCodec(boolean enable) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    /** From idle: becomes the manager's current player and plays, from the last position if kept. */
    @Override
    public void start() {
        if (state != STATE_IDLE) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        if (url == null || url.isEmpty()) {
            setState(STATE_ERROR);
            return;
        }
        // Preparing, prepared and playing all follow at once within this call, unlike the library,
        // where the media player prepares asynchronously and the later states arrive from its
        // listeners.
        setState(STATE_PREPARING);
        setState(STATE_PREPARED);
        play(continueFromLastPosition ? lastPosition : 0);
    }

    @Override
    public void start(long position) {
        lastPosition = position;
        boolean keep = continueFromLastPosition;
        continueFromLastPosition = true;
        start();
        continueFromLastPosition = keep;
    }

    @Override
    public void restart() {
        if (state == STATE_PAUSED) {
            play(positionAtResume);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            releasePlayer();
            start(0);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_PLAYING) {
            positionAtResume = getCurrentPosition();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void seekTo(long position) {
        positionAtResume = Math.max(0, position);
        resumedAt = SystemClock.uptimeMillis();
    }

    @Override
    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    @Override
    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    @Override
    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isError() {
        return state == STATE_ERROR;
    }

    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    @Override
    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    @Override
    public boolean isNormal() {
        return mode == MODE_NORMAL;
    }

    /** Unknown without decoding: 0. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        // The position is taken from the uptime clock since the last play or seek, not from a
        // decoder as in the library, so it keeps growing past any real end and STATE_COMPLETED is
        // never reached.
        return state == STATE_PLAYING ? positionAtResume + SystemClock.uptimeMillis() - resumedAt : positionAtResume;
    }

    @Override
    public void enterFullScreen() {
        if (mode != MODE_FULL_SCREEN && activity != null) {
            // Only the mode flag and the controller change here; the library also turns the screen
            // to landscape, hides the action bar and moves the player's container into the
            // activity's content view.
            mode = MODE_FULL_SCREEN;
            if (controller != null) {
                controller.onPlayModeChanged(mode);
            }
        }
    }

    @Override
    public boolean exitFullScreen() {
        if (mode != MODE_FULL_SCREEN) {
            return false;
        }
        mode = MODE_NORMAL;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
        return true;
    }

    /** Stops playback, keeping the position for a later start. */
    @Override
    public void releasePlayer() {
        if (state != STATE_IDLE) {
            lastPosition = getCurrentPosition();
            positionAtResume = 0;
            state = STATE_IDLE;
        }
    }

    @Override
    public void release() {
        exitFullScreen();
        releasePlayer();
        if (controller != null) {
            controller.reset();
        }
        NiceVideoPlayerManager.instance().forget(this);
    }

    private void play(long from) {
        positionAtResume = from;
        resumedAt = SystemClock.uptimeMillis();
        setState(STATE_PLAYING);
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
    }
}
