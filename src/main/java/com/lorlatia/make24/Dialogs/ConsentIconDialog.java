/*
 * A dialog fragment that shows a title, an icon, one or two text blocks and accept/reject buttons,
 * all filled from the arguments Bundle written by either newInstance overload. onCreateView fills
 * the views and hides the second text and the reject button when their strings are empty. onResume
 * sizes the window to half the screen width on tablets and 90% otherwise. The result reaches the
 * caller through OnSetClickListener: the accept button sets accepted and calls onAccept, and any
 * dismissal without that flag, such as reject or back, ends in onReject from onDismiss.
 */
package com.lorlatia.make24.Dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

public class ConsentIconDialog extends DialogFragment {
    OnSetClickListener listener;
    /**
     * Set only by the accept button, and read in onDismiss so an accepted dialog does not also
     * report a reject.
     */
    boolean accepted;
    TextView consentTitle, consentIcon, consentText, consentText2, acceptBtn, rejectBtn;
    Methods methods = new Methods();

    /**
     * Stores an empty text2 so onCreateView hides the second text view.
     */
    public static ConsentIconDialog newInstance(String title, String text, String accept, String reject, String icon, int iconBackground, int acceptBackground){
        //Pass variables
        ConsentIconDialog dialog = new ConsentIconDialog();

        // pass string to dialog fragment as a string argument
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("text2", "");
        args.putString("accept", accept);
        args.putString("reject", reject);
        args.putString("icon", icon);
        // Both ints are drawable resource ids, applied later with setBackgroundResource.
        args.putInt("iconBackground", iconBackground);
        args.putInt("acceptBackground", acceptBackground);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Same keys as the shorter overload, so onCreateView reads arguments from either one the same
     * way.
     */
    public static ConsentIconDialog newInstance(String title, String text, String text2, String accept, String reject, String icon, int iconBackground, int acceptBackground){
        //Pass variables
        ConsentIconDialog dialog = new ConsentIconDialog();

        // pass string to dialog fragment as a string argument
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("text2", text2);
        args.putString("accept", accept);
        args.putString("reject", reject);
        args.putString("icon", icon);
        args.putInt("iconBackground", iconBackground);
        args.putInt("acceptBackground", acceptBackground);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.consent_icon_dialog, container, false);

        //Initialize variables
        consentTitle = rootView.findViewById(R.id.consentTitle);
        consentIcon = rootView.findViewById(R.id.consentIcon);
        consentText = rootView.findViewById(R.id.consentText);
        consentText2 = rootView.findViewById(R.id.consentText2);
        acceptBtn = rootView.findViewById(R.id.setDialogBtn);
        rejectBtn = rootView.findViewById(R.id.closeDialogBtn);

        // Transparent window background so only the inflated layout's own background shows, plus
        // no title bar and the fade animation style.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        //Populate dialog with data passed from parent
        consentTitle.setText(getArguments().getString("title"));
        consentText.setText(getArguments().getString("text"));
        acceptBtn.setText(getArguments().getString("accept"));
        rejectBtn.setText(getArguments().getString("reject"));
        consentIcon.setText(getArguments().getString("icon"));
        consentIcon.setBackgroundResource(getArguments().getInt("iconBackground"));
        acceptBtn.setBackgroundResource(getArguments().getInt("acceptBackground"));
        // Both factories always store text2 and reject, but the callers' values must not be null,
        // or these equals calls throw. An empty reject string hides the button, leaving only back
        // to decline.
        if (getArguments().getString("text2").equals(""))
        {
            consentText2.setVisibility(View.GONE);
        }
        else
        {
            consentText2.setText(getArguments().getString("text2"));
        }
        if (getArguments().getString("reject").equals(""))
        {
            rejectBtn.setVisibility(View.GONE);
        }

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SetListener must be called before the dialog can close. Accepting calls
                // onAccept only: onDismiss then skips onReject.
                accepted = true;
                listener.onAccept();
                dismiss();
            }
        });

        // Only dismisses. onReject is delivered by onDismiss because accepted is still false.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width;
        int height;
        //Put a size for the dialog
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a 1080-pixel-wide phone the width becomes (int)(1080 × 0.9) = 972; on a 2000-pixel
        // tablet it becomes 1000. The height wraps the content.
        if (methods.isTablet(getActivity()))
        {
            width = (int)(metrics.widthPixels * 0.5);
        }
        else
        {
            width = (int)(metrics.widthPixels * 0.9);
        }
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    public void SetListener(OnSetClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * onAccept fires once from the accept button, and onReject fires once from onDismiss for every
     * other way the dialog closes.
     */
    public interface OnSetClickListener {
        void onAccept();
        void onReject();
    }

    //Callback for reject button for dialog (back button click)
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for the reject button and for back presses alike. It calls the listener unchecked,
        // so SetListener must have been called by then.
        if (!accepted)
        {
            listener.onReject();
        }
    }
}
