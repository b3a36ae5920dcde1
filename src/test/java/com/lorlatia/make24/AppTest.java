package com.lorlatia.make24;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.Fragments.GameFragment;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared steps of the tests: stored progress, the app's start as the launcher runs it, the taps of
 * the drawer, the card pager and the game, and waiting for the work the app posts to the main looper
 * or runs on its worker threads.
 */
public abstract class AppTest {
    /** The guide of the questions that store() saves, whose numbers are 5 2 8 1. */
    public static final String GUIDE = "(5 - 2) x (8 ÷ 1)";
    /** GenerateNumbers writes the guide as "(a op b) J (c op d)" with the operators + - x ÷. */
    public static final Pattern GUIDE_FORM = Pattern.compile("\\((\\d+) (.) (\\d+)\\) (.) \\((\\d+) (.) (\\d+)\\)");
    /** The game's tiles 0..3 and its operators + - x ÷ as 4..7. */
    public static final int[] TILES = {R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.addBtn, R.id.minusBtn, R.id.multiplyBtn, R.id.divideBtn};

    /** ApplicationData.onCreate sets Picasso's singleton, which may be set once per JVM. */
    @After
    public void resetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    public static ApplicationData app() {
        return (ApplicationData) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static String getString(int id, Object... args) {
        return app().getString(id, args);
    }

    public static int color(int id) {
        return ContextCompat.getColor(app(), id);
    }

    /**
     * Stored progress as the app leaves it, then ApplicationData refreshed as its own start does (or, once
     * the app runs, as its broadcasts ask): level rows {card, number, stars} with the numbers 5 2 8 1, the
     * position, extra cards and hints.
     */
    public static ApplicationData store(int card, int number, int extra, int hints, int[]... rows) throws IOException {
        DataBaseHelper db = new DataBaseHelper(app());
        for (int[] r : rows) db.addLevel(new Classes().new Level(r[0], r[1], 5, 2, 8, 1, GUIDE, r[2]));
        db.close();
        prefs().edit().putInt("PLAYER_CARD_LEVEL", card).putInt("PLAYER_NUMBER_LEVEL", number)
                .putInt("PLAYER_EXTRA_CARDS", extra).putInt("PLAYER_HINT_COUNT", hints).commit();
        app().UpdateLevels();
        app().UpdateHints();
        return app();
    }

    /** Rows {card, number, stars} for questions 1..count of a card, each with the given stars. */
    public static List<int[]> played(int card, int count, int stars) {
        List<int[]> rows = new ArrayList<>();
        for (int n = 1; n <= count; n++) rows.add(new int[]{card, n, stars});
        return rows;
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

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

    public static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the dialog fragment shown under this tag. */
    public static View dialog(MainActivity main, String tag) {
        return ((DialogFragment) fragment(main, tag)).getView();
    }

    /** The drawer slides on each drawn frame (computeScroll); Robolectric draws none, so draw some. */
    private static void frames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            idleFor(300);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    public static void tapMenu(MainActivity main) {
        main.findViewById(R.id.menuBtn).performClick();
        frames(main);
    }

    /** Opens the drawer with the menu button and taps the row at this position. */
    public static void tapDrawerRow(MainActivity main, int row) {
        tapMenu(main);
        ((RecyclerView) main.findViewById(R.id.leftPanelList)).findViewHolderForAdapterPosition(row).itemView.performClick();
        frames(main);
    }

    /** Launches and taps new game on the home screen, which opens the card pager. */
    public static MainActivity openPager() {
        MainActivity main = launch();
        main.findViewById(R.id.newGameBtn).performClick();
        idle();
        return main;
    }

    public static Fragment page(MainActivity main, int card) {
        for (Fragment f : main.gameCardsFragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("level") == card) return f;
        }
        throw new AssertionError("no page for card " + card);
    }

    /** Taps the question's cell on its card's page in the pager, which opens the game. */
    public static void tapCell(MainActivity main, int card, int number) {
        RecyclerView cells = page(main, card).getView().findViewById(R.id.levelHolder);
        cells.findViewHolderForAdapterPosition(number - 1).itemView.performClick();
        idleFor(1500);
    }

    public static MainActivity openQuestion(int card, int number) {
        MainActivity main = openPager();
        tapCell(main, card, number);
        return main;
    }

    public static void touch(View tile) {
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(400);
    }

    public static TextView tile(GameFragment game, int i) {
        return game.getView().findViewById(TILES[i]);
    }

    /** The tiles' numbers, each followed by "-" when hidden. */
    public static String tiles(GameFragment game) {
        String s = "";
        for (int i = 0; i < 4; i++) s += tile(game, i).getText() + (tile(game, i).getVisibility() == View.VISIBLE ? " " : "- ");
        return s;
    }

    public static void operator(GameFragment game, String op) {
        game.getView().findViewById(TILES[4 + "+-x÷".indexOf(op)]).performClick();
        idle();
    }

    /** Finds a tile showing the value that the list does not hold yet, and adds it. */
    private static TextView claim(GameFragment game, List<TextView> claimed, String value) {
        for (int i = 0; i < 4; i++) {
            TextView t = tile(game, i);
            if (!claimed.contains(t) && Integer.parseInt(t.getText().toString()) == Integer.parseInt(value)) {
                claimed.add(t);
                return t;
            }
        }
        throw new AssertionError("no tile " + value + " in " + tiles(game));
    }

    /** Follows "(a op b) J (c op d)" with taps: a op b, c op d, then the first result J the second. */
    public static void follow(GameFragment game, String guide) {
        Matcher m = GUIDE_FORM.matcher(guide);
        assertTrue(guide, m.matches());
        List<TextView> claimed = new ArrayList<>();
        TextView a = claim(game, claimed, m.group(1)), b = claim(game, claimed, m.group(3));
        TextView c = claim(game, claimed, m.group(5)), d = claim(game, claimed, m.group(7));
        touch(a); operator(game, m.group(2)); touch(b);
        touch(c); operator(game, m.group(6)); touch(d);
        touch(b); operator(game, m.group(4)); touch(d);
        idleFor(2000);
    }
}
