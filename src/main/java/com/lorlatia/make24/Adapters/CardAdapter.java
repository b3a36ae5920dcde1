/*
 * Feeds a ViewPager from a caller-supplied list of fragments, returning the entry at each page
 * position, while the page count comes from a separate constructor argument; the
 * FragmentStatePagerAdapter base creates, saves and destroys page fragments as the user swipes.
 */
package com.lorlatia.make24.Adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorlatia.make24.Fragments.CardFragment;

import java.util.List;

public class CardAdapter extends FragmentStatePagerAdapter {
    List<Fragment> fragments;
    int mNumOfTabs;
    Fragment mFragment;

    public CardAdapter(FragmentManager fm, List<Fragment> fragments, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Every list entry must be a CardFragment, or this cast throws ClassCastException.
        return (CardFragment) this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count does not come from the list size, so numOfTabs must not exceed the list length
        // or getItem is asked for a missing index.
        return this.mNumOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
