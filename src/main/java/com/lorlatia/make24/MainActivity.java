/*
 * Runs the game's single activity: the home screen with hint, star and skill counters, a side
 * drawer menu, and every page (game cards, game, profile, app recommendations) stacked as
 * fragments over it in fragmentContainer. onCreate binds the views, loads the player name and
 * image into the shared ApplicationData, starts the recommendation checks and shows home, and
 * MakeStarList then refills star totals from the database on a background thread before
 * UpdateStars redraws them on the UI thread. GoToFragment pushes pages and counts them in
 * backStackIndex, and GoBack and ShowAdDialog use that count to pop or return home. Receivers
 * registered only between onResume and onPause refresh ads, level and hints, and the static
 * NotificationReceiver posts a random fact notification at most once every two days while the app
 * is in the background.
 */
package com.lorlatia.make24;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Adapters.PanelAdapter;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.Dialogs.ConsentIconDialog;
import com.lorlatia.make24.Dialogs.EditDialog;
import com.lorlatia.make24.Fragments.GameCardsFragment;
import com.lorlatia.make24.Fragments.GameFragment;
import com.lorlatia.make24.Fragments.ProfileFragment;
import com.lorlatia.methods.Methods;
import com.lorlatia.zt.recommendation.AppHomeFragment;
import com.lorlatia.zt.recommendation.AppListFragment;
import com.lorlatia.zt.recommendation.Recommend;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.webmarketer.publisher.Advertise;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public fields are read or written by the fragments and dialogs through this activity, so
 * their values are shared screen state.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Count of back presses on the home screen; ExitApp finishes on the second press and a 5
     * second timer resets it to 0.
     */
    public int index = 0;
    /**
     * Number of pages pushed through GoToFragment since home was last shown; GoBack pops while it
     * is above 1 and returns home when it is 1.
     */
    public int backStackIndex = 0;
    public boolean fromHome = true;
    public boolean mainPagesVisible = true;
    public boolean alreadyChecked = false;
    public boolean firstHome = true;
    public boolean firstSync = true;
    public boolean gameEnd = false;
    /**
     * Set by StartPlaying and cleared only in OpenHomeFragment, so the play buttons open the cards
     * page once per visit to home.
     */
    public boolean loadingLock = false;
    private Classes classes = new Classes();
    Methods methods = new Methods();
    /**
     * Drawer entries whose third value is the id that MainMenuClick switches on: 1 starts the
     * game, 2 shows the profile, 10 shares and 13 opens recommended apps.
     */
    public List<Classes.PanelItem> firstPanelItems = Arrays.asList(classes.new PanelItem("شروع بازی", R.string.playIcon, 1),
            classes.new PanelItem("نمایش پروفایل", R.string.profileIcon, 2),
            classes.new PanelItem("اشتراک با دوستان", R.string.shareIcon, 10),
            classes.new PanelItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13));
    public DrawerLayout mDrawerLayout;
    public RecyclerView mDrawerList;
    public LinearLayout mDrawerHolder;
    public PanelAdapter adapter;
    public LinearLayout fragmentOverlay;
    public GameCardsFragment gameCardsFragment;
    public GameFragment gameFragment;
    public ProfileFragment profileFragment;
    FrameLayout newGameBtn;
    TextView menuBtn, menuIcon, remainingValue;
    TickerView hintCount, starCount;
    LinearLayout hintBtn, starBtn, skillHolder;
    public ProgressDialog loader;
    TextView versionValue;
    TextView hintIcon;
    TextView skillIcon, skillValue;
    TextView starIcon, starText;
    TextView averageStar1, averageStar2, averageStar3;
    /**
     * Fifteen icons indexed by playerCardLevel - 1, so card level 1 uses index 0; several
     * neighbouring levels share an icon.
     */
    List<Integer> levelIcons = Arrays.asList(R.string.level1Icon, R.string.level1Icon,
            R.string.level2Icon, R.string.level2Icon,
            R.string.level3Icon, R.string.level3Icon,
            R.string.level4Icon, R.string.level4Icon,
            R.string.level4Icon, R.string.level4Icon,
            R.string.level5Icon, R.string.level5Icon,
            R.string.level5Icon, R.string.level6Icon,
            R.string.level7Icon);
    /**
     * Fifteen names indexed the same way as levelIcons.
     */
    List<Integer> levelNames = Arrays.asList(
            R.string.level_name_1, R.string.level_name_2, R.string.level_name_3, R.string.level_name_4,
            R.string.level_name_5, R.string.level_name_6, R.string.level_name_7, R.string.level_name_8,
            R.string.level_name_9, R.string.level_name_10, R.string.level_name_11, R.string.level_name_12,
            R.string.level_name_13, R.string.level_name_14, R.string.level_name_15
    );
    /**
     * Fifteen colours, indexed by playerCardLevel - 1 like the name and icon lists.
     */
    List<Integer> levelColors = Arrays.asList(
            R.color.levelColor1, R.color.levelColor2, R.color.levelColor3, R.color.levelColor4,
            R.color.levelColor5, R.color.levelColor6, R.color.levelColor7, R.color.levelColor8,
            R.color.levelColor9, R.color.levelColor10, R.color.levelColor11, R.color.levelColor12,
            R.color.levelColor13, R.color.levelColor14, R.color.levelColor15
    );
    /**
     * Application-wide player data (levels, hints, stars, database helper), cast from
     * getApplication in onCreate.
     */
    public ApplicationData applicationData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be in place before setContentView inflates the layout, or the views
        // would take the launch theme's styles.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);

        adHolder = findViewById(R.id.adHolder);
        newGameBtn = findViewById(R.id.newGameBtn);
        menuBtn = findViewById(R.id.menuBtn);
        menuIcon = findViewById(R.id.menuIcon);
        remainingValue = findViewById(R.id.remainingValue);
        hintIcon = findViewById(R.id.hintIcon);
        hintCount = findViewById(R.id.hintCount);
        hintBtn = findViewById(R.id.hintBtn);
        starIcon = findViewById(R.id.starIcon);
        starCount = findViewById(R.id.starCount);
        starBtn = findViewById(R.id.starBtn);
        starText = findViewById(R.id.starText);
        averageStar1 = findViewById(R.id.averageStar1);
        averageStar2 = findViewById(R.id.averageStar2);
        averageStar3 = findViewById(R.id.averageStar3);
        skillIcon = findViewById(R.id.skillIcon);
        skillValue = findViewById(R.id.skillValue);
        skillHolder = findViewById(R.id.skillHolder);
        versionValue = findViewById(R.id.versionValue);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerHolder = findViewById(R.id.leftPanel);
        mDrawerList = findViewById(R.id.leftPanelList);
        fragmentOverlay = findViewById(R.id.fragmentOverlay);

        // Home is the activity layout itself; fragments appear only when fragmentContainer becomes
        // visible, so both overlay and container start hidden.
        fragmentOverlay.setVisibility(View.GONE);
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);

        // Both TickerViews animate between number characters for 1.5 s with an overshoot and use
        // the font loaded from assets.
        hintCount.setCharacterLists(TickerUtils.provideNumberList());
        hintCount.setTypeface(Typeface.createFromAsset(getAssets(), "iranyekanregular.ttf"));
        hintCount.setAnimationDuration(1500L);
        hintCount.setAnimationInterpolator(new OvershootInterpolator());

        starCount.setCharacterLists(TickerUtils.provideNumberList());
        starCount.setTypeface(Typeface.createFromAsset(getAssets(), "iranyekanregular.ttf"));
        starCount.setAnimationDuration(1500L);
        starCount.setAnimationInterpolator(new OvershootInterpolator());

        applicationData = (ApplicationData) getApplication();
        // Defaults are an empty name and image 1 when nothing has been saved yet.
        applicationData.userName = PreferenceManager.getDefaultSharedPreferences(this).getString("USER_NAME", "");
        applicationData.userImage = PreferenceManager.getDefaultSharedPreferences(this).getInt("USER_IMAGE", 1);

        // The app token must be set before CheckDate and FetchApps run.
        recommend.SetAppToken(getString(R.string.app_id));

        // The result decides whether the red dot on the menu button shows; showDot keeps it for
        // the recommendations page.
        recommend.CheckDate(MainActivity.this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean showRedDot) {
                showDot = showRedDot;
                if (showDot)
                    menuIcon.setVisibility(View.VISIBLE);
                else
                    menuIcon.setVisibility(View.GONE);
            }
        });
        // Categories are only stored here and later handed to the home recommendations fragment in
        // OpenAppCategoryFragment; until this callback arrives the empty list and category 0 are
        // passed.
        recommend.FetchApps(MainActivity.this, new Recommend.FetchAppResult() {
            @Override
            public void onResult(int appCategory, List<Recommend.AppCategory> appCategoryList) {
                myCategory = appCategory;
                appCategories = appCategoryList;
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(mLayoutManager);
        // A drawer click first closes the drawer and then dispatches the item id to MainMenuClick.
        adapter = new PanelAdapter(this, firstPanelItems, new PanelAdapter.OnPanelClickListener() {
            @Override
            public void onItemClick(int selected) {
                mDrawerLayout.closeDrawer(mDrawerHolder);
                MainMenuClick(selected);
            }
        });
        mDrawerList.setAdapter(adapter);

        // Locked closed, the drawer cannot be opened by swiping; menuBtn still opens and closes it
        // from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mDrawerHolder))
                    mDrawerLayout.closeDrawer(mDrawerHolder);
                else
                    mDrawerLayout.openDrawer(mDrawerHolder);
            }
        });

        // The star button, new game button and skill box all lead to StartPlaying and share its
        // loadingLock guard.
        starBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartPlaying();
            }
        });

        newGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartPlaying();
            }
        });

        skillHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartPlaying();
            }
        });

        versionValue.setText(methods.ReplaceNumber("نسخه " + BuildConfig.VERSION_NAME));

        // OpenHomeFragment resets navigation state and hints, MakeStarList fills star totals in
        // the background, and UpdateUserLevel draws the skill box from the values already in
        // applicationData.
        OpenHomeFragment();
        MakeStarList();
        UpdateUserLevel();
    }

    /**
     * A second tap before home is shown again does nothing, so repeated taps push only one cards
     * page.
     */
    public void StartPlaying() {
        if (!loadingLock) {
            loadingLock = true;
            OpenGameCardsFragment();
        }
    }

    /**
     * Shows the hint count with an x prefix and greys icon and count when no hints are left,
     * otherwise uses the bulb colour.
     */
    public void UpdateHints() {
        hintCount.setText(methods.ReplaceNumber("x" + applicationData.playerHintCount));
        if (applicationData.playerHintCount == 0) {
            hintIcon.setTextColor(ContextCompat.getColor(this, R.color.grayText));
            hintCount.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        } else {
            hintIcon.setTextColor(ContextCompat.getColor(this, R.color.bulbColor));
            hintCount.setTextColor(ContextCompat.getColor(this, R.color.bulbColor));
        }
    }

    /**
     * Card levels above cardCount are shown as secret levels numbered from 1; for example
     * playerCardLevel 17 with cardCount 15 gives secretLevel 2 and the level 8 icon and colour 16.
     * Otherwise the name, icon and colour come from the 15-entry lists at playerCardLevel - 1.
     */
    public void UpdateUserLevel() {
        int secretLevel = applicationData.playerCardLevel - applicationData.cardCount;
        if (applicationData.playerCardLevel > applicationData.cardCount) {
            skillValue.setText(methods.ReplaceNumber(getString(R.string.secret_level, String.valueOf(secretLevel))));
            skillIcon.setText(getString(R.string.level8Icon));
            skillValue.setTextColor(ContextCompat.getColor(this, R.color.levelColor16));
            skillIcon.setTextColor(ContextCompat.getColor(this, R.color.levelColor16));
            remainingValue.setTextColor(ContextCompat.getColor(this, R.color.levelColor16));
            // The remaining text counts levelCount - playerWordLevel puzzles left before the
            // secret level label.
            remainingValue.setText(getString(R.string.remaining_value,
                    methods.ReplaceNumber(applicationData.levelCount - applicationData.playerWordLevel),
                    methods.ReplaceNumber(getString(R.string.secret_level, String.valueOf(secretLevel)))));
        } else {
            skillValue.setText(levelNames.get(applicationData.playerCardLevel - 1));
            skillIcon.setText(levelIcons.get(applicationData.playerCardLevel - 1));
            skillValue.setTextColor(ContextCompat.getColor(this, levelColors.get(applicationData.playerCardLevel - 1)));
            skillIcon.setTextColor(ContextCompat.getColor(this, levelColors.get(applicationData.playerCardLevel - 1)));
            remainingValue.setTextColor(ContextCompat.getColor(this, levelColors.get(applicationData.playerCardLevel - 1)));
            // A brand new player at card level 1, word level 1 gets the first-time text instead of
            // a countdown.
            if (applicationData.playerCardLevel == 1 && applicationData.playerWordLevel == 1)
                remainingValue.setText(getString(R.string.remaining_first));
            else
                remainingValue.setText(getString(R.string.remaining_value,
                        methods.ReplaceNumber(applicationData.levelCount - applicationData.playerWordLevel),
                        "مرحله " + getString(levelNames.get(applicationData.playerCardLevel - 1))));
        }
    }

    /**
     * Runs on the UI thread because MakeStarList and GenerateStarJSON call it from worker threads.
     */
    public void UpdateStars() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                starCount.setText(methods.ReplaceNumber("x" + applicationData.playerStarCount));
                starText.setText(getString(R.string.count_stars, methods.ReplaceNumber(applicationData.playerStarCount), methods.ReplaceNumber(applicationData.playerLevel)));
                // Subtracts one per finished group of levelCount plus 2 from the played count,
                // with a floor of 1 so the average never divides by zero. For example playerLevel
                // 25 and levelCount 12 give 25 - 2 - 2 = 21; 30 stars give an average near 1.43,
                // drawn as full, half and empty stars.
                int count = applicationData.playerLevel - applicationData.playerLevel / applicationData.levelCount - 2;
                if (count < 1) count = 1;
                float avg = (float) applicationData.playerStarCount / count;
                // Maps the average star score to three icons in half-star steps: 0 is three empty
                // stars, up to 0.5 one half, up to 1 one full, and above 2.5 three full.
                if (avg == 0) {
                    averageStar1.setText(getString(R.string.starBorderIcon));
                    averageStar2.setText(getString(R.string.starBorderIcon));
                    averageStar3.setText(getString(R.string.starBorderIcon));
                } else if (avg <= 0.5) {
                    averageStar1.setText(getString(R.string.starHalfIcon));
                    averageStar2.setText(getString(R.string.starBorderIcon));
                    averageStar3.setText(getString(R.string.starBorderIcon));
                } else if (avg > 0.5 && avg <= 1) {
                    averageStar1.setText(getString(R.string.starIcon));
                    averageStar2.setText(getString(R.string.starBorderIcon));
                    averageStar3.setText(getString(R.string.starBorderIcon));
                } else if (avg > 1 && avg <= 1.5) {
                    averageStar1.setText(getString(R.string.starIcon));
                    averageStar2.setText(getString(R.string.starHalfIcon));
                    averageStar3.setText(getString(R.string.starBorderIcon));
                } else if (avg > 1.5 && avg <= 2) {
                    averageStar1.setText(getString(R.string.starIcon));
                    averageStar2.setText(getString(R.string.starIcon));
                    averageStar3.setText(getString(R.string.starBorderIcon));
                } else if (avg > 2 && avg <= 2.5) {
                    averageStar1.setText(getString(R.string.starIcon));
                    averageStar2.setText(getString(R.string.starIcon));
                    averageStar3.setText(getString(R.string.starHalfIcon));
                } else if (avg > 2.5) {
                    averageStar1.setText(getString(R.string.starIcon));
                    averageStar2.setText(getString(R.string.starIcon));
                    averageStar3.setText(getString(R.string.starIcon));
                }
            }
        });
    }

    /**
     * Rebuilds the star total on a worker thread and builds JSON of the form levels, then per card
     * level its number and a questions array of one-entry objects mapping the 1-based question
     * number to its stars. The JSON is only logged; MakeStarList is then run to reload
     * applicationData.levels and the counts.
     */
    public void GenerateStarJSON() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                applicationData.playerStarCount = 0;
                JSONObject masterJSON = new JSONObject();
                try {
                    // The database helper is created lazily and kept in applicationData, so later
                    // calls reuse it.
                    if (applicationData.DBHelper == null)
                        applicationData.DBHelper = new DataBaseHelper(MainActivity.this);
                    JSONArray levelsJSON = new JSONArray();
                    for (int i = 0; i < applicationData.playerCardLevel; i++) {
                        JSONObject levelJSON = new JSONObject();
                        JSONArray questionsJSON = new JSONArray();
                        List<Classes.Level> levels = applicationData.DBHelper.getLevels(i + 1);
                        for (int j = 0; j < levels.size(); j++) {
                            JSONObject levelObj = new JSONObject();
                            applicationData.playerStarCount += levels.get(j).getStars();
                            levelObj.put(String.valueOf(j + 1), levels.get(j).getStars());
                            questionsJSON.put(levelObj);
                        }
                        levelJSON.put("level", i + 1);
                        levelJSON.put("questions", questionsJSON);
                        levelsJSON.put(levelJSON);
                    }
                    masterJSON.put("levels", levelsJSON);
                    UpdateStars();
                    Log.e("json", masterJSON.toString());
                    MakeStarList();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the cached level lists and counters on the calling thread, then loads each card level
     * from 1 to playerCardLevel on a worker thread, adding every row's stars to playerStarCount
     * and one to playerLevel per row. UpdateStars runs on success and after an IOException, so the
     * counters are redrawn in both cases.
     */
    public void MakeStarList() {
        applicationData.levels.clear();
        applicationData.playerStarCount = 0;
        applicationData.playerLevel = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (applicationData.DBHelper == null)
                        applicationData.DBHelper = new DataBaseHelper(MainActivity.this);
                    for (int i = 0; i < applicationData.playerCardLevel; i++) {
                        List<Classes.Level> levels = applicationData.DBHelper.getLevels(i + 1);
                        // applicationData.levels is filled in card-level order, so list index i
                        // holds card level i + 1.
                        applicationData.levels.add(levels);
                        for (int j = 0; j < levels.size(); j++) {
                            applicationData.playerStarCount += levels.get(j).getStars();
                            applicationData.playerLevel += 1;
                        }
                    }
                    UpdateStars();
                } catch (IOException e) {
                    e.printStackTrace();
                    UpdateStars();
                }
            }
        }).start();
    }

    /**
     * Tries the avatar from Picasso's cache only, and on a cache miss loads it again from the
     * network with image_0 as placeholder and error image. The URL is the domain string, the
     * avatar path string and the avatar id joined.
     */
    public void PopulateImage(final Activity mContext, final int avatarId, final ImageView imageView) {
        Picasso.with(mContext).load(Uri.parse(mContext.getString(R.string.domain) + mContext.getString(R.string.avatar_url) + avatarId)).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                //Try again online if cache failed
                Picasso.with(mContext)
                        .load(Uri.parse(mContext.getString(R.string.domain) + mContext.getString(R.string.avatar_url) + avatarId))
                        .placeholder(R.drawable.image_0)
                        .error(R.drawable.image_0)
                        .into(imageView);
            }

        });
    }

    /**
     * Pushes the recommendations home page, refreshes the red dot and drawer list, then finds the
     * fragment by tag to give it the stored categories and back and click handlers. The lookup
     * finds it only because GoToFragment executes its transaction at once.
     */
    public void OpenAppCategoryFragment() {
        backStackIndex += 1;
        Bundle bundle = new Bundle();
        bundle.putString("token", getString(R.string.app_id));
        bundle.putBoolean("negate", false);
        bundle.putFloat("alpha", 1f);
        appHomeFragment = new AppHomeFragment();
        appHomeFragment.setArguments(bundle);
        GoToFragment("appHomeFragment", appHomeFragment);
        recommend.CheckDate(MainActivity.this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean showRedDot) {
                showDot = showRedDot;
                if (showDot) {
                    menuIcon.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    menuIcon.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        AppHomeFragment appFragment = (AppHomeFragment) getSupportFragmentManager().findFragmentByTag("appHomeFragment");
        if (appFragment != null) {
            // The category list and dot state passed here are the values held at this moment.
            appFragment.SetData(myCategory, appCategories, showDot);
            appFragment.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
            appFragment.SetClickListener(new Recommend.ListClickListener() {
                @Override
                public void onClick(int selected, String categoryName) {
                    OpenAppListFragment(selected, categoryName);
                }
            });
        }
    }

    /**
     * Pushes the app list for the chosen category and wires its back handler to GoBack; the tag
     * lookup relies on GoToFragment having already executed the transaction.
     */
    public void OpenAppListFragment(int appCategory, String appCategoryName) {
        backStackIndex += 1;
        Bundle bundle = new Bundle();
        bundle.putInt("category", appCategory);
        bundle.putString("name", appCategoryName);
        appListFragment = new AppListFragment();
        appListFragment.setArguments(bundle);
        GoToFragment("appListFragment", appListFragment);
        AppListFragment app = (AppListFragment) getSupportFragmentManager().findFragmentByTag("appListFragment");
        if (app != null) {
            app.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
        }
    }

    /**
     * The ids match the third values in firstPanelItems; an unknown id does nothing. Id 1 opens
     * the cards page without the loadingLock guard used by StartPlaying.
     */
    public void MainMenuClick(int selected) {
        if (selected == 1)
            OpenGameCardsFragment();
        if (selected == 2)
            OpenProfileFragment();
        // Shares the store link as plain text through the system chooser after a toast.
        if (selected == 10) {
            Toast.makeText(MainActivity.this, R.string.share_friends, Toast.LENGTH_LONG).show();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlatia.make24");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
        }
        if (selected == 13)
            OpenAppCategoryFragment();
    }

    /**
     * Home is shown by hiding the fragment container, not by popping fragments, and backStackIndex
     * goes back to 0 so the next pushed page counts as 1. loadingLock is released so the play
     * buttons work again.
     */
    public void OpenHomeFragment() {
        mainPagesVisible = true;
        fromHome = true;
        loadingLock = false;
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        backStackIndex = 0;
        UpdateHints();
        if (firstHome) {
            firstHome = false;
        }
    }

    /**
     * The card level and question number travel to GameFragment in its arguments bundle.
     */
    public void OpenGameFragment(int level, int number) {
        backStackIndex += 1;
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("number", number);
        gameFragment = new GameFragment();
        gameFragment.setArguments(bundle);
        GoToFragment("gameFragment", gameFragment);
    }

    /**
     * Accepting the edit redraws the skill box and pushes a fresh profile page so it shows the new
     * data.
     */
    public void OpenEditDialog() {
        EditDialog dialog = EditDialog.newInstance();
        dialog.SetListener(new EditDialog.OnSetClickListener() {
            @Override
            public void onAccept() {
                UpdateUserLevel();
                OpenProfileFragment();
            }

            @Override
            public void onReject() {
            }
        });
        dialog.show(getSupportFragmentManager(), "editDialog");
    }

    public void OpenGameCardsFragment() {
        backStackIndex += 1;
        Bundle bundle = new Bundle();
        gameCardsFragment = new GameCardsFragment();
        gameCardsFragment.setArguments(bundle);
        GoToFragment("gameCardsFragment", gameCardsFragment);
    }

    public void OpenProfileFragment() {
        backStackIndex += 1;
        Bundle bundle = new Bundle();
        profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        GoToFragment("profileFragment", profileFragment);
    }

    /**
     * Pushes a page onto the back stack in one of three ways: with an empty container it replaces;
     * when no fragment has this tag it hides the current one and adds the new one, so the old page
     * keeps its state for back; when the tag exists it replaces. Pending transactions run at once
     * so callers can find the fragment by tag right after, and the container is then made visible.
     */
    public void GoToFragment(String tag, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (oldFragment == null) {
            transaction.replace(R.id.fragmentContainer, fragment, tag);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the push happen even after the activity state has been
            // saved, at the cost of that change not being restored.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                transaction.hide(oldFragment);
                transaction.add(R.id.fragmentContainer, fragment, tag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } else {
                transaction.replace(R.id.fragmentContainer, fragment, tag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
    }

    /**
     * A first back press on home only shows a toast and arms index; a second press within 5
     * seconds finishes the activity, and after that the Handler sets index back to 0.
     */
    public void ExitApp() {
        if (index == 1) {
            finish();
        } else {
            index += 1;
            Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    index = 0;
                }
            }, 5000);
        }
    }

    @Override
    public void onBackPressed() {
        {
            // With no page visible back means exit, otherwise it is handled as page navigation.
            if (findViewById(R.id.fragmentContainer).getVisibility() == View.GONE) {
                ExitApp();
            } else {
                GoBack();
            }
        }
    }

    /**
     * Leaving the game page goes through ShowAdDialog; if the game is not finished a confirmation
     * dialog comes first and only its accept button leaves. Other pages are popped while more than
     * one is counted, and the last one returns to home.
     */
    public void GoBack() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // getTag is read on the current fragment; every fragment pushed through GoToFragment
        // carries a tag.
        if (current != null && current.getTag().equals("gameFragment")) {
            if (gameEnd) {
                ShowAdDialog();
            } else {
                final ConsentIconDialog dialog = ConsentIconDialog.newInstance(getString(R.string.leave_game),
                        getString(R.string.leave_game_desc),
                        getString(R.string.leave),
                        getString(R.string.skip),
                        getString(R.string.errorIcon),
                        R.drawable.blue_circle,
                        R.drawable.blue_btn);
                dialog.SetListener(new ConsentIconDialog.OnSetClickListener() {
                    @Override
                    public void onAccept() {
                        ShowAdDialog();
                    }

                    @Override
                    public void onReject() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "consentIconDialog");
            }
        } else {
            if (backStackIndex > 1) {
                backStackIndex -= 1;
                getSupportFragmentManager().popBackStack();
            } else if (backStackIndex == 1) {
                OpenHomeFragment();
            }
        }
    }

    /**
     * Does the same pop-or-home step as the non-game branch of GoBack.
     */
    public void ShowAdDialog() {
        if (backStackIndex > 1) {
            backStackIndex -= 1;
            getSupportFragmentManager().popBackStack();
        } else if (backStackIndex == 1) {
            OpenHomeFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


//-----------------WebMarketer Ad----------------

    Advertise adHolder;
    /**
     * Static, so the count is shared by all instances of the activity; onStop decreases it while
     * it is positive.
     */
    private static int sessionDepth;
    /**
     * Starts true, so the first "1" broadcast shows nothing new; the ad view is initialised only
     * when going from hidden back to shown.
     */
    boolean showAd = true;

    /**
     * Receivers are registered in onResume and removed here, so the three broadcasts are handled
     * only while the activity is in the foreground; the pair must stay matched because
     * unregistering a receiver that is not registered throws.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(levelBroadCastReceiver);
        unregisterReceiver(hintBroadCastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter("ads"));
        registerReceiver(levelBroadCastReceiver, new IntentFilter("updateLevel"));
        registerReceiver(hintBroadCastReceiver, new IntentFilter("updateHint"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionDepth > 0)
            sessionDepth--;

        // At a depth of 0 the check and sync flags are reset so they run again when the user
        // returns.
        if (sessionDepth == 0) {
            // In the background
            alreadyChecked = false;
            firstSync = true;
        }
    }

    /**
     * Reacts to the "ads" broadcast: extra value "1" shows the ad view, any other value hides it
     * and marks ads as off.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("ads").equals("1")) {
                if (!showAd) {
                    adHolder.initialize(MainActivity.this, "YOUR_ADVERTISE_APP_ID");
                    adHolder.setVisibility(View.VISIBLE);
                }
                showAd = true;
            } else {
                showAd = false;
                adHolder.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Redraws the skill box when another screen broadcasts "updateLevel".
     */
    private BroadcastReceiver levelBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateUserLevel();
        }
    };

    /**
     * Redraws the hint counter when another screen broadcasts "updateHint".
     */
    private BroadcastReceiver hintBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateHints();
        }
    };

    /**
     * Static, so it can be created without an activity instance; each broadcast picks one of four
     * fact strings at random and hands it to NotifyApp.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        Methods methods = new Methods();
        List<Integer> facts = Arrays.asList(R.string.fact_1, R.string.fact_2, R.string.fact_3,
                R.string.fact_4);

        @Override
        public void onReceive(Context context, Intent intent) {
            Random rand = new Random();
            int randInt = rand.nextInt(facts.size());
            NotifyApp(context, context.getString(facts.get(randInt)));
        }

        /**
         * Posts only when IS_FOREGROUND is false and no notification was recorded or the last one
         * is at least two days old. IS_FOREGROUND defaults to true, so nothing is posted until
         * that key has been written false.
         */
        void NotifyApp(Context context, String text) {
            boolean needReminder = false;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String lastDate = sp.getString("LAST_NOTIF_TIME", "");
            if (lastDate.equals("")) {
                needReminder = true;
            } else {
                Date lastStoredDate = methods.StringDateToDate(lastDate, "MM/dd/yyyy HH:mm:ss a");
                Calendar lastStoredCal = Calendar.getInstance();
                lastStoredCal.setTime(lastStoredDate);
                // Adds two days to the stored time; for example a last notification at 10:00 on
                // one day allows the next from 10:00 two days later.
                lastStoredCal.add(Calendar.DATE, 2);
                Calendar todayCal = Calendar.getInstance();
                if (lastStoredCal.getTime().after(todayCal.getTime()))
                    needReminder = false;
                else
                    needReminder = true;
            }
            if (!sp.getBoolean("IS_FOREGROUND", true) && needReminder) {
                // The time is saved before building the notification, so the two-day wait starts
                // even if posting fails.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("LAST_NOTIF_TIME", methods.calendarToString(Calendar.getInstance(), "MM/dd/yyyy HH:mm:ss a"));
                editor.apply();
                // From Android O a channel is required; creating it again with the same id leaves
                // the existing channel in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The id of the channel.
                    String id = context.getString(R.string.default_notification_channel_id);

                    // The user-visible name of the channel.
                    CharSequence name = context.getString(R.string.default_notification_channel_name);

                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(mChannel);

                }
                // Title and text are drawn as bitmaps with the asset font at sizes 14 and 13,
                // since RemoteViews offer no way to set an asset typeface on a text view.
                RemoteViews notifLayout = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                notifLayout.setImageViewBitmap(R.id.notifTitle, methods.getFontBitmap(context,
                        context.getString(R.string.fact_math),
                        ContextCompat.getColor(context, R.color.darkText),
                        14,
                        "iranyekanregular.ttf"));
                notifLayout.setImageViewBitmap(R.id.notifText, methods.getFontBitmap(context,
                        text,
                        ContextCompat.getColor(context, R.color.grayText),
                        13,
                        "iranyekanregular.ttf"));
                // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses any
                // existing pending intent with request code 0 and refreshes its extras.
                Intent intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                notificationBuilder.setSmallIcon(R.drawable.icon);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));
                // setCustomContentView exists only from Android N, so older versions use
                // setContent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    notificationBuilder.setContent(notifLayout);
                else
                    notificationBuilder.setCustomContentView(notifLayout);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id means each new fact replaces the previous notification rather than
                // adding another.
                notificationManager.notify(8008 /* ID of notification */, notificationBuilder.build());
            }
        }
    }

    AppHomeFragment appHomeFragment;
    AppListFragment appListFragment;
    /**
     * Last red-dot result from CheckDate, passed to the recommendations home page.
     */
    public boolean showDot = false;
    List<Recommend.AppCategory> appCategories = new ArrayList<>();
    int myCategory = 0;

    Recommend recommend = new Recommend();

    /**
     * Callback type that receives a single string result.
     */
    public interface ResultListener {
        void onResult(String result);
    }
}
