/*
 * Covers the tutorial question, the exam that closes a card, and the rules behind generated
 * puzzles, time-based stars and the exam prize. The tutorial test finds its target by which of the
 * eight arrows is visible, then presses tiles by touch and operators by click through press and
 * pointed. The exam tests seed progress with progress() so that question 20 of a card is open,
 * then win by following the fragment's own guide. The rule tests set GameFragment fields such as
 * cardLevel, seconds and tryCount directly and call GenerateNumbers or EndGame. They read the
 * outcome from views, preferences and DataBaseHelper.
 */
package com.lorlatia.make24.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlatia.make24.AppTest;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/** The tutorial, the exam of a card, and the rules of puzzles, stars and the exam prize. */
@RunWith(RobolectricTestRunner.class)
public class GuideExamTest extends AppTest {
    /**
     * Arrow i marks the same target as TILES[i]: indices 0 to 3 are tiles, 4 to 7 operators.
     */
    private static final int[] ARROWS = {R.id.number1Arrow, R.id.number2Arrow, R.id.number3Arrow, R.id.number4Arrow,
            R.id.operand1Arrow, R.id.operand2Arrow, R.id.operand3Arrow, R.id.operand4Arrow};
    private final Methods methods = new Methods();

    @Test
    public void tutorialReactsOnlyToThePointedTargetAndEndsWithoutStars() {
        MainActivity main = launch();
        // Question 1 of card 1 is the tutorial.
        main.OpenGameFragment(1, 1);
        idleFor(2000);
        View v = main.gameFragment.getView();
        assertEquals(getString(R.string.game_help), text(v, R.id.levelValue));

        // The tutorial first points at a tile.
        int tile = pointed(v);
        assertTrue(tile < 4);
        // Pressing the next tile over, (tile + 1) % 4, is ignored: the arrow stays put.
        press(v, (tile + 1) % 4);
        assertEquals(tile, pointed(v));
        press(v, tile);
        int operator = pointed(v);
        assertTrue(operator >= 4);
        // 4 + (operator - 3) % 4 is always another operator: 4 gives 5, and 7 wraps to 4.
        press(v, 4 + (operator - 3) % 4);
        assertEquals(operator, pointed(v));

        // Follows the arrow until none is visible, with eight presses as the cap.
        for (int step = 0; step < 8 && pointed(v) >= 0; step++) {
            press(v, pointed(v));
        }
        idleFor(1000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.gameResultHolder).getVisibility());
        // The tutorial ends with the star row hidden, 0 stars stored and the position moved to
        // question 2.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.levelStarHolder).getVisibility());
        assertEquals(0, app().DBHelper.getLevel(1, 1).getStars());
        assertEquals(2, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
        assertEquals(getString(R.string.guide_ended), text(dialog(main, "consentIconDialog"), R.id.consentTitle));
    }

    @Test
    public void examCountsTriesRunsTheStopwatchAndAWinMovesToTheNextCard() throws Exception {
        // Card 1 is done and card 2 questions 1 to 19 are played, so question 20, the exam, is
        // open.
        progress(2, 20);
        MainActivity main = launch();
        main.OpenGameFragment(2, 20);
        idle();
        // On the first try, all five bulbs are lit.
        assertExamDialog(main, 1);
        dialog(main, "examDialog").findViewById(R.id.setDialogBtn).performClick();
        TextView time = main.gameFragment.getView().findViewById(R.id.gameTime);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The stopwatch starts at 0 seconds and, after a real second passes, reads something else.
        assertEquals("۰ ثانیه", time.getText().toString());
        sleep(1100);
        idleFor(1000);
        assertNotEquals("۰ ثانیه", time.getText().toString());

        // Leaving through the consent dialog uses up a try, so reopening shows try 2.
        main.onBackPressed();
        idle();
        dialog(main, "consentIconDialog").findViewById(R.id.setDialogBtn).performClick();
        idle();
        main.OpenGameFragment(2, 20);
        idle();
        assertExamDialog(main, 2);
        dialog(main, "examDialog").findViewById(R.id.setDialogBtn).performClick();
        idleFor(1500);

        // Winning on try 2 inside 30 s pays 6 - 2 = 4 hints, making 5 + 4 = 9 in stock, and the
        // player moves to card 3, question 1.
        follow(main.gameFragment, main.gameFragment.guide);
        View v = main.gameFragment.getView();
        assertEquals("x۴", text(v, R.id.gamePrizeValue));
        assertEquals(9, prefs().getInt("PLAYER_HINT_COUNT", 0));
        assertEquals(3, prefs().getInt("PLAYER_CARD_LEVEL", 0));
        assertEquals(1, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
        // The result text announces the new level name.
        assertEquals(getString(R.string.grew_up, getString(R.string.level_name_3)), text(v, R.id.gamePassedRemaining));
        assertEquals(getString(R.string.level2Icon), text(v, R.id.gameEncouragementIcon));
    }

    @Test
    public void passingTheExamOfCard15AddsASecretCardToThePager() throws Exception {
        progress(15, 20);
        MainActivity main = launch();
        main.OpenGameFragment(15, 20);
        idle();
        dialog(main, "examDialog").findViewById(R.id.setDialogBtn).performClick();
        idleFor(1500);
        follow(main.gameFragment, main.gameFragment.guide);
        View v = main.gameFragment.getView();
        // Passing shows the secret-card message, sets PLAYER_EXTRA_CARDS to 1 and places the
        // player on card 16.
        assertEquals(getString(R.string.grew_up_secret), text(v, R.id.gamePassedRemaining));
        assertEquals(getString(R.string.level8Icon), text(v, R.id.gameEncouragementIcon));
        assertEquals(1, prefs().getInt("PLAYER_EXTRA_CARDS", 0));
        assertEquals(16, prefs().getInt("PLAYER_CARD_LEVEL", 0));

        // Next, then the home new-game button, opens the pager again so it is rebuilt with the
        // extra card: 16 pages, opened on index 15.
        v.findViewById(R.id.nextBtn).performClick();
        idle();
        main.findViewById(R.id.newGameBtn).performClick();
        idle();
        View pager = main.gameCardsFragment.getView();
        ViewPager pages = pager.findViewById(R.id.view_pager);
        assertEquals(16, pages.getAdapter().getCount());
        assertEquals(15, pages.getCurrentItem());
        assertEquals(16, ((LinearLayout) pager.findViewById(R.id.layoutDots)).getChildCount());
    }

    @Test
    public void everyGeneratedPuzzleHasFourNumbersOfAtLeastOneAndAGuideMaking24() {
        MainActivity main = launch();
        // Opened twice, the stored question is replayed with fresh numbers and adds no rows.
        main.OpenGameFragment(1, 2);
        main.OpenGameFragment(1, 2);
        GameFragment game = main.gameFragment;
        // Each card 1 to 17 gets 30 rolls, all on the same fragment.
        for (int card = 1; card <= 17; card++) {
            game.cardLevel = card;
            for (int roll = 0; roll < 30; roll++) {
                game.GenerateNumbers();
                List<Integer> tiles = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    // Integer.parseInt accepts the Persian digits on the tiles, since Java reads
                    // any Unicode decimal digit.
                    tiles.add(Integer.parseInt(text(game.getView(), TILES[i])));
                    assertTrue(game.guide, tiles.get(i) >= 1);
                }
                // From GUIDE_FORM, groups 1, 3, 5 and 7 are the numbers, 2 and 6 the inner
                // operators and 4 the outer one.
                Matcher m = GUIDE_FORM.matcher(game.guide);
                assertTrue(game.guide, m.matches());
                Integer first = apply(num(m, 1), m.group(2), num(m, 3));
                Integer second = apply(num(m, 5), m.group(6), num(m, 7));
                // The two inner results, joined by the outer operator, must give exactly 24; a
                // refused inner step gives null and fails inside apply.
                assertEquals(game.guide, Integer.valueOf(24), apply(first, m.group(4), second));
                List<Integer> used = Arrays.asList(num(m, 1), num(m, 3), num(m, 5), num(m, 7));
                used.sort(null);
                tiles.sort(null);
                // Sorted, the guide's four numbers must equal the four tiles, so the guide uses
                // each tile once.
                assertEquals(game.guide, tiles, used);
            }
            idle();
        }
    }

    @Test
    public void starsFollowTheTimeLimitsOfTheCard() {
        MainActivity main = launch();
        // card, then seconds and stars: 3 up to 9 + card seconds, 2 up to half as much again, else 1
        int[][] cases = {{1, 10, 3, 11, 2, 15, 2, 16, 1}, {4, 13, 3, 14, 2, 19, 2, 20, 1}, {16, 25, 3, 26, 2, 37, 2, 38, 1}};
        // Worked for card 4: 9 + 4 = 13 s still earns 3 stars, 14 s drops to 2, 19 s is the last
        // 2-star second under 13 × 1.5 = 19.5, and 20 s gets 1.
        for (int[] c : cases) {
            main.OpenGameFragment(c[0], 2);
            idle();
            GameFragment game = main.gameFragment;
            for (int i = 1; i < c.length; i += 2) {
                // Card and question are set before every EndGame call so each result is written to
                // question 2 of the card under test, the row getLevel reads back.
                game.cardLevel = c[0];
                game.numberLevel = 2;
                game.seconds = c[i];
                game.EndGame(true);
                assertEquals(c[0] + " " + c[i], c[i + 1], app().DBHelper.getLevel(c[0], 2).getStars());
            }
        }
    }

    @Test
    public void examPrizeLosesHintsForTriesAndTimeButNeverGoesBelowZero() {
        MainActivity main = launch();
        main.OpenGameFragment(2, 20);
        idle();
        GameFragment game = main.gameFragment;
        // try, seconds, prize: 6 - try, less 0..5 hints for 30, 45, 60, 90 and 120 seconds
        int[][] cases = {{1, 0, 5}, {1, 30, 5}, {1, 31, 4}, {1, 45, 4}, {1, 46, 3}, {1, 60, 3}, {1, 61, 2},
                {1, 90, 2}, {1, 91, 1}, {1, 120, 1}, {1, 121, 0}, {3, 40, 2}, {5, 31, 0}, {6, 0, 0}, {8, 0, 0}};
        // For {3, 40, 2}: 6 - 3 = 3, and 40 s is past 30 but not 45, so one hint is lost, giving
        // 2. For {8, 0, 0}, 6 - 8 is negative and the prize floors at 0.
        for (int[] c : cases) {
            game.cardLevel = 2;
            game.numberLevel = 20;
            game.tryCount = c[0];
            game.seconds = c[1];
            game.EndGame(true);
            assertEquals(Arrays.toString(c), methods.ReplaceNumber("x" + c[2]), text(game.getView(), R.id.gamePrizeValue));
        }
    }

    /**
     * Checks the exam dialog for a given try: its text names the try in Persian digits, and 6 -
     * tryCount bulbs are lit with the rest gray; on try 2, bulbs 1 to 4 are lit and bulb 5 is
     * gray.
     */
    private void assertExamDialog(MainActivity main, int tryCount) {
        View d = dialog(main, "examDialog");
        assertEquals(methods.ReplaceNumber(getString(R.string.exam_times_1, String.valueOf(tryCount))), text(d, R.id.consentText));
        int[] bulbs = {R.id.bulb1, R.id.bulb2, R.id.bulb3, R.id.bulb4, R.id.bulb5};
        for (int i = 0; i < 5; i++) {
            assertEquals(color(i < 6 - tryCount ? R.color.bulbColor : R.color.grayText),
                    ((TextView) d.findViewById(bulbs[i])).getCurrentTextColor());
        }
    }

    /** Taps tile 0..3 with a touch, or clicks operator 4..7, and lets the animations run. */
    private static void press(View v, int target) {
        // TILES also holds the operator views, at indices 4 to 7.
        View view = v.findViewById(TILES[target]);
        // Tiles answer to touches and operators to clicks, so each gets its own kind of input.
        if (target < 4) {
            touch(view);
        } else {
            view.performClick();
        }
        // Idles 600 ms so the tutorial has moved its arrow before pointed is read again.
        idleFor(600);
    }

    /** The tile (0..3) or operator (4..7) the tutorial's arrow points at, or -1. */
    private static int pointed(View v) {
        // The first visible arrow in ARROWS order wins.
        for (int i = 0; i < ARROWS.length; i++) {
            if (v.findViewById(ARROWS[i]).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    /**
     * Evaluates one guide step and returns null for a negative difference, or for a division that
     * is not exact or gives less than 1. Any operator other than +, - and x is taken as division;
     * for example, 8 and 2 give 4, while 5 and 2 give null.
     */
    private static Integer apply(Integer a, String op, Integer b) {
        // A null from an inner step fails here when the outer step is applied.
        assertNotNull(a);
        assertNotNull(b);
        switch (op) {
            case "+": return a + b;
            case "-": return a >= b ? a - b : null;
            case "x": return a * b;
            default: return b > 0 && a % b == 0 && a / b >= 1 ? a / b : null;
        }
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    /** Stored progress as the app leaves it: a row for every question passed, and the position. */
    private static void progress(int card, int number) throws IOException {
        // progress(2, 20) stores all 20 questions of card 1 and questions 1 to 19 of card 2, each
        // at 1 star, with the player on card 2, question 20, and 5 hints.
        List<int[]> rows = new ArrayList<>();
        for (int c = 1; c <= card; c++) rows.addAll(played(c, c < card ? 20 : number - 1, 1));
        store(card, number, 0, 5, rows.toArray(new int[0][]));
    }
}
