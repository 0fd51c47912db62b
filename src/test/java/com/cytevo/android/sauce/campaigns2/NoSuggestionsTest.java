/*
 * A Robolectric test on ShotsFixture. A second account offers one suggested campaign through
 * SuggestedRoutes, and the started screen's list is expected to settle at 5 items. Once that
 * suggestion is removed on the server, the list must settle at 4, one fewer.
 */
package com.cytevo.android.sauce.campaigns2;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;
import standin.SuggestedRoutes;

/** When the server suggests nothing any more, the stored suggestion goes; the code row and cards stay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class NoSuggestionsTest extends ShotsFixture {
    @Test
    public void anEmptySuggestedListReplacesTheStoredOne() throws Exception {
        // The curator's address is built from user, so it differs from the test user's own
        // account.
        String curator = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        String offered = SuggestedRoutes.add(curator, "Harbour film", "", "A day at the harbour").id;
        FragmentActivity tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 0);
        RecyclerView first = getStarted(tabs).findViewById(R.id.recycler_view);
        waitFor(() -> first.getAdapter().getItemCount() == 5);

        // Only server state changes here and nothing on the screen is touched, so the drop to 4
        // has to come from the app's own next fetch.
        SuggestedRoutes.SUGGESTED.remove(offered);
        RecyclerView again = getStarted(tabs).findViewById(R.id.recycler_view);
        waitFor(() -> again.getAdapter().getItemCount() == 4);
    }
}
