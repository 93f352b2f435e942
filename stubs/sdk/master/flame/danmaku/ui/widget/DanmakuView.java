// Stand-in for DanmakuFlameMaster's DanmakuView (DanmakuFlameMaster is not served by any registry):
// a plain view that scrolls each added danmaku from right to left, starting at its time.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    /** Time a danmaku takes to cross the view at speed factor 1. */
    private static final long BASE_DURATION_MS = 3800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext danmakuContext;
    private IDanmakus danmakus = new Danmakus();
    private volatile boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private long playedMs;
    private long resumedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * Preparation happens at once on the calling thread, so isPrepared is already true on return.
     * DanmakuFlameMaster prepares on its drawing thread and tells a callback when it is done.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        danmakuContext = config;
        Danmakus items = new Danmakus();
        IDanmakus parsed = parser == null ? null : parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku d : parsed.getItems()) {
                items.addItem(d);
            }
        }
        danmakus = items;
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public synchronized void start() {
        started = true;
        paused = false;
        playedMs = 0;
        resumedAt = SystemClock.uptimeMillis();
        postInvalidate();
    }

    /** Milliseconds played since start, not counting pauses. */
    public synchronized long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? playedMs : playedMs + SystemClock.uptimeMillis() - resumedAt;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
        postInvalidate();
    }

    public synchronized boolean isPaused() {
        return !started || paused;
    }

    public synchronized void pause() {
        if (started && !paused) {
            playedMs = getCurrentTime();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (!prepared) {
            return;
        }
        if (!started) {
            start();
        } else if (paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            postInvalidate();
        }
    }

    public void show() {
        danmakuVisible = true;
        postInvalidate();
    }

    public void hide() {
        danmakuVisible = false;
        postInvalidate();
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    public synchronized void release() {
        started = false;
        prepared = false;
        danmakus = new Danmakus();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!danmakuVisible || !started) {
            return;
        }
        long now = getCurrentTime();
        float factor = danmakuContext == null ? 1f : danmakuContext.scrollSpeedFactor;
        long duration = (long) (BASE_DURATION_MS * factor);
        List<BaseDanmaku> items = danmakus.getItems();
        int line = 0;
        boolean moving = false;
        for (BaseDanmaku d : items) {
            long age = now - d.getTime();
            if (age < 0 || age > duration || d.text == null) {
                continue;
            }
            paint.setTextSize(d.textSize > 0 ? d.textSize : 36f);
            paint.setColor(d.textColor);
            String text = d.text.toString();
            float textWidth = paint.measureText(text);
            float lineHeight = paint.getTextSize() + 2 * d.padding;
            int lines = Math.max(1, (int) (getHeight() / Math.max(lineHeight, 1f)));
            int maxLines = danmakuContext == null ? 0 : danmakuContext.getMaximumLines(d.getType());
            if (maxLines > 0) {
                lines = Math.min(lines, maxLines);
            }
            float x = getWidth() - (getWidth() + textWidth) * age / (float) duration;
            // Lines are given out in turn, in draw order, so the overlap and duplicate-merging
            // settings do nothing here, unlike in DanmakuFlameMaster, which lays out each
            // danmaku's line itself.
            float y = (line % lines) * lineHeight + d.padding + paint.getTextSize();
            // Only the text is drawn and borderColor is not used, while DanmakuFlameMaster draws a
            // frame around a danmaku whose borderColor is not zero.
            canvas.drawText(text, x, y, paint);
            line++;
            moving = true;
        }
        if (moving && !isPaused()) {
            postInvalidateOnAnimation();
        }
    }
}
