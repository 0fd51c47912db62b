/*
 * Uses a feed movie with no stored file and opens the showcase form. A 41-character title, one
 * over the limit of 40, must show the too-long message and leave the form open with the title
 * unset. Submitting with no title must then record a presentation whose decoded title is the
 * share_from_sauce text.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.SettingsFixture;
import com.cytevo.android.sauce.share.ShowcaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ReelRoutes;
import standin.ShadowPlayServicesUtil;

/** Showcase link rules: a title over 40 characters is refused with its message; with no title the link goes out under the default one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ShowcaseRulesTest extends MovieCardFixture {
    @Test
    public void aTooLongTitleIsRefusedAndNoTitleSendsTheDefault() throws Exception {
        openFeed(null);
        ShowcaseActivity showcase = openShowcase();
        DialogFragment form = edit(showcase, R.id.showcase_title_group, "x".repeat(41));
        assertEquals(app.getString(R.string.too_long_error, 40), SettingsFixture.shownMessage());
        // The form stays added after the refused save, and the title row below stays empty, so
        // nothing from the refused value was applied.
        assertTrue(form.isAdded());
        assertEquals("", ((TextView) showcase.findViewById(R.id.showcase_title_text)).getText().toString());
        // The form is dismissed by hand so the submit button below is tapped on the showcase
        // screen itself.
        form.dismiss();

        showcase.findViewById(R.id.activity_positive_action_button).performClick();
        // The entry is read once ReelRoutes has recorded the request; its title arrives
        // Base64url-encoded, hence decode.
        waitFor(() -> !ReelRoutes.PRESENTATIONS.isEmpty());
        assertEquals(app.getString(R.string.share_from_sauce),
                ShowcaseTest.decode(ReelRoutes.PRESENTATIONS.values().iterator().next().getString("title")));
    }
}
