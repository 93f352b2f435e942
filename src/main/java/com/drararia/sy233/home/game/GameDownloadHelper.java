package com.drararia.sy233.home.game;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.sy233.home.game.model.GameInfo;

import app.comment.GameGridAdapter2;

/**
 * The download button of GameDetailActivityV14: a progress bar with the state text over it.
 */
public class GameDownloadHelper {

    /**
     * The state text and progress as GameButtonHelper sets them, then the bar-behind-text style
     * that the game grids use for the same button.
     */
    public static void updateProgress(Context context, GameInfo gameInfo, ProgressBar progressBar, TextView progressText) {
        GameButtonHelper.updateStateViews(context, gameInfo, progressText, progressBar, null, null);
        GameGridAdapter2.applyDownloadState(context, gameInfo, progressBar, progressText);
    }
}
