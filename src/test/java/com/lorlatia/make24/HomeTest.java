package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;

import com.lorlatia.make24.Database.DataBaseHelper;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the home screen shows the stored progress and follows its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** Card 1 gets one saved question per entry, with that many stars. */
    private void saveStars(int... stars) throws Exception {
        ApplicationData app = app();
        if (app.DBHelper == null) app.DBHelper = new DataBaseHelper(app);
        app.DBHelper.deleteLevels();
        for (int i = 0; i < stars.length; i++)
            app.DBHelper.addLevel(new Classes().new Level(1, i + 1, 0, 0, 0, 0, "", stars[i]));
    }

    private String averageStars(MainActivity main) {
        return text(main, R.id.averageStar1) + text(main, R.id.averageStar2) + text(main, R.id.averageStar3);
    }

    private String icons(MainActivity main, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(main.getString(id));
        return s.toString();
    }

    @Test
    public void showsStoredProgressAndRepaintsOnBroadcast() throws Exception {
        store(3, 5, 0, 0);
        saveStars(1, 1, 1, 1, 1);
        MainActivity main = launch();

        String card3 = main.getString(R.string.level_name_3);
        assertEquals(card3, text(main, R.id.skillValue));
        assertEquals(main.getString(R.string.remaining_value, "۱۵", "مرحله " + card3), text(main, R.id.remainingValue));
        TickerView hints = main.findViewById(R.id.hintCount);
        assertEquals("x۰", hints.getText());
        assertEquals(color(R.color.grayText), hints.getTextColor());
        assertEquals("x۵", ((TickerView) main.findViewById(R.id.starCount)).getText());
        assertEquals(main.getString(R.string.count_stars, "۵", "۵"), text(main, R.id.starText));
        // 5 stars over 5 - 2 counted questions: 1.67 shows two full stars
        assertEquals(icons(main, R.string.starIcon, R.string.starIcon, R.string.starBorderIcon), averageStars(main));

        prefs().edit().putInt("PLAYER_HINT_COUNT", 4).commit();
        app().UpdateHints();
        idle();
        assertEquals("x۴", hints.getText());
        assertEquals(color(R.color.bulbColor), hints.getTextColor());
    }

    @Test
    public void cardsPastFifteenShowTheSecretLevel() throws Exception {
        store(16, 4, 0, 5);
        MainActivity main = launch();
        String secret = main.getString(R.string.secret_level, "۱");
        assertEquals(secret, text(main, R.id.skillValue));
        assertEquals(main.getString(R.string.remaining_value, "۱۶", secret), text(main, R.id.remainingValue));
        assertEquals(main.getString(R.string.level8Icon), text(main, R.id.skillIcon));

        store(15, 4, 0, 5);
        idle();
        assertEquals(main.getString(R.string.level_name_15), text(main, R.id.skillValue));
    }

    @Test
    public void averageStarsStepByHalves() throws Exception {
        int full = R.string.starIcon, half = R.string.starHalfIcon, none = R.string.starBorderIcon;
        // four questions count as two: the average is the star total / 2
        int[][] stars = {{0, 0, 0, 0}, {1, 0, 0, 0}, {1, 1, 0, 0}, {2, 1, 1, 1}, {2, 2, 1, 1}};
        int[][] shown = {{none, none, none}, {half, none, none}, {full, none, none},
                {full, full, half}, {full, full, full}};
        MainActivity main = launch();
        for (int i = 0; i < stars.length; i++) {
            saveStars(stars[i]);
            main.MakeStarList();
            waitForStars(main);
            assertEquals("case " + i, icons(main, shown[i]), averageStars(main));
        }
    }
}
