/*
 * Shows a help prompt with two buttons. The accept button calls onAccept on the listener given to
 * SetListener and then closes the dialog, while the reject button only closes it. onResume sets
 * the window to a fraction of the screen width and centres it.
 */
package com.lorlatia.make24.Dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

public class HelpDialog extends DialogFragment {
    /**
     * Set through SetListener; the accept button needs it, but the reject button does not.
     */
    OnSetClickListener listener;

    Methods methods = new Methods();
    TextView acceptBtn;
    TextView rejectBtn;

    /**
     * The dialog takes no parameters, so the arguments Bundle is empty.
     */
    public static HelpDialog newInstance() {
        HelpDialog frag = new HelpDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_dialog, container, false);
        acceptBtn = v.findViewById(R.id.setDialogBtn);
        rejectBtn = v.findViewById(R.id.closeDialogBtn);

        // The window is transparent, so only the layout's own background shows around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is requested inside onCreateView, before the dialog has its content, because
        // features cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        // The listener is notified first and the dialog closes after it.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
                dismiss();
            }
        });
        // Closes the dialog without calling the listener.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        DisplayMetrics size = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(size);

        // For example, a 1200-pixel-wide screen gives 1080 pixels, or 600 pixels when
        // methods.isTablet returns true.
        int dialogWidth = (int) (size.widthPixels * 0.9);
        if(methods.isTablet(getActivity())) {
            dialogWidth = (int) (size.widthPixels * 0.5);
        }

        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void SetListener(OnSetClickListener _listener) {
        listener = _listener;
    }

    public interface OnSetClickListener {
        public void onAccept();
    }
}
