/*
 * Exercises ViewInjector on an activity and on a plain object. The layout named by ContentView is
 * set, and ViewInject fields, including one declared in a superclass and one named by a string,
 * receive the views with those ids. A ViewClick method becomes the click listener of only the ids
 * it lists. The activity case builds its views from the layout; the object case looks views up
 * under a root passed in.
 */
package com.drararia.custom_library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilsTest {

    public static class BaseScreen extends Activity {
        /**
         * Declared in the superclass, so injecting a Screen has to walk up the class hierarchy to
         * fill it.
         */
        @ViewInject(R.id.pb_progress)
        ProgressBar progress;
    }

    @ContentView(R.layout.recycler_def_progress)
    public static class Screen extends BaseScreen {
        /**
         * Named by the string "R.id.tv_alert" rather than by a constant, yet it receives the same
         * view as R.id.tv_alert.
         */
        @ViewInject(valueStr = "R.id.tv_alert")
        TextView alert;
        final List<View> clicked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Screen never calls setContentView, so the ContentView layout has to be in place by
            // the time inject fills the fields after super.onCreate.
            super.onCreate(savedInstanceState);
            ViewInjector.inject(this);
        }

        @ViewClick(values = {R.id.tv_alert})
        private void onViewClick(View v) {
            clicked.add(v);
        }
    }

    static class Holder {
        /**
         * Small literal ids set on views built by hand, so no layout resource is involved.
         */
        static final int ID_TITLE = 0x10;
        static final int ID_LISTED = 0x11;
        static final int ID_UNLISTED = 0x12;
        @ViewInject(ID_TITLE)
        TextView title;
        final List<Integer> clicked = new ArrayList<>();

        @ViewClick(values = {ID_TITLE, ID_LISTED})
        private void onClick(View v) {
            clicked.add(v.getId());
        }
    }

    @Test
    public void activityGetsItsLayoutFieldsAndClicks() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertNotNull(screen.progress);
        assertSame(screen.findViewById(R.id.pb_progress), screen.progress);
        assertSame(screen.findViewById(R.id.tv_alert), screen.alert);

        assertTrue(screen.alert.performClick());
        assertEquals(1, screen.clicked.size());
        assertSame(screen.alert, screen.clicked.get(0));
        // performClick returns false when no listener is set: pb_progress is not listed in
        // ViewClick, so it has none and nothing is recorded.
        assertFalse(screen.progress.performClick());
        assertEquals(1, screen.clicked.size());
    }

    @Test
    public void objectIsBoundFromTheViewsUnderItsRoot() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        int[] ids = {Holder.ID_TITLE, Holder.ID_LISTED, Holder.ID_UNLISTED};
        for (int id : ids) {
            TextView view = new TextView(root.getContext());
            view.setId(id);
            root.addView(view);
        }
        Holder holder = new Holder();

        ViewInjector.inject(holder, root);

        assertSame(root.findViewById(Holder.ID_TITLE), holder.title);
        root.findViewById(Holder.ID_LISTED).performClick();
        // ID_UNLISTED is not in the ViewClick list, so its click records nothing. The two listed
        // clicks are recorded in the order they were performed.
        root.findViewById(Holder.ID_UNLISTED).performClick();
        holder.title.performClick();
        assertEquals(2, holder.clicked.size());
        assertEquals(Holder.ID_LISTED, (int) holder.clicked.get(0));
        assertEquals(Holder.ID_TITLE, (int) holder.clicked.get(1));
    }
}
