/*
 * Opens CommentsActivity directly with a movie's item and checks the screen against the comments
 * kept on the video routes' movie. The first test seeds a comment by another member and checks the
 * title row's date under a shifted time zone. It then lets the next-page request settle, posts a
 * comment, checks the stored encoded message, and checks that the rows survive recreation. The
 * second test sends a 256-character comment and checks that nothing is stored and that the input
 * keeps the text.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.social.CommentsActivity;
import com.cytevo.android.sauce.timeline.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.TimeZone;
import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** A movie's comments: read them and add one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class CommentsTest extends MainTabsFixture {
    @Test
    public void readsAndAddsComments() throws Exception {
        CampaignRoutes.Campaign c = CampaignRoutes.create(user, "Trip", "");
        // A second account, added as a member, owns the movie and the seeded comment, so that
        // comment is not the test user's own.
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.addMember(c, bo);
        VideoRoutes.Movie movie = VideoRoutes.add(bo, c.id, "Beach day");
        // Messages are kept encoded; the posted one is later read back by URL-safe Base64
        // decoding.
        movie.comments.add(new VideoRoutes.Comment("m0", bo, CampaignRoutes.encode("Nice waves"), "2026-01-02 10:00:00"));
        start(null);

        // The feed card's comments action opens the screen with the card's item, keyboard down.
        Intent intent = new Intent(app, CommentsActivity.class)
                .putExtra("editItem", new EditItem(VideoRoutes.json(movie, user)))
                .putExtra("CommentsActivity-openKeyboard", false);
        // On a device nine hours ahead of UTC, its clock at the real time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Sets Robolectric's clock to the wall time, so the relative date is measured from now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        CommentsActivity activity = controller.get();
        RecyclerView rows = activity.findViewById(R.id.player_comments_list_view);
        // The movie's title row and its one comment; the title row is dated when the movie was made.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Without a window the list is never laid out and has no view holders, so it is given a
        // phone-sized area by hand.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        TextView titleDate = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_comment_name_date);
        // Restored before asserting, so a failed check cannot leave later tests in the Tokyo zone.
        TimeZone.setDefault(zone);
        // movie.timestamp is in seconds, hence the factor of 1000; spaces become non-breaking ones
        // to match the shown text, and endsWith allows text before the date.
        assertTrue(titleDate.getText().toString().endsWith(
                DateUtils.getRelativeTimeSpanString(movie.timestamp * 1000).toString().replace(' ', '\u00a0')));

        // The short list asked for a next page on layout; its answer comes before the post.
        View pageProgress = activity.findViewById(R.id.activity_single_fragment_progress);
        // Checked right after layout, while the page request is still pending; waiting for it to
        // hide keeps its reply from landing during the post.
        assertEquals(View.VISIBLE, pageProgress.getVisibility());
        waitFor(() -> pageProgress.getVisibility() == View.GONE);
        EditText input = activity.findViewById(R.id.edit_text);
        input.setText("Love it");
        activity.findViewById(R.id.post_button).findViewById(R.id.progress_button_button).performClick();
        // The server copy and the list each grow by one: the title row, the seeded comment and the
        // new one make 3 rows.
        waitFor(() -> movie.comments.size() == 2 && rows.getAdapter().getItemCount() == 3);
        // trim drops whitespace around the stored encoding before decoding.
        assertEquals("Love it", new String(java.util.Base64.getUrlDecoder().decode(movie.comments.get(1).message.trim())));
        assertEquals(user, movie.comments.get(1).usersId);
        // An emptied input shows that the post went through.
        assertEquals("", input.getText().toString());

        // Turned, the screen keeps its comments.
        controller.recreate();
        RecyclerView restored = controller.get().findViewById(R.id.player_comments_list_view);
        waitFor(() -> restored.getAdapter() != null && restored.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aTooLongCommentIsRefusedAndKeptInTheInput() throws Exception {
        CampaignRoutes.Campaign c = CampaignRoutes.create(user, "Trip", "");
        VideoRoutes.Movie movie = VideoRoutes.add(user, c.id, "Beach day");
        start(null);
        Intent intent = new Intent(app, CommentsActivity.class)
                .putExtra("editItem", new EditItem(VideoRoutes.json(movie, user)))
                .putExtra("CommentsActivity-openKeyboard", false);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = activity.findViewById(R.id.edit_text);
        // 256 characters is the length this test expects to be refused.
        String tooLong = "x".repeat(256);
        input.setText(tooLong);
        com.cytevo.android.sauce.view.ProgressButton post = activity.findViewById(R.id.post_button);
        post.findViewById(R.id.progress_button_button).performClick();
        // The checks run only once the button stops being busy, which means the post's reply has
        // been handled.
        waitFor(() -> !post.isBusy());
        assertEquals(0, movie.comments.size());
        assertEquals(tooLong, input.getText().toString());
    }
}
