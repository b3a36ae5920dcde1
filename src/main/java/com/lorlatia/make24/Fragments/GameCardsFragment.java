/*
 * Hosts the swipeable row of card pages, building one CardFragment per card, drawing a dot
 * indicator for the selected page and showing the player's hint count. onCreateView binds views,
 * styles the hint ticker, fills the hint display and the pages, then registers two receivers on
 * the activity. An "updateCardIntent" broadcast either rebuilds every page or just scrolls to the
 * player's current card, depending on its "refresh" extra, while "updateHint" redraws the hint
 * display. Counts and progress come from the shared ApplicationData object, and both receivers are
 * unregistered in onDestroy.
 */
package com.lorlatia.make24.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorlatia.make24.Adapters.CardAdapter;
import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.List;

public class GameCardsFragment extends Fragment {
    public ViewPager viewPager;
    private CardAdapter adapter;
    private ApplicationData applicationData;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Pages handed to CardAdapter; Update clears and refills this list, and addBottomDots sizes
     * the indicator from it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView backBtn;
    LinearLayout hintBtn;
    Methods methods = new Methods();
    TickerView hintCount;
    TextView hintIcon;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_cards_fragment, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        dotsLayout = rootView.findViewById(R.id.layoutDots);
        backBtn = rootView.findViewById(R.id.backBtn);
        hintIcon = rootView.findViewById(R.id.hintIcon);
        hintCount = rootView.findViewById(R.id.hintCount);
        hintBtn = rootView.findViewById(R.id.hintBtn);

        applicationData = (ApplicationData) getActivity().getApplication();

        // The ticker animates between values through these character lists, so they are set before
        // the first text.
        hintCount.setCharacterLists(TickerUtils.provideNumberList());

        hintCount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "iranyekanregular.ttf"));
        hintCount.setAnimationDuration(1500L);
        hintCount.setAnimationInterpolator(new OvershootInterpolator());

        UpdateHints();
        Update();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).GoBack();
            }
        });

        getActivity().registerReceiver(updateReceiver, new IntentFilter("updateCardIntent"));
        getActivity().registerReceiver(hintBroadCastReceiver, new IntentFilter("updateHint"));

        return rootView;
    }

    /**
     * Redraws only the hint display when another screen changes the hint count.
     */
    private BroadcastReceiver hintBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateHints();
        }
    };

    /**
     * Shows "x" followed by the hint count, coloured grey when no hints are left and in the bulb
     * colour otherwise.
     */
    public void UpdateHints() {
        hintCount.setText(methods.ReplaceNumber("x" + applicationData.playerHintCount));
        if(applicationData.playerHintCount == 0){
            hintIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.grayText));
            hintCount.setTextColor(ContextCompat.getColor(getActivity(),R.color.grayText));
        }
        else{
            hintIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.bulbColor));
            hintCount.setTextColor(ContextCompat.getColor(getActivity(),R.color.bulbColor));
        }
    }

    /**
     * Rebuilds every page: cardCount + extraCardCount pages numbered from 1, so with cardCount 15
     * and extraCardCount 2 there are 17 pages and the last two become secret levels 1 and 2 in
     * CardFragment.
     */
    public void Update() {
        fragments.clear();
        for (int i = 0; i < applicationData.cardCount + applicationData.extraCardCount; i++) {
            fragments.add(new CardFragment().newInstance(i + 1));
        }

        // Dots are first drawn for page 0; when setCurrentItem below moves to another page, the
        // listener redraws them for that page.
        addBottomDots(0);

        // Child fragment manager is used because the card pages are nested inside this fragment.
        adapter = new CardAdapter(getChildFragmentManager(), fragments, fragments.size());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // playerCardLevel is one-based while pager positions start at 0, so card 3 is page 2.
        viewPager.setCurrentItem(applicationData.playerCardLevel - 1);
    }

    /**
     * Recreates every dot on each call, one per page, all light grey except the dot at
     * currentPage.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[fragments.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // Each dot is a bullet character from an HTML entity, shown at size 35.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.dot_gray_light));
            dotsLayout.addView(dots[i]);
        }
        // The guard keeps an empty page list from indexing dots[0].
        if (dots.length > 0)
            dots[currentPage].setTextColor(ContextCompat.getColor(getActivity(), R.color.dot_gray_dark));
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only selection matters for the indicator; scroll callbacks below are left empty.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "refresh" extra rebuilds every page; without it the pager only jumps to the
            // player's current card.
            if(intent.getBooleanExtra("refresh",false))
                Update();
            else
                viewPager.setCurrentItem(applicationData.playerCardLevel - 1);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both receivers were registered on the activity in onCreateView and are removed here
        // together.
        getActivity().unregisterReceiver(updateReceiver);
        getActivity().unregisterReceiver(hintBroadCastReceiver);
    }
}
