/*
 * Robolectric tests that build InitialSplasher and look only at the first activity it queues. With
 * empty preferences that must be LoginActivity, whose email button is visible. Once AppPreferences
 * holds a users id it must be MainTabsActivity.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cytevo.android.sauce.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

/** The launcher routes to sign-in without a saved login and to the main tabs with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Pops the launcher's first started intent, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginTheLoginScreenShows() {
        // Checks that Robolectric built an instance of App as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Building the login screen from the launcher's own intent shows that it opens from that
        // route.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View email = login.findViewById(R.id.email_login_button);
        assertEquals(View.VISIBLE, email.getVisibility());
    }

    @Test
    public void withSavedLoginTheMainTabsStart() {
        // Only the users id is saved, and that alone must be enough for the launcher to choose the
        // main tabs.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUsersId("user-1");
        Intent next = launch();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
    }
}
