/*
 * Checks the card pager, a single card page and the profile, each opened from progress seeded with
 * store() and played() rows of card, question and stars. The star counts on card pages are read on
 * background threads through the DataBaseHelper held by applicationData. For that reason one test
 * sleeps before idling, and another swaps in a helper whose reads block until released. Expected
 * texts use Persian digits, built through Methods.ReplaceNumber where the test assembles them.
 */
package com.lorlatia.make24.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.AppTest;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The card pager, a card page and the profile, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppTest {
    /**
     * Turns Latin digits in expected strings into the Persian digits the screens show.
     */
    private final Methods methods = new Methods();

    @Test
    public void pagerHasAPageAndADotPerCardAndOpensOnThePlayersCard() throws Exception {
        // Cards 1 and 2 fully played at one star each, with the player placed at card 3, question
        // 1.
        List<int[]> rows = played(1, 20, 1);
        rows.addAll(played(2, 20, 1));
        store(3, 1, 2, 5, rows.toArray(new int[0][]));
        MainActivity main = openPager();
        GameCardsFragment cards = main.gameCardsFragment;

        // The pager holds 17 pages and opens on index 2, the zero-based page of card 3 where the
        // player stands.
        assertEquals(17, cards.viewPager.getAdapter().getCount());
        assertEquals(2, cards.viewPager.getCurrentItem());
        LinearLayout dots = cards.getView().findViewById(R.id.layoutDots);
        assertEquals(17, dots.getChildCount());
        // Only the dot of the current page is dark; each other dot stays light.
        for (int i = 0; i < 17; i++) {
            assertEquals(color(i == 2 ? R.color.dot_gray_dark : R.color.dot_gray_light),
                    ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }

        // Back closes the pager with no idle needed: the fragment container is hidden at once.
        cards.getView().findViewById(R.id.backBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void cardPageShowsNameStarsAndOpensOnlyTheOpenCells() throws Exception {
        // Card 1 has 20 questions at 2 stars; card 2 has questions 1 to 4 at 3 stars, plus
        // question 5 stored with no stars, the player's position.
        List<int[]> rows = played(1, 20, 2);
        rows.addAll(played(2, 4, 3));
        rows.add(new int[]{2, 5, 0});
        store(2, 5, 0, 5, rows.toArray(new int[0][]));
        MainActivity main = openPager();
        // The star counts are read off the main thread, so the test sleeps to let those reads
        // finish before idle delivers their results.
        sleep(200);
        idle();

        View first = page(main, 1).getView();
        // 40 on card 1 comes from 20 questions at 2 stars.
        assertEquals("۴۰/۵۴", ((TickerView) first.findViewById(R.id.starCount)).getText());
        View second = page(main, 2).getView();
        assertEquals(main.getString(R.string.level_name_2), text(second, R.id.levelName));
        assertEquals(main.getString(R.string.level1Icon), text(second, R.id.levelIcon));
        assertEquals(color(R.color.levelColor2), ((TextView) second.findViewById(R.id.levelName)).getCurrentTextColor());
        // 12 on card 2 comes from four questions at 3 stars; the zero-star row adds nothing.
        assertEquals("۱۲/۵۷", ((TickerView) second.findViewById(R.id.starCount)).getText());

        RecyclerView cells = second.findViewById(R.id.levelHolder);
        // Cells 0 to 4, questions 1 to 5, have stored rows and show no lock; cells 5 to 7 stay
        // locked.
        for (int i = 0; i < 8; i++) {
            View cell = cells.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("cell " + i, i < 5 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.levelItemLock).getVisibility());
        }
        // A tap on a locked cell opens no game fragment.
        cells.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertNull(fragment(main, "gameFragment"));
        // Cell 3 opens question 4, and the game title names that number and the card's level name.
        cells.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertTrue(main.gameFragment.isVisible());
        assertEquals(methods.ReplaceNumber("سوال 4 از مرحله " + main.getString(R.string.level_name_2)),
                text(main.gameFragment.getView(), R.id.levelValue));
    }

    @Test
    public void pagesSwipedAwayBeforeTheirStarsAreReadLeaveTheAppRunning() throws Exception {
        store(1, 2, 0, 5, new int[]{1, 1, 2});
        MainActivity main = launch();
        final CountDownLatch gate = new CountDownLatch(1);
        final List<Thread> readers = Collections.synchronizedList(new ArrayList<Thread>());
        // Every getLevels call records its thread and blocks on the gate, so the page loads stay
        // pending while the test moves the pager.
        main.applicationData.DBHelper = new DataBaseHelper(main) {
            @Override
            public List<Classes.Level> getLevels(int level) {
                readers.add(Thread.currentThread());
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.getLevels(level);
            }
        };
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on reader threads would not fail the test by themselves; this handler
        // collects them, and the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            main.findViewById(R.id.newGameBtn).performClick();
            idle();
            // Waits up to 500 × 10 ms for two blocked readers, one per page being read.
            for (int i = 0; i < 500 && readers.size() < 2; i++) sleep(10);
            // The pages of cards 1 and 2 are removed while their reads still wait.
            main.gameCardsFragment.viewPager.setCurrentItem(6, false);
            idle();
        } finally {
            // Releasing the gate lets each read finish after its page is gone; each reader is then
            // joined for up to 5 s before the handler is restored.
            gate.countDown();
            for (Thread reader : new ArrayList<>(readers)) reader.join(5000);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with "[]" prints any collected exceptions in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void profileShowsStoredProgressAndStartsANewGame() throws Exception {
        // 20 questions at 2 stars on card 1, then card 2 questions 1 to 3 with 3, 2 and 0 stars:
        // 23 questions and 45 stars.
        List<int[]> rows = played(1, 20, 2);
        rows.add(new int[]{2, 1, 3});
        rows.add(new int[]{2, 2, 2});
        rows.add(new int[]{2, 3, 0});
        store(2, 3, 0, 5, rows.toArray(new int[0][]));
        MainActivity main = launch();
        // Drawer row 1 opens the profile.
        tapDrawerRow(main, 1);

        View profile = main.profileFragment.getView();
        assertEquals("۲۳ سوال", text(profile, R.id.levelCountValue));
        assertEquals("x۴۵", text(profile, R.id.starValue));
        // 45 stars over 23 - 2 - 2 = 19 counted questions: about 2.4, two and a half stars.
        assertEquals(main.getString(R.string.starIcon), text(profile, R.id.averageStar2));
        assertEquals(main.getString(R.string.starHalfIcon), text(profile, R.id.averageStar3));
        // The skill shown is the level name of card 2, the stored position.
        assertEquals(main.getString(R.string.level_name_2), text(profile, R.id.skillValue));

        // The profile's own new-game button leads to the card pager.
        profile.findViewById(R.id.newGameBtn).performClick();
        idle();
        assertTrue(main.gameCardsFragment.isVisible());
    }
}
