package helper;

import android.text.TextUtils;

import com.drararia.sy233.home.game.model.GameInfo;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prepares game lists for an index bar: each game gets the upper-case pinyin initial of its name as
 * index tag ("#" when it has none), and the list is sorted by tag, "#" last, keeping the order of
 * games with the same tag.
 */
public class GameDataHelper {

    /**
     * GB2312 orders its common characters (area-position codes 1601 to 5589) by pinyin: the first
     * code of each initial, A to Z without I, U and V.
     */
    private static final int[] INITIAL_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public void sortByIndexTag(List<GameInfo> games) {
        if (games == null) {
            return;
        }
        for (GameInfo game : games) {
            if (game.isNeedToPinyin()) {
                game.setBaseIndexTag(initialOf(game.getTarget()));
            }
        }
        Collections.sort(games, new Comparator<GameInfo>() {
            @Override
            public int compare(GameInfo a, GameInfo b) {
                String tagA = a.getBaseIndexTag();
                String tagB = b.getBaseIndexTag();
                if (tagA.equals(tagB)) {
                    return 0;
                }
                if ("#".equals(tagA)) {
                    return 1;
                }
                if ("#".equals(tagB)) {
                    return -1;
                }
                return tagA.compareTo(tagB);
            }
        });
    }

    static String initialOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length == 2) {
            int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
            for (int i = 0; i < INITIALS.length(); i++) {
                if (code >= INITIAL_BOUNDS[i] && code < INITIAL_BOUNDS[i + 1]) {
                    return String.valueOf(INITIALS.charAt(i));
                }
            }
        }
        return "#";
    }
}
