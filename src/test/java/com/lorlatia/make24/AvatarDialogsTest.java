/*
 * Runs the app from its real start and drives the profile edit dialog and the new-avatars dialog
 * through their buttons. The avatar lists come from the AVATARS and MY_AVATARS preferences, which
 * are set before a dialog opens. The open helper asks MainActivity to show the edit dialog, drains
 * the main looper and returns the dialog's view. The checks read the saved USER_NAME and
 * USER_IMAGE preferences and whether each dialog is still in the fragment manager.
 */
package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Dialogs.NewAvatarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 17 and 18: the edit dialog with its avatar list, and the new-avatars dialog. */
@RunWith(RobolectricTestRunner.class)
public class AvatarDialogsTest extends AppTest {

    @Test
    public void editNameAndAvatar() {
        // launch() goes through the intro, so a USER_NAME is already stored when the dialog first
        // opens.
        MainActivity main = launch();
        // AVATARS is set by whoever opens the dialog, as its comment asks.
        prefs().edit().putString("AVATARS", "1,2").putString("MY_AVATARS", "9").apply();
        String introName = prefs().getString("USER_NAME", null);

        View dialog = open(main, "editDialog");
        assertEquals(introName, text(dialog, R.id.nameValue));
        RecyclerView list = dialog.findViewById(R.id.itemList);
        // Three rows: "1" and "2" from AVATARS, then "9" from MY_AVATARS.
        assertEquals(3, list.getChildCount());
        // Position 2 is the first of the player's own avatars, id 9.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertSelected(list, 2);
        ImageView preview = dialog.findViewById(R.id.selectedImage);
        // The preview fills in asynchronously, so the loop polls for up to 5 s, sleeping 20 ms on
        // the test thread and advancing the main looper by 200 ms each round.
        for (long end = System.currentTimeMillis() + 5000; preview.getDrawable() == null
                && System.currentTimeMillis() < end; idleFor(200)) {
            sleep(20);
        }
        assertEquals(R.drawable.image_0, shadowOf(preview.getDrawable()).getCreatedFromResId());

        EditText name = dialog.findViewById(R.id.nameValue);
        // A name of only spaces must be refused: the field is moved off its place and USER_NAME
        // keeps the intro's value.
        name.setText("  ");
        dialog.findViewById(R.id.setDialogBtn).performClick();
        assertNotEquals(0f, name.getTranslationY());
        assertEquals(introName, prefs().getString("USER_NAME", null));
        name.setText("سارا");
        dialog.findViewById(R.id.setDialogBtn).performClick();
        idle();
        assertEquals("سارا", prefs().getString("USER_NAME", null));
        // The saved image is the id of the row selected above, 9.
        assertEquals(9, prefs().getInt("USER_IMAGE", 0));
        assertNull(fragment(main, "editDialog"));
        assertTrue(main.profileFragment.isVisible());

        // Reopening must show the saved name and mark row 2 selected again.
        dialog = open(main, "editDialog");
        assertEquals("سارا", text(dialog, R.id.nameValue));
        assertSelected((RecyclerView) dialog.findViewById(R.id.itemList), 2);
        ((EditText) dialog.findViewById(R.id.nameValue)).setText("نیما");
        // Close drops the edited text, so USER_NAME keeps the value saved above.
        dialog.findViewById(R.id.closeDialogBtn).performClick();
        idle();
        assertNull(fragment(main, "editDialog"));
        assertEquals("سارا", prefs().getString("USER_NAME", null));
    }

    @Test
    public void newAvatarsListThemAndOpenTheEditDialog() {
        MainActivity main = launch();
        prefs().edit().putString("AVATARS", "1,2").apply();
        FragmentManager fm = main.getSupportFragmentManager();
        // With the arguments 3 and 5 the dialog is expected to show two avatars, and its text
        // carries that count as the Persian digit for 2.
        NewAvatarDialog.newInstance(3, 5).show(fm, "newAvatar");
        View dialog = open(main, "newAvatar");
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.avatarHolder)).getChildCount());
        assertEquals(main.getString(R.string.new_avatar_desc, "۲"), text(dialog, R.id.newAvatarText));
        // The set button must close this dialog and leave the edit dialog in the fragment manager
        // in its place.
        dialog.findViewById(R.id.setDialogBtn).performClick();
        idle();
        assertNull(fm.findFragmentByTag("newAvatar"));
        assertNotNull(fm.findFragmentByTag("editDialog"));

        NewAvatarDialog.newInstance(3, 5).show(fm, "newAvatar");
        open(main, "newAvatar").findViewById(R.id.closeDialogBtn).performClick();
        idle();
        assertNull(fm.findFragmentByTag("newAvatar"));
    }

    /** Opens the edit dialog as the app does (the new-avatars one is shown by the test) and returns its view. */
    private static View open(MainActivity main, String tag) {
        // Only the edit dialog is opened here; any other tag must already have been shown by the
        // caller.
        if (tag.equals("editDialog")) {
            main.OpenEditDialog();
        }
        idle();
        return dialog(main, tag);
    }

    /** The selected row is at full alpha, the others dimmed. */
    private static void assertSelected(RecyclerView list, int position) {
        // The comparison uses a zero tolerance, and every position must have a bound view holder
        // or findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals(i == position ? 1f : 0.4f, list.findViewHolderForAdapterPosition(i).itemView.getAlpha(), 0f);
        }
    }
}
