/*
 * Resolves fixed numeric ids, and R fields from several modules, back to their resource names
 * through the app's merged resources.
 */
package build;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers that the first commit names resolve to the resources of the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void viewClickNumbersNameTheIdsTheirSwitchReads() {
        // PostVideoFragment lists 2131296944 and switches on R.id.iv_danmaku; TransactionSaleFragment 2131297698.
        assertEquals("iv_danmaku", res.getResourceEntryName(2131296944));
        assertEquals(com.drararia.sy233.R.id.iv_danmaku, 2131296944);
        assertEquals("rl_not_shelf", res.getResourceEntryName(2131297698));
        assertEquals("tv_sure", res.getResourceEntryName(2131298516));
    }

    @Test
    public void givenRClassesResolveToTheirNames() {
        // An R field declared in the library module resolves to its name and its type in the app's
        // resources.
        assertEquals("recycler_def_progress", res.getResourceEntryName(com.drararia.custom_library.R.layout.recycler_def_progress));
        assertEquals("layout", res.getResourceTypeName(com.drararia.custom_library.R.layout.recycler_def_progress));
        assertEquals("bmp_error", res.getResourceEntryName(com.drararia.custom_library.R.mipmap.bmp_error));
        assertEquals("back", res.getResourceEntryName(cn.sy233.pay.R.id.back));
        // The pay module's R.id.pb_progress is the same number as the app's, since ids of one name
        // share one value in the merged resources.
        assertEquals(com.drararia.sy233.R.id.pb_progress, cn.sy233.pay.R.id.pb_progress);
    }
}
