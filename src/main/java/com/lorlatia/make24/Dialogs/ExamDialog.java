/*
 * Shows a dialog that cannot be cancelled before a level exam, built from the level and count
 * values that newInstance stores in the fragment's arguments. onCreateView fills the two text
 * lines from count and lights the first 6 − count of five bulb views. It takes the title and icon
 * from two resource lists indexed by level, or shows a secret level when level exceeds
 * applicationData.cardCount. The accept button calls the listener given to SetListener and then
 * closes the dialog, so SetListener has to run before the player can press it. onResume sizes the
 * window each time the dialog comes back to the front.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import java.util.Arrays;
import java.util.List;

public class ExamDialog extends DialogFragment {
    /**
     * Set only through SetListener and called from the accept button, so it must be set before the
     * dialog is shown.
     */
    OnSetClickListener listener;

    Methods methods = new Methods();
    TextView consentIcon;
    TextView consentTitle;
    TextView consentText;
    TextView consentText2;
    TextView acceptBtn;
    ApplicationData applicationData;
    TextView bulb1, bulb2, bulb3, bulb4, bulb5;
    /**
     * Fifteen icons indexed by level − 1, where neighbouring levels share an icon: levels 1–2 use
     * level1Icon, 3–4 level2Icon, 5–6 level3Icon, 7–10 level4Icon, 11–13 level5Icon, then 14 and
     * 15 have their own.
     */
    List<Integer> levelIcons = Arrays.asList(R.string.level1Icon, R.string.level1Icon,R.string.level2Icon, R.string.level2Icon,
            R.string.level3Icon, R.string.level3Icon, R.string.level4Icon, R.string.level4Icon, R.string.level4Icon, R.string.level4Icon,
            R.string.level5Icon, R.string.level5Icon, R.string.level5Icon, R.string.level6Icon, R.string.level7Icon);
    /**
     * One name per level, 1 through 15, indexed the same way as levelIcons.
     */
    List<Integer> levelNames = Arrays.asList(R.string.level_name_1, R.string.level_name_2, R.string.level_name_3, R.string.level_name_4,
            R.string.level_name_5, R.string.level_name_6, R.string.level_name_7, R.string.level_name_8, R.string.level_name_9,
            R.string.level_name_10, R.string.level_name_11, R.string.level_name_12, R.string.level_name_13, R.string.level_name_14,
            R.string.level_name_15);

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when
     * Android recreates the fragment.
     */
    public static ExamDialog newInstance(int level, int count) {
        ExamDialog frag = new ExamDialog();
        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putInt("count", count);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.exam_dialog, container, false);
        // Back presses and taps outside do not close the dialog, so the accept button is the only
        // way out.
        setCancelable(false);

        consentTitle = v.findViewById(R.id.consentTitle);
        consentIcon = v.findViewById(R.id.consentIcon);
        consentText = v.findViewById(R.id.consentText);
        consentText2 = v.findViewById(R.id.consentText2);
        bulb1 = v.findViewById(R.id.bulb1);
        bulb2 = v.findViewById(R.id.bulb2);
        bulb3 = v.findViewById(R.id.bulb3);
        bulb4 = v.findViewById(R.id.bulb4);
        bulb5 = v.findViewById(R.id.bulb5);
        acceptBtn = v.findViewById(R.id.setDialogBtn);
        // The host activity's application must be an ApplicationData, because its cardCount
        // decides below whether the level is a secret one.
        applicationData = ((ApplicationData)getActivity().getApplication());

        // A window feature can only be requested before the dialog's content is set, which is
        // still true while onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        consentText.setText(methods.ReplaceNumber(getString(R.string.exam_times_1, String.valueOf(getArguments().getInt("count")))));
        // For example, count 1 gives 5 and lights all bulbs, while count 4 gives 2 and lights
        // bulb1 and bulb2.
        int bulbHintsLeft = 6 - getArguments().getInt("count");
        consentText2.setText(methods.ReplaceNumber(getString(R.string.exam_times_2, String.valueOf(bulbHintsLeft))));

        // Each branch lights the first bulbHintsLeft bulbs and grays the rest. Any value outside
        // 1–5, such as 0, a negative, or 6 when count is 0, reaches the final branch and grays all
        // five.
        if(bulbHintsLeft == 5) {
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
        }
        else if(bulbHintsLeft == 4) {
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        }
        else if(bulbHintsLeft == 3) {
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        }
        else if(bulbHintsLeft == 2) {
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        }
        else if(bulbHintsLeft == 1) {
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.bulbColor));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        }
        else { //no bulbs
            bulb1.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb2.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb3.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb4.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
            bulb5.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayText));
        }

        // Levels past cardCount are numbered again from 1 as secret levels and always show
        // level8Icon. For example, if cardCount were 15, level 17 would appear as secret level 2.
        if(getArguments().getInt("level") > applicationData.cardCount) {
            int secretLevel = (getArguments().getInt("level") - applicationData.cardCount);
            consentTitle.setText(getString(R.string.level_exam, methods.ReplaceNumber(getString(R.string.secret_level, String.valueOf(secretLevel)))));
            consentIcon.setText(getString(R.string.level8Icon));
        }
        else {
            // Here level must be between 1 and the list size, since level 1 reads index 0 of both
            // lists.
            consentTitle.setText(getString(R.string.level_exam, methods.ReplaceNumber(getString(levelNames.get(getArguments().getInt("level") - 1)))));
            consentIcon.setText(getString(levelIcons.get(getArguments().getInt("level") - 1)));
        }

        // The listener hears about the acceptance before the dialog is dismissed.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the width is worked out again after changes such as a
        // rotation.
        Window window = getDialog().getWindow();
        DisplayMetrics size = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(size);

        // On a 1080-pixel-wide screen this gives 972 pixels, or 540 pixels when methods.isTablet
        // returns true.
        int dialogWidth = (int) (size.widthPixels * 0.9);
        if(methods.isTablet(getActivity())) {
            dialogWidth = (int) (size.widthPixels * 0.5);
        }

        // The height follows the content and the window sits in the middle of the screen.
        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void SetListener(OnSetClickListener _listener) {
        listener = _listener;
    }

    /**
     * The callback the host implements, called once for each press of the accept button.
     */
    public interface OnSetClickListener {
        public void onAccept();
    }

}
