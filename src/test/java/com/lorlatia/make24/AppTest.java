package com.lorlatia.make24;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Shared steps of the tests: the app's start as the launcher runs it, and waiting for the work
 * the app posts to the main looper or runs on its worker threads.
 */
public abstract class AppTest {

    /** ApplicationData.onCreate sets Picasso's singleton, which may be set once per JVM. */
    @After
    public void resetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Opens the intro, taps continue and follows the started intent into MainActivity. */
    public static MainActivity launch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.continueBtn).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitForStars(controller.get());
        return controller.get();
    }

    /** MakeStarList counts on a worker thread and posts UpdateStars to the main looper. */
    public static void waitForStars(MainActivity activity) {
        long end = System.currentTimeMillis() + 5000;
        while (activity.applicationData.levels.size() < activity.applicationData.playerCardLevel
                && System.currentTimeMillis() < end) {
            sleep(10);
        }
        sleep(50);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
