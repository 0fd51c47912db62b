/*
 * Holds the steps shared by the campaign tests on top of MainTabsFixture. row finds a laid-out
 * child of a screen's shots list by walking its views with shows, which matches a TextView whose
 * text equals the string. tapShotsRow opens the campaign screen, keeps its feed scrolled until the
 * wanted shot row is bound, taps a shot by adapter position and returns the intent that the tap
 * started. openShots seeds two shots, calls tapShotsRow and builds the CampaignShotsActivity from
 * that intent, while getStarted does the same for the main tabs' floating button and
 * GetStartedActivity.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.campaign.suggested.GetStartedActivity;

import org.robolectric.Robolectric;

import standin.ShotRoutes;

/** The steps of the campaign tests: a campaign screen's shots list, its rows by their text; the get-started screen. */
public abstract class ShotsFixture extends MainTabsFixture {
    protected static RecyclerView shots(Activity screen) {
        // findViewById returns null when the screen has no shots list, and row checks for that.
        return screen.findViewById(R.id.shots_recycler_view);
    }

    /** The laid-out row of the screen's shots list that shows the text, or null. */
    protected static View row(Activity screen, String text) {
        RecyclerView list = shots(screen);
        // Only attached children are searched, so a row scrolled off screen yields null even when
        // its data is loaded; callers scroll and wait first.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches, but
        // text that merely contains the string does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth-first through the descendants; for a view that is not a ViewGroup the
        // loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the only campaign, waits for its shot row with the text and taps the list's row at the position. */
    protected Intent tapShotsRow(String shown, int position) throws InterruptedException {
        CampaignActivity campaign = openCampaign();
        // The shots list is a row of the feed, below the campaign's header.
        RecyclerView feed = campaign.findViewById(R.id.feed_list);
        waitFor(() -> {
            // Position 1 of the feed holds the shots list; scrolling on every check keeps that row
            // bound while later layouts run.
            feed.scrollToPosition(1);
            return row(campaign, shown) != null;
        });
        // The tap uses an adapter position of the shots list, which is independent of the text
        // waited for above.
        shots(campaign).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent that the tap started, for the caller to check and build.
        return nextStarted();
    }

    /**
     * Gives the campaign an intro and an outro shot, taps the campaign screen's shots button and
     * opens the shots screen it starts, editable or not as expected.
     */
    protected CampaignShotsActivity openShots(String campaignId, boolean editable) throws InterruptedException {
        ShotRoutes.add(campaignId, "intro", "Boats leave");
        ShotRoutes.add(campaignId, "outro", "Boats return");
        // Both shots are added before the campaign screen opens, so its shots row lists them.
        Intent open = tapShotsRow("Boats leave", 0);
        assertStarted(CampaignShotsActivity.class, open);
        // The default is the opposite of the expected value, so a missing extra fails either way.
        assertEquals(editable, open.getBooleanExtra("editable", !editable));
        CampaignShotsActivity screen = Robolectric.buildActivity(CampaignShotsActivity.class, open).setup().get();
        // Waits for the outro row so that both rows are bound before callers use row().
        waitFor(() -> row(screen, "Boats return") != null);
        return screen;
    }

    /** Opens the get-started screen from the main tabs' add button. */
    protected FragmentActivity getStarted(FragmentActivity tabs) {
        tabs.findViewById(R.id.activity_fab).performClick();
        Intent open = nextStarted();
        assertStarted(GetStartedActivity.class, open);
        return Robolectric.buildActivity(GetStartedActivity.class, open).setup().get();
    }

    protected static void assertStarted(Class<?> activity, Intent started) {
        // Only the component's class name is compared; extras and action are not checked.
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }
}
