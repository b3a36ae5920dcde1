/*
 * Holds app-wide game state in public fields that other components read and write. At startup it
 * registers lifecycle callbacks, schedules a repeating reminder broadcast, installs a shared
 * Picasso instance, and loads level and hint values from the default SharedPreferences. Each
 * loader sends a broadcast after updating its fields, so listeners refresh from the new values.
 */
package com.lorlatia.make24;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorlatia.custom.AppLifecycleHandler;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData extends Application {

    public Classes.Score userScore = null;
    public List<Classes.LeaderBoard> leaderBoards = new ArrayList<>();
    public List<Classes.PricePackage> packages = new ArrayList<>();
    public List<List<Classes.Level>> levels = new ArrayList<>();

    //player info
    public String userName="";
    public int userImage=1;
    public int playerLevel = 0;
    public int playerLevelRank=0;
    public int playerStarCount=0;
    public int playerCardLevel =1;
    public int playerWordLevel =1;
    public int cardCount=15;
    /**
     * Levels per card level, used as the multiplier when UpdateLevels derives playerLevel.
     */
    public int levelCount=20;
    public int extraCardCount=0;
    public int playerHintCount=0;
    public int syncLampCount=0;

    //other
    public int levelBound=10;


    // DB control
    public DataBaseHelper DBHelper = null;
    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new AppLifecycleHandler());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across launches, so the
        // alarm set next replaces the earlier one instead of stacking.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, MainActivity.NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, reminder);

        // Picasso singleton with an OkHttp disk cache
        Picasso picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE)).build();
        // Must run before any code takes the default Picasso instance, since the singleton can be
        // set only once.
        Picasso.setSingletonInstance(picasso);

        UpdateLevels();
        UpdateHints();
    }

    public void UpdateLevels(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        playerCardLevel = sharedPref.getInt("PLAYER_CARD_LEVEL", 1);
        playerWordLevel = sharedPref.getInt("PLAYER_NUMBER_LEVEL", 1);
        extraCardCount = sharedPref.getInt("PLAYER_EXTRA_CARDS", 0);
        // Gives a zero-based overall index: card level 2 and word level 3 with levelCount 20 give
        // (1*20)+2 = 22, assuming word level stays within 1..levelCount.
        playerLevel = ((playerCardLevel-1)*levelCount)+(playerWordLevel-1);
        // Sent after the fields are assigned, so receivers of "updateLevel" read current values.
        sendBroadcast(new Intent("updateLevel"));
    }

    public void UpdateHints(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A player with no saved count starts with 5 hints.
        playerHintCount = sharedPref.getInt("PLAYER_HINT_COUNT", 5);
        sendBroadcast(new Intent("updateHint"));
    }
}
