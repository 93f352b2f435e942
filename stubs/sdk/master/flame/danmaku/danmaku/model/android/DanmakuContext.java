// Stand-in for DanmakuFlameMaster's DanmakuContext (DanmakuFlameMaster is not served by any registry).
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

/** Display settings shared by a DanmakuView and the danmaku made for it. */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = DanmakuFactory.create();
    public float scrollSpeedFactor = 1.0f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** Most lines used per danmaku type. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maximumLines.clear();
        if (maxLinesPair != null) {
            maximumLines.putAll(maxLinesPair);
        }
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    /** Larger is slower: a scrolling danmaku takes this many times the base duration. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlappingPair) {
        preventOverlapping.clear();
        if (overlappingPair != null) {
            preventOverlapping.putAll(overlappingPair);
        }
        return this;
    }

    /** 0 for no limit. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? 0 : lines;
    }
}
