// Stand-in for DanmakuFlameMaster's IDanmakus (DanmakuFlameMaster is not served by any registry).
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    int size();

    /** A copy of the items in time order. */
    List<BaseDanmaku> getItems();
}
