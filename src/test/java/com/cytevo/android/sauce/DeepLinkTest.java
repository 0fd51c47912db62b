/*
 * Opens links through the splash screen and checks which activity it starts next. With no saved
 * user, every link goes to sign in. With a saved user, the faq link becomes a VIEW intent for the
 * faq URI and the signin link opens the main tabs. open reads the intent Robolectric recorded for
 * each launch.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import com.cytevo.android.sauce.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.prefs.AppPreferences;
import support.SupportIntents;

/** The signin and faq links, and a link that lacks its token, as InitialSplasher routes them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private Intent open(String link) {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // getNextStartedActivity removes the intent from Robolectric's queue. If the splash screen
        // started nothing it returns null, and the getComponent call in the test then throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginTheLinksOpenSignIn() {
        assertEquals(LoginActivity.class.getName(), open("https://app.clipshare.example/signin").getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), open("https://www.videoapp.example/faq").getComponent().getClassName());
        // Even the password-reset link with its encoded query goes to sign in when no user is
        // saved.
        assertEquals(LoginActivity.class.getName(),
                open("https://app.clipshare.example/reset_pw?contactEmail=ann%40example.com").getComponent().getClassName());
    }

    @Test
    public void withSavedLoginFaqOpensTheBrowserAndSigninTheMainTabs() {
        // Only a users id is saved here, with no session id, and that is enough for the links
        // below to route as signed in.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUsersId("user-1");
        Intent faq = SupportIntents.INSTANCE.createFaqIntent();
        // Registers one activity with a VIEW filter for the faq URI's scheme, so the package
        // manager can resolve the VIEW intent for that URI.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(faq.getData().getScheme());
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);

        Intent next = open("https://app.clipshare.example/faq");
        // The faq link yields a VIEW intent carrying the same URI that createFaqIntent builds.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(faq.getData(), next.getData());

        // The same saved user makes the signin link open the main tabs instead of the login
        // screen.
        assertEquals(MainTabsActivity.class.getName(), open("https://app.clipshare.example/signin").getComponent().getClassName());
    }
}
