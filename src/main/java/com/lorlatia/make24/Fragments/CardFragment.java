/*
 * Shows one page of the card browser for the card number in the "level" argument, with a title,
 * icon and colour, a grid of that card's puzzles, and a star total read from the database.
 * onCreateView binds the views, styles the star ticker, then calls UpdateList and UpdateStarCount,
 * and the same pair runs again whenever an "updateIntent" broadcast arrives. The three resource
 * lists are indexed by level minus one, so cards above applicationData.cardCount go through a
 * separate secret-level branch instead. Whether a puzzle tap opens the game depends on the
 * player's progress held in the shared ApplicationData object. The receiver is registered on the
 * activity in onCreateView and removed in onDestroy, so those two calls must stay paired.
 */
package com.lorlatia.make24.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Adapters.LevelAdapter;
import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CardFragment extends Fragment {
    RecyclerView levelHolder;
    TextView levelName, levelIcon;
    TickerView starCount;
    ApplicationData applicationData;
    Methods methods = new Methods();
    /**
     * Title resources for the fifteen regular cards; entry i belongs to card i + 1.
     */
    List<Integer> levelNames = Arrays.asList(
            R.string.level_name_1
            , R.string.level_name_2
            , R.string.level_name_3
            , R.string.level_name_4
            , R.string.level_name_5
            , R.string.level_name_6
            , R.string.level_name_7
            , R.string.level_name_8
            , R.string.level_name_9
            , R.string.level_name_10
            , R.string.level_name_11
            , R.string.level_name_12
            , R.string.level_name_13
            , R.string.level_name_14
            , R.string.level_name_15
    );

    /**
     * Icon per card with the same indexing as levelNames; neighbouring cards share icons, e.g.
     * cards 7 to 10 all use level4Icon and cards 11 to 13 use level5Icon.
     */
    List<Integer> levelIcons =
            Arrays.asList(
                    R.string.level1Icon,
                    R.string.level1Icon,
                    R.string.level2Icon,
                    R.string.level2Icon,
                    R.string.level3Icon,
                    R.string.level3Icon,
                    R.string.level4Icon,
                    R.string.level4Icon,
                    R.string.level4Icon,
                    R.string.level4Icon,
                    R.string.level5Icon,
                    R.string.level5Icon,
                    R.string.level5Icon,
                    R.string.level6Icon,
                    R.string.level7Icon
            );

    /**
     * Text colour per card, also indexed by card number minus one.
     */
    List<Integer> levelColors = Arrays.asList(
            R.color.levelColor1
            , R.color.levelColor2
            , R.color.levelColor3
            , R.color.levelColor4
            , R.color.levelColor5
            , R.color.levelColor6
            , R.color.levelColor7
            , R.color.levelColor8
            , R.color.levelColor9
            , R.color.levelColor10
            , R.color.levelColor11
            , R.color.levelColor12
            , R.color.levelColor13
            , R.color.levelColor14
            , R.color.levelColor15
    );

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.card_fragment, container, false);

        levelHolder = rootView.findViewById(R.id.levelHolder);
        levelName = rootView.findViewById(R.id.levelName);
        levelIcon = rootView.findViewById(R.id.levelIcon);
        starCount = rootView.findViewById(R.id.starCount);

        // The cast requires the app's Application class to be ApplicationData, which holds the
        // player progress read by every method here.
        applicationData = (ApplicationData) getActivity().getApplication();

        levelName.setTypeface(levelName.getTypeface(), Typeface.BOLD);

        // The ticker animates between values using these character lists, so they are set before
        // any text is shown.
        starCount.setCharacterLists(TickerUtils.provideNumberList());

        starCount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "iranyekanregular.ttf"));
        starCount.setAnimationDuration(1500L);
        starCount.setAnimationInterpolator(new OvershootInterpolator());

        // Both updates read views bound above and the "level" argument, so they must run after the
        // bindings.
        UpdateList();
        UpdateStarCount();

        // Registered on the activity rather than the fragment, so onDestroy has to unregister it
        // or the activity keeps a reference to this page.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("updateIntent"));

        return rootView;
    }

    /**
     * Adds up the stars stored for every puzzle of this card and shows them as earned over
     * maximum.
     */
    void UpdateStarCount()
    {
        // The database read runs off the main thread. The result is posted back through
        // runOnUiThread because views may only be changed on the UI thread. The activity is taken
        // here, since the page may be detached before the read ends.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The maximum shown is 54 for card 1 and 57 for every other card.
                int count = getArguments().getInt("level") == 1 ? 54 : 57;
                try {
                    // The helper is created on first use and kept on the shared application
                    // object, so later callers reuse it. Pages created together share one lock.
                    synchronized (applicationData) {
                        if (applicationData.DBHelper == null)
                            applicationData.DBHelper = new DataBaseHelper(activity);
                    }

                    // getLevels can throw IOException, which is caught below.
                    List<Classes.Level> dblevels = applicationData.DBHelper.getLevels(getArguments().getInt("level"));
                    int starCount = 0;
                    for (int i = 0; i < dblevels.size(); i++) {
                        // Zero-star entries add nothing; for stars 3, 0 and 2 the total is 5.
                        if (dblevels.get(i).getStars() != 0)
                            starCount += dblevels.get(i).getStars();
                    }

                    // A copy is needed because the anonymous Runnable can only capture
                    // effectively final locals.
                    final int finalStarCount = starCount;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // CardFragment.this is needed because the local int starCount hides
                            // the ticker field; text such as 12/57 goes through
                            // methods.ReplaceNumber before display.
                            CardFragment.this.starCount.setText(methods.ReplaceNumber(finalStarCount + "/" + count));
                        }
                    });

                } catch (IOException e) {
                    // On a read failure the error is only printed and the ticker keeps its
                    // previous text.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets the header for the card in the "level" argument and rebuilds the puzzle grid with a new
     * adapter on each call.
     */
    void UpdateList()
    {
        // Cards past cardCount are secret levels numbered from 1: if cardCount were 15, card 17
        // would show as secret level 2 with level8Icon and levelColor16.
        if(getArguments().getInt("level") > applicationData.cardCount)
        {
            int level = getArguments().getInt("level") - applicationData.cardCount;
            levelName.setText(methods.ReplaceNumber(getString(R.string.secret_level,String.valueOf(level))));
            levelIcon.setText(getString(R.string.level8Icon));
            levelIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
            levelName.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
        }
        else {
            // Indexing by level minus one means regular cards must lie between 1 and 15, the size
            // of the lists.
            levelName.setText(levelNames.get(getArguments().getInt("level") - 1));
            levelIcon.setText(levelIcons.get(getArguments().getInt("level") - 1));

            levelIcon.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(getArguments().getInt("level") - 1)));
            levelName.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(getArguments().getInt("level") - 1)));
        }
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        // Items run right to left, wrap onto new rows and each row is centred.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW_REVERSE);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        levelHolder.setLayoutManager(flexboxLayoutManager);

        LevelAdapter levelAdapter = new LevelAdapter(getActivity(), getArguments().getInt("level"),new LevelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {
                // On a card before playerCardLevel every puzzle opens except those where (position
                // + 1) is a multiple of levelCount, e.g. with levelCount 10 positions 9 and 19
                // stay closed; on the current card only positions below playerWordLevel open;
                // later cards open nothing. The game gets a one-based puzzle number.
                if ((getArguments().getInt("level") < applicationData.playerCardLevel && (position + 1) % applicationData.levelCount != 0)
                        || (getArguments().getInt("level") == applicationData.playerCardLevel && position < applicationData.playerWordLevel))
                    ((MainActivity) getActivity()).OpenGameFragment(getArguments().getInt("level"),position + 1 );
            }
        });
        levelHolder.setAdapter(levelAdapter);
    }

    /**
     * Redraws the header, grid and star total when progress changes elsewhere.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateList();
            UpdateStarCount();
        }
    };


    /**
     * This is an instance method, so GameCardsFragment creates one CardFragment only to call it;
     * the page actually shown is the new fragment returned here, carrying the "level" argument
     * every other method reads.
     */
    public CardFragment newInstance(int level) {
        CardFragment levelFragment = new CardFragment();
        Bundle args = new Bundle();
        args.putInt("level", level);
        levelFragment.setArguments(args);
        return levelFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(updateReceiver);
    }
}
