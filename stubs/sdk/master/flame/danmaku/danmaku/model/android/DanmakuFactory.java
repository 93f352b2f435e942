// Stand-in for DanmakuFlameMaster's DanmakuFactory (DanmakuFlameMaster is not served by any registry).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public static DanmakuFactory create() {
        return new DanmakuFactory();
    }

    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
