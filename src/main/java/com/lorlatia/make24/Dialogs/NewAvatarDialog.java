/*
 * Announces newly unlocked avatars, from oldCount + 1 through newCount. It shows their number in a
 * text line and adds one image row for each of them to avatarHolder. The close button only
 * dismisses the dialog. The other button asks MainActivity to open its edit dialog and then
 * dismisses, so the host activity must be a MainActivity.
 */
package com.lorlatia.make24.Dialogs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

public class NewAvatarDialog extends DialogFragment {
    Methods methods = new Methods();

    LinearLayout avatarHolder;
    TextView newAvatarText;
    TextView closeDialogBtn;
    TextView setDialogBtn;

    /**
     * The two counts are stored in the arguments and read again by both onCreateView and
     * AddAvatars.
     */
    public static NewAvatarDialog newInstance(int oldCount, int newCount) {
        NewAvatarDialog frag = new NewAvatarDialog();
        Bundle args = new Bundle();
        args.putInt("oldCount", oldCount);
        args.putInt("newCount", newCount);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_avatar_dialog, container, false);
        avatarHolder = v.findViewById(R.id.avatarHolder);
        newAvatarText = v.findViewById(R.id.newAvatarText);
        closeDialogBtn = v.findViewById(R.id.closeDialogBtn);
        setDialogBtn = v.findViewById(R.id.setDialogBtn);


        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        // For example, oldCount 3 and newCount 5 give 2.
        int difference = getArguments().getInt("newCount") - getArguments().getInt("oldCount");
        newAvatarText.setText(getString(R.string.new_avatar_desc, methods.ReplaceNumber(String.valueOf(difference))));

        // This has to come after avatarHolder is found above, because AddAvatars fills that
        // layout.
        AddAvatars();

        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Opens MainActivity's edit dialog first, then closes this one.
        setDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).OpenEditDialog();
                dismiss();
            }
        });

        return v;
    }

    /**
     * Rebuilds the avatar rows from the stored counts.
     */
    public void AddAvatars() {
        int oldCount = getArguments().getInt("oldCount");
        int newCount = getArguments().getInt("newCount");
        // Existing rows are removed first, so calling this again does not add duplicates.
        avatarHolder.removeAllViews();

        // The range includes both ends: oldCount 3 and newCount 5 add rows for avatars 4 and 5. If
        // newCount is not above oldCount, no row is added.
        for(int x = (oldCount + 1); x <= newCount; x++) {
            View child = View.inflate(getActivity(), R.layout.avatar_row, null);
            // MainActivity.PopulateImage loads the image for avatar x into this row's ImageView.
            ImageView avatarImage = child.findViewById(R.id.avatarImage);
            ((MainActivity) getActivity()).PopulateImage(getActivity(), x, avatarImage);

            // The row was inflated without a parent, so its layout parameters are set here. Every
            // row has weight 1, so the rows share the holder's extra space equally.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            child.setLayoutParams(param);
            avatarHolder.addView(child);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        DisplayMetrics size = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(size);

        // For example, a 720-pixel-wide screen gives 648 pixels, or 360 pixels when
        // methods.isTablet returns true.
        int dialogWidth = (int) (size.widthPixels * 0.9);
        if(methods.isTablet(getActivity())) {
            dialogWidth = (int) (size.widthPixels * 0.5);
        }

        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
}
