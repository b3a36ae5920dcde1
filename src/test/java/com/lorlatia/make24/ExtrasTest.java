/*
 * Drives the app's side features through MainActivity under Robolectric: the share and other-apps
 * drawer rows, the ad banners, the help dialog and the price-package list. Each test taps views,
 * then calls idle() so posted work and fragment transactions run before it checks views, toasts,
 * started intents or shared preferences. The ad test ties together two sources: the "ads"
 * preference read when a screen opens, and the "ads" broadcast that flips banners already on
 * screen, sent by the ads helper. The price list runs PackageAdapter on its own inside a bare
 * Activity.
 */
package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Adapters.PackageAdapter;
import com.lorlatia.make24.Dialogs.HelpDialog;
import com.lorlatia.zt.recommendation.Recommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Share, other apps, ad banner, help dialog and price packages, driven as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest extends AppTest {

    @Test
    public void shareOpensChooserWithStoreLink() {
        MainActivity main = launch();
        // Drawer row 2 is the share entry; it shows a toast and starts a chooser instead of
        // opening a screen.
        tapDrawerRow(main, 2);
        assertEquals(main.getString(R.string.share_friends), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns the chooser Intent the activity started; the send Intent
        // itself is nested inside it as EXTRA_INTENT, read on the next lines.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is checked: the shared text must close with the store page query for
        // this package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorlatia.make24"));
    }

    @Test
    public void otherAppsListsCategoriesAndGoesBack() {
        MainActivity main = launch();
        // What FetchApps reports when the service has categories.
        main.appCategories = Arrays.asList(new Recommend.AppCategory(4, "بازی"), new Recommend.AppCategory(7, "آموزش"));
        // Row 3 opens the other-apps home fragment, which builds one row per entry of
        // appCategories, so the list must be set before the tap.
        tapDrawerRow(main, 3);
        // The menu icon is hidden while this screen covers the home.
        assertEquals(View.GONE, main.findViewById(R.id.menuIcon).getVisibility());
        Fragment home = fragment(main, "appHomeFragment");
        // Child 1 of the fragment's root holds the category rows in list order, so its child 1 is
        // the second category.
        ViewGroup rows = (ViewGroup) ((ViewGroup) home.getView()).getChildAt(1);
        assertEquals(2, rows.getChildCount());
        assertEquals("آموزش", ((TextView) rows.getChildAt(1)).getText().toString());

        // Opening a category adds appListFragment, hides the home fragment and titles the list,
        // child 1 of its root, with the category name.
        rows.getChildAt(1).performClick();
        idle();
        Fragment list = fragment(main, "appListFragment");
        assertTrue(list.isVisible());
        assertFalse(home.isVisible());
        assertEquals("آموزش", ((TextView) ((ViewGroup) list.getView()).getChildAt(1)).getText().toString());

        // The back view of the list removes that fragment outright, so the lookup by tag returns
        // null and the home list shows again; a second back, from home, hides the whole fragment
        // container.
        list.getView().findViewWithTag("back").performClick();
        idle();
        assertNull(fragment(main, "appListFragment"));
        assertTrue(home.isVisible());
        home.getView().findViewWithTag("back").performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void adBannerFollowsPreferenceAndBroadcast() throws Exception {
        // Question 1 is passed, so question 2, no tutorial, is open; ads start off.
        prefs().edit().putString("ads", "0").commit();
        store(1, 2, 0, 5, new int[]{1, 1, 2});
        MainActivity main = launch();
        // Kept so the broadcasts below can be checked against the home banner as well as the
        // game's.
        View homeBanner = main.findViewById(R.id.adHolder);
        main.findViewById(R.id.newGameBtn).performClick();
        idle();
        tapCell(main, 1, 2);
        // With ads at "0" when the game opened, its banner starts hidden.
        assertEquals(View.GONE, main.gameFragment.getView().findViewById(R.id.adHolder).getVisibility());

        // Leave the running game (accepting the question) and open it again with ads on.
        main.onBackPressed();
        idle();
        // Accepting the consent dialog leaves the question; the preference changes only after
        // that, so the reopened game reads "1".
        dialog(main, "consentIconDialog").findViewById(R.id.setDialogBtn).performClick();
        idle();
        prefs().edit().putString("ads", "1").commit();
        tapCell(main, 1, 2);
        View gameBanner = main.gameFragment.getView().findViewById(R.id.adHolder);
        assertEquals(View.VISIBLE, gameBanner.getVisibility());

        // Each broadcast flips both banners at once, even though the preference still holds "1"
        // when "0" is sent.
        ads("0");
        assertEquals(View.GONE, homeBanner.getVisibility());
        assertEquals(View.GONE, gameBanner.getVisibility());
        ads("1");
        assertEquals(View.VISIBLE, homeBanner.getVisibility());
        assertEquals(View.VISIBLE, gameBanner.getVisibility());
    }

    @Test
    public void helpDialogAcceptCallsBackAndCloseOnlyCloses() {
        MainActivity main = launch();
        // A one-element array lets the anonymous listener count calls into a local.
        final int[] accepted = {0};
        // Close runs first: its dialog must leave the count at 0, and the accept round then raises
        // it to exactly 1.
        for (int button : new int[]{R.id.closeDialogBtn, R.id.setDialogBtn}) {
            // A fresh dialog each round, shown under the same tag, so the null lookup after a
            // click shows the click dismissed it.
            HelpDialog dialog = HelpDialog.newInstance();
            dialog.SetListener(new HelpDialog.OnSetClickListener() {
                @Override
                public void onAccept() {
                    accepted[0]++;
                }
            });
            dialog.show(main.getSupportFragmentManager(), "helpDialog");
            idle();
            assertTrue(dialog.getDialog().isShowing());
            dialog.getDialog().findViewById(button).performClick();
            idle();
            assertNull(fragment(main, "helpDialog"));
            assertEquals(button == R.id.setDialogBtn ? 1 : 0, accepted[0]);
        }
    }

    @Test
    public void pricePackagesShowPersianPricesAndOneSelectedRow() {
        // A bare Activity hosts the adapter alone, with no MainActivity state behind it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Classes classes = new Classes();
        final int[] tapped = {-1};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Two packages: 10 for 150000 and 50 for 500000, with the same currency label.
        list.setAdapter(new PackageAdapter(activity, Arrays.asList(classes.new PricePackage(10, 150000, "تومان"),
                classes.new PricePackage(50, 500000, "تومان")), new PackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                tapped[0] = position;
            }
        }));
        activity.setContentView(list);
        idle();
        assertEquals(2, list.getChildCount());
        // Counts and prices come back in Persian digits, the price grouped by thousands: 150000
        // becomes ۱۵۰,۰۰۰ followed by the label.
        assertEquals("۱۰", text(list.getChildAt(0), R.id.packageCount));
        assertEquals("۱۵۰,۰۰۰ تومان", text(list.getChildAt(0), R.id.packagePrice));

        // Tapping row 1 reports position 1 to the listener and marks that row as selected: full
        // alpha, while the other row drops to 0.5.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(1, tapped[0]);
        assertEquals(0.5f, list.findViewHolderForAdapterPosition(0).itemView.getAlpha(), 0);
        assertEquals(1f, list.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0);
    }

    /**
     * Sends the app-wide "ads" broadcast with the value as its "ads" extra, then idles so
     * registered receivers run before the asserts.
     */
    private static void ads(String value) {
        app().sendBroadcast(new Intent("ads").putExtra("ads", value));
        idle();
    }
}
