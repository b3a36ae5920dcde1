/*
 * A dialog fragment for editing the player's name and avatar. It reads two comma-separated avatar
 * id lists, AVATARS and MY_AVATARS, from the default SharedPreferences, shows them in a horizontal
 * AvatarAdapter, and preselects the one matching ApplicationData.userImage. Tapping an avatar
 * updates imageId and the preview through MainActivity.PopulateImage. Accept saves the name and
 * image to both preferences and ApplicationData before calling onAccept, and reject calls onReject
 * without saving. The host must be a MainActivity whose application is ApplicationData, and
 * SetListener must be called before either button is pressed.
 */
package com.lorlatia.make24.Dialogs;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Adapters.AvatarAdapter;
import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

public class EditDialog extends DialogFragment {
    OnSetClickListener listener;
    ApplicationData applicationData;
    Methods methods = new Methods();
    ImageView selectedImage;
    RecyclerView itemList;
    EditText nameValue;
    TextView acceptBtn, rejectBtn;
    /**
     * The avatar chosen in this dialog. The starting 1 is replaced in onCreateView by the current
     * userImage.
     */
    int imageId = 1;
    AvatarAdapter adapter;

    /**
     * Takes no arguments and attaches an empty Bundle.
     */
    public static EditDialog newInstance(){
        EditDialog dialog = new EditDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_dialog, container, false);

        //Initialize variables
        selectedImage = rootView.findViewById(R.id.selectedImage);
        itemList = rootView.findViewById(R.id.itemList);
        nameValue = rootView.findViewById(R.id.nameValue);
        acceptBtn = rootView.findViewById(R.id.setDialogBtn);
        rejectBtn = rootView.findViewById(R.id.closeDialogBtn);

        //Retrieve application data
        applicationData = ( ApplicationData) getActivity().getApplication();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        //Handle widgets
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each entry is later parsed with Integer.parseInt, so AVATARS must be a non-empty list of
        // integers: "".split(",") yields [""], which would make the parse throw.
        String[] AVATARS = preferences.getString("AVATARS", "").split(",");
        String[] MY_AVATARS = preferences.getString("MY_AVATARS", "").split(",");
        int myAvatarCount = 0;
        // The raw string is tested instead of the array length because an empty preference still
        // splits into one empty element. "20,21" gives a count of 2, while "" gives 0.
        if (!preferences.getString("MY_AVATARS", "").equals(""))
        {
            myAvatarCount = MY_AVATARS.length;
        }

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        itemList.setLayoutManager(horizontalLayoutManager);
        // This dialog treats adapter positions after the AVATARS entries as the user's own
        // avatars, which the offsets below rely on.
        adapter = new AvatarAdapter(getActivity(), AVATARS.length, myAvatarCount, AVATARS, MY_AVATARS, new AvatarAdapter.OnItemClickListener() {
                    @Override public void onItemClick(String data) {
                        // The clicked item's data string must be an integer id, or parseInt
                        // throws.
                        imageId = Integer.parseInt(data);
                        ((MainActivity)EditDialog.this.getActivity()).PopulateImage(getActivity(), imageId, selectedImage);
                    }
                });
        itemList.setAdapter(adapter);
        //Select image in list
        boolean avatarExists = false;
        // The first match in the regular list wins. With AVATARS "4,9,2" and userImage 9, position
        // 1 is selected and scrolled to.
        for (int i = 0; i < AVATARS.length; i++)
        {
            if (applicationData.userImage == Integer.parseInt(AVATARS[i]))
            {
                //Image exists in regular avatars
                avatarExists = true;
                adapter.mSelectedPosition = i;
                itemList.scrollToPosition(i);
                break;
            }
        }
        //Check if image is in the user's own avatars
        if (myAvatarCount > 0 && !avatarExists) {
            for (int i = 0; i < MY_AVATARS.length; i++) {
                if (applicationData.userImage == Integer.parseInt(MY_AVATARS[i])) {
                    //Image exists in my avatars
                    adapter.mSelectedPosition = i + AVATARS.length;
                    itemList.scrollToPosition(i + AVATARS.length);
                    break;
                }
            }
        }

        // Starts from the current image, so accepting without tapping an avatar keeps it.
        imageId = applicationData.userImage;
        ((MainActivity)getActivity()).PopulateImage(getActivity(), imageId, selectedImage);
        nameValue.setText(applicationData.userName);

        nameValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and is consumed. Other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameValue.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is blank once its pipes are spaces and it is trimmed is rejected with
                // a bounce instead of being saved.
                if (String.valueOf(nameValue.getText()).replace("|", " ").trim().equals(""))
                {
                    // Moves the field up 20 px and lets it bounce back to 0 over 1000 ms. Nothing
                    // is saved and the dialog stays open.
                    ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(nameValue, "translationY", -20, 0);
                    bounceAnimator.setDuration(1000);
                    bounceAnimator.setInterpolator(new BounceInterpolator());
                    bounceAnimator.start();
                }
                else
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    //Save user preferences
                    editor.putString("USER_NAME", String.valueOf(nameValue.getText()));
                    editor.putInt("USER_IMAGE", imageId);
                    // ApplicationData is updated before onAccept, so the listener already sees the
                    // new name and image. apply writes the preferences asynchronously.
                    applicationData.userName = String.valueOf(nameValue.getText());
                    applicationData.userImage = imageId;
                    editor.apply();

                    listener.onAccept();
                    dismiss();
                }

            }
        });

        // Leaves preferences and ApplicationData unchanged, so an avatar picked in this dialog is
        // discarded.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReject();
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
        // Same sizing as the consent dialog: half the screen width on tablets and 90% elsewhere,
        // with the height wrapped to the content.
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
     * onAccept follows a successful save and onReject follows the reject button. Dismissals by
     * other means call neither.
     */
    public interface OnSetClickListener {
        void onAccept();
        void onReject();
    }
}
