/*
 * Checks the navigation between the selection screens. Each test builds a fresh activity, clicks
 * views by resource id, and compares the simple class name of each started intent with the
 * expected screen. Other tests check which help panel shows for each language button, that back
 * finishes a screen, and that the demo screen shows one content view.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.midavan.robovation.icontroller.LayoutResIds;
import com.midavan.robovation.icontroller.screen.DemoSCN;
import com.nordatra.rd2.icontroller.spl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class SelectionScreensTest {

    /** Clicks the view and returns the simple name of the screen it starts, or null. */
    private static String clickOpens(Activity activity, int id) {
        // If the id is not on the screen, findViewById returns null and the test fails with
        // NullPointerException.
        activity.findViewById(id).performClick();
        // This takes the oldest unread intent off the shadow's queue. Each call therefore reads
        // the intent its own click started, provided every earlier click started at most one.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot. For example,
        // ".screen.SelectSpl1" becomes "SelectSpl1".
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void homeOpensTheCopterAndCarSelections() {
        Activity home = Robolectric.buildActivity(HomeSPL.class).setup().get();
        // The same activity is clicked several times without being rebuilt, so each click must
        // leave it able to handle the next one.
        assertEquals("SelectSpl1", clickOpens(home, R.id.copter1));
        assertEquals("SelectSplrf", clickOpens(home, R.id.car2));
    }

    @Test
    public void firstCopterPageOpensItsControllers() {
        Activity page = Robolectric.buildActivity(SelectSpl1.class).setup().get();
        assertEquals("iConSpl", clickOpens(page, R.id.copter1));
        assertEquals("iConSpl106", clickOpens(page, R.id.copter2));
        assertEquals("iConSpl103", clickOpens(page, R.id.copter3));
        assertEquals("SelectSpl", clickOpens(page, R.id.back));
        assertEquals("HomeSPL", clickOpens(page, R.id.back_));
    }

    @Test
    public void secondCopterPageOpensItsControllers() {
        Activity page = Robolectric.buildActivity(SelectSpl.class).setup().get();
        assertEquals("iConSpl6030", clickOpens(page, R.id.copter2));
        assertEquals("iConSpl", clickOpens(page, R.id.copter1));
        // copter1, copter3 and copter4 all open the same iConSpl class; only copter2 opens a
        // different controller.
        assertEquals("iConSpl", clickOpens(page, R.id.copter3));
        assertEquals("iConSpl", clickOpens(page, R.id.copter4));
        assertEquals("SelectSpl1", clickOpens(page, R.id.back));
        assertEquals("HomeSPL", clickOpens(page, R.id.back_));
    }

    @Test
    public void carPageOpensTheCarControllerAndBackFinishes() {
        Activity page = Robolectric.buildActivity(SelectSplrf.class).setup().get();
        assertEquals("iConSplcar", clickOpens(page, R.id.copter1));
        assertEquals("iConSplcar", clickOpens(page, R.id.copter2));
        assertEquals("iConSplcar", clickOpens(page, R.id.copter3));
        // Here null means the back click started no screen, and the next line checks that it
        // finished the page instead.
        assertNull(clickOpens(page, R.id.back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpShowsExactlyTheChosenLanguage() {
        Activity help = Robolectric.buildActivity(HelpSPL.class).setup().get();
        int[] panels = { R.id.spl_help520_en, R.id.spl_help520_ru, R.id.spl_help520_gm };
        int[] buttons = { R.id.spl_russian, R.id.spl_germany, R.id.spl_usa };
        // shown[b] is the index in panels that must be visible after buttons[b]: Russian gives 1
        // (ru), German gives 2 (gm), and USA gives 0 (en). The other panels must be INVISIBLE, not
        // GONE.
        int[] shown = { 1, 2, 0 };
        for (int b = 0; b < buttons.length; b++) {
            help.findViewById(buttons[b]).performClick();
            for (int p = 0; p < panels.length; p++) {
                assertEquals(p == shown[b] ? View.VISIBLE : View.INVISIBLE, help.findViewById(panels[p]).getVisibility());
            }
        }
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void demoScreenOpensWithTheMainLayout() {
        Activity demo = Robolectric.buildActivity(DemoSCN.class).setup().get();
        // Asserts that the shared layout id constant matches this app's R.layout.main.
        assertEquals(LayoutResIds.layoutMain, R.layout.main);
        // The content frame must hold exactly one child view.
        assertEquals(1, ((android.view.ViewGroup) demo.findViewById(android.R.id.content)).getChildCount());
    }
}
