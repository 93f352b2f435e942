// Stand-in for NiceVideoPlayer's INiceVideoPlayer (com.xiao.nicevideoplayer, not served by any registry): what a
// controller can ask of its player.
package com.xiao.nicevideoplayer;

public interface INiceVideoPlayer {

    void start();

    void start(long position);

    void restart();

    void pause();

    void seekTo(long position);

    void continueFromLastPosition(boolean continueFromLastPosition);

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isError();

    boolean isCompleted();

    boolean isFullScreen();

    boolean isNormal();

    long getDuration();

    long getCurrentPosition();

    void enterFullScreen();

    boolean exitFullScreen();

    void releasePlayer();

    void release();
}
