// Stand-in for DanmakuFlameMaster's BaseDanmaku (DanmakuFlameMaster is not served by any registry).
package master.flame.danmaku.danmaku.model;

/** One comment flying over the video: its text, look, and the player time it appears at. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    private final int type;
    private long time;
    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    public int borderColor;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
