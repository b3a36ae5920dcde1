package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the drawer, and back presses from the screens to the exit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {

    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = fragment(main, tag);
        return fragment != null && fragment.isVisible();
    }

    /** One back shows the exit toast; after 5 s it starts over; two backs within 5 s finish. */
    private static void assertExitRule(Activity activity) {
        String exit = activity.getString(R.string.exit);
        int toasts = ShadowToast.shownToastCount();
        activity.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        idleFor(5001);
        activity.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuButtonTogglesDrawerWhoseRowsOpenScreens() {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View panel = main.findViewById(R.id.leftPanel);
        tapMenu(main);
        assertTrue(drawer.isDrawerOpen(panel));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.leftPanelList)).getChildCount());
        tapMenu(main);
        assertFalse(drawer.isDrawerOpen(panel));

        tapDrawerRow(main, 0);
        assertFalse(drawer.isDrawerOpen(panel));
        assertTrue(shown(main, "gameCardsFragment"));
        tapDrawerRow(main, 1);
        assertTrue(shown(main, "profileFragment"));
        assertFalse(shown(main, "gameCardsFragment"));
    }

    @Test
    public void backPopsScreensThenHomeThenExits() {
        MainActivity main = launch();
        View container = main.findViewById(R.id.fragmentContainer);
        main.findViewById(R.id.newGameBtn).performClick();
        tapDrawerRow(main, 1);
        main.onBackPressed();
        idle();
        assertTrue(shown(main, "gameCardsFragment"));
        assertEquals(View.VISIBLE, container.getVisibility());
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertExitRule(main);
    }

    @Test
    public void introNeedsTwoBacksToExit() {
        assertExitRule(Robolectric.buildActivity(IntroActivity.class).setup().get());
    }
}
