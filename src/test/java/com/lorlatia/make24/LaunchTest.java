package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's intro saves the player and hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void continueSavesPlayerAndOpensHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.continueBtn).performClick();

        String token = prefs().getString("USER_TOKEN", "");
        assertFalse(prefs().getString("USER_NAME", "").isEmpty());
        assertFalse(token.isEmpty());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForStars(main);
        assertEquals(main.getString(R.string.remaining_first), text(main, R.id.remainingValue));

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        again.findViewById(R.id.continueBtn).performClick();
        assertEquals(token, prefs().getString("USER_TOKEN", ""));
    }
}
