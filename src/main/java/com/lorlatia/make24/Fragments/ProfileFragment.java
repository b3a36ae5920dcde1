/*
 * Shows the player's profile: levels reached, total stars, a skill title with icon and colour for
 * the current card, and a three-star rating derived from the average stars per level. Every value
 * is read once in onCreateView from the shared ApplicationData object, so the page doesn't change
 * until it is created again. The back button returns through MainActivity.GoBack and the new game
 * button opens the card browser through StartPlaying.
 */
package com.lorlatia.make24.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends Fragment {
    TextView backBtn;
    FrameLayout newGameBtn;
    ApplicationData applicationData;
    Methods methods = new Methods();
    boolean loadingLock = false;
    TextView levelCountValue, starValue, averageStar1, averageStar2, averageStar3,skillValue,skillIcon;

    /**
     * Same per-card tables as in CardFragment, each indexed by card number minus one.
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
        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);

        levelCountValue = rootView.findViewById(R.id.levelCountValue);
        starValue = rootView.findViewById(R.id.starValue);
        averageStar1 = rootView.findViewById(R.id.averageStar1);
        averageStar2 = rootView.findViewById(R.id.averageStar2);
        averageStar3 = rootView.findViewById(R.id.averageStar3);
        skillValue = rootView.findViewById(R.id.skillValue);
        skillIcon = rootView.findViewById(R.id.skillIcon);

        applicationData = (ApplicationData) getActivity().getApplication();

        backBtn = rootView.findViewById(R.id.backBtn);
        newGameBtn = rootView.findViewById(R.id.newGameBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).GoBack();
            }
        });
        newGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartPlaying();
            }
        });

        // Numbers go through methods.ReplaceNumber before display, as on the other screens.
        levelCountValue.setText(methods.ReplaceNumber(applicationData.playerLevel + " سوال"));
        starValue.setText(methods.ReplaceNumber("x" + applicationData.playerStarCount));

        // Players past the regular cards see a secret-level title numbered from 1: if cardCount
        // were 15, playerCardLevel 16 would show secret level 1 with level8Icon and levelColor16.
        if(applicationData.playerCardLevel > applicationData.cardCount){
            int level = applicationData.playerCardLevel - applicationData.cardCount;
            skillValue.setText(methods.ReplaceNumber(getString(R.string.secret_level,String.valueOf(level))));
            skillIcon.setText(getString(R.string.level8Icon));
            skillValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
            skillIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.levelColor16));
        }
        else {
            // Indexing by playerCardLevel minus one requires a value between 1 and 15 here.
            skillValue.setText(levelNames.get(applicationData.playerCardLevel - 1));
            skillIcon.setText(levelIcons.get(applicationData.playerCardLevel - 1));

            skillValue.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(applicationData.playerCardLevel - 1)));
            skillIcon.setTextColor(ContextCompat.getColor(getActivity(), levelColors.get(applicationData.playerCardLevel - 1)));
        }

        // The divisor for the average: with playerLevel 25 and levelCount 10 it is 25 - 2 - 2 =
        // 21; levelCount must not be 0 or the integer division throws.
        int playerLevel = applicationData.playerLevel - (applicationData.playerLevel / applicationData.levelCount) - 2;
        // Clamped to at least 1 so the division below never divides by zero or a negative count.
        playerLevel = playerLevel < 1 ? 1 : playerLevel;
        // Float cast keeps the fraction: 42 stars over 21 levels gives 2.0.
        float averageStars = (float) applicationData.playerStarCount /playerLevel;
        // Each half-point step adds half a star: 0 gives three empty stars, up to 0.5 one half
        // star, up to 1 one full star, and so on, with anything above 2.5 shown as three full
        // stars; 2.0 therefore shows two full and one empty.
        if (averageStars == 0) {
            averageStar1.setText(getString(R.string.starBorderIcon));
            averageStar2.setText(getString(R.string.starBorderIcon));
            averageStar3.setText(getString(R.string.starBorderIcon));
        } else if (averageStars <= 0.5f) {
            averageStar1.setText(getString(R.string.starHalfIcon));
            averageStar2.setText(getString(R.string.starBorderIcon));
            averageStar3.setText(getString(R.string.starBorderIcon));
        } else if (averageStars > 0.5f && averageStars <= 1f) {
            averageStar1.setText(getString(R.string.starIcon));
            averageStar2.setText(getString(R.string.starBorderIcon));
            averageStar3.setText(getString(R.string.starBorderIcon));
        } else if (averageStars > 1f && averageStars <= 1.5f) {
            averageStar1.setText(getString(R.string.starIcon));
            averageStar2.setText(getString(R.string.starHalfIcon));
            averageStar3.setText(getString(R.string.starBorderIcon));
        } else if (averageStars > 1.5f && averageStars <= 2) {
            averageStar1.setText(getString(R.string.starIcon));
            averageStar2.setText(getString(R.string.starIcon));
            averageStar3.setText(getString(R.string.starBorderIcon));
        } else if (averageStars > 2 && averageStars <= 2.5f) {
            averageStar1.setText(getString(R.string.starIcon));
            averageStar2.setText(getString(R.string.starIcon));
            averageStar3.setText(getString(R.string.starHalfIcon));
        } else if (averageStars > 2.5f) {
            averageStar1.setText(getString(R.string.starIcon));
            averageStar2.setText(getString(R.string.starIcon));
            averageStar3.setText(getString(R.string.starIcon));
        }

        return rootView;
    }

    /**
     * Opens the card browser through MainActivity; loadingLock is true only while this call runs.
     */
    public void StartPlaying() {
        if (!loadingLock) {
            loadingLock = true;

            loadingLock = false;
            ((MainActivity) getActivity()).OpenGameCardsFragment();
        }
    }

}
