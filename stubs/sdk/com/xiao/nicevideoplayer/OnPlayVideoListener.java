// Stand-in for NiceVideoPlayer's callback interface (com.xiao.nicevideoplayer, not served by any registry), which the code
// names only in its shrunk form (k_2); named here after the setter that takes it
// (setOnPlayVideoListener). Implementers take one or both calls.
package com.xiao.nicevideoplayer;

public interface OnPlayVideoListener {

    /** The player at this list position changed state (true when it started playing). */
    default void onVideoStateChanged(boolean playing, int position) {
    }

    /** The player's state changed to playState, one of NiceVideoPlayer.STATE_*. */
    default void onPlayStateChanged(int playState) {
    }
}
