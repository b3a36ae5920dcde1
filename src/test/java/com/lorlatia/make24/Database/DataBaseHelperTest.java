/*
 * Calls DataBaseHelper's level and transaction methods in one sequence, with each assertion
 * depending on the rows left by the calls before it. A second test closes the database handle,
 * writes through the same helper and reads the row back through a new one. describe flattens a
 * Level into a single string so each row is compared in one assertion.
 */
package com.lorlatia.make24.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlatia.make24.AppTest;
import com.lorlatia.make24.Classes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The levels and transactions calls on the db.db3 the app ships, copied on first use. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest extends AppTest {

    /**
     * Needed to construct the inner Level and Transaction classes.
     */
    private final Classes classes = new Classes();

    @Test
    public void levelsAndTransactions() throws Exception {
        DataBaseHelper db = new DataBaseHelper(app());
        // Stored as level 3, question 5, numbers 1 2 6 8 and 2 stars.
        db.addLevel(classes.new Level(3, 5, 1, 2, 6, 8, "8*6/2*1", 2));
        Classes.Level level = db.getLevel(3, 5);
        assertEquals("3 5 1 2 6 8 8*6/2*1 2", describe(level));
        assertEquals(1, db.getLevels(3).size());
        assertEquals(0, db.getLevels(4).size());

        // updateLevel replaces num1, 1 becoming 7, and updateLevelStars then sets the stars to 1,
        // as the next assertion shows.
        db.updateLevel(3, 5, 7);
        db.updateLevelStars(3, 5, 1);
        assertEquals("3 5 7 2 6 8 8*6/2*1 1", describe(db.getLevel(3, 5)));
        // Updates the existing question 5 to 3 stars and adds rows for questions 20 and 21, which
        // come back with empty guides, zeros for num2 to num4, and num1 of 0 and -1.
        db.updateLevelStarsCheckExist(3, 5, 3);
        db.updateLevelStarsCheckExist(3, 20, 2);
        db.updateLevelStarsCheckExist(3, 21, 1);
        List<Classes.Level> levels = db.getLevels(3);
        assertEquals(3, levels.size());
        assertEquals("3 5 7 2 6 8 8*6/2*1 3", describe(levels.get(0)));
        assertEquals("3 20 0 0 0 0  2", describe(levels.get(1)));
        assertEquals("3 21 -1 0 0 0  1", describe(levels.get(2)));
        // Clears every level row and returns true.
        assertTrue(db.deleteLevels());
        assertEquals(0, db.getLevels(3).size());

        long first = db.addTransaction(classes.new Transaction(0, "buy", 10, 15));
        long second = db.addTransaction(classes.new Transaction(0, "use", -1, 14));
        // Ids from consecutive adds differ by one.
        assertEquals(first + 1, second);
        List<Classes.Transaction> all = db.getTransactions();
        assertEquals(2, all.size());
        assertEquals("use -1 14", all.get(1).getAct() + " " + all.get(1).getTrans_count() + " " + all.get(1).getFinal_count());
        // The first delete finds the row and returns true; repeating it finds nothing and returns
        // false.
        assertTrue(db.deleteTransaction(first));
        assertFalse(db.deleteTransaction(first));
        assertEquals("use", db.getTransactions().get(0).getAct());
        assertTrue(db.deleteTransactions());
        assertEquals(0, db.getTransactions().size());
    }

    /** The app opens the helper on every start: stored progress must survive that and a closed handle. */
    @Test
    public void progressSurvivesClosingAndReopening() throws Exception {
        DataBaseHelper db = new DataBaseHelper(app());
        db.updateLevelStarsCheckExist(1, 1, 3);
        // The helper must still write after closeDatabase, and a fresh helper must read 2 stars
        // back.
        db.closeDatabase();
        db.updateLevelStars(1, 1, 2);
        DataBaseHelper again = new DataBaseHelper(app());
        assertEquals(2, again.getLevel(1, 1).getStars());
    }

    /**
     * Fields are joined by single spaces, so an empty guide shows as two adjacent spaces.
     */
    private static String describe(Classes.Level l) {
        return l.getLevel() + " " + l.getNumber() + " " + l.getNum1() + " " + l.getNum2() + " " + l.getNum3() + " "
                + l.getNum4() + " " + l.getGuide() + " " + l.getStars();
    }
}
