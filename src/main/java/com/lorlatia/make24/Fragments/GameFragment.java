/*
 * Runs one make-24 puzzle screen: four number tiles and four operator buttons that the player
 * combines pairwise until one value is left, which wins if it equals 24. FindNumbers reads the
 * stored row for (cardLevel, numberLevel) and either reuses its numbers or calls GenerateNumbers,
 * which builds a solvable set backwards from 24 and records the solution text in guide;
 * PlaceNumbers then shuffles the numbers, saves them and starts NewGame, which shows and times the
 * tiles. Taps flow through SelectNumber, which merges the previously selected tile into the tapped
 * one, and ResetButtons, which counts merges and passes the last value to EndGame for scoring,
 * saving progress and showing the result. Question 1 of card 1 is a tutorial in which ShowGuide
 * walks guideIndex from 0 to 7, and the touch and click handlers accept only the tile or button it
 * points at. Fields such as selectedBtn, selectedOperand, numbersLeft and each tile's tag carry
 * the state between these calls.
 */
package com.lorlatia.make24.Fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.Database.DataBaseHelper;
import com.lorlatia.make24.Dialogs.ConsentIconDialog;
import com.lorlatia.make24.Dialogs.ExamDialog;
import com.lorlatia.make24.Dialogs.HintDialog;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.Utils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.webmarketer.publisher.Advertise;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Must be created with an arguments Bundle holding int values "level" and "number", which
 * onCreateView reads into cardLevel and numberLevel. The host must be a MainActivity, because the
 * handlers cast getActivity() to it to read and set gameEnd, call GoBack and GenerateStarJSON, and
 * reach its support fragment manager.
 */
public class GameFragment extends Fragment {
    /**
     * Application-wide state read and written here: levelCount questions per card, cardCount
     * regular cards plus extraCardCount unlocked secret ones, the player's frontier
     * (playerCardLevel, playerWordLevel), hint and star totals, and DBHelper, which FindNumbers,
     * PlaceNumbers and EndGame each create if it is still null.
     */
    ApplicationData applicationData;
    /**
     * methods supplies ReplaceNumber, ReverseNumber and the DP/PX conversions used throughout;
     * classes is the outer instance needed to build rows with classes.new Level(...).
     */
    Methods methods = new Methods(); Classes classes = new Classes();

    RelativeLayout mainContainer;
    /**
     * operandHolder fades to alpha 0 when a game ends and back to 1 on reset, and the operator
     * handlers act only at alpha exactly 1, so the buttons do nothing during and after the
     * end-of-game fade. resultHolder and failHolder are the win and loss panels; helpToastHolder
     * is the tutorial banner, parked one screen width to the left when not in use.
     */
    LinearLayout operandHolder, resultHolder, gamePrizeHolder, prizeBulbHolder, failHolder, levelStarHolder, helpToastHolder;
    TextView helpToast;
    /**
     * Solution reveal widgets: solutionBtn opens the purchase dialog, solutionValue1Holder shows
     * the first bracket of the stored solution, solutionValue2Holder the second,
     * solutionValueOperand the operator joining them, and solutionExtra is visible only between
     * the first and the second purchase.
     */
    LinearLayout solutionBtn, hintBtn, starBtn, addBtn, minusBtn, multiplyBtn, divideBtn, solutionValue1Holder, solutionValue2Holder, solutionValueHolder,
            solutionExtra;
    TextView refreshBtn, gameEncouragementIcon, gameEquation, gamePassedRemaining, gameEncouragement, backBtn, gameTime, levelValue, levelStar1, levelStar2,
            levelStar3, solutionValue1First, solutionValue1Second, solutionValue2First, solutionValue2Second, gameFailed, solutionIcon;
    ImageView solutionValueOperand, solutionValue1Operand, solutionValue2Operand;
    /**
     * Counters for the player's hints and stars; onCreateView gives them a digit character list so
     * a change rolls digit by digit.
     */
    TickerView hintCount, starCount;
    /**
     * number1..number4 are the four tiles. The *Arrow views are tutorial pointers, index-aligned
     * with the tiles and with the add, minus, multiply and divide buttons; ShowGuide reveals one
     * at a time and ClearGuide hides them all.
     */
    TextView hintIcon, number1, number2, number3, number4, operand1Arrow, operand2Arrow, operand3Arrow, operand4Arrow, number1Arrow, number2Arrow, number3Arrow,
        number4Arrow;
    ImageView addIcon, minusIcon, multiplyIcon, divideIcon;
    Button nextBtn, refreshResultBtn, refreshFailBtn;

    /**
     * cardLevel is the card and numberLevel the question within it, 1..levelCount, where
     * numberLevel equal to levelCount is that card's exam. num1..num4 hold the current tile
     * values. guideIndex is the tutorial step 0..7, and the *Index fields record, 1-based with 0
     * meaning unset, which tile or operator each step pointed at. firstLimit and secondLimit are
     * the second counts for three and two stars, and mainState picks how GenerateNumbers splits
     * 24.
     */
    int cardLevel = 1, numberLevel = 1, mainState = 0, num1 = 0, num2  =0, num3 = 0, num4 = 0,
        guideIndex, firstNumberIndex1, firstNumberIndex2, secondNumberIndex1, secondNumberIndex2, firstWinnerIndex, secondWinnerIndex, firstOperandIndex,
        secondOperandIndex, thirdOperandIndex, firstLimit, secondLimit;
    /**
     * selectedBtn is the selected tile 1..4 or 0; selectedOperand the chosen operator 1..4 (+, -,
     * x, ÷) or 0; numbersLeft counts tiles still on the board from 4 down to 1; lastResult is the
     * latest merge value, which ResetButtons compares with 24; oldStarCount is the stored star
     * count of a replayed question; tryCount is the exam attempt number.
     */
    int selectedBtn = 0, selectedOperand = 0, numbersLeft = 4, lastResult = 0, oldStarCount = 0, tryCount = 0;
    /**
     * equation receives the final tile's tag, the bracketed expression the player built, for the
     * win panel. guide is the solution text GenerateNumbers writes, e.g. "(8 ÷ 2) x (5 + 1)",
     * which ShowGuide, GetResult and PrepareSolution split into seven tokens and which is saved
     * with the question row.
     */
    String equation = "", guide = "";
    /**
     * Tiles that ShowGuide picked at each tutorial step; firstWinner receives the first tutorial
     * merge and is pointed at again in the last step, secondWinner receives the second.
     */
    TextView firstNumber1, firstNumber2, secondNumber1, secondNumber2, firstWinner, secondWinner;
    /**
     * hasWon keeps the last EndGame outcome so ResetGame and refresh know which panel to fade and
     * whether the position was advanced; newCardCreated makes the next button call GoBack instead
     * of loading; alreadyPassed marks a replay of a solved question; numLock is the 400 ms
     * tutorial tap lock.
     */
    boolean hasWon = false, newCardCreated = false, alreadyPassed = false, numLock = false;
    /**
     * Win titles chosen by solve time in EndGame: under 10 s uses index 4, under 20 s index 3,
     * under 30 s index 2, under 40 s index 1, otherwise index 0.
     */
    List<Integer> resultTitles = Arrays.asList(R.string.awesome_1, R.string.awesome_2, R.string.awesome_3, R.string.awesome_4, R.string.awesome_5);
    /**
     * Loss titles; EndGame picks one uniformly at random.
     */
    List<Integer> failTitles = Arrays.asList(R.string.failed_1, R.string.failed_2, R.string.failed_3, R.string.failed_4);
    /**
     * Card names indexed by cardLevel - 1. Callers index this list and the two parallel lists
     * below only when cardLevel is at most cardCount; each list holds 15 entries.
     */
    List<Integer> levelNames = Arrays.asList(R.string.level_name_1, R.string.level_name_2, R.string.level_name_3, R.string.level_name_4, R.string.level_name_5, R.string.level_name_6,
            R.string.level_name_7, R.string.level_name_8, R.string.level_name_9, R.string.level_name_10, R.string.level_name_11, R.string.level_name_12,
            R.string.level_name_13, R.string.level_name_14, R.string.level_name_15);
    /**
     * Icon per card, index-aligned with levelNames; several neighbouring cards share the same
     * icon.
     */
    List<Integer> levelIcons = Arrays.asList(R.string.level1Icon, R.string.level1Icon, R.string.level2Icon, R.string.level2Icon,
            R.string.level3Icon, R.string.level3Icon, R.string.level4Icon, R.string.level4Icon,
            R.string.level4Icon, R.string.level4Icon, R.string.level5Icon, R.string.level5Icon,
            R.string.level5Icon, R.string.level6Icon, R.string.level7Icon);
    /**
     * Text colour per card, index-aligned with levelNames; secret cards use levelColor16 instead.
     */
    List<Integer> levelColors = Arrays.asList(R.color.levelColor1, R.color.levelColor2, R.color.levelColor3, R.color.levelColor4, R.color.levelColor5, R.color.levelColor6,
            R.color.levelColor7, R.color.levelColor8, R.color.levelColor9, R.color.levelColor10, R.color.levelColor11, R.color.levelColor12,
            R.color.levelColor13, R.color.levelColor14, R.color.levelColor15);
    /**
     * Operator symbols as they appear in guide, ordered like the operator codes 1..4 and like the
     * add, minus, multiply and divide buttons, so the position i found here gives the code i + 1
     * that a button must carry.
     */
    List<String> operandStringList = Arrays.asList("+", "-", "x", "÷");
    /**
     * Operator names shown in the tutorial banner, index-aligned with operandStringList.
     */
    List<String> operandNameList = Arrays.asList("جمع", "تفریق", "ضرب", "تقسیم");
    /**
     * Solution halves bought for this question: 0, then 1 after the first purchase, 2 after the
     * second. EndGame caps stars at 2 after one purchase and sets them to 3 after two; ResetGame
     * clears it.
     */
    int purchaseStep = 0;

    // Animation
    ObjectAnimator numberAnimator = null;
    /**
     * prizeAnimator is the endless pulse on the exam prize bulbs; numberAnimator above holds the
     * current tutorial pulse so ClearGuide can stop it before the next one starts.
     */
    ObjectAnimator prizeAnimator = null;

    // Confetti
    protected int[] confettiColors;

    // Audio
    private MediaPlayer buttonPlayer = null;
    private MediaPlayer winPlayer = null;
    private MediaPlayer losePlayer = null;
    /**
     * Each flag is set by its player's OnPreparedListener; PlaySound starts a player only while
     * its flag is true, so a sound requested earlier is skipped rather than queued.
     */
    private boolean buttonPlayerPrepared = false, winPlayerPrepared = false, losePlayerPrepared = false;

    // Move animation
    int screenWidth = 0, screenHeight = 0, maxWidth = 0, boxWidth = 0, translateCenterX = 0, translateX = 0, translateY = 0;

    // Stopwatch
    int seconds = 0;
    /**
     * Wall-clock start of the current attempt in ms, set by AnimateNumbers; seconds above is the
     * elapsed whole seconds that timeRunnable derives from it and EndGame scores with.
     */
    long startTime = 0;
    /**
     * timeHandler carries the one-second stopwatch tick; lockHandler below releases numLock 400 ms
     * after an accepted tutorial tap.
     */
    Handler timeHandler = new Handler();
    Handler lockHandler = new Handler();

    // Levels
    Classes.Level level = null;
    /**
     * No-argument constructor so the framework can recreate the fragment; the question position
     * travels in the arguments Bundle instead.
     */
    public GameFragment() {}

    /**
     * Stopwatch tick: seconds is recomputed from startTime instead of counting ticks, so a late
     * callback does not make the count drift. It reposts itself every 1000 ms; EndGame removes it,
     * and AnimateNumbers removes and reposts it.
     */
    Runnable timeRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // The cast applies to the millisecond difference before the division; e.g. a
            // difference of 12,750 ms gives 12.
            seconds = (int) (System.currentTimeMillis() - startTime) / 1000;
            gameTime.setText(methods.ReplaceNumber(seconds + " ثانیه"));

            timeHandler.postDelayed(timeRunnable, 1000);
        }
    };

    /**
     * Clears numLock, which blocks another tutorial tap from reaching SelectNumber or
     * SelectOperand while the 300 ms guide advance is still pending.
     */
    Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            numLock = false;
        }
    };

    /**
     * Binds every view, sizes the tile grid to the screen, prepares sounds and tickers, reads the
     * question position from the arguments, loads the first question through ResetGame, then wires
     * all listeners. UpdateHints and ResetGame run before any listener is attached, so the first
     * question is already loading when taps become possible.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment, container, false);

        // The cast requires the app's Application class to be ApplicationData.
        applicationData = (ApplicationData) getActivity().getApplication();
        solutionBtn = view.findViewById(R.id.solutionBtn);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        hintIcon = view.findViewById(R.id.hintIcon);
        hintCount = view.findViewById(R.id.hintCount);
        hintBtn = view.findViewById(R.id.hintBtn);
        starCount = view.findViewById(R.id.starCount);
        starBtn = view.findViewById(R.id.starBtn);
        backBtn = view.findViewById(R.id.backBtn);
        // Banner view; ResetGame sets its visibility from the "ads" preference and
        // broadcastReceiver from the "ads" broadcast.
        adHolder = view.findViewById(R.id.adHolder);

        mainContainer = view.findViewById(R.id.container);
        number1 = view.findViewById(R.id.number1);
        number2 = view.findViewById(R.id.number2);
        number3 = view.findViewById(R.id.number3);
        number4 = view.findViewById(R.id.number4);
        number1Arrow = view.findViewById(R.id.number1Arrow);
        number2Arrow = view.findViewById(R.id.number2Arrow);
        number3Arrow = view.findViewById(R.id.number3Arrow);
        number4Arrow = view.findViewById(R.id.number4Arrow);
        operand1Arrow = view.findViewById(R.id.operand1Arrow);
        operand2Arrow = view.findViewById(R.id.operand2Arrow);
        operand3Arrow = view.findViewById(R.id.operand3Arrow);
        operand4Arrow = view.findViewById(R.id.operand4Arrow);
        addIcon = view.findViewById(R.id.addIcon);
        minusIcon = view.findViewById(R.id.minusIcon);
        multiplyIcon = view.findViewById(R.id.multiplyIcon);
        divideIcon = view.findViewById(R.id.divideIcon);
        addBtn = view.findViewById(R.id.addBtn);
        minusBtn = view.findViewById(R.id.minusBtn);
        multiplyBtn = view.findViewById(R.id.multiplyBtn);
        divideBtn = view.findViewById(R.id.divideBtn);
        helpToast = view.findViewById(R.id.helpToast);
        helpToastHolder = view.findViewById(R.id.helpToastHolder);

        levelValue = view.findViewById(R.id.levelValue);
        gameTime = view.findViewById(R.id.gameTime);

        // Variable measurements
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // screenWidth stays in pixels for the grid math and the off-screen banner offset;
        // screenHeight is converted with PXtoDP and later compared with 640 to decide whether the
        // replay button is hidden or removed from layout.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = methods.PXtoDP(displayMetrics.heightPixels);
        // Parks the tutorial banner one screen width to the left; AnimateHelpText slides it to 0
        // and back to this offset.
        helpToastHolder.setTranslationX(-screenWidth);

        // Palette for the confetti burst shown on exam wins.
        confettiColors = new int[]{
                ContextCompat.getColor(getActivity(), R.color.confetti_1),
                ContextCompat.getColor(getActivity(), R.color.confetti_2),
                ContextCompat.getColor(getActivity(), R.color.confetti_3),
                ContextCompat.getColor(getActivity(), R.color.confetti_4),
                ContextCompat.getColor(getActivity(), R.color.confetti_5)
        };

        // Creates the click, win and lose players; onPause releases them.
        PrepareSounds();

        // Result
        operandHolder = view.findViewById(R.id.gameOperandHolder);
        resultHolder = view.findViewById(R.id.gameResultHolder);
        gameEquation = view.findViewById(R.id.gameEquation);
        gamePassedRemaining = view.findViewById(R.id.gamePassedRemaining);
        gameEncouragement = view.findViewById(R.id.gameEncouragement);
        gameEncouragementIcon = view.findViewById(R.id.gameEncouragementIcon);
        gamePrizeHolder = view.findViewById(R.id.gamePrizeHolder);
        prizeBulbHolder = view.findViewById(R.id.prizeBulbHolder);
        gamePrizeValue = view.findViewById(R.id.gamePrizeValue);
        nextBtn = view.findViewById(R.id.nextBtn);
        refreshResultBtn = view.findViewById(R.id.refreshResultBtn);
        failHolder = view.findViewById(R.id.gameFailHolder);
        gameFailed = view.findViewById(R.id.gameFailed);
        refreshFailBtn = view.findViewById(R.id.refreshFailBtn);
        levelStar1 = view.findViewById(R.id.levelStar1);
        levelStar2 = view.findViewById(R.id.levelStar2);
        levelStar3 = view.findViewById(R.id.levelStar3);
        levelStarHolder = view.findViewById(R.id.levelStarHolder);

        // Solution
        solutionValueHolder = view.findViewById(R.id.solutionValueHolder);
        solutionValue1First = view.findViewById(R.id.solutionValue1First);
        solutionValue2First = view.findViewById(R.id.solutionValue2First);
        solutionValue1Second = view.findViewById(R.id.solutionValue1Second);
        solutionValue2Second = view.findViewById(R.id.solutionValue2Second);
        solutionValue1Holder = view.findViewById(R.id.solutionValue1Holder);
        solutionValue2Holder = view.findViewById(R.id.solutionValue2Holder);
        solutionValueOperand = view.findViewById(R.id.solutionValueOperand);
        solutionValue1Operand = view.findViewById(R.id.solutionValue1Operand);
        solutionValue2Operand = view.findViewById(R.id.solutionValue2Operand);
        solutionExtra = view.findViewById(R.id.solutionExtra);
        solutionIcon = view.findViewById(R.id.solutionIcon);

        // Grid sizing: 300 dp wide on screens at least 380 dp wide, otherwise the screen width
        // minus 80 dp. boxWidth is one tile after a 16 dp gap, translateX and translateY move a
        // tile one cell (tile plus 8 dp), and translateCenterX moves the last tile about half a
        // cell. Taking DPtoPX(n) as n on a 360-pixel screen: maxWidth = 280, boxWidth = 132,
        // translateX = translateY = 140, translateCenterX = 132 - 62 = 70.
        if (screenWidth >= methods.DPtoPX(380)) {
            maxWidth = methods.DPtoPX(300);
        } else {
            maxWidth = screenWidth - methods.DPtoPX(80);
        }
        boxWidth = (maxWidth - methods.DPtoPX(16)) / 2;
        translateY = boxWidth + methods.DPtoPX(8);
        translateX = boxWidth + methods.DPtoPX(8);
        translateCenterX = boxWidth - ((boxWidth - methods.DPtoPX(8)) / 2);

        // A top padding of one tile plus 16 dp keeps both panels' content below the top row, where
        // ResetButtons moves the final tile.
        resultHolder.setPadding(0, boxWidth + methods.DPtoPX(16), 0, 0);
        failHolder.setPadding(0, boxWidth + methods.DPtoPX(16), 0, 0);
        // Both panels start hidden; EndGame fades in the matching one and ResetGame fades it out
        // again.
        failHolder.setVisibility(View.INVISIBLE);
        resultHolder.setVisibility(View.INVISIBLE);

        // Tiles start at zero scale so AnimateNumbers can pop them in.
        number1.setScaleX(0); number1.setScaleY(0);
        number2.setScaleX(0); number2.setScaleY(0);
        number3.setScaleX(0); number3.setScaleY(0);
        number4.setScaleX(0); number4.setScaleY(0);

        // Set tickers
        hintCount.setCharacterLists(TickerUtils.provideNumberList());
        // Each ticker loads the font asset separately; the overshoot interpolator over 1.5 s gives
        // the bouncing digit roll.
        hintCount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "iranyekanregular.ttf"));
        hintCount.setAnimationDuration(1500);
        hintCount.setAnimationInterpolator(new OvershootInterpolator());

        starCount.setCharacterLists(TickerUtils.provideNumberList());
        starCount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "iranyekanregular.ttf"));
        starCount.setAnimationDuration(1500);
        starCount.setAnimationInterpolator(new OvershootInterpolator());

        // Get level
        cardLevel = getArguments().getInt("level");
        // getArguments() must not be null; a missing key reads as 0.
        numberLevel = getArguments().getInt("number");

        // Shows the stored hint count, then ResetGame clears per-question state and calls
        // FindNumbers, which fills and animates the tiles.
        UpdateHints();
        ResetGame();

        // Tile touch handler, repeated for tiles 2..4 with the tile number changed. Outside the
        // tutorial every press and release reacts; inside it a tile reacts only when the current
        // step pointed at it, e.g. step 0 accepts only the tile stored in firstNumberIndex1 and
        // step 7 only firstWinnerIndex.
        number1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cardLevel != 1 || numberLevel != 1 ||
                            (guideIndex == 0 && firstNumberIndex1 == 1) ||
                            (guideIndex == 2 && firstNumberIndex2 == 1) ||
                            (guideIndex == 3 && secondNumberIndex1 == 1) ||
                            (guideIndex == 5 && secondNumberIndex2 == 1) ||
                            (guideIndex == 7 && firstWinnerIndex == 1)) {
                            // Press: shrink to 90% in 100 ms and play the click.
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();

                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Release re-checks the same tutorial rule, restores full scale, and
                        // selects the tile, so selection happens on release rather than on press.
                        if (cardLevel != 1 || numberLevel != 1 ||
                            (guideIndex == 0 && firstNumberIndex1 == 1) ||
                            (guideIndex == 2 && firstNumberIndex2 == 1) ||
                            (guideIndex == 3 && secondNumberIndex1 == 1) ||
                            (guideIndex == 5 && secondNumberIndex2 == 1) ||
                            (guideIndex == 7 && firstWinnerIndex == 1)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();
                            // Outside the tutorial the lock is set but not consulted; inside it a
                            // release within 400 ms of the previous accepted tap is dropped.
                            if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                                numLock = true;
                                lockHandler.postDelayed(lockRunnable, 400);
                                SelectNumber(1);
                            }
                        }

                        break;
                    default:
                        // Actions other than down and up, such as moves, are returned unconsumed.
                        return false;
                }

                return true;
            }
        });

        // Same rules as tile 1's handler, with 2 as the tile number in every tutorial check and in
        // SelectNumber.
        number2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 2) ||
                                (guideIndex == 2 && firstNumberIndex2 == 2) ||
                                (guideIndex == 3 && secondNumberIndex1 == 2) ||
                                (guideIndex == 5 && secondNumberIndex2 == 2) ||
                                (guideIndex == 7 && firstWinnerIndex == 2)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();

                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 2) ||
                                (guideIndex == 2 && firstNumberIndex2 == 2) ||
                                (guideIndex == 3 && secondNumberIndex1 == 2) ||
                                (guideIndex == 5 && secondNumberIndex2 == 2) ||
                                (guideIndex == 7 && firstWinnerIndex == 2)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();
                            if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                                numLock = true;
                                lockHandler.postDelayed(lockRunnable, 400);
                                SelectNumber(2);
                            }
                        }
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });

        // Same rules as tile 1's handler, with tile number 3.
        number3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 3) ||
                                (guideIndex == 2 && firstNumberIndex2 == 3) ||
                                (guideIndex == 3 && secondNumberIndex1 == 3) ||
                                (guideIndex == 5 && secondNumberIndex2 == 3) ||
                                (guideIndex == 7 && firstWinnerIndex == 3)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();

                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 3) ||
                                (guideIndex == 2 && firstNumberIndex2 == 3) ||
                                (guideIndex == 3 && secondNumberIndex1 == 3) ||
                                (guideIndex == 5 && secondNumberIndex2 == 3) ||
                                (guideIndex == 7 && firstWinnerIndex == 3)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();
                            if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                                numLock = true;
                                lockHandler.postDelayed(lockRunnable, 400);
                                SelectNumber(3);
                            }
                        }

                        break;
                    default:
                        return false;
                }

                return true;
            }
        });

        // Same rules as tile 1's handler, with tile number 4.
        number4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 4) ||
                                (guideIndex == 2 && firstNumberIndex2 == 4) ||
                                (guideIndex == 3 && secondNumberIndex1 == 4) ||
                                (guideIndex == 5 && secondNumberIndex2 == 4) ||
                                (guideIndex == 7 && firstWinnerIndex == 4)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();

                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (cardLevel != 1 || numberLevel != 1 ||
                                (guideIndex == 0 && firstNumberIndex1 == 4) ||
                                (guideIndex == 2 && firstNumberIndex2 == 4) ||
                                (guideIndex == 3 && secondNumberIndex1 == 4) ||
                                (guideIndex == 5 && secondNumberIndex2 == 4) ||
                                (guideIndex == 7 && firstWinnerIndex == 4)) {
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
                            animator.setDuration(100);
                            animator.start();
                            if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                                numLock = true;
                                lockHandler.postDelayed(lockRunnable, 400);
                                SelectNumber(4);
                            }
                        }

                        break;
                    default:
                        return false;
                }

                return true;
            }
        });

        // Operator handler, repeated for minus (2), multiply (3) and divide (4). A tap counts only
        // while operandHolder is fully opaque; after the game has ended it shows a toast instead,
        // and in the tutorial only the operator picked at step 1, 4 or 6 is accepted.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fades end on exactly 0 or 1, so any partial alpha during a fade also blocks
                // the tap.
                if (operandHolder.getAlpha() == 1) {
                    // gameEnd lives on MainActivity; EndGame sets it and NewGame clears it.
                    if (((MainActivity)getActivity()).gameEnd) {
                        Toast.makeText(getActivity(), R.string.no_move, Toast.LENGTH_LONG).show();
                    } else if (cardLevel != 1 || numberLevel != 1 || guideIndex == 1 && firstOperandIndex == 1 ||
                            guideIndex == 4 && secondOperandIndex == 1 ||
                            guideIndex == 6 && thirdOperandIndex == 1) {
                        // Unlike the tiles, the click sounds on click rather than on press.
                        if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                            numLock = true;
                            lockHandler.postDelayed(lockRunnable, 400);
                            SelectOperand(1);
                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }
                    }
                }
            }
        });

        // Minus: same gates as add, checking operator code 2 against the three tutorial operator
        // steps.
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operandHolder.getAlpha() == 1) {
                    if (((MainActivity)getActivity()).gameEnd) {
                        Toast.makeText(getActivity(), R.string.no_move, Toast.LENGTH_LONG).show();
                    } else if (cardLevel != 1 || numberLevel != 1 || guideIndex == 1 && firstOperandIndex == 2 ||
                            guideIndex == 4 && secondOperandIndex == 2 || guideIndex == 6 && thirdOperandIndex == 2) {
                        if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                            numLock = true;
                            lockHandler.postDelayed(lockRunnable, 400);
                            SelectOperand(2);
                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }
                    }
                }
            }
        });

        // Multiply: same gates as add, with operator code 3.
        multiplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operandHolder.getAlpha() == 1) {
                    if (((MainActivity)getActivity()).gameEnd) {
                        Toast.makeText(getActivity(), R.string.no_move, Toast.LENGTH_LONG).show();
                    } else if (cardLevel != 1 || numberLevel != 1 || guideIndex == 1 && firstOperandIndex == 3 ||
                            guideIndex == 4 && secondOperandIndex == 3 || guideIndex == 6 && thirdOperandIndex == 3) {
                        if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                            numLock = true;
                            lockHandler.postDelayed(lockRunnable, 400);
                            SelectOperand(3);
                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }
                    }
                }
            }
        });

        // Divide: same gates as add, with operator code 4.
        divideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operandHolder.getAlpha() == 1) {
                    if (((MainActivity)getActivity()).gameEnd) {
                        Toast.makeText(getActivity(), R.string.no_move, Toast.LENGTH_LONG).show();
                    } else if (cardLevel != 1 || numberLevel != 1 || guideIndex == 1 && firstOperandIndex == 4 ||
                            guideIndex == 4 && secondOperandIndex == 4 || guideIndex == 6 && thirdOperandIndex == 4) {
                        if (cardLevel != 1 || numberLevel != 1 || !numLock) {
                            numLock = true;
                            lockHandler.postDelayed(lockRunnable, 400);
                            SelectOperand(4);
                            PlaySound(buttonPlayer, buttonPlayerPrepared);
                        }
                    }
                }
            }
        });

        // Leaves the game screen through MainActivity.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).GoBack();
            }
        });

        // After a win EndGame has already advanced numberLevel and cardLevel, so ResetGame here
        // loads the following question; after a secret card was unlocked the screen is left
        // instead.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newCardCreated) { ((MainActivity)getActivity()).GoBack();} else {
                    // A replay whose advance landed on an exam (numberLevel == levelCount) skips
                    // that exam and goes to question 1 of the next card.
                    if (alreadyPassed && numberLevel == applicationData.levelCount) {
                        numberLevel = 1;
                        cardLevel++;
                    }

                    ResetGame();
                }
            }
        });

        // Three outcomes: after a finished game it replays the same question; during an exam it
        // draws a fresh exam and counts another try; otherwise it restarts the current numbers
        // without restarting the stopwatch.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if new game or already solved
                if(((MainActivity)getActivity()).gameEnd) {
                    // A win advanced the position in EndGame, so it is stepped back one; from
                    // question 1 it wraps to the previous card's last question, e.g. card 3
                    // question 1 becomes card 2 question levelCount.
                    if (hasWon) {
                        numberLevel--;
                        if (numberLevel < 1) {
                            numberLevel = applicationData.levelCount;
                            cardLevel--;
                        }
                    }

                    ResetGame();


                } else if (numberLevel % applicationData.levelCount == 0) {
                    // Exam in progress: ResetGame reruns FindNumbers, whose exam path generates
                    // new numbers while PlaceNumbers raises the stored try count.
                    ResetGame();
                } else {
                    // Ordinary question in progress: restores num1..num4 and scales the tiles back
                    // in; with animate false the stopwatch keeps counting from the original start.
                    NewGame(false);
                }


            }
        });

        // A loss did not advance the position, so ResetGame replays the same question.
        refreshFailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetGame();
            }
        });

        // Replaying a won question for more stars: undo EndGame's advance with the same wrap to
        // the previous card, then reload.
        refreshResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reduce progress
                numberLevel--;
                if (numberLevel < 1) {
                    numberLevel = applicationData.levelCount;
                    cardLevel--;
                }

                ResetGame();
            }
        });

        // In the tutorial the button only explains itself in a dialog; elsewhere it opens
        // HintDialog for the first purchase with the current purchaseStep and the solution text.
        solutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardLevel == 1 && numberLevel == 1) {
                    ConsentIconDialog dialog = ConsentIconDialog.newInstance(getString(R.string.solution_title), getString(R.string.solution_desc), getString(R.string.got_it),
                            "", getString(R.string.helpDarkIcon), R.drawable.green_circle, R.drawable.green_btn);
                    dialog.SetListener(new ConsentIconDialog.OnSetClickListener() {
                        @Override
                        public void onAccept() {
                        }

                        @Override
                        public void onReject() {

                        }
                    });

                    dialog.show(getActivity().getSupportFragmentManager(), "consentIconDialog");
                } else {
                    // The dialog receives guide so it can work with the stored solution;
                    // onPurchase is the only callback handled.
                    HintDialog dialog = HintDialog.newInstance(purchaseStep, guide);
                    dialog.SetListener(new HintDialog.OnSetListener() {
                        @Override
                        public void onPurchase() {
                            // First purchase: hide the button and reveal the first bracket,
                            // keeping the second bracket and the joining operator hidden until a
                            // second purchase; UpdateHints redraws the counter from
                            // applicationData.
                            purchaseStep++;
                            solutionBtn.setVisibility(View.INVISIBLE);
                            solutionValueHolder.setVisibility(View.VISIBLE);
                            solutionValue1Holder.setVisibility(View.VISIBLE);
                            solutionValue2Holder.setVisibility(View.GONE);
                            solutionValueOperand.setVisibility(View.GONE);
                            solutionExtra.setVisibility(View.VISIBLE);

                            UpdateHints();
                        }
                    });

                    dialog.show(getActivity().getSupportFragmentManager(), "hintDialog");
                }
            }
        });

        // Tapping the revealed solution offers the second purchase while fewer than two have been
        // made; after that taps do nothing.
        solutionValueHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchaseStep < 2) {
                    HintDialog dialog = HintDialog.newInstance(purchaseStep, guide);
                    dialog.SetListener(new HintDialog.OnSetListener() {
                        @Override
                        public void onPurchase() {
                            // Second purchase: show the second bracket and the joining operator
                            // and hide solutionExtra, which is visible only while one half is
                            // shown.
                            purchaseStep++;
                            solutionValue2Holder.setVisibility(View.VISIBLE);
                            solutionValueOperand.setVisibility(View.VISIBLE);
                            solutionExtra.setVisibility(View.GONE);

                            UpdateHints();
                        }
                    });

                    dialog.show(getActivity().getSupportFragmentManager(), "hintDialog");
                }
            }
        });

        // Ad banner
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ads"));

        // The "ads" receiver registered just above stays registered until onDestroy.
        return view;
    }

    /**
     * Prepares the screen for the question at the current cardLevel and numberLevel: hides
     * tutorial arrows and the solution, clears purchaseStep and tryCount, and calls FindNumbers.
     * After a finished game it first fades out the panel EndGame showed and fades the operator row
     * back in, delaying FindNumbers by 500 ms so the fades finish first.
     */
    public void ResetGame() {
        number1Arrow.setVisibility(View.INVISIBLE);
        number2Arrow.setVisibility(View.INVISIBLE);
        number3Arrow.setVisibility(View.INVISIBLE);
        number4Arrow.setVisibility(View.INVISIBLE);
        operand1Arrow.setVisibility(View.INVISIBLE);
        operand2Arrow.setVisibility(View.INVISIBLE);
        operand3Arrow.setVisibility(View.INVISIBLE);
        operand4Arrow.setVisibility(View.INVISIBLE);
        solutionValueHolder.setVisibility(View.INVISIBLE);
        solutionBtn.setVisibility(View.VISIBLE);
        starBtn.setVisibility(View.INVISIBLE);
        solutionIcon.setVisibility(View.INVISIBLE);
        refreshBtn.setVisibility(View.VISIBLE);

        // tryCount is zeroed here and re-read from the stored exam row in FindNumbers, so a try
        // count never carries over from another question.
        purchaseStep = 0;
        tryCount = 0;
        AnimateRefresh(false);

        // hasWon picks which panel is on screen: the result panel after a win, the fail panel
        // after a loss.
        if (((MainActivity)getActivity()).gameEnd) {
            if (hasWon) {
                resultHolder.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resultHolder.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                failHolder.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        failHolder.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            // Restores the operator row to alpha 1, which re-enables the operator handlers once
            // the 500 ms fade completes.
            operandHolder.animate().alpha(1.0f).setDuration(500);

            // FindNumbers waits for the fades so the new tiles do not appear under a panel that is
            // still fading.
            Handler checkHandler = new Handler();
            checkHandler.postDelayed(new Runnable() {
                public void run() {
                    FindNumbers();
                }
            }, 500);
        } else {
            // No finished game: both panels are simply hidden and the question loads at once.
            resultHolder.setVisibility(View.INVISIBLE);
            failHolder.setVisibility(View.INVISIBLE);

            FindNumbers();
        }

        // Update banner
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ads", "1").equals("1")) {
            // The banner shows when the "ads" preference is "1", its default; any other value
            // hides it.
            adHolder.setVisibility(View.VISIBLE);
            adHolder.initialize(getActivity(), "YOUR_AD_APP_ID");
        } else {
            adHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Resets per-game state, redraws the four tiles from num1..num4, sets the star thresholds and
     * header text, clears gameEnd, and calls AnimateNumbers. Callers must fill num1..num4 (and
     * guide, for the tutorial) first; animate decides whether the stopwatch restarts.
     */
    public void NewGame(boolean animate) {
        // Set defaults
        selectedBtn = 0; selectedOperand = 0; numbersLeft = 4; lastResult = 0; equation = ""; guideIndex = 0; firstNumberIndex1 = 0;
        firstNumberIndex2 = 0; secondNumberIndex1 = 0; secondNumberIndex2 = 0; firstWinnerIndex = 0; secondWinnerIndex = 0;

        // Thresholds grow with the card: card 1 gives 10 s for three stars and (10 * 3) / 2 = 15 s
        // for two; card 3 gives 12 s and 18 s.
        firstLimit = 9 + cardLevel;
        secondLimit = (firstLimit * 3) / 2;

        // Resets
        number1.setBackgroundResource(R.drawable.light_green_button);
        // Removes every tile and operator highlight; the selection fields were zeroed above.
        number2.setBackgroundResource(R.drawable.light_green_button);
        number3.setBackgroundResource(R.drawable.light_green_button);
        number4.setBackgroundResource(R.drawable.light_green_button);
        addBtn.setBackgroundResource(0); minusBtn.setBackgroundResource(0); multiplyBtn.setBackgroundResource(0); divideBtn.setBackgroundResource(0);
        addIcon.setImageResource(R.drawable.add_orange); minusIcon.setImageResource(R.drawable.minus_orange);
        multiplyIcon.setImageResource(R.drawable.multiply_orange); divideIcon.setImageResource(R.drawable.divide_orange);
        AnimateRefresh(false);

        // Undoes merge slide-outs: tiles go back to their cells, get their values and empty tags,
        // shrink to zero for the pop-in, and become opaque and visible again.
        number1.setTranslationX(0); number1.setTranslationY(0);
        number2.setTranslationX(0); number2.setTranslationY(0);
        number3.setTranslationX(0); number3.setTranslationY(0);
        number4.setTranslationX(0); number4.setTranslationY(0);

        number1.setText(methods.ReplaceNumber(num1));
        number2.setText(methods.ReplaceNumber(num2));
        number3.setText(methods.ReplaceNumber(num3));
        number4.setText(methods.ReplaceNumber(num4));
        // An empty tag marks a tile that has not taken part in a merge, so SelectNumber writes its
        // bare number into an expression rather than a bracketed sub-expression.
        number1.setTag("");
        number2.setTag("");
        number3.setTag("");
        number4.setTag("");


        number1.setScaleX(0); number1.setScaleY(0);
        number2.setScaleX(0); number2.setScaleY(0);
        number3.setScaleX(0); number3.setScaleY(0);
        number4.setScaleX(0); number4.setScaleY(0);
        number1.setAlpha(1); number2.setAlpha(1);
        number3.setAlpha(1); number4.setAlpha(1);
        number1.setVisibility(View.VISIBLE); number2.setVisibility(View.VISIBLE); number3.setVisibility(View.VISIBLE); number4.setVisibility(View.VISIBLE);

        ((MainActivity)getActivity()).gameEnd = false;

        // gameEnd is cleared just above, re-enabling the operator buttons; the star counter shows
        // the stored total.
        starCount.setText(methods.ReplaceNumber("x" + applicationData.playerStarCount));

        // Exam question: the stopwatch text is shown and the header names the card, or for a card
        // beyond cardCount its secret number, e.g. cardLevel 17 with cardCount 15 is secret card
        // 2.
        if (numberLevel % applicationData.levelCount == 0) {
            gameTime.setVisibility(View.VISIBLE);
            gameTime.setText(methods.ReplaceNumber("۰ ثانیه"));

            // Exam
            if (cardLevel > applicationData.cardCount) {
                int secretLevel = cardLevel - applicationData.cardCount;
                levelValue.setText(getString(R.string.level_exam, methods.ReplaceNumber(getString(R.string.secret_level, String.valueOf(secretLevel)))));
            } else {
                levelValue.setText(getString(R.string.level_exam, methods.ReplaceNumber("مرحله " + getString(levelNames.get(cardLevel-1)))));
            }
        } else {
            gameTime.setVisibility(View.GONE);
            // Card 1 question 1 is the tutorial, so card 1's later questions are labelled one
            // lower: question 2 reads as 1.
            if (cardLevel == 1) {
                if (numberLevel == 1) {
                    levelValue.setText(getString(R.string.game_help));
                } else {
                    levelValue.setText(methods.ReplaceNumber("سوال " + (numberLevel-1) + " از مرحله " + getString(levelNames.get(cardLevel-1))));
                }
            } else if (cardLevel > applicationData.cardCount) {
                int secretLevel = cardLevel - applicationData.cardCount;
                levelValue.setText(methods.ReplaceNumber("سوال " + numberLevel + " از " + getString(R.string.secret_level, String.valueOf(secretLevel))));
            } else {
                levelValue.setText(methods.ReplaceNumber("سوال " + numberLevel + " از " + "مرحله " + getString(levelNames.get(cardLevel-1))));
            }
        }

        // animate is passed on: loading calls NewGame(true), which restarts the stopwatch, and
        // refresh calls NewGame(false), which does not.
        AnimateNumbers(animate);
    }

    /**
     * Pops the tiles in with 400 ms scale animations staggered by 200 ms, so the last finishes at
     * 1000 ms; in the tutorial the first guide step appears at 1200 ms, once all tiles are shown.
     */
    public void AnimateNumbers(boolean animate) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
        animator1.setDuration(400);
        animator1.start();

        pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
        animator2.setDuration(400);
        animator2.setStartDelay(200);
        animator2.start();

        pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
        animator3.setDuration(400);
        animator3.setStartDelay(400);
        animator3.start();

        pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
        animator4.setDuration(400);
        animator4.setStartDelay(600);
        animator4.start();

        // Set guide
        if (cardLevel == 1 && numberLevel == 1) {
            // solutionIcon marks the tutorial question; ShowGuide runs with guideIndex 0 as set by
            // NewGame.
            solutionIcon.setVisibility(View.VISIBLE);

            Handler checkHandler = new Handler();
            checkHandler.postDelayed(new Runnable() {
                public void run() {
                    ShowGuide(guideIndex);
                }
            }, 1200);
        } else {
            solutionIcon.setVisibility(View.INVISIBLE);
        }

        // Refill stopwatch
        if (animate) {
            // Removing the pending tick before reposting keeps a single tick chain alive even when
            // NewGame runs several times.
            startTime = System.currentTimeMillis();
            seconds = 0;
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.postDelayed(timeRunnable, 1000);
        }
    }

    /**
     * Looks up the stored row for the current position and chooses how the numbers are obtained:
     * no row means generate a new question, which PlaceNumbers saves; the exam reuses its stored
     * try count but gets fresh numbers; the player's frontier question reuses its stored numbers
     * and guide; any other stored question is a replay with fresh numbers, keeping the old star
     * count for comparison. Each path ends in NewGame, directly or through PlaceNumbers.
     */
    public void FindNumbers() {
        try {
            // DBHelper is created on first use and kept on applicationData for later calls.
            if (applicationData.DBHelper == null) {
                applicationData.DBHelper = new DataBaseHelper(getActivity());
            }

            level = applicationData.DBHelper.getLevel(cardLevel, numberLevel);

            // New question: alreadyPassed is false so EndGame's exam routing applies; because
            // level is null, PlaceNumbers saves the generated numbers unless this is an exam.
            if (level == null) {
                alreadyPassed = false;
                GenerateNumbers();
            } else if (numberLevel == applicationData.levelCount) {
                // Find number of trys for exam
                tryCount = level.getNum1();
                // Exam rows keep the attempt count in the num1 slot, written there by
                // PlaceNumbers; e.g. a stored 2 makes this try 3 once PlaceNumbers increments it.
                GenerateNumbers();
            } else if (cardLevel == applicationData.playerCardLevel && numberLevel == applicationData.playerWordLevel) {
                // Frontier question with a saved row: reuse the exact numbers and solution shown
                // before, so leaving and returning does not reshuffle an unsolved question.
                num1 = level.getNum1(); num2 = level.getNum2(); num3 = level.getNum3(); num4 = level.getNum4();
                number1.setText(methods.ReplaceNumber(num1));
                number2.setText(methods.ReplaceNumber(num2));
                number3.setText(methods.ReplaceNumber(num3));
                number4.setText(methods.ReplaceNumber(num4));
                number1.setTag("");
                number2.setTag("");
                number3.setTag("");
                number4.setTag("");
                // guide must be set before PrepareSolution, which splits it into seven tokens for
                // the solution panel.
                guide = level.getGuide();
                PrepareSolution();

                alreadyPassed = false;
                NewGame(true);
            } else {
                // Already passed
                oldStarCount = level.getStars();
                // Replay of a solved question: fresh numbers are generated and, with level not
                // null, PlaceNumbers leaves the stored row as it is. alreadyPassed is set after
                // GenerateNumbers returns; only EndGame and the next button read it later.
                GenerateNumbers();
                alreadyPassed = true;
            }
        } catch (IOException e) {
            // A database IOException is printed and the tiles keep whatever they showed.
            e.printStackTrace();
        }
    }

    /**
     * Builds a solvable set backwards from 24. Two random seeds n1 and n2 grow with the card;
     * mainState picks how 24 splits into two targets (4 x 6, 3 x 8, 2 x 12, a + b = 24 or a - b =
     * 24), and each seed gets a partner number that turns it into its target by ÷, -, x or +. The
     * four numbers go to PlaceNumbers and the solution text to guide.
     */
    public void GenerateNumbers() {
        int firstValue = 0;
        int secondValue = 0;
        guide = "";

        // Every two cards widen the random range by 2: cards 1–2 add 0, cards 3–4 add 2, cards 5–6
        // add 4.
        int chunksToAdd = (cardLevel - 1) / 2;

        // Generate random numbers
        int n1 = (new Random().nextInt(applicationData.levelBound + (chunksToAdd * 2)) + 1) + (cardLevel - 1);
        int n2 = (new Random().nextInt(applicationData.levelBound + (chunksToAdd * 2)) + 1) + (cardLevel - 1);

        // Splits unlock by card: cards 1–2 use states 0–2 (products only), cards 3–4 add state 3
        // (a sum), card 5 and up add state 4 (a difference).
        if (cardLevel < 3) {
            mainState = new Random().nextInt(3);
        } else if (cardLevel < 5) {
            mainState = new Random().nextInt(4);
        } else {
            mainState = new Random().nextInt(5);
        }

        // Target pair 4 and 6, joined by x.
        if (mainState == 0) {
            // Pairing rule, repeated for every target t: a seed at or above t that t divides
            // becomes seed ÷ (seed / t), otherwise seed - (seed - t); a seed below t that divides
            // t becomes seed x (t / seed), otherwise seed + (t - seed). E.g. against 4, seed 8
            // gives (8 ÷ 2), seed 4 gives (4 ÷ 1), seed 3 gives (3 + 1). Every partner value is at
            // least 1.
            if (n1 >= 4) {
                // Find result for n1
                if (n1 % 4 == 0) {
                    firstValue = n1 / 4;
                    guide = guide + "(" + n1 + " ÷ " + firstValue + ")";
                } else {
                    firstValue = n1 - 4;
                    guide = guide + "(" + n1 + " - " + firstValue + ")";
                }
            } else {
                if (4 % n1 == 0) {
                    firstValue = 4 / n1;
                    guide = guide + "(" + n1 + " x " + firstValue + ")";
                } else {
                    firstValue = 4 - n1;
                    guide = guide + "(" + n1 + " + " + firstValue + ")";
                }
            }

            // The joining operator sits between the brackets; ShowGuide and PrepareSolution read
            // it as token 3.
            guide = guide + " x ";

            // Find result for n2
            if (n2 >= 6) {
                // Second seed against 6, e.g. n2 = 5 gives (5 + 1), so guide reads "(8 ÷ 2) x (5 +
                // 1)", i.e. 4 x 6 = 24.
                if (n2 % 6 == 0) {
                    secondValue = n2 / 6;
                    guide = guide + "(" + n2 + " ÷ " + secondValue + ")";
                } else {
                    secondValue = n2 - 6;
                    guide = guide + "(" + n2 + " - " + secondValue + ")";
                }
            } else {
                if (6 % n2 == 0) {
                    secondValue = 6 / n2;
                    guide = guide + "(" + n2 + " x " + secondValue + ")";
                } else {
                    secondValue = 6 - n2;
                    guide = guide + "(" + n2 + " + " + secondValue + ")";
                }
            }
        } else if (mainState == 1) {
            // Target pair 3 and 8, e.g. n1 = 7 gives (7 - 4) and n2 = 2 gives (2 x 4).
            if (n1 >= 3) {
                // Find result for n1
                if (n1 % 3 == 0) {
                    firstValue = n1 / 3;
                    guide = guide + "(" + n1 + " ÷ " + firstValue + ")";
                } else {
                    firstValue = n1 - 3;
                    guide = guide + "(" + n1 + " - " + firstValue + ")";
                }
            } else {
                if (3 % n1 == 0) {
                    firstValue = 3 / n1;
                    guide = guide + "(" + n1 + " x " + firstValue + ")";
                } else {
                    firstValue = 3 - n1;
                    guide = guide + "(" + n1 + " + " + firstValue + ")";
                }
            }

            guide = guide + " x ";

            // Find result for n2
            if (n2 >= 8) {
                if (n2 % 8 == 0) {
                    secondValue = n2 / 8;
                    guide = guide + "(" + n2 + " ÷ " + secondValue + ")";
                } else {
                    secondValue = n2 - 8;
                    guide = guide + "(" + n2 + " - " + secondValue + ")";
                }
            } else {
                if (8 % n2 == 0) {
                    secondValue = 8 / n2;
                    guide = guide + "(" + n2 + " x " + secondValue + ")";
                } else {
                    secondValue = 8 - n2;
                    guide = guide + "(" + n2 + " + " + secondValue + ")";
                }
            }
        } else if (mainState == 2) {
            // Target pair 2 and 12, e.g. n1 = 6 gives (6 ÷ 3) and n2 = 12 gives (12 ÷ 1).
            if (n1 >= 2) {
                // Find result for n1
                if (n1 % 2 == 0) {
                    firstValue = n1 / 2;
                    guide = guide + "(" + n1 + " ÷ " + firstValue + ")";
                } else {
                    firstValue = n1 - 2;
                    guide = guide + "(" + n1 + " - " + firstValue + ")";
                }
            } else {
                if (2 % n1 == 0) {
                    firstValue = 2 / n1;
                    guide = guide + "(" + n1 + " x " + firstValue + ")";
                } else {
                    firstValue = 2 - n1;
                    guide = guide + "(" + n1 + " + " + firstValue + ")";
                }
            }

            guide = guide + " x ";

            // Find result for n2
            if (n2 >= 12) {
                if (n2 % 12 == 0) {
                    secondValue = n2 / 12;
                    guide = guide + "(" + n2 + " ÷ " + secondValue + ")";
                } else {
                    secondValue = n2 - 12;
                    guide = guide + "(" + n2 + " - " + secondValue + ")";
                }
            } else {
                if (12 % n2 == 0) {
                    secondValue = 12 / n2;
                    guide = guide + "(" + n2 + " x " + secondValue + ")";
                } else {
                    secondValue = 12 - n2;
                    guide = guide + "(" + n2 + " + " + secondValue + ")";
                }
            }
        } else if (mainState == 3) {
            // Sum split: mainSplit1 is 1..23 and mainSplit2 makes up the rest of 24, joined by +;
            // e.g. mainSplit1 = 10 with n1 = 5 gives (5 x 2), and n2 = 9 against 14 gives (9 + 5).
            int mainSplit1 = new Random().nextInt(23) + 1;
            int mainSplit2 = 24 - mainSplit1;

            // Find result for n1
            if (n1 >= mainSplit1) {
                if (n1 % mainSplit1 == 0) {
                    firstValue = n1 / mainSplit1;
                    guide = guide + "(" + n1 + " ÷ " + firstValue + ")";
                } else {
                    firstValue = n1 - mainSplit1;
                    guide = guide + "(" + n1 + " - " + firstValue + ")";
                }
            } else {
                if (mainSplit1 % n1 == 0) {
                    firstValue = mainSplit1 / n1;
                    guide = guide + "(" + n1 + " x " + firstValue + ")";
                } else {
                    firstValue = mainSplit1 - n1;
                    guide = guide + "(" + n1 + " + " + firstValue + ")";
                }
            }

            guide = guide + " + ";

            // Find result for n2
            if (n2 >= mainSplit2) {
                if (n2 % mainSplit2 == 0) {
                    secondValue = n2 / mainSplit2;
                    guide = guide + "(" + n2 + " ÷ " + secondValue + ")";
                } else {
                    secondValue = n2 - mainSplit2;
                    guide = guide + "(" + n2 + " - " + secondValue + ")";
                }
            } else {
                if (mainSplit2 % n2 == 0) {
                    secondValue = mainSplit2 / n2;
                    guide = guide + "(" + n2 + " x " + secondValue + ")";
                } else {
                    secondValue = mainSplit2 - n2;
                    guide = guide + "(" + n2 + " + " + secondValue + ")";
                }
            }
        } else if (mainState == 4) {
            // Difference split: mainSplit1 is at least 25 + cardLevel - 1, and mainSplit2 =
            // mainSplit1 - 24; e.g. card 5 draws 29..33, and a draw of 30 pairs with 6.
            int mainSplit1 = new Random().nextInt((chunksToAdd * 2) + 1) + 25 + (cardLevel - 1);
            int mainSplit2 = mainSplit1 - 24;

            // Find result for n1
            if (n1 >= mainSplit1) {
                if (n1 % mainSplit1 == 0) {
                    firstValue = n1 / mainSplit1;
                    guide = guide + "(" + n1 + " ÷ " + firstValue + ")";
                } else {
                    firstValue = n1 - mainSplit1;
                    guide = guide + "(" + n1 + " - " + firstValue + ")";
                }
            } else {
                if (mainSplit1 % n1 == 0) {
                    firstValue = mainSplit1 / n1;
                    guide = guide + "(" + n1 + " x " + firstValue + ")";
                } else {
                    firstValue = mainSplit1 - n1;
                    guide = guide + "(" + n1 + " + " + firstValue + ")";
                }
            }

            // The first bracket evaluates to mainSplit1 and the second to mainSplit1 - 24, so
            // subtracting them gives 24.
            guide = guide + " - ";

            // Find result for n2
            if (n2 >= mainSplit2) {
                if (n2 % mainSplit2 == 0) {
                    secondValue = n2 / mainSplit2;
                    guide = guide + "(" + n2 + " ÷ " + secondValue + ")";
                } else {
                    secondValue = n2 - mainSplit2;
                    guide = guide + "(" + n2 + " - " + secondValue + ")";
                }
            } else {
                if (mainSplit2 % n2 == 0) {
                    secondValue = mainSplit2 / n2;
                    guide = guide + "(" + n2 + " x " + secondValue + ")";
                } else {
                    secondValue = mainSplit2 - n2;
                    guide = guide + "(" + n2 + " + " + secondValue + ")";
                }
            }
        }

        // PlaceNumbers shuffles the four values into num1..num4 and, for new or exam questions,
        // saves them before play; PrepareSolution needs guide, which is complete here.
        PlaceNumbers(n1, n2, firstValue, secondValue);
        PrepareSolution();

        // Writes the shuffled values and clears tags; in the exam path this is the only tile
        // update until the player accepts ExamDialog and NewGame runs.
        number1.setText(methods.ReplaceNumber(num1));
        number2.setText(methods.ReplaceNumber(num2));
        number3.setText(methods.ReplaceNumber(num3));
        number4.setText(methods.ReplaceNumber(num4));
        number1.setTag("");
        number2.setTag("");
        number3.setTag("");
        number4.setTag("");
    }

    /**
     * Shuffles the four values into num1..num4, then either records an exam attempt and waits for
     * the player to start it through ExamDialog, or saves a new question row (if there was none)
     * and starts the game.
     */
    public void PlaceNumbers(int n1, int n2, int n3, int n4) {
        List<Integer> all = new ArrayList<>();
        all.add(n1); all.add(n2); all.add(n3); all.add(n4);

        // Shuffle numbers in all
        for(int i = 0; i < 4; i++) {
            // Draws one remaining value per slot and removes it, so each value lands in exactly
            // one slot; e.g. [8, 5, 2, 1] with draws 2, 0, 1, 0 gives num1 = 2, num2 = 8, num3 =
            // 1, num4 = 5.
            int placeLocation = new Random().nextInt(all.size());
            if (i == 0) {
                num1 = all.get(placeLocation);
            } else if (i == 1) {
                num2 = all.get(placeLocation);
            } else if (i == 2) {
                num3 = all.get(placeLocation);
            } else {
                num4 = all.get(placeLocation);
            }

            // placeLocation is an int, so this calls the index overload of remove rather than
            // removing by value.
            all.remove(placeLocation);
        }

        // New game
        if (numberLevel % applicationData.levelCount == 0) {
            // Exam: the row's num1 field holds the try count and the tile numbers are not saved,
            // so each exam attempt gets new numbers.
            try {
                // Save the exam with its try number
                if (applicationData.DBHelper == null) {
                    applicationData.DBHelper = new DataBaseHelper(getActivity());
                }

                // Add level to DB
                if (tryCount == 0) {
                    // First attempt (tryCount 0 from ResetGame, no row yet) inserts the row with
                    // try 1; later attempts arrive with the stored count from FindNumbers and save
                    // it plus one, e.g. stored 2 becomes 3.
                    tryCount++;
                    applicationData.DBHelper.addLevel(classes.new Level(cardLevel, numberLevel, tryCount, 0, 0, 0, guide, 0));
                } else {
                    tryCount++;
                    applicationData.DBHelper.updateLevel(cardLevel, numberLevel, tryCount);
                }

                // The game and its stopwatch start only when the player accepts the dialog, which
                // receives the card and the attempt number.
                ExamDialog dialog = ExamDialog.newInstance(cardLevel, tryCount);
                dialog.SetListener(new ExamDialog.OnSetClickListener() {
                    @Override
                    public void onAccept() {
                        NewGame(true);
                    }
                });

                dialog.show(getActivity().getSupportFragmentManager(), "examDialog");

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // New ordinary question: its numbers and solution are saved with 0 stars before play,
            // so FindNumbers can reload the same set if the player leaves unsolved.
            if (level == null) {
                // Store the numbers in database
                try {
                    if (applicationData.DBHelper == null) {
                        applicationData.DBHelper = new DataBaseHelper(getActivity());
                    }

                    // Add level to DB
                    applicationData.DBHelper.addLevel(classes.new Level(cardLevel, numberLevel ,num1, num2, num3, num4, guide, 0));

                    // Start game
                    NewGame(true);

                } catch (IOException e) {
                    // If saving fails the game does not start.
                    e.printStackTrace();
                }
            } else {
                // Replay: the numbers stay unsaved and play starts at once.
                NewGame(true);
            }
        }
    }

    /**
     * Handles a tile tap. A repeat tap on the selected tile deselects it; any other tap selects
     * the tapped tile, and if an operator is chosen and a tile was already selected, the earlier
     * tile is the left operand and the tapped tile the right. A valid result slides the earlier
     * tile onto the tapped one, stores the value and the combined expression tag on the tapped
     * tile, and calls ResetButtons, leaving the tapped tile selected as the next left operand.
     */
    public void SelectNumber(final int locationNumber) {
        // Tutorial: each accepted tap advances guideIndex after 300 ms and shows the next pointer,
        // stopping at step 7.
        if (cardLevel == 1 && numberLevel == 1 && guideIndex < 7) {
            Handler eventHandler = new Handler();
            eventHandler.postDelayed(new Runnable() {
                public void run() {
                    guideIndex++;
                    ShowGuide(guideIndex);
                }
            }, 300);
        }

        // Deselect number
        if (locationNumber == selectedBtn) {
            // In the tutorial a repeat tap leaves the selection and highlight unchanged; elsewhere
            // it clears both.
            if (cardLevel != 1 || numberLevel != 1) {
                selectedBtn = 0;
                number1.setBackgroundResource(R.drawable.light_green_button);
                number2.setBackgroundResource(R.drawable.light_green_button);
                number3.setBackgroundResource(R.drawable.light_green_button);
                number4.setBackgroundResource(R.drawable.light_green_button);
            }

            return;
        } else {
            // Any other tap first clears every highlight; the tapped tile is re-highlighted just
            // below.
            number1.setBackgroundResource(R.drawable.light_green_button);
            number2.setBackgroundResource(R.drawable.light_green_button);
            number3.setBackgroundResource(R.drawable.light_green_button);
            number4.setBackgroundResource(R.drawable.light_green_button);
        }

        // Get previous widget
        if(locationNumber == 1) {
            number1.setBackgroundResource(R.drawable.dark_green_button);

            // A merge needs both an operator and an earlier selected tile; with no operator, or
            // nothing selected before, the tap only moves the selection.
            if (selectedOperand != 0) {
                if (selectedBtn == 2) {
                    // Values are parsed back from the tile texts, so tile text must stay an
                    // integer that Integer.parseInt accepts. Here tile 2, selected earlier, is the
                    // left operand n1 and tile 1 the right operand n2.
                    int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    // Validation, repeated for every pair: subtraction below zero is refused (5 -
                    // 7) while zero is allowed (5 - 5); division is refused when the quotient is
                    // below 1 or when it leaves a remainder. Addition and multiplication always
                    // pass.
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        // The zero check covers a tile that a 5 - 5 merge turned into 0; dividing
                        // by it yields 0 here and is refused below.
                        result = n2 == 0 ? 0 : n1 / n2;

                        // The quotient test runs before the remainder test: e.g. 4 ÷ 8 reports
                        // no_divide, while 12 ÷ 5 passes it and reports only_integer.
                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        // This value is not checked further; only subtraction and division can be
                        // refused.
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 2 slides one cell left onto tile 1 while fading; the merge itself
                        // happens when the 300 ms slide ends.
                        number2.animate().translationX(-translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number2.setVisibility(View.INVISIBLE);
                                // Values are read again at the end of the slide and
                                // selectedOperand is read now, so an operator chosen during the
                                // slide is the one applied.
                                int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                                // Starts as the right operand; each operator branch below
                                // overwrites it.
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                // An untouched tile contributes its bare number, a merged tile its
                                // tag in brackets; e.g. tile 2 tagged 5 + 1 and untouched tile 1
                                // holding 4, with x, give the tag (5 + 1) x 4.
                                if (number1.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number1.getTag() + ")";
                                }

                                if (number2.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number2.getTag() + ")";
                                }

                                // The earlier (left) operand is written first, so the tag reads in
                                // the order the player built it.
                                number1.setTag(n2Text + operand + n1Text);


                                number1.setText(methods.ReplaceNumber(result));
                                // lastResult must be set before ResetButtons, which compares it
                                // with 24 when one tile is left.
                                lastResult = result;

                                // Counts the merge, clears the operator, and finishes the game
                                // when this was the third merge.
                                ResetButtons();

                                // A 200 ms grow to 110% that reverses once, marking the tile that
                                // now holds the new value.
                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        // A refused move shows the matching toast; the operator stays chosen and
                        // the tapped tile becomes the selection, so the next tile tap retries with
                        // it as the left operand.
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 3) {
                    // Tile 3, selected earlier, is the left operand and tile 1 the right.
                    int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 3 slides one cell up onto tile 1.
                        number3.animate().translationY(-translateY).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number3.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number1.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number1.getTag() + ")";
                                }

                                if (number3.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number3.getTag() + ")";
                                }

                                number1.setTag(n2Text + operand + n1Text);


                                number1.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 4) {
                    // Tile 4, selected earlier, is the left operand and tile 1 the right.
                    int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 4 moves one cell up and one cell left, diagonally onto tile 1.
                        number4.animate().translationY(-translateY).translationX(-translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number4.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number1.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number1.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number1.getTag() + ")";
                                }

                                if (number4.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number4.getTag() + ")";
                                }

                                number1.setTag(n2Text + operand + n1Text);


                                number1.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number1, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // Tile 1 is recorded as selected whether or not a merge happened, so the merge's
            // slide-end sees selectedBtn = 1 and ResetButtons treats tile 1 as the surviving tile.
            selectedBtn = 1;
        } else if(locationNumber == 2) {
            // Tile 2 branch: same rules as tile 1, with tile 2 as the survivor of any merge.
            number2.setBackgroundResource(R.drawable.dark_green_button);
            if (selectedOperand != 0) {
                if (selectedBtn == 1) {
                    // Tile 1 is the left operand and tile 2 the right.
                    int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 1 slides one cell right onto tile 2.
                        number1.animate().translationX(translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number1.setVisibility(View.INVISIBLE);

                                int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number2.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number2.getTag() + ")";
                                }

                                if (number1.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number1.getTag() + ")";
                                }

                                // The combined expression is written onto tile 2, the surviving
                                // tile.
                                number2.setTag(n2Text + operand + n1Text);


                                number2.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 3) {
                    // Tile 3 is the left operand and tile 2 the right.
                    int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 3 moves one cell up and one right, diagonally onto tile 2.
                        number3.animate().translationY(-translateY).translationX(translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number3.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number2.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number2.getTag() + ")";
                                }

                                if (number3.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number3.getTag() + ")";
                                }

                                number2.setTag(n2Text + operand + n1Text);


                                number2.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 4) {
                    // Tile 4 is the left operand and tile 2 the right.
                    int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 4 slides one cell up onto tile 2.
                        number4.animate().translationY(-translateY).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number4.setVisibility(View.INVISIBLE);

                                int n2 = Integer.parseInt(String.valueOf(number2.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number2.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number2.getTag() + ")";
                                }

                                if (number4.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number4.getTag() + ")";
                                }

                                number2.setTag(n2Text + operand + n1Text);


                                number2.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number2, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // Tile 2 is now the selection for the next step.
            selectedBtn = 2;
        } else if(locationNumber == 3) {
            // Tile 3 branch: tile 3 survives any merge.
            number3.setBackgroundResource(R.drawable.dark_green_button);
            if (selectedOperand != 0) {
                if (selectedBtn == 1) {
                    // Tile 1 is the left operand and tile 3 the right.
                    int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 1 slides one cell down onto tile 3.
                        number1.animate().translationY(translateY).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number1.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number3.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number3.getTag() + ")";
                                }

                                if (number1.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number1.getTag() + ")";
                                }

                                number3.setTag(n2Text + operand + n1Text);


                                number3.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 2) {
                    // Tile 2 is the left operand and tile 3 the right.
                    int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 2 moves one cell down and one left, diagonally onto tile 3.
                        number2.animate().translationY(translateY).translationX(-translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number2.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number3.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number3.getTag() + ")";
                                }

                                if (number2.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number2.getTag() + ")";
                                }

                                number3.setTag(n2Text + operand + n1Text);


                                number3.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 4) {
                    // Tile 4 is the left operand and tile 3 the right.
                    int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 4 slides one cell left onto tile 3.
                        number4.animate().translationX(-translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number4.setVisibility(View.INVISIBLE);
                                int n2 = Integer.parseInt(String.valueOf(number3.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number4.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number3.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number3.getTag() + ")";
                                }

                                if (number4.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number4.getTag() + ")";
                                }

                                number3.setTag(n2Text + operand + n1Text);


                                number3.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number3, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // Tile 3 is now the selection for the next step.
            selectedBtn = 3;
        } else if(locationNumber == 4) {
            // Tile 4 branch: tile 4 survives any merge.
            number4.setBackgroundResource(R.drawable.dark_green_button);
            if (selectedOperand != 0) {
                if (selectedBtn == 1) {
                    // Tile 1 is the left operand and tile 4 the right.
                    int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 1 moves one cell down and one right, diagonally onto tile 4.
                        number1.animate().translationY(translateY).translationX(translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number1.setVisibility(View.INVISIBLE);

                                int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number1.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number4.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number4.getTag() + ")";
                                }

                                if (number1.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number1.getTag() + ")";
                                }

                                number4.setTag(n2Text + operand + n1Text);

                                number4.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 2) {
                    // Tile 2 is the left operand and tile 4 the right.
                    int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 2 slides one cell down onto tile 4.
                        number2.animate().translationY(translateY).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number2.setVisibility(View.INVISIBLE);

                                int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number2.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number4.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number4.getTag() + ")";
                                }

                                if (number2.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number2.getTag() + ")";
                                }

                                number4.setTag(n2Text + operand + n1Text);

                                number4.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (selectedBtn == 3) {
                    // Tile 3 is the left operand and tile 4 the right.
                    int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                    int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                    int result = 0;

                    boolean isValid = true; int errorMode = 0;
                    if (selectedOperand == 2) {
                        result = n1 - n2;

                        if (result < 0) {
                            isValid = false;
                            errorMode = 1;
                        }
                    } else if (selectedOperand == 4){
                        result = n2 == 0 ? 0 : n1 / n2;

                        if (result < 1) {
                            isValid = false;
                            errorMode = 2;
                        } else if (n1 % n2 != 0) {
                            isValid = false;
                            errorMode = 3;
                        }
                    } else {
                        result = n2 + n1;
                    }

                    if (isValid) {
                        // Tile 3 slides one cell right onto tile 4.
                        number3.animate().translationX(translateX).alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                number3.setVisibility(View.INVISIBLE);

                                int n2 = Integer.parseInt(String.valueOf(number4.getText()));
                                int n1 = Integer.parseInt(String.valueOf(number3.getText()));
                                int result = n2;

                                String operand = ""; String n1Text = ""; String n2Text = "";
                                if (selectedOperand == 1) {
                                    operand = " + ";
                                    result = n1 + n2;
                                } else if (selectedOperand == 2) {
                                    operand = " - ";
                                    result = n1 - n2;
                                } else if (selectedOperand == 3) {
                                    operand = " x ";
                                    result = n1 * n2;
                                } else if (selectedOperand == 4){
                                    operand = " ÷ ";
                                    result = n1 / n2;
                                }

                                if (number4.getTag().equals("")) {
                                    n1Text = String.valueOf(n2);
                                } else {
                                    n1Text = "(" + number4.getTag() + ")";
                                }

                                if (number3.getTag().equals("")) {
                                    n2Text = String.valueOf(n1);
                                } else {
                                    n2Text = "(" + number3.getTag() + ")";
                                }

                                number4.setTag(n2Text + operand + n1Text);

                                number4.setText(methods.ReplaceNumber(result));
                                lastResult = result;

                                ResetButtons();

                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(number4, pvhX, pvhY);
                                animator.setDuration(200);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    } else {
                        if (errorMode == 1) {
                            Toast.makeText(getActivity(), R.string.no_negative, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 2) {
                            Toast.makeText(getActivity(), R.string.no_divide, Toast.LENGTH_LONG).show();
                        } else if (errorMode == 3) {
                            Toast.makeText(getActivity(), R.string.only_integer, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // Tile 4 is now the selection for the next step.
            selectedBtn = 4;
        }
    }

    /**
     * Chooses an operator: clears every operator highlight, stores the code 1..4 (+, -, x, ÷) in
     * selectedOperand, and highlights only the chosen button. A later choice replaces an earlier
     * one; SelectNumber applies it on the next tile tap and ResetButtons clears it after a merge.
     */
    public void SelectOperand(int locationOperand) {
        addBtn.setBackgroundResource(0); minusBtn.setBackgroundResource(0); multiplyBtn.setBackgroundResource(0); divideBtn.setBackgroundResource(0);
        addIcon.setImageResource(R.drawable.add_orange); minusIcon.setImageResource(R.drawable.minus_orange);
        multiplyIcon.setImageResource(R.drawable.multiply_orange); divideIcon.setImageResource(R.drawable.divide_orange);

        // Tutorial: advance to the next guide step after 300 ms, as SelectNumber does.
        if (cardLevel == 1 && numberLevel == 1 && guideIndex < 7) {
            Handler eventHandler = new Handler();
            eventHandler.postDelayed(new Runnable() {
                public void run() {
                    guideIndex++;
                    ShowGuide(guideIndex);
                }
            }, 300);
        }

        // Any code other than 1, 2 or 3 highlights divide.
        selectedOperand = locationOperand;
        if (locationOperand == 1) {
            addBtn.setBackgroundResource(R.drawable.orange_button);
            addIcon.setImageResource(R.drawable.add_white);
        } else if (locationOperand == 2) {
            minusBtn.setBackgroundResource(R.drawable.orange_button);
            minusIcon.setImageResource(R.drawable.minus_white);
        } else if (locationOperand == 3) {
            multiplyBtn.setBackgroundResource(R.drawable.orange_button);
            multiplyIcon.setImageResource(R.drawable.multiply_white);
        } else {
            divideBtn.setBackgroundResource(R.drawable.orange_button);
            divideIcon.setImageResource(R.drawable.divide_white);
        }
    }

    /**
     * Called once per completed merge. Four tiles need three merges; on the third, one tile is
     * left and its value decides the game: 24 wins, anything else loses. The survivor slides
     * toward the top row's middle, gets a star or orange background, and EndGame runs when that
     * slide ends. Every call clears the operator choice.
     */
    public void ResetButtons() {
        // Runs 4 → 3 → 2 → 1 over the three merges; NewGame resets it to 4.
        numbersLeft--;

        if (numbersLeft == 1) {
            // Check for 24
            if (lastResult == 24) {
                // Stops any tutorial pulse and hides its pointers before the win is shown.
                ClearGuide();
                //Check the selected button
                if (selectedBtn == 1) {
                    // selectedBtn already names the surviving tile, because SelectNumber set it
                    // before this slide-end callback ran; its tag holds the whole expression, e.g.
                    // (8 ÷ 2) x (5 + 1).
                    equation = (String) number1.getTag();
                    // Tile 1 shifts about half a cell right, toward the middle of the top row.
                    number1.animate().translationX(translateCenterX).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The star background marks a solved game; EndGame(true) runs only
                            // after the 300 ms slide.
                            number1.setBackgroundResource(R.drawable.star_button);
                            EndGame(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 2) {
                    // Tile 2 shifts about half a cell left.
                    equation = (String) number2.getTag();
                    number2.animate().translationX(-translateCenterX).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number2.setBackgroundResource(R.drawable.star_button);
                            EndGame(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 3) {
                    // Tile 3 moves about half a cell right and one row up, into the top row.
                    equation = (String) number3.getTag();
                    number3.animate().translationX(translateCenterX).translationY(-translateY).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number3.setBackgroundResource(R.drawable.star_button);
                            EndGame(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 4) {
                    // Tile 4 moves about half a cell left and one row up.
                    equation = (String) number4.getTag();
                    number4.animate().translationX(-translateCenterX).translationY(-translateY).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number4.setBackgroundResource(R.drawable.star_button);
                            EndGame(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }


            } else {
                //Check the selected button
                if (selectedBtn == 1) {
                    // Loss: the same movements, with an orange background instead of the star and
                    // EndGame(false) after the slide.
                    equation = (String) number1.getTag();
                    number1.animate().translationX(translateCenterX).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number1.setBackgroundResource(R.drawable.orange_button);
                            EndGame(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 2) {
                    equation = (String) number2.getTag();
                    number2.animate().translationX(-translateCenterX).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number2.setBackgroundResource(R.drawable.orange_button);
                            EndGame(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 3) {
                    equation = (String) number3.getTag();
                    number3.animate().translationX(translateCenterX).translationY(-translateY).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number3.setBackgroundResource(R.drawable.orange_button);
                            EndGame(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else if (selectedBtn == 4) {
                    equation = (String) number4.getTag();
                    number4.animate().translationX(-translateCenterX).translationY(-translateY).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number4.setBackgroundResource(R.drawable.orange_button);
                            EndGame(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });

                }
            }
        }

        // Highlights and the operator choice are cleared after every merge, so each merge needs a
        // fresh operator tap.
        addIcon.setImageResource(R.drawable.add_orange);
        minusIcon.setImageResource(R.drawable.minus_orange);
        multiplyIcon.setImageResource(R.drawable.multiply_orange);
        divideIcon.setImageResource(R.drawable.divide_orange);

        addBtn.setBackgroundResource(0);
        minusBtn.setBackgroundResource(0);
        multiplyBtn.setBackgroundResource(0);
        divideBtn.setBackgroundResource(0);

        selectedOperand = 0;
    }

    /**
     * Finishes a game. It flags the end on MainActivity, stops the stopwatch, and swaps the
     * solution tools for the star counter. On a win it scores stars (or the exam hint prize),
     * saves them, advances the question position, saves the new frontier if this was the frontier,
     * broadcasts updates and fades in the result panel. On a loss it plays the lose sound and
     * fades in the fail panel without touching progress.
     */
    @SuppressLint("SetTextI18n")
    public void EndGame(boolean result) {
        ((MainActivity)getActivity()).gameEnd = true;
        // hasWon lets ResetGame fade the right panel and tells refresh whether to undo the
        // advance.
        hasWon = result;
        // Removing the tick freezes seconds at the value scored below.
        timeHandler.removeCallbacks(timeRunnable);

        // The solution tools disappear and the star counter takes their place.
        solutionBtn.setVisibility(View.INVISIBLE);
        solutionValueHolder.setVisibility(View.INVISIBLE);
        starBtn.setVisibility(View.VISIBLE);

        // Stays 0 for exams, which are scored in hints.
        int currentStar = 0;
        if (result) {
            gameEquation.setText(methods.ReplaceNumber(equation));
            PlaySound(winPlayer, winPlayerPrepared);

            // Stars from solve time: at most firstLimit seconds gives 3, at most secondLimit gives
            // 2, slower gives 1; e.g. a card 1 question solved in 14 s gives 2. At 3 stars the
            // replay button is removed from layout on screens under 640 high and only hidden
            // otherwise.
            if (seconds <= firstLimit) {
                if (screenHeight < 640) {
                    refreshResultBtn.setVisibility(View.GONE);
                } else {
                    refreshResultBtn.setVisibility(View.INVISIBLE);
                }

                currentStar = 3;
            } else if (seconds <= secondLimit) {
                refreshResultBtn.setVisibility(View.VISIBLE);
                currentStar = 2;
            } else {
                refreshResultBtn.setVisibility(View.VISIBLE);
                currentStar = 1;
            }

            // The tutorial earns no stars and offers no replay.
            if (cardLevel == 1 && numberLevel == 1) {
                if (screenHeight < 640) {
                    refreshResultBtn.setVisibility(View.GONE);
                } else {
                    refreshResultBtn.setVisibility(View.INVISIBLE);
                }

                currentStar = 0;
            }

            // Two purchases set stars to 3; one purchase caps them at 2, e.g. a three-star time
            // with one purchase records 2.
            if (purchaseStep == 2) {
                if (screenHeight < 640) {
                    refreshResultBtn.setVisibility(View.GONE);
                } else {
                    refreshResultBtn.setVisibility(View.INVISIBLE);
                }

                currentStar = 3;
            }

            if (purchaseStep == 1 && currentStar > 2) {
                currentStar = 2;
            }

            // Check for exam
            boolean isExam = false; boolean isGuide = false;
            // Exam win: shows the card's icon and colour, hides the star row and replay, and turns
            // the next button into next-level; the reward is hints, not stars.
            if (numberLevel % applicationData.levelCount == 0) {
                isExam = true;

                // Update ui
                gameEncouragementIcon.setVisibility(View.VISIBLE);
                levelStarHolder.setVisibility(View.INVISIBLE);
                if (screenHeight < 640) {
                    refreshResultBtn.setVisibility(View.GONE);
                } else {
                    refreshResultBtn.setVisibility(View.INVISIBLE);
                }

                refreshBtn.setVisibility(View.INVISIBLE);
                nextBtn.setText(getString(R.string.next_level));
                gamePassedRemaining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));

                // Beyond cardCount the secret icon and colour are used; otherwise the card's own
                // entries at cardLevel - 1.
                if (cardLevel > applicationData.cardCount) {
                    gameEncouragementIcon.setText(getString(R.string.level8Icon));
                    gameEncouragementIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
                    gameEncouragement.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
                } else {
                    gameEncouragementIcon.setText(getString(levelIcons.get(cardLevel-1)));
                    gameEncouragementIcon.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(cardLevel-1)));
                    gameEncouragement.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(cardLevel-1)));
                }

                gamePrizeHolder.setVisibility(View.VISIBLE);
                // Starts the endless bulb pulse; the non-exam branch stops it.
                AnimatePrizeBulbs(true);
                gameEncouragement.setText(getString(R.string.you_grew));

                // The hint prize is 6 - tryCount minus a time penalty of 0 up to 30 s, 1 up to 45
                // s, 2 up to 60 s, 3 up to 90 s, 4 up to 120 s and 5 beyond, floored at 0. E.g.
                // the first try (tryCount 1) in 50 s gives 5 - 2 = 3; the third try in 100 s gives
                // 3 - 4, clamped to 0.
                int prizeCount = 5 - tryCount + 1;
                int timePenalty = 5;
                if (seconds <= 30) {
                    timePenalty = 0;
                } else if (seconds > 30 && seconds <= 45) {
                    timePenalty = 1;
                } else if (seconds > 45 && seconds <= 60) {
                    timePenalty = 2;
                } else if (seconds > 60 && seconds <= 90) {
                    timePenalty = 3;
                } else if (seconds > 90 && seconds <= 120) {
                    timePenalty = 4;
                }

                prizeCount = prizeCount - timePenalty;
                if (prizeCount < 0) {
                    prizeCount = 0;
                }

                gamePrizeValue.setText(methods.ReplaceNumber("x" + prizeCount));

                // Confetti starts 200 ms after the panel starts appearing.
                Handler handler = new Handler(); handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonConfetti.rainingConfetti(mainContainer, confettiColors).oneShot().setTTL(300).enableFadeOut(Utils.getDefaultAlphaInterpolator());
                    }
                }, 200);

                final int finalPrize = prizeCount;
                // After 1 s the prize is added to the hint total, written to the PLAYER_HINT_COUNT
                // preference, and both the application and this screen refresh their hint
                // displays.
                handler = new Handler(); handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applicationData.playerHintCount = applicationData.playerHintCount + finalPrize;

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("PLAYER_HINT_COUNT", applicationData.playerHintCount);
                        editor.apply();
                        applicationData.UpdateHints();

                        UpdateHints();
                    }
                }, 1000);

                try {
                    if (applicationData.DBHelper == null) {
                        applicationData.DBHelper = new DataBaseHelper(getActivity());
                    }

                    // The exam row's star value is set to 0, since exams pay out in hints.
                    applicationData.DBHelper.updateLevelStars(cardLevel,numberLevel, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Ordinary win: stars are shown except in the tutorial, where isGuide leads to the
                // guide-finished dialog instead.
                if (cardLevel == 1 && numberLevel == 1) {
                    isGuide = true;
                    levelStarHolder.setVisibility(View.INVISIBLE);
                } else {
                    levelStarHolder.setVisibility(View.VISIBLE);
                }

                gameEncouragementIcon.setVisibility(View.GONE);
                gamePrizeHolder.setVisibility(View.INVISIBLE);
                // Stops a bulb pulse left over from an earlier exam.
                AnimatePrizeBulbs(false);

                gamePassedRemaining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xsmall_text));

                if (seconds < 10) {
                    gameEncouragement.setText(getString(resultTitles.get(4)));
                } else if (seconds < 20) {
                    gameEncouragement.setText(getString(resultTitles.get(3)));
                } else if (seconds < 30) {
                    gameEncouragement.setText(getString(resultTitles.get(2)));
                } else if (seconds < 40) {
                    gameEncouragement.setText(getString(resultTitles.get(1)));
                } else {
                    gameEncouragement.setText(getString(resultTitles.get(0)));
                }

                // Check for last card
                if ((numberLevel + 1) == applicationData.levelCount && applicationData.playerCardLevel > cardLevel) {
                    // Winning the last counted question of a card the player has already finished,
                    // whose next question would be its exam, counts as a replay so that exam is
                    // skipped.
                    alreadyPassed = true;
                }

                // Before an unpassed exam the next button reads go-to-exam; otherwise it shows the
                // questions left, levelCount - numberLevel, e.g. 3 with levelCount 10 at question
                // 7.
                if (numberLevel == (applicationData.levelCount - 1) && !alreadyPassed) {
                    nextBtn.setText(getString(R.string.go_to_exam));
                    gamePassedRemaining.setText(getString(R.string.finish_level));
                } else {
                    nextBtn.setText(getString(R.string.next_question));
                    gamePassedRemaining.setText(getString(R.string.until_card_end, methods.ReplaceNumber(applicationData.levelCount - numberLevel)));
                }

                // Save stars
                try {
                    // Keep the best star count
                    int savedStar = currentStar >= oldStarCount ? currentStar : oldStarCount;

                    // Update levels database
                    DataBaseHelper dbhelper = new DataBaseHelper(getActivity());
                    // Stores the better of this run and oldStarCount (0 unless FindNumbers loaded
                    // a replay), so a replay never lowers a saved score; e.g. stored 3 and now 2
                    // keeps 3.
                    dbhelper.updateLevelStars(cardLevel,numberLevel, savedStar);
                    // This helper is separate from applicationData.DBHelper and is closed right
                    // after the update.
                    dbhelper.closeDatabase();

                    // Update trophy json
                    ((MainActivity)getActivity()).GenerateStarJSON();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Check for player limits
            boolean playerProgress = false;

            // Only a win at the player's frontier moves the saved frontier; replays and earlier
            // questions leave it unchanged.
            if (numberLevel == applicationData.playerWordLevel && cardLevel == applicationData.playerCardLevel) {
                playerProgress = true;
            }

            // Calculate next card
            numberLevel++;
            // Advance: going past levelCount wraps to question 1 of the next card, e.g. with
            // levelCount 10 a won question 10 on card 2 becomes card 3 question 1, and the panel
            // announces the new card or, beyond cardCount, a secret card.
            if (numberLevel > applicationData.levelCount) {
                numberLevel = 1;
                cardLevel++;

                if (cardLevel > applicationData.cardCount) {
                    gamePassedRemaining.setText(getString(R.string.grew_up_secret));
                } else {
                    gamePassedRemaining.setText(getString(R.string.grew_up, getString(levelNames.get(cardLevel - 1))));
                }

                // Card-change animation: the remaining-text hides, the icon shrinks to 0 between
                // 1000 ms and 1300 ms, at 1300 ms it takes the new card's icon and colours and
                // grows back, and at 1600 ms the text fades in.
                gamePassedRemaining.setAlpha(0);
                gameEncouragementIcon.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300).setStartDelay(1000);

                Handler handler = new Handler(); handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cardLevel > applicationData.cardCount) {
                            gameEncouragementIcon.setText(getString(R.string.level8Icon));
                            gameEncouragementIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
                            gameEncouragement.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
                            gamePassedRemaining.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
                        } else {
                            gameEncouragementIcon.setText(getString(levelIcons.get(cardLevel - 1)));
                            gameEncouragementIcon.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(cardLevel - 1)));
                            gamePassedRemaining.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(cardLevel - 1)));
                            gameEncouragement.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(cardLevel - 1)));
                        }

                        gameEncouragementIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300);
                    }
                }, 1300);

                handler = new Handler(); handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gamePassedRemaining.animate().alpha(1).setDuration(200);
                    }
                }, 1600);

            } else if (numberLevel == applicationData.levelCount && applicationData.playerCardLevel > cardLevel) {
                // Skip the exam of an already passed card
                numberLevel++;
                // numberLevel was levelCount, so after the increment this test always holds and
                // the position moves to question 1 of the next card.
                if (numberLevel > applicationData.levelCount) {
                    numberLevel = 1;
                    cardLevel++;
                }
            }

            // Check for secret levels (A new card is created)
            if (cardLevel > applicationData.cardCount + applicationData.extraCardCount) {
                // Moving past every regular and unlocked secret card unlocks one more secret card,
                // and newCardCreated makes the next button leave the screen. The refresh extra on
                // updateCardIntent tells receivers whether a card was added.
                applicationData.extraCardCount += 1;
                newCardCreated = true;

                Intent intent = new Intent("updateCardIntent");
                intent.putExtra("refresh", true);
                getActivity().sendBroadcast(intent);
            } else {
                newCardCreated = false;

                Intent intent = new Intent("updateCardIntent");
                intent.putExtra("refresh", false);
                getActivity().sendBroadcast(intent);
            }

            // Change player level
            if (playerProgress) {
                // Save to preferences
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sp.edit();
                // The frontier saved is the position just advanced to, together with the secret
                // card count; applicationData then reloads its levels.
                editor.putInt("PLAYER_CARD_LEVEL", cardLevel);
                editor.putInt("PLAYER_NUMBER_LEVEL", numberLevel);
                editor.putInt("PLAYER_EXTRA_CARDS", applicationData.extraCardCount);
                editor.apply();

                // Update levels
                applicationData.UpdateLevels();
            }

            // Run update intent
            Intent intent = new Intent("updateIntent");
            // updateIntent goes out on every win so other screens can refresh.
            getActivity().sendBroadcast(intent);

            // Reference vars
            final boolean finalIsExam = isExam;
            final boolean finalIsGuide = isGuide;
            final int finalCurrentStar = currentStar;

            // Show the result holder
            resultHolder.setAlpha(0);
            // Fading the operator row to 0 disables the operator buttons until ResetGame restores
            // it.
            operandHolder.animate().alpha(0).setDuration(250);
            resultHolder.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    resultHolder.setVisibility(View.VISIBLE);

                    // When the panel starts appearing, the tutorial shows the guide-finished
                    // dialog, an exam shows nothing more, and any other win animates its stars.
                    if (finalIsExam || finalIsGuide) {
                        if (finalIsGuide) {
                            ConsentIconDialog dialog = ConsentIconDialog.newInstance(getString(R.string.guide_ended), getString(R.string.guide_ended_desc_1), getString(R.string.guide_ended_desc_2),
                                    getString(R.string.continue_pay), "", getString(R.string.helpDarkIcon), R.drawable.blue_circle, R.drawable.blue_btn);
                            dialog.SetListener(new ConsentIconDialog.OnSetClickListener() {
                                @Override
                                public void onAccept() {
                                }

                                @Override
                                public void onReject() {

                                }
                            });

                            dialog.show(getActivity().getSupportFragmentManager(), "consentIconDialog");
                        }
                    } else {
                        AnimateStars(finalCurrentStar);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {}

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

        } else {
            // Loss: no progress change; a random title is shown and the fail panel fades in while
            // the operator row fades out.
            PlaySound(losePlayer, losePlayerPrepared);
            gameFailed.setText(getString(failTitles.get(new Random().nextInt(failTitles.size()))));

            failHolder.setAlpha(0);
            operandHolder.animate().alpha(0).setDuration(250);
            failHolder.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    failHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Fades the three result stars in one after another (0, 300 and 600 ms delays) from 102%
     * scale, colouring the first currentStar gold and the rest gray; a count other than 1 or 2
     * colours all three gold.
     */
    public void AnimateStars(int currentStar) {
        levelStar1.setAlpha(0);
        levelStar2.setAlpha(0);
        levelStar3.setAlpha(0);

        if (currentStar == 1) {
            levelStar1.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
            levelStar2.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            levelStar3.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        } else if (currentStar == 2) {
            levelStar1.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
            levelStar2.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
            levelStar3.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        } else {
            levelStar1.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
            levelStar2.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
            levelStar3.setTextColor(ContextCompat.getColor(getActivity(), R.color.trophyColor));
        }

        levelStar1.setScaleY(1.02f); levelStar1.setScaleX(1.02f);
        levelStar2.setScaleY(1.02f); levelStar2.setScaleX(1.02f);
        levelStar3.setScaleY(1.02f); levelStar3.setScaleX(1.02f);

        levelStar1.animate().scaleX(1.0f).scaleY(1.0f).alpha(1).setDuration(400);
        levelStar2.animate().scaleX(1.0f).scaleY(1.0f).alpha(1).setDuration(400).setStartDelay(300);
        levelStar3.animate().scaleX(1.0f).scaleY(1.0f).alpha(1).setDuration(400).setStartDelay(600);

        // Update stars
        Handler handler = new Handler();
        // After 1 s the star counter re-reads applicationData.playerStarCount.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                starCount.setText(methods.ReplaceNumber("x" + applicationData.playerStarCount));
            }
        }, 1000);
    }

    /**
     * true starts the jiggle animation on the refresh button; false clears any running one.
     */
    public void AnimateRefresh(boolean animate) {
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.jiggle_animation);
            refreshBtn.startAnimation(animation);
        } else {
            refreshBtn.clearAnimation();
        }
    }

    /**
     * Stops the tutorial pulse, returns every tile and operator button to full scale, and hides
     * all pointers.
     */
    public void ClearGuide() {
        if (numberAnimator != null) {
            numberAnimator.end();
            numberAnimator.cancel();
        }

        // Explicit scale resets leave no tile or button enlarged, whichever value the stopped
        // pulse ended on.
        number1.setScaleX(1.0f); number1.setScaleY(1.0f);
        number2.setScaleX(1.0f); number2.setScaleY(1.0f);
        number3.setScaleX(1.0f); number3.setScaleY(1.0f);
        number4.setScaleX(1.0f); number4.setScaleY(1.0f);

        addBtn.setScaleX(1.0f); addBtn.setScaleY(1.0f);
        minusBtn.setScaleX(1.0f); minusBtn.setScaleY(1.0f);
        multiplyBtn.setScaleX(1.0f); multiplyBtn.setScaleY(1.0f);
        divideBtn.setScaleX(1.0f); divideBtn.setScaleY(1.0f);

        number1Arrow.setVisibility(View.INVISIBLE);
        number2Arrow.setVisibility(View.INVISIBLE);
        number3Arrow.setVisibility(View.INVISIBLE);
        number4Arrow.setVisibility(View.INVISIBLE);
        operand1Arrow.setVisibility(View.INVISIBLE);
        operand2Arrow.setVisibility(View.INVISIBLE);
        operand3Arrow.setVisibility(View.INVISIBLE);
        operand4Arrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows tutorial step index: points an arrow at one tile or operator, pulses it, and slides in
     * the banner naming it. Steps 0, 2, 3 and 5 point at the numbers in guide tokens 0, 2, 4 and
     * 6; steps 1, 4 and 6 at the operators in tokens 1, 5 and 3; step 7 at firstWinner, which
     * holds the first bracket's value. The positions found are stored in the *Index fields that
     * the touch and click handlers check.
     */
    public void ShowGuide(int index) {
        ClearGuide();

        // Stripping spaces and brackets turns e.g. "(8 ÷ 2) x (5 + 1)" into "8÷2x5+1", which the
        // split below breaks into [8, ÷, 2, x, 5, +, 1].
        String cleanedGuide = guide.replace(" ", "");
        cleanedGuide = cleanedGuide.replace("(", "");
        cleanedGuide = cleanedGuide.replace(")", "");
        // Zero-width lookarounds split before and after each of +, x, ÷ and -, keeping the
        // operators as their own tokens; guide holds only positive numbers, so no - is a sign.
        String[] splitGuide = cleanedGuide.split("(?<=[+x÷-])|(?=[+x÷-])");
        // 0 = first number // 1 = first operand // 2 = second number // 3 = total operand
        // 4 = third number // 5 = second operand // 6 = fourth number

        List<TextView> widgetNumberList = Arrays.asList(number1, number2, number3, number4);
        List<TextView> widgetArrowList = Arrays.asList(number1Arrow, number2Arrow, number3Arrow, number4Arrow);
        List<TextView> widgetOperandArrowList = Arrays.asList(operand1Arrow, operand2Arrow, operand3Arrow, operand4Arrow);
        List<LinearLayout> widgetOperandBtnList = Arrays.asList(addBtn, minusBtn, multiplyBtn, divideBtn);
        // Value of the first bracket, shown at step 7, e.g. 8 ÷ 2 gives 4.
        String firstResult = GetResult(cleanedGuide, splitGuide[1], true);

        if (index == 0) {
            // First Number
            for(int i = 0; i < widgetNumberList.size(); i++) {
                TextView widget = widgetNumberList.get(i);

                // A tile matches when its text, passed through ReverseNumber, equals the token and
                // no earlier number step picked it; unset indices are 0 and compare as -1, so they
                // exclude nothing. With duplicates such as two 2s this keeps two steps from
                // pointing at the same tile.
                if (methods.ReverseNumber(String.valueOf(widget.getText())).equals(splitGuide[0]) && i != (firstNumberIndex1-1) &&
                    i != (firstNumberIndex2-1) && i != (secondNumberIndex1-1) && i != (secondNumberIndex2-1)) {
                    firstNumber1 = widget;
                    firstNumberIndex1 = i+1;
                    widgetArrowList.get(i).setVisibility(View.VISIBLE);
                    // Pulses the target between 100% and 104% each second until ClearGuide stops
                    // it.
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widget, PropertyValuesHolder.ofFloat("scaleX", 1.04f), PropertyValuesHolder.ofFloat("scaleY", 1.04f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    // The banner names the number; AnimateHelpText(false) leaves it on screen.
                    helpToast.setText(getString(R.string.guide_number, methods.ReplaceNumber(splitGuide[0])));
                    AnimateHelpText(false);

                    break;
                }
            }
        } else if (index == 1) {
            // First Operand
            for(int i = 0; i < operandStringList.size(); i++) {
                // Operator step: the matching symbol's position gives the arrow, the button and
                // the code i + 1 that the click handler will accept.
                if (operandStringList.get(i).equals(splitGuide[1])) {
                    firstOperandIndex = i+1;
                    widgetOperandArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widgetOperandBtnList.get(i), PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_operand, operandNameList.get(i)));
                    AnimateHelpText(false);

                    break;
                }

            }
        } else if (index == 2) {
            // Second Number
            for(int i = 0; i < widgetNumberList.size(); i++) {
                TextView widget = widgetNumberList.get(i);

                // Step 2: the second number of the first bracket. Tapping it completes the first
                // merge, which lands on this tile, so it is recorded as firstWinner.
                if (methods.ReverseNumber(String.valueOf(widget.getText())).equals(splitGuide[2]) && i != (firstNumberIndex1-1) &&
                    i != (firstNumberIndex2-1) && i != (secondNumberIndex1-1) && i != (secondNumberIndex2-1)) {
                    firstNumber2 = widget;
                    firstNumberIndex2 = i+1;
                    firstWinner = widget;
                    firstWinnerIndex = firstNumberIndex2;


                    widgetArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widget, PropertyValuesHolder.ofFloat("scaleX", 1.04f), PropertyValuesHolder.ofFloat("scaleY", 1.04f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_number, methods.ReplaceNumber(splitGuide[2])));
                    AnimateHelpText(false);

                    break;
                }
            }
        } else if (index == 3) {
            // Third Number
            for(int i = 0; i < widgetNumberList.size(); i++) {
                TextView widget = widgetNumberList.get(i);

                // Step 3: the first number of the second bracket, token 4.
                if (methods.ReverseNumber(String.valueOf(widget.getText())).equals(splitGuide[4]) && i != (firstNumberIndex1-1) &&
                        i != (firstNumberIndex2-1) && i != (secondNumberIndex1-1) && i != (secondNumberIndex2-1)) {
                    secondNumber1 = widget;
                    secondNumberIndex1 = i+1;
                    widgetArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widget, PropertyValuesHolder.ofFloat("scaleX", 1.04f), PropertyValuesHolder.ofFloat("scaleY", 1.04f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_number, methods.ReplaceNumber(splitGuide[4])));
                    AnimateHelpText(false);

                    break;
                }
            }
        } else if (index == 4) {
            // Second Operand
            for(int i = 0; i < operandStringList.size(); i++) {
                // Step 4: the second bracket's operator, token 5.
                if (operandStringList.get(i).equals(splitGuide[5])) {
                    secondOperandIndex = i+1;
                    widgetOperandArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widgetOperandBtnList.get(i), PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_operand, operandNameList.get(i)));
                    AnimateHelpText(false);

                    break;
                }

            }
        } else if (index == 5) {
            // Fourth Number
            for(int i = 0; i < widgetNumberList.size(); i++) {
                TextView widget = widgetNumberList.get(i);

                // Step 5: the second bracket's second number, which receives the second merge and
                // is recorded as secondWinner.
                if (methods.ReverseNumber(String.valueOf(widget.getText())).equals(splitGuide[6]) && i != (firstNumberIndex1-1) &&
                        i != (firstNumberIndex2-1) && i != (secondNumberIndex1-1) && i != (secondNumberIndex2-1)) {
                    secondNumber2 = widget;
                    secondNumberIndex2 = i+1;
                    secondWinner = widget;
                    secondWinnerIndex = secondNumberIndex2;

                    widgetArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widget, PropertyValuesHolder.ofFloat("scaleX", 1.04f), PropertyValuesHolder.ofFloat("scaleY", 1.04f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_number, methods.ReplaceNumber(splitGuide[6])));
                    AnimateHelpText(false);

                    break;
                }
            }
        } else if (index == 6) {
            // Third Operand
            for(int i = 0; i < operandStringList.size(); i++) {
                // Step 6: the operator joining the brackets, token 3; at this point the selection
                // holds the second bracket's result.
                if (operandStringList.get(i).equals(splitGuide[3])) {
                    thirdOperandIndex = i+1;
                    widgetOperandArrowList.get(i).setVisibility(View.VISIBLE);
                    numberAnimator = ObjectAnimator.ofPropertyValuesHolder(widgetOperandBtnList.get(i), PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                    numberAnimator.setDuration(1000);
                    numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    numberAnimator.start();

                    helpToast.setText(getString(R.string.guide_operand, operandNameList.get(i)));
                    AnimateHelpText(false);

                    break;
                }

            }
        } else if (index == 7) {
            // Step 7: the player taps firstWinner, merging the selected second-bracket result onto
            // it; the banner names firstResult and slides away after 1.8 s.
            widgetArrowList.get(firstWinnerIndex-1).setVisibility(View.VISIBLE);
            numberAnimator = ObjectAnimator.ofPropertyValuesHolder(firstWinner, PropertyValuesHolder.ofFloat("scaleX", 1.04f), PropertyValuesHolder.ofFloat("scaleY", 1.04f));
            numberAnimator.setDuration(1000);
            numberAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            numberAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            numberAnimator.start();

            helpToast.setText(getString(R.string.guide_number, methods.ReplaceNumber(firstResult)));
            AnimateHelpText(true);
        }
    }

    /**
     * Evaluates one bracket of a cleaned guide: with first true it applies operand to tokens 0 and
     * 2, otherwise to tokens 4 and 6, in integer arithmetic; e.g. "8÷2x5+1" with ÷ and first gives
     * 4, with + and not first gives 6. Any operand other than +, - or x is treated as division.
     */
    public String GetResult(String cleanedGuide, String operand, boolean first) {
        int result = 0;
        List<String> operandList = Arrays.asList("+", "-", "x", "÷");
        // Same split as ShowGuide, so the numbers sit at the same even indices.
        String[] splitGuide = cleanedGuide.split("(?<=[+x÷-])|(?=[+x÷-])");

        if (operand.equals(operandList.get(0))) {
            if (first) {
                result = Integer.parseInt(splitGuide[0]) + Integer.parseInt(splitGuide[2]);
            } else {
                result = Integer.parseInt(splitGuide[4]) + Integer.parseInt(splitGuide[6]);
            }
        } else if (operand.equals(operandList.get(1))) {
            if (first) {
                result = Integer.parseInt(splitGuide[0]) - Integer.parseInt(splitGuide[2]);
            } else {
                result = Integer.parseInt(splitGuide[4]) - Integer.parseInt(splitGuide[6]);
            }
        } else if (operand.equals(operandList.get(2))) {
            if (first) {
                result = Integer.parseInt(splitGuide[0]) * Integer.parseInt(splitGuide[2]);
            } else {
                result = Integer.parseInt(splitGuide[4]) * Integer.parseInt(splitGuide[6]);
            }
        } else {
            if (first) {
                result = Integer.parseInt(splitGuide[0]) / Integer.parseInt(splitGuide[2]);
            } else {
                result = Integer.parseInt(splitGuide[4]) / Integer.parseInt(splitGuide[6]);
            }
        }

        return String.valueOf(result);
    }

    /**
     * Shows the stored hint count, gray when it is zero and bulb-coloured otherwise.
     */
    public void UpdateHints() {
        hintCount.setText(methods.ReplaceNumber("x" + applicationData.playerHintCount));

        if (applicationData.playerHintCount == 0) {
            hintIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            hintCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        } else {
            hintIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            hintCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
        }
    }

    /**
     * Slides the tutorial banner in from the left over 300 ms; with remove true it slides back out
     * by one screen width after 1800 ms.
     */
    public void AnimateHelpText(boolean remove) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // The width is read again on each call rather than taken from the field.
        final int screenWidth = displayMetrics.widthPixels;

        helpToastHolder.animate().translationX(0).setDuration(300);
        if (remove) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helpToastHolder.animate().translationX(-screenWidth).setDuration(300);
                }
            }, 1800);
        }
    }

    /**
     * Starts a player only when its prepared flag was true at the call; any exception from start()
     * is printed and that sound is skipped.
     */
    public void PlaySound(MediaPlayer player, boolean ready) {
        if (ready) {
            try {
                player.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates the three players from raw resources and registers listeners that set the prepared
     * flags PlaySound checks. A failure here is printed and leaves the players after it unset,
     * whose flags then stay false.
     */
    public void PrepareSounds() {
        try {
            buttonPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
            winPlayer = MediaPlayer.create(getActivity(), R.raw.win);
            losePlayer = MediaPlayer.create(getActivity(), R.raw.lose);

            // The click plays at 20% volume, the win and lose sounds at full volume.
            buttonPlayer.setVolume(0.2f, 0.2f);
            winPlayer.setVolume(1f, 1f);
            losePlayer.setVolume(1f, 1f);

            buttonPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    buttonPlayerPrepared = true;
                }
            });

            winPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    winPlayerPrepared = true;
                }
            });

            losePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    losePlayerPrepared = true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the solution panel from guide: tokens 0 and 2 with operator token 1 for the first
     * bracket, tokens 4 and 6 with operator token 5 for the second, and operator token 3 between
     * them; any symbol other than +, - or x shows the divide icon.
     */
    public void PrepareSolution(){
        String cleanedGuide = guide.replace(" ", "");
        cleanedGuide = cleanedGuide.replace("(", "");
        cleanedGuide = cleanedGuide.replace(")", "");
        String[] splitGuide = cleanedGuide.split("(?<=[+x÷-])|(?=[+x÷-])");

        solutionValue1First.setText(methods.ReplaceNumber(splitGuide[0]));
        solutionValue1Second.setText(methods.ReplaceNumber(splitGuide[2]));
        solutionValue2First.setText(methods.ReplaceNumber(splitGuide[4]));
        solutionValue2Second.setText(methods.ReplaceNumber(splitGuide[6]));

        if (splitGuide[1].equals(operandStringList.get(0))) {
            solutionValue1Operand.setImageResource(R.drawable.add_orange);
        } else if (splitGuide[1].equals(operandStringList.get(1))) {
            solutionValue1Operand.setImageResource(R.drawable.minus_orange);
        } else if (splitGuide[1].equals(operandStringList.get(2))) {
            solutionValue1Operand.setImageResource(R.drawable.multiply_orange);
        } else {
            solutionValue1Operand.setImageResource(R.drawable.divide_orange);
        }

        if (splitGuide[5].equals(operandStringList.get(0))) {
            solutionValue2Operand.setImageResource(R.drawable.add_orange);
        } else if (splitGuide[5].equals(operandStringList.get(1))) {
            solutionValue2Operand.setImageResource(R.drawable.minus_orange);
        } else if (splitGuide[5].equals(operandStringList.get(2))) {
            solutionValue2Operand.setImageResource(R.drawable.multiply_orange);
        } else {
            solutionValue2Operand.setImageResource(R.drawable.divide_orange);
        }

        if (splitGuide[3].equals(operandStringList.get(0))) {
            solutionValueOperand.setImageResource(R.drawable.add_orange);
        } else if (splitGuide[3].equals(operandStringList.get(1))) {
            solutionValueOperand.setImageResource(R.drawable.minus_orange);
        } else if (splitGuide[3].equals(operandStringList.get(2))) {
            solutionValueOperand.setImageResource(R.drawable.multiply_orange);
        } else {
            solutionValueOperand.setImageResource(R.drawable.divide_orange);
        }
    }

    /**
     * true starts an endless 500 ms pulse to 110% on the prize bulbs; false stops the running
     * pulse if one was started.
     */
    public void AnimatePrizeBulbs(boolean show) {
        if (show) {
            prizeAnimator = ObjectAnimator.ofPropertyValuesHolder(prizeBulbHolder, PropertyValuesHolder.ofFloat("scaleX", 1.1f), PropertyValuesHolder.ofFloat("scaleY", 1.1f));
            prizeAnimator.setDuration(500);
            prizeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            prizeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            prizeAnimator.start();
        } else {
            if (prizeAnimator != null) {
                prizeAnimator.end();
                prizeAnimator.cancel();
            }
        }
    }

    /**
     * Unregisters the "ads" receiver registered in onCreateView; registration and removal must
     * stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Releases the three sound players when the fragment pauses; PrepareSounds creates them again
     * only from onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (buttonPlayer != null) {
            buttonPlayer.release();
        }

        if (winPlayer != null) {
            winPlayer.release();
        }

        if (losePlayer != null) {
            losePlayer.release();
        }
    }

    /**
     * Reacts to the "ads" broadcast, whose sender must include a string "ads" extra: "1" shows the
     * banner, initialising it only when showAd was false; any other value hides it and clears
     * showAd.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("ads").equals("1")) {
                if (!showAd) {
                    adHolder.initialize(getActivity(), "YOUR_AD_APP_ID");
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
     * true means the banner counts as initialised, so the receiver skips another initialize;
     * ResetGame does not change it.
     */
    boolean showAd = true;
    /**
     * Shows the exam hint prize, e.g. x3.
     */
    TextView gamePrizeValue;
    /**
     * Banner view; ResetGame and broadcastReceiver set its visibility and initialise it.
     */
    Advertise adHolder;
}
