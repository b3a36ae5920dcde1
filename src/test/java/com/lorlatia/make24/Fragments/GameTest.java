package com.lorlatia.make24.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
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

import com.lorlatia.make24.AppTest;
import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays questions of card 1 as the player does: cell taps, tile touches, operator clicks, back presses. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {
    static final String GUIDE = "(5 - 2) x (8 ÷ 1)";

    /** Stored progress before the app starts: position prefs and level rows {card, number, stars}, numbers 5 2 8 1. */
    static ApplicationData store(int card, int number, int extra, int[]... rows) throws Exception {
        ApplicationData app = (ApplicationData) RuntimeEnvironment.getApplication();
        prefs().edit().putInt("PLAYER_CARD_LEVEL", card).putInt("PLAYER_NUMBER_LEVEL", number)
                .putInt("PLAYER_EXTRA_CARDS", extra).commit();
        app.UpdateLevels();
        DataBaseHelper db = new DataBaseHelper(app);
        for (int[] r : rows) db.addLevel(new Classes().new Level(r[0], r[1], 5, 2, 8, 1, GUIDE, r[2]));
        return app;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void pause(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches and taps new game on the home screen, which opens the card pager. */
    static MainActivity openPager() {
        MainActivity main = launch();
        main.findViewById(R.id.newGameBtn).performClick();
        idle();
        return main;
    }

    static Fragment page(MainActivity main, int card) {
        for (Fragment f : main.gameCardsFragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("level") == card) return f;
        }
        throw new AssertionError("no page for card " + card);
    }

    static void tapCell(MainActivity main, int card, int number) {
        RecyclerView cells = page(main, card).getView().findViewById(R.id.levelHolder);
        cells.findViewHolderForAdapterPosition(number - 1).itemView.performClick();
        pause(1500);
    }

    static MainActivity openQuestion(int card, int number) {
        MainActivity main = openPager();
        tapCell(main, card, number);
        return main;
    }

    static void touch(View tile) {
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        pause(400);
    }

    static TextView tile(GameFragment game, int i) {
        return game.getView().findViewById(Arrays.asList(R.id.number1, R.id.number2, R.id.number3, R.id.number4).get(i));
    }

    static String tiles(GameFragment game) {
        String s = "";
        for (int i = 0; i < 4; i++) s += tile(game, i).getText() + (tile(game, i).getVisibility() == View.VISIBLE ? " " : "- ");
        return s;
    }

    static void operator(GameFragment game, String op) {
        game.getView().findViewById(Arrays.asList(R.id.addBtn, R.id.minusBtn, R.id.multiplyBtn, R.id.divideBtn)
                .get(Arrays.asList("+", "-", "x", "÷").indexOf(op))).performClick();
        idle();
    }

    /** Finds a tile showing the value that the list does not hold yet, and adds it. */
    static TextView claim(GameFragment game, List<TextView> claimed, String value) {
        for (int i = 0; i < 4; i++) {
            TextView t = tile(game, i);
            if (!claimed.contains(t) && Integer.parseInt(t.getText().toString()) == Integer.parseInt(value)) {
                claimed.add(t);
                return t;
            }
        }
        throw new AssertionError("no tile " + value + " in " + tiles(game));
    }

    /** Follows "(a op b) J (c op d)": a op b, c op d, then the first result J the second. */
    static void follow(GameFragment game, String guide) {
        String[] t = guide.replaceAll("[ ()]", "").split("(?<=[+x÷-])|(?=[+x÷-])");
        List<TextView> claimed = new ArrayList<>();
        TextView a = claim(game, claimed, t[0]), b = claim(game, claimed, t[2]);
        TextView c = claim(game, claimed, t[4]), d = claim(game, claimed, t[6]);
        touch(a); operator(game, t[1]); touch(b);
        touch(c); operator(game, t[5]); touch(d);
        touch(b); operator(game, t[3]); touch(d);
        pause(2000);
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    static int shown(GameFragment game, int id) {
        return game.getView().findViewById(id).getVisibility();
    }

    static int starColor(GameFragment game, int id) {
        return ((TextView) game.getView().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void freshQuestionIsStoredAndItsGuideWinsWithStarsAndProgress() throws Exception {
        ApplicationData app = store(1, 2, 0, new int[]{1, 1, 0});
        MainActivity main = openQuestion(1, 2);
        GameFragment game = main.gameFragment;

        Classes.Level stored = app.DBHelper.getLevel(1, 2);
        assertNotNull(stored);
        assertEquals(new Methods().ReplaceNumber(stored.getNum1() + " " + stored.getNum2() + " "
                + stored.getNum3() + " " + stored.getNum4() + " "), tiles(game));
        follow(game, stored.getGuide());

        assertEquals(View.VISIBLE, shown(game, R.id.gameResultHolder));
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar3));
        assertEquals(3, app.DBHelper.getLevel(1, 2).getStars());
        assertEquals(3, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
        assertEquals(1, prefs().getInt("PLAYER_CARD_LEVEL", 0));
    }

    @Test
    public void refusedMovesRefreshAndAFailedPathWithRetry() throws Exception {
        store(1, 2, 0, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        GameFragment game = openQuestion(1, 2).gameFragment;
        String start = tiles(game);
        assertEquals("۵ ۲ ۸ ۱ ", start);

        touch(tile(game, 1)); operator(game, "-"); touch(tile(game, 0));
        assertEquals(game.getString(R.string.no_negative), ShadowToast.getTextOfLatestToast());
        operator(game, "÷"); touch(tile(game, 1));
        assertEquals(game.getString(R.string.only_integer), ShadowToast.getTextOfLatestToast());
        touch(tile(game, 0));
        assertEquals(game.getString(R.string.no_divide), ShadowToast.getTextOfLatestToast());
        assertEquals(start, tiles(game));

        operator(game, "+"); touch(tile(game, 1));
        assertEquals("۵- ۷ ۸ ۱ ", tiles(game));
        game.getView().findViewById(R.id.refreshBtn).performClick();
        pause(1500);
        assertEquals(start, tiles(game));

        follow(game, "(5 + 2) + (8 + 1)");
        assertEquals(View.VISIBLE, shown(game, R.id.gameFailHolder));
        assertEquals(View.INVISIBLE, shown(game, R.id.gameResultHolder));
        game.getView().findViewById(R.id.refreshFailBtn).performClick();
        pause(2000);
        assertEquals(start, tiles(game));
        assertEquals(View.INVISIBLE, shown(game, R.id.gameFailHolder));
        assertEquals(2, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
    }

    @Test
    public void solutionHintsCostABulbEachAndCapTheStars() throws Exception {
        ApplicationData app = store(1, 2, 0, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        GameFragment game = openQuestion(1, 2).gameFragment;

        game.getView().findViewById(R.id.solutionBtn).performClick();
        pause(500);
        assertEquals(View.VISIBLE, shown(game, R.id.solutionValue1Holder));
        assertEquals(View.GONE, shown(game, R.id.solutionValue2Holder));
        assertEquals("۵", ((TextView) game.getView().findViewById(R.id.solutionValue1First)).getText().toString());
        assertEquals(4, prefs().getInt("PLAYER_HINT_COUNT", 0));
        game.getView().findViewById(R.id.solutionValueHolder).performClick();
        pause(500);
        assertEquals(View.VISIBLE, shown(game, R.id.solutionValue2Holder));
        assertEquals(3, prefs().getInt("PLAYER_HINT_COUNT", 0));

        // A slow solve: the stopwatch reads 100 s, which earns 1 star by time.
        game.startTime -= 100_000;
        follow(game, GUIDE);
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar3));
        assertEquals(3, app.DBHelper.getLevel(1, 2).getStars());

        // The next question, fast, with the first pair only: at most 2 stars.
        game.getView().findViewById(R.id.nextBtn).performClick();
        pause(2000);
        game.getView().findViewById(R.id.solutionBtn).performClick();
        pause(500);
        assertEquals(2, prefs().getInt("PLAYER_HINT_COUNT", 0));
        follow(game, app.DBHelper.getLevel(1, 3).getGuide());
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar2));
        assertEquals(color(R.color.grayText), starColor(game, R.id.levelStar3));
        assertEquals(2, app.DBHelper.getLevel(1, 3).getStars());
    }

    @Test
    public void backAsksWhileTheGameRunsAndLeavesAtOnceAfterIt() throws Exception {
        store(1, 2, 0, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        MainActivity main = openQuestion(1, 2);

        main.onBackPressed();
        idle();
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("consentIconDialog");
        assertEquals(main.getString(R.string.skip), text(ask.getView(), R.id.closeDialogBtn));
        ask.getView().findViewById(R.id.closeDialogBtn).performClick();
        idle();
        assertTrue(main.gameFragment.isVisible());

        main.onBackPressed();
        idle();
        ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("consentIconDialog");
        assertEquals(main.getString(R.string.leave), text(ask.getView(), R.id.setDialogBtn));
        ask.getView().findViewById(R.id.setDialogBtn).performClick();
        idle();
        assertTrue(main.gameCardsFragment.isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("gameFragment"));

        tapCell(main, 1, 2);
        follow(main.gameFragment, GUIDE);
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("consentIconDialog"));
        assertTrue(main.gameCardsFragment.isVisible());
    }
}
