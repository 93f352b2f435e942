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
        List<Item> items = new ArrayList<>();
        for (String tag : new String[]{"A", "A", "B", "C", "C"}) {
            items.add(new Item(tag));
        }
        SuspensionDecoration decoration = new SuspensionDecoration(RuntimeEnvironment.getApplication(), items)
                .setHeaderOffset(1);
        StringBuilder starts = new StringBuilder();
        for (int position = 0; position <= items.size(); position++) {
            starts.append(decoration.isSectionStart(position) ? 'T' : '-');
        }
        // Position 0 is the header row; data rows follow it.
        assertEquals("-T-TT-", starts.toString());
    }
}
