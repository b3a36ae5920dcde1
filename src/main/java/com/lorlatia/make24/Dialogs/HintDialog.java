/*
 * Offers to spend one of the player's stored hints to show a guide. The step passed to newInstance
 * chooses the guide text. ApplicationData.playerHintCount chooses between a "show me" button and a
 * buy offer with an extra notice. Pressing accept with hints left lowers the count, saves it under
 * PLAYER_HINT_COUNT in the default SharedPreferences, calls UpdateHints and notifies the listener
 * through onPurchase.
 */
package com.lorlatia.make24.Dialogs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

public class HintDialog extends DialogFragment {
    /**
     * Receives onPurchase after a hint has been spent; set it through SetListener.
     */
    OnSetListener listener;

    Methods methods = new Methods();
    TextView hintText;
    TextView acceptBtn;
    TextView closeBtn;
    TextView enoughBulbText;
    /**
     * The shared application object that holds the live hint count read and changed below.
     */
    ApplicationData applicationData;

    /**
     * Both values are kept in the arguments Bundle so that they survive recreation of the
     * fragment.
     */
    public static HintDialog newInstance(int hintStep, String solution) {
        HintDialog frag = new HintDialog();
        Bundle args = new Bundle();
        args.putInt("step", hintStep);
        args.putString("solution", solution);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hint_dialog, container, false);

        hintText = v.findViewById(R.id.hintText);
        enoughBulbText = v.findViewById(R.id.enoughBulbText);
        acceptBtn = v.findViewById(R.id.setDialogBtn);
        closeBtn = v.findViewById(R.id.closeDialogBtn);
        applicationData = ((ApplicationData)getActivity().getApplication());

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Step 0 shows the first guide text, and any other step, including negatives, shows the
        // second.
        if(getArguments().getInt("step") == 0) {
            hintText.setText(getString(R.string.show_first_guide));
        }
        else {
            hintText.setText(getString(R.string.show_second_guide));
        }

        // The label and notice are chosen only once, when the view is built. The click handler
        // reads the count again at the moment of the press.
        if(applicationData.playerHintCount == 0) {
            acceptBtn.setText(getString(R.string.buy_bulb_button));
            enoughBulbText.setVisibility(View.VISIBLE);
        }
        else {
            acceptBtn.setText(getString(R.string.show_me));
            enoughBulbText.setVisibility(View.GONE);
        }
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no hints left there is none to spend, so the buy offer only closes the dialog.
                if(applicationData.playerHintCount == 0) {
                    dismiss();
                    return;
                }
                // The in-memory count is changed first so that the saved value and UpdateHints
                // both see the new number.
                applicationData.playerHintCount -= 1;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("PLAYER_HINT_COUNT", applicationData.playerHintCount);
                // apply updates the preferences in memory right away and writes them to disk in
                // the background.
                editor.apply();
                applicationData.UpdateHints();

                // SetListener must be called before the player accepts. The dialog then closes
                // itself.
                listener.onPurchase();
                dismiss();
            }
        });

        return v;
    }

    public void SetListener(OnSetListener _listener) {
        listener = _listener;
    }

    public interface OnSetListener {
        public void onPurchase();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        DisplayMetrics size = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(size);

        // For example, a 1080-pixel-wide screen gives 972 pixels, or 540 pixels when
        // methods.isTablet returns true.
        int dialogWidth = (int) (size.widthPixels * 0.9);
        if(methods.isTablet(getActivity())) {
            dialogWidth = (int) (size.widthPixels * 0.5);
        }

        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
}
