/*
 * Plain stand-in for the category screen of the maker's other-apps promotion service. Views are
 * built in code: a back control (content description and tag "back") that calls the
 * BackListener, and the category's name from the "name" argument.
 */
package com.lorlatia.zt.recommendation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppListFragment extends Fragment {

    private Recommend.BackListener backListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = AppHomeFragment.Screen(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null)
                    backListener.onBack();
            }
        });

        TextView name = new TextView(getActivity());
        name.setText(getArguments().getString("name"));
        name.setTextColor(Color.BLACK);
        name.setPadding(32, 24, 32, 24);
        root.addView(name);
        return root;
    }

    public void SetBackListener(Recommend.BackListener listener) {
        backListener = listener;
    }
}
