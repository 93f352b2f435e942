package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;
import com.xiao.nicevideoplayer.OnPlayVideoListener;

import java.util.Locale;

/**
 * Overlay of the list and banner video players: the cover image, a start button with the data the
 * video will use, and its length. A tap starts (or resumes) the video unless the list is in select
 * mode ({@link #setIntercept}). While playing only the video shows; when it completes the cover
 * comes back over the completion background. A bound listener is told of each state, and of start
 * and stop with the list position ({@link #bindPosition}).
 */
public class VideoController extends NiceVideoPlayerController {

    private ImageView coverImage;
    private View startLayout;
    private TextView sizeText;
    private TextView lengthText;
    private int completeBackground;
    private int startVisibility = View.VISIBLE;
    private boolean intercept;
    private OnPlayVideoListener playListener;
    private int position = -1;

    public VideoController(Context context) {
        super(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout start = new LinearLayout(context);
        start.setOrientation(LinearLayout.VERTICAL);
        start.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView startIcon = new ImageView(context);
        startIcon.setImageResource(R.mipmap.top_player);
        start.addView(startIcon);
        sizeText = new TextView(context);
        sizeText.setTextColor(Color.WHITE);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        start.addView(sizeText);
        startLayout = start;
        addView(startLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        lengthText = new TextView(context);
        lengthText.setTextColor(Color.WHITE);
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lengthText.setVisibility(GONE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        lengthText.setPadding(padding, padding, padding, padding);
        addView(lengthText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onControllerClick();
            }
        });
    }

    private void onControllerClick() {
        if (intercept || mNiceVideoPlayer == null || startVisibility != VISIBLE) {
            return;
        }
        if (mNiceVideoPlayer.isIdle() || mNiceVideoPlayer.isError()) {
            mNiceVideoPlayer.start();
        } else if (mNiceVideoPlayer.isPaused() || mNiceVideoPlayer.isCompleted()) {
            mNiceVideoPlayer.restart();
        } else if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ImageView getImageView() {
        return coverImage;
    }

    public ImageView getCoverView() {
        return coverImage;
    }

    public ImageView getCoverTarget() {
        return coverImage;
    }

    @Override
    public ImageView imageView() {
        return coverImage;
    }

    public void setVideoSize(String text) {
        sizeText.setText(text);
    }

    /**
     * @param seconds length of the video, shown as mm:ss
     */
    public void setLength(long seconds) {
        lengthText.setText(formatLength(seconds));
        lengthText.setVisibility(VISIBLE);
    }

    public static String formatLength(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Background shown behind the cover once the video has completed.
     */
    public void setCompleBg(int drawableRes) {
        this.completeBackground = drawableRes;
    }

    /**
     * GONE for items without a playable video: no start button, and taps do nothing.
     */
    public void setStartVisible(int visibility) {
        this.startVisibility = visibility;
        startLayout.setVisibility(visibility);
        // with nothing to start, a tap goes to the row under it
        setClickable(visibility == VISIBLE);
    }

    /**
     * While true (the list's select mode) taps do not start the video.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void bindPosition(OnPlayVideoListener listener, int position) {
        this.playListener = listener;
        this.position = position;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        if (playListener != null) {
            playListener.onPlayStateChanged(playState);
        }
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARING:
            case NiceVideoPlayer.STATE_PREPARED:
            case NiceVideoPlayer.STATE_PLAYING:
                coverImage.setVisibility(GONE);
                startLayout.setVisibility(GONE);
                lengthText.setVisibility(GONE);
                setBackgroundColor(Color.TRANSPARENT);
                if (playState == NiceVideoPlayer.STATE_PLAYING && playListener != null) {
                    playListener.onVideoStateChanged(true, position);
                }
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                startLayout.setVisibility(startVisibility);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                reset();
                if (completeBackground != 0) {
                    setBackgroundResource(completeBackground);
                }
                if (playListener != null) {
                    playListener.onVideoStateChanged(false, position);
                }
                break;
            case NiceVideoPlayer.STATE_ERROR:
                startLayout.setVisibility(startVisibility);
                if (playListener != null) {
                    playListener.onVideoStateChanged(false, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
    }

    @Override
    protected void reset() {
        coverImage.setVisibility(VISIBLE);
        startLayout.setVisibility(startVisibility);
        lengthText.setVisibility(TextUtils.isEmpty(lengthText.getText()) ? GONE : VISIBLE);
    }
}
