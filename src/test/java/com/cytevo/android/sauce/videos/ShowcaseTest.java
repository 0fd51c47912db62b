/*
 * Fills the showcase's title, description and password through edit, toggles downloads, submits,
 * then checks both the share intent and the presentation ReelRoutes recorded. The link's last path
 * segment is the key into PRESENTATIONS, so a link ending in /abc is looked up as abc. The
 * recorded text fields arrive Base64url-encoded, and decode reverses that.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.share.ShowcaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.ReelRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** The selection's share action makes a showcase link (title, description, password, downloads allowed) and hands it to the share sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ShowcaseTest extends MovieCardFixture {
    @Test
    public void aSelectionIsSharedAsAShowcaseLink() throws Exception {
        VideoRoutes.Movie movie = openFeed(null);
        ShowcaseActivity showcase = openShowcase();
        edit(showcase, R.id.showcase_title_group, "Harbour reel");
        edit(showcase, R.id.showcase_description_group, "Boats at dawn");
        edit(showcase, R.id.showcase_password_group, "letmein");
        // One click, after which allow_download is expected to be true.
        showcase.findViewById(R.id.showcase_allow_download).performClick();
        showcase.findViewById(R.id.activity_positive_action_button).performClick();

        // The share sheet starts only after the server has answered, so awaitStarted polls for it.
        Intent share = awaitStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        JSONObject sent = ReelRoutes.PRESENTATIONS.get(link.substring(link.lastIndexOf('/') + 1));
        assertEquals("Harbour reel", decode(sent.getString("title")));
        assertEquals("Boats at dawn", decode(sent.getString("description")));
        assertEquals("letmein", decode(sent.getString("b64Password")));
        assertTrue(sent.getBoolean("allow_download"));
        // The first media entry's reel_id must be the movie record's id, not its videoId.
        assertEquals(movie.id, sent.getJSONArray("media").getJSONObject(0).getString("reel_id"));
    }

    static String decode(String text) {
        // trim removes surrounding whitespace such as a trailing newline, which the URL-safe
        // decoder would reject; the decoded bytes are read as UTF-8.
        return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }
}
