/*
 * Copies a prebuilt SQLite file from the app's assets into the app's databases directory the first
 * time a helper is built, and keeps one read-write handle, myDataBase, for all level and
 * transaction queries. The constructor sets DB_PATH, then either opens the existing file or goes
 * through createdatabase, which lets SQLiteOpenHelper make an empty file, overwrites it with the
 * asset and opens the result. Every query method first reopens myDataBase if it has been closed,
 * so closeDatabase can be called between uses. Level rows are read by column position into
 * Classes.Level and transaction rows into Classes.Transaction. onCreate and onUpgrade are empty,
 * so the tables and columns come only from the asset file.
 */
package com.lorlatia.make24.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlatia.make24.Classes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper
{
    /**
     * Names both the asset that is copied and the file under DB_PATH, and is also the name handed
     * to SQLiteOpenHelper, so all three refer to the same file.
     */
    public static final       String DB_NAME  = "db.db3";
    /**
     * Static, so it is shared by every instance and rewritten by each constructor call.
     */
    private static     String DB_PATH;
    private final        Context context;
    /**
     * The connection all queries use. It is separate from the one SQLiteOpenHelper opens itself,
     * which is why close shuts both.
     */
    private SQLiteDatabase myDataBase;
    private            Classes  classes = new Classes();

    /**
     * Throws IOException when the asset copy fails, and leaves no database file in that case.
     */
    public DataBaseHelper(Context context) throws IOException {
    	super(context, DB_NAME, null, 1);
        this.context = context;
        // Built from the parent of the files directory: with files at <app dir>/files, DB_PATH
        // becomes <app dir>/databases/.
        DB_PATH = context.getFilesDir().getParentFile().getPath() + "/databases/";

        boolean dbexist = checkdatabase();
        if (dbexist) {
            opendatabase();
        } else {
            createdatabase();
        }
    }

    public void createdatabase() throws IOException {
        boolean dbexist = checkdatabase();
        if (!dbexist) {
            // Makes SQLiteOpenHelper create the databases directory and an empty file (running the
            // empty onCreate). Closing it before the copy frees that file so the asset bytes can
            // replace it.
            getReadableDatabase().close();

            // A failed copy leaves no file behind and reaches the caller, so the next use copies
            // again.
            try {
                copydatabase();
            } catch (IOException e) {
                context.deleteDatabase(DB_NAME);
                throw e;
            }
        }
    }

    /**
     * Checks only that a file exists at DB_PATH + DB_NAME. A partly written or empty file still
     * counts as present, so it is opened rather than copied again.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return checkdb;
    }

    /**
     * Overwrites the database file with the asset in 1024-byte chunks. The try-with-resources
     * block closes both streams before the open at the end, so the file is complete when it is
     * opened.
     */
    private void copydatabase() throws IOException {
        String outfilename = DB_PATH + DB_NAME;
        try (InputStream myinput = context.getAssets().open(DB_NAME);
             OutputStream myoutput = new FileOutputStream(outfilename)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
        }
        opendatabase();
    }

    /**
     * Assigns a fresh read-write handle to myDataBase. SQLiteDatabase.openDatabase throws if the
     * file cannot be opened.
     */
    public void opendatabase() throws SQLException {
        String outfilename = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(outfilename, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes this class's own handle first, then the helper's connection.
     */
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Closes only myDataBase. Later query methods reopen it through their isOpen checks.
     */
    public void closeDatabase() {
        if (myDataBase != null && myDataBase.isOpen()) {
            myDataBase.close();
        }
    }

    /**
     * Left empty because the schema arrives with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //LEVELS
    public void addLevel(Classes.Level item)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Only named columns are written. insert returns the new row id or -1 on failure, and this
        // method discards it.
        ContentValues values = new ContentValues();
        values.put("level", item.getLevel());
        values.put("number", item.getNumber());
        values.put("num1", item.getNum1());
        values.put("num2", item.getNum2());
        values.put("num3", item.getNum3());
        values.put("num4", item.getNum4());
        values.put("guide", item.getGuide());
        values.put("stars", item.getStars());

        myDataBase.insert("levels", null, values);
    }

    /**
     * Builds the WHERE clause from the two ints and returns null when no row matches. If several
     * rows match, the loop keeps overwriting mLevel, so the last row read is returned.
     */
    public Classes.Level getLevel(int level, int number)
    {
        //Open connection to read data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Get single level from records
        String selectQuery = "SELECT * FROM levels WHERE level=" + level + " AND number=" + number;
        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows, keeping the last match
        Classes.Level mLevel = null;
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is skipped. Columns 1 to 8 map in order to the Level constructor, with
                // column 7 read as text and the rest as ints, so the table's column order must
                // match.
                mLevel = classes.new Level(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mLevel;
    }

    /**
     * Returns an empty list, never null, when the level has no rows. Columns are read by position,
     * as in getLevel.
     */
    public List<Classes.Level> getLevels(int level)
    {
        //Open connection to read data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Get levels
        List<Classes.Level> levels = new ArrayList<Classes.Level>();
        String selectQuery = "SELECT * FROM levels WHERE level=" + level;
        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do {
                Classes.Level mLevel = classes.new Level(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8));
                // Adding to list
                levels.add(mLevel);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        // return levels list
        return levels;
    }

    /**
     * Stores tryCount in the num1 column of the row matching level and number. If no row matches,
     * nothing is written and no row is added.
     */
    public void updateLevel(int level, int number, int tryCount)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        ContentValues value = new ContentValues();
        value.put("num1", tryCount);

        myDataBase.update("levels", value, "level=" + level + " AND number=" + number, null);
    }

    /**
     * Changes only the stars column. As with updateLevel, a missing row is not created.
     */
    public void updateLevelStars(int level, int number, int stars)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        ContentValues value = new ContentValues();
        value.put("stars", stars);

        myDataBase.update("levels", value, "level=" + level + " AND number=" + number, null);
    }

    /**
     * Updates stars if the row exists, otherwise inserts a new row. Rows whose number is a
     * multiple of 20 start with num1 = 0 and all others with num1 = -1: for example, number 40
     * gets 0 and number 7 gets -1. num2 to num4 are 0 and guide is empty.
     */
    public void updateLevelStarsCheckExist(int level, int number, int stars)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Get single level from records
        Classes.Level mLevel = getLevel(level, number);

        if (mLevel == null)
        {
            //level is not previously saved, add new
            if (number % 20 == 0)
            {
                addLevel(classes.new Level(level, number, 0, 0, 0, 0, "", stars));
            }
            else
            {
                addLevel(classes.new Level(level, number, -1, 0, 0, 0, "", stars));
            }
        }
        else
        {
            //existing level, update
            ContentValues value = new ContentValues();
            value.put("stars", stars);

            myDataBase.update("levels", value, "level=" + level + " AND number=" + number, null);
        }
    }

    /**
     * The empty where clause makes SQLiteDatabase.delete remove every row. The result is true only
     * if at least one row was removed.
     */
    public boolean deleteLevels()
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        return myDataBase.delete("levels", "", null) > 0;
    }

    //TRANSACTION
    public long addTransaction(Classes.Transaction item)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Returns the new row id, or -1 if the insert fails.
        ContentValues values = new ContentValues();
        values.put("act", item.getAct());
        values.put("trans_count", item.getTrans_count());
        values.put("final_count", item.getFinal_count());

        return myDataBase.insert("transactions", null, values);
    }

    public List<Classes.Transaction> getTransactions()
    {
        //Open connection to read data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        // Get transactions
        List<Classes.Transaction> transactions = new ArrayList<Classes.Transaction>();
        // Select All Query
        String selectQuery = "SELECT * FROM transactions";
        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do {
                // Columns 0 to 3 are read by position: column 0 as an int, column 1 as text,
                // columns 2 and 3 as ints.
                Classes.Transaction mTransaction = classes.new Transaction(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
                // Adding to list
                transactions.add(mTransaction);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        // return transactions list
        return transactions;
    }

    /**
     * Deletes the row whose ID column equals ID, and returns true only if a row was removed.
     */
    public boolean deleteTransaction(long ID)
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        return myDataBase.delete("transactions", "ID=" + ID, null) > 0;
    }

    /**
     * Clears the whole transactions table, using an empty where clause as in deleteLevels.
     */
    public boolean deleteTransactions()
    {
        //Open connection to write data
        if (!myDataBase.isOpen()) {
            opendatabase();
        }

        return myDataBase.delete("transactions", "", null) > 0;
    }
}
