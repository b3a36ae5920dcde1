/*
 * Plays card 1 questions through GameFragment under Robolectric, using the AppTest helpers to
 * touch tiles, click operators and follow a guide string step by step. Progress is seeded with
 * store(), and results are checked in two places. One is the preferences PLAYER_NUMBER_LEVEL,
 * PLAYER_CARD_LEVEL and PLAYER_HINT_COUNT. The other is the stars DataBaseHelper keeps per
 * question. Hints are paid for through the hintDialog, and leaving a running game goes through the
 * consentIconDialog; both are found by tag after idling.
 */
package com.lorlatia.make24.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorlatia.make24.AppTest;
import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.Dialogs.ConsentIconDialog;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Plays questions of card 1 as the player does: cell taps, tile touches, operator clicks, back presses. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {
    private static int shown(GameFragment game, int id) {
        return game.getView().findViewById(id).getVisibility();
    }

    private static int starColor(GameFragment game, int id) {
        return ((TextView) game.getView().findViewById(id)).getCurrentTextColor();
    }

    /** Taps the accept button of the hint dialog that is shown. */
    private static void acceptHint(GameFragment game) {
        dialog((MainActivity) game.getActivity(), "hintDialog").findViewById(R.id.setDialogBtn).performClick();
        idleFor(500);
    }

    @Test
    public void freshQuestionIsStoredAndItsGuideWinsWithStarsAndProgress() throws Exception {
        // Only question 1 has a row, so opening question 2 creates its record.
        ApplicationData app = store(1, 2, 0, 5, new int[]{1, 1, 0});
        MainActivity main = openQuestion(1, 2);
        GameFragment game = main.gameFragment;

        Classes.Level stored = app.DBHelper.getLevel(1, 2);
        assertNotNull(stored);
        // The tiles, read in order in Persian digits with a space after each, must be the four
        // stored numbers.
        assertEquals(new Methods().ReplaceNumber(stored.getNum1() + " " + stored.getNum2() + " "
                + stored.getNum3() + " " + stored.getNum4() + " "), tiles(game));
        // Following the stored guide solves the question at once, which earns full stars.
        follow(game, stored.getGuide());

        assertEquals(View.VISIBLE, shown(game, R.id.gameResultHolder));
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar3));
        assertEquals(3, app.DBHelper.getLevel(1, 2).getStars());
        // Winning moves the position to question 3 of card 1.
        assertEquals(3, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
        assertEquals(1, prefs().getInt("PLAYER_CARD_LEVEL", 0));
    }

    @Test
    public void refusedMovesRefreshAndAFailedPathWithRetry() throws Exception {
        // Questions 1 and 2 both have rows; question 2 opens on the tiles 5, 2, 8, 1.
        store(1, 2, 0, 5, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        GameFragment game = openQuestion(1, 2).gameFragment;
        String start = tiles(game);
        assertEquals("۵ ۲ ۸ ۱ ", start);

        // 2 - 5 would go negative, so the move is refused with a toast.
        touch(tile(game, 1)); operator(game, "-"); touch(tile(game, 0));
        assertEquals(game.getString(R.string.no_negative), ShadowToast.getTextOfLatestToast());
        // Two divisions are refused next, each with its own toast; none of the three refused moves
        // changes a tile.
        operator(game, "÷"); touch(tile(game, 1));
        assertEquals(game.getString(R.string.only_integer), ShadowToast.getTextOfLatestToast());
        touch(tile(game, 0));
        assertEquals(game.getString(R.string.no_divide), ShadowToast.getTextOfLatestToast());
        assertEquals(start, tiles(game));

        // The sum 5 + 2 appears on tile 1 as 7.
        operator(game, "+"); touch(tile(game, 1));
        assertEquals("۵- ۷ ۸ ۱ ", tiles(game));
        // Refresh brings back the starting tiles once the 1500 ms idle has run.
        game.getView().findViewById(R.id.refreshBtn).performClick();
        idleFor(1500);
        assertEquals(start, tiles(game));

        // (5 + 2) + (8 + 1) is 16, not 24, so the fail panel shows instead of the result.
        follow(game, "(5 + 2) + (8 + 1)");
        assertEquals(View.VISIBLE, shown(game, R.id.gameFailHolder));
        assertEquals(View.INVISIBLE, shown(game, R.id.gameResultHolder));
        // Retry resets the tiles and hides the fail panel; the position stays on question 2 since
        // nothing was won.
        game.getView().findViewById(R.id.refreshFailBtn).performClick();
        idleFor(2000);
        assertEquals(start, tiles(game));
        assertEquals(View.INVISIBLE, shown(game, R.id.gameFailHolder));
        assertEquals(2, prefs().getInt("PLAYER_NUMBER_LEVEL", 0));
    }

    @Test
    public void solutionHintsCostABulbEachAndCapTheStars() throws Exception {
        ApplicationData app = store(1, 2, 0, 5, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        GameFragment game = openQuestion(1, 2).gameFragment;

        // Opening the hint dialog spends nothing yet: the count stays at 5.
        game.getView().findViewById(R.id.solutionBtn).performClick();
        idleFor(500);
        assertEquals(5, prefs().getInt("PLAYER_HINT_COUNT", 0));
        assertEquals(View.INVISIBLE, shown(game, R.id.solutionValueHolder));
        // Accepting spends one bulb and shows only the first pair, whose first number is 5.
        acceptHint(game);
        assertEquals(View.VISIBLE, shown(game, R.id.solutionValue1Holder));
        assertEquals(View.GONE, shown(game, R.id.solutionValue2Holder));
        assertEquals("۵", ((TextView) game.getView().findViewById(R.id.solutionValue1First)).getText().toString());
        assertEquals(4, prefs().getInt("PLAYER_HINT_COUNT", 0));
        // Tapping the shown pair asks for the second one, which costs another bulb.
        game.getView().findViewById(R.id.solutionValueHolder).performClick();
        idleFor(500);
        acceptHint(game);
        assertEquals(View.VISIBLE, shown(game, R.id.solutionValue2Holder));
        assertEquals(3, prefs().getInt("PLAYER_HINT_COUNT", 0));

        // A slow solve: the stopwatch reads 100 s, which earns 1 star by time.
        game.startTime -= 100_000;
        follow(game, GUIDE);
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar3));
        assertEquals(3, app.DBHelper.getLevel(1, 2).getStars());

        // The next question, fast, with the first pair only: at most 2 stars.
        game.getView().findViewById(R.id.nextBtn).performClick();
        idleFor(2000);
        game.getView().findViewById(R.id.solutionBtn).performClick();
        idleFor(500);
        acceptHint(game);
        // One bulb for question 3 leaves 2 of the original 5.
        assertEquals(2, prefs().getInt("PLAYER_HINT_COUNT", 0));
        follow(game, app.DBHelper.getLevel(1, 3).getGuide());
        // Star 2 lit and star 3 gray on screen agree with the 2 stars stored.
        assertEquals(color(R.color.trophyColor), starColor(game, R.id.levelStar2));
        assertEquals(color(R.color.grayText), starColor(game, R.id.levelStar3));
        assertEquals(2, app.DBHelper.getLevel(1, 3).getStars());
    }

    @Test
    public void closingTheHintDialogOrHavingNoBulbSpendsNoHint() throws Exception {
        // Only one bulb to start.
        store(1, 2, 0, 1, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        MainActivity main = openQuestion(1, 2);
        GameFragment game = main.gameFragment;

        game.getView().findViewById(R.id.solutionBtn).performClick();
        idleFor(500);
        // Closing the dialog spends nothing and keeps the solution hidden.
        dialog(main, "hintDialog").findViewById(R.id.closeDialogBtn).performClick();
        idleFor(500);
        assertEquals(1, prefs().getInt("PLAYER_HINT_COUNT", 0));
        assertEquals(View.INVISIBLE, shown(game, R.id.solutionValueHolder));

        game.getView().findViewById(R.id.solutionBtn).performClick();
        idleFor(500);
        // The single bulb is spent here, leaving 0.
        acceptHint(game);
        assertEquals(0, prefs().getInt("PLAYER_HINT_COUNT", 0));
        game.getView().findViewById(R.id.solutionValueHolder).performClick();
        idleFor(500);
        // With no bulbs left, the dialog becomes a buy prompt and shows the not-enough-bulbs text.
        View ask = dialog(main, "hintDialog");
        assertEquals(main.getString(R.string.buy_bulb_button), text(ask, R.id.setDialogBtn));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.enoughBulbText).getVisibility());
        // Accepting that prompt closes it but grants nothing: the count stays 0 in both
        // preferences and applicationData, and the second pair stays hidden.
        acceptHint(game);
        assertNull(fragment(main, "hintDialog"));
        assertEquals(0, prefs().getInt("PLAYER_HINT_COUNT", 0));
        assertEquals(0, main.applicationData.playerHintCount);
        assertEquals(View.GONE, shown(game, R.id.solutionValue2Holder));
    }

    @Test
    public void backAsksWhileTheGameRunsAndLeavesAtOnceAfterIt() throws Exception {
        store(1, 2, 0, 5, new int[]{1, 1, 0}, new int[]{1, 2, 0});
        MainActivity main = openQuestion(1, 2);

        // While the question runs, back asks first.
        main.onBackPressed();
        idle();
        View ask = dialog(main, "consentIconDialog");
        assertEquals(main.getString(R.string.skip), text(ask, R.id.closeDialogBtn));
        // The skip button dismisses the dialog and play goes on.
        ask.findViewById(R.id.closeDialogBtn).performClick();
        idle();
        assertTrue(main.gameFragment.isVisible());

        main.onBackPressed();
        idle();
        ask = dialog(main, "consentIconDialog");
        assertEquals(main.getString(R.string.leave), text(ask, R.id.setDialogBtn));
        // Leave removes the game fragment and shows the card pager.
        ask.findViewById(R.id.setDialogBtn).performClick();
        idle();
        assertTrue(main.gameCardsFragment.isVisible());
        assertNull(fragment(main, "gameFragment"));

        tapCell(main, 1, 2);
        // Once the question is won, back returns to the pager with no dialog.
        follow(main.gameFragment, GUIDE);
        main.onBackPressed();
        idle();
        assertNull(fragment(main, "consentIconDialog"));
        assertTrue(main.gameCardsFragment.isVisible());

        // Each press reports one outcome: accept, then reject.
        final List<String> outcomes = new ArrayList<>();
        for (int button : new int[]{R.id.setDialogBtn, R.id.closeDialogBtn}) {
            // A dialog built with plain labels and a fresh listener each round, checked apart from
            // the game.
            ConsentIconDialog own = ConsentIconDialog.newInstance("", "", "ok", "no", "", R.drawable.blue_circle, R.drawable.blue_btn);
            own.SetListener(new ConsentIconDialog.OnSetClickListener() {
                @Override public void onAccept() { outcomes.add("accept"); }
                @Override public void onReject() { outcomes.add("reject"); }
            });
            own.show(main.getSupportFragmentManager(), "own");
            idle();
            // Each button triggers only its own callback; a button firing both would add an extra
            // entry to the list.
            own.getView().findViewById(button).performClick();
            idle();
        }
        assertEquals("[accept, reject]", outcomes.toString());
    }
}
