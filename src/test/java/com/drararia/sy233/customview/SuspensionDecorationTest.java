package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A section title goes above the first row of each letter; header rows have none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuspensionDecorationTest {

    private static class Item extends BaseIndexBean {
        Item(String tag) {
            setBaseIndexTag(tag);
        }
    }

    @Test
    public void sectionsStartWhereTheLetterChanges() {
        // two a row, each letter padded to an even count (A A A pad-A B pad-B), after a header row
        SuspensionDecoration pairs = new SuspensionDecoration(RuntimeEnvironment.getApplication(),
                items("A", "A", "A", "A", "B", "B")).setHeaderOffset(1);
        assertEquals("-T-T-", starts(pairs, 5));
        // one a row
        SuspensionDecoration single = new SuspensionDecoration(RuntimeEnvironment.getApplication(),
                items("A", "A", "B", "C", "C")).setDoubleView(false);
        assertEquals("T-TT-", starts(single, 5));
    }

    private static List<Item> items(String... tags) {
        List<Item> items = new ArrayList<>();
        for (String tag : tags) {
            items.add(new Item(tag));
        }
        return items;
    }

    private static String starts(SuspensionDecoration decoration, int rows) {
        StringBuilder starts = new StringBuilder();
        for (int position = 0; position < rows; position++) {
            starts.append(decoration.isSectionStart(position) ? 'T' : '-');
        }
        return starts.toString();
    }
}
