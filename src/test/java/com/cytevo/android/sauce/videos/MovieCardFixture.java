/*
 * Shared steps for the movie-card tests. openFeed makes a campaign holding one movie, opens its
 * feed, then makes a second campaign, and the other helpers drive the card's overflow actions, the
 * selection screen and the showcase form. Each helper taps a control, idles the main looper so
 * posted work runs, takes the intent the app started from nextStarted, checks its target class and
 * builds that activity with Robolectric. openFeed must run first, because it sets screen and
 * other, which every other helper reads; openShowcase builds on openSelection.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.choose.AddMovieToCampaignActivity;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.pipeline.Clips;
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity;
import com.cytevo.android.sauce.settings.ChangePasswordTest;
import com.cytevo.android.sauce.share.ShowcaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.feed.FeedAdapter;
import standin.CampaignRoutes;
import standin.ReelRoutes;
import standin.VideoRoutes;

/** A campaign's feed with my one movie; its card's actions (play, add to another campaign, download). */
public abstract class MovieCardFixture extends MainTabsFixture {
    /**
     * The second campaign, named "Trip" and set by openFeed; choose() looks for the chooser row
     * that shows that name.
     */
    protected CampaignRoutes.Campaign other;
    /**
     * The campaign screen opened by openFeed; each card helper looks up the feed list in it.
     */
    protected CampaignActivity screen;

    /** A one-second movie file, made with ffmpeg. */
    protected byte[] movieFile() throws Exception {
        return java.nio.file.Files.readAllBytes(Clips.make(app, "movie.mp4", 1).toPath());
    }

    /**
     * My campaign's feed with my one movie (its file stored, or none in storage when null), and my
     * other campaign (made once the feed is open).
     */
    protected VideoRoutes.Movie openFeed(byte[] file) throws Exception {
        CampaignRoutes.Campaign harbour = CampaignRoutes.create(user, "Harbour", "");
        // With null there is only a movie record; with bytes, the same array is passed for both of
        // ReelRoutes.movie's file arguments.
        VideoRoutes.Movie movie = file == null ? VideoRoutes.add(user, harbour.id, "Boats") : ReelRoutes.movie(user, harbour.id, "Boats", file, file);
        screen = openCampaign();
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        // The feed must show exactly one card, the movie just added, before the method goes on.
        waitFor(() -> feedCards(feed) == 1);
        // This campaign is created only after the feed has been opened and checked, so the screen
        // above was opened before it existed.
        other = CampaignRoutes.create(user, "Trip", "");
        // Takes whatever start is pending and drops it, so that the next nextStarted call returns
        // only what a later tap starts.
        nextStarted();
        return movie;
    }

    /** Taps the action in the movie card's overflow; returns what it starts. */
    protected Intent cardAction(int action) throws Exception {
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        // showTopCard gives the first card's adapter position after the feed's headers, and the
        // action is tapped on that card.
        feedCardAction(screen, feed, showTopCard(feed), action);
        return nextStarted();
    }

    /** Opens the chooser from the movie's card and taps my other campaign. */
    protected AddMovieToCampaignActivity choose() throws Exception {
        Intent open = cardAction(R.id.add_to_campaign_button);
        assertEquals(AddMovieToCampaignActivity.class.getName(), open.getComponent().getClassName());
        AddMovieToCampaignActivity chooser = Robolectric.buildActivity(AddMovieToCampaignActivity.class, open).setup().get();
        // The ALL list must hold two rows, one for each of the user's campaigns.
        waitFor(() -> count(chooser, "ALL") == 2);
        RecyclerView list = list(chooser, "ALL");
        // Each campaign's card is tall: scroll to each in turn.
        waitFor(() -> {
            // Only positions 0 and 1 are tried. A row is searched for "Trip" only once its view
            // holder exists, because a position that is not laid out gives null.
            for (int p = 0; p < 2; p++) {
                list.scrollToPosition(p);
                // Idling lets the scroll lay the row out before its holder is looked up.
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
                if (row != null && shows(row.itemView, "Trip")) {
                    // performClick returns true only when a click listener handled the tap; false
                    // lets waitFor try the whole loop again.
                    return row.itemView.performClick();
                }
            }
            return false;
        });
        // Lets the work posted by the click run before the caller inspects the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /** Taps the card's download action and opens the screen it starts, which is then left. */
    protected ActivityController<DownloadHighlightsActivity> download() throws Exception {
        // Robolectric's app holds no runtime permissions until they are granted, so this one is
        // granted before the download action runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = cardAction(R.id.download_button);
        assertEquals(DownloadHighlightsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DownloadHighlightsActivity> controller = Robolectric.buildActivity(DownloadHighlightsActivity.class, open).setup();
        // The screen is paused, as when the user leaves it, and notification id 13 must exist at
        // that point; resume() brings the screen back before the controller is returned.
        controller.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(13));
        return controller.resume();
    }

    /** Selects the feed's movie from its card and opens the selection from the campaign's menu. */
    protected SelectedVideosActivity openSelection() throws Exception {
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        // The card's select control marks the movie; idling lets that change apply before the menu
        // item is clicked.
        feed.findViewHolderForAdapterPosition(showTopCard(feed)).itemView.findViewById(R.id.actions_bar_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric clicks the options item directly, so no menu has to be opened first.
        shadowOf(screen).clickMenuItem(R.id.selected_videos_item);
        Intent open = nextStarted();
        assertEquals(SelectedVideosActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SelectedVideosActivity.class, open).setup().get();
    }

    /** Opens the showcase form from the actions sheet of the feed's selected movie. */
    protected ShowcaseActivity openShowcase() throws Exception {
        SelectedVideosActivity selection = openSelection();
        shadowOf(selection).clickMenuItem(R.id.show_actions);
        shadowOf(Looper.getMainLooper()).idle();
        // The actions sheet is found by its fragment tag. requireView throws if the sheet's view
        // has not been created, which is why the looper is idled just before.
        dialog(selection, "SelectedVideosActionsDialogFragment").requireView().findViewById(R.id.showcase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = nextStarted();
        assertEquals(ShowcaseActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ShowcaseActivity.class, open).setup().get();
    }

    /** Taps the row, types the value into its form and saves; returns the form. */
    protected static DialogFragment edit(ShowcaseActivity showcase, int row, String value) {
        showcase.findViewById(row).performClick();
        // The form focuses its field a moment after it shows, before anyone types.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        DialogFragment form = dialog(showcase, "Form");
        ChangePasswordTest.fill(form, value);
        form.getView().findViewById(R.id.save).performClick();
        // Runs the save's posted work before the caller checks the form or the message it shows.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** The next activity the app starts, once it has (after a server's answer). */
    protected Intent awaitStarted() throws InterruptedException {
        Intent next = null;
        // Polls every 20 ms of real time for up to 10 seconds, idling the main looper on each pass
        // so a server answer can be delivered; if nothing starts in that time, it returns null.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = nextStarted();
        }
        return next;
    }

    /** Scrolls the feed's first movie card into view once laid out; returns its position. */
    static int showTopCard(RecyclerView feed) throws InterruptedException {
        // Header rows come before the movie cards, so the first card's position equals the header
        // count; one header puts it at position 1.
        int top = ((FeedAdapter) feed.getAdapter()).getHeaderCount();
        waitFor(() -> {
            // The scroll is repeated on every try, which covers a feed that was not yet laid out
            // when the first scroll ran.
            feed.scrollToPosition(top);
            return feed.findViewHolderForAdapterPosition(top) != null;
        });
        return top;
    }

    /**
     * Walks the view tree depth-first and returns true at the first TextView whose text equals the
     * given text exactly; partial matches do not count.
     */
    static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, such as styled text, without first
        // turning it into a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
