/*
 * Signs in through the OCE login screen end to end. setUp starts ApiServer and OceServer, accepts
 * the EULA and gives the active network the INTERNET capability. openOceSignIn follows the splash
 * to LoginActivity and then to LoginActivitySigninWithOCE. After the URL is submitted, completeSso
 * waits for the SSO dialog's WebView to be given a URL and plays that page by hand: it fetches the
 * page, fires the client callbacks and calls the bridge method the page's script names. The
 * success test then opens the main tabs and checks the session still holds; the failure test
 * checks that bad URLs are refused before any SSO dialog appears.
 */
package com.cytevo.android.sauce;

import static com.cytevo.android.sauce.Screens.waitUntil;
import static com.cytevo.android.sauce.Screens.waitForNext;
import static com.cytevo.android.sauce.Screens.follow;
import static com.cytevo.android.sauce.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.login.LoginActivity;
import com.cytevo.android.sauce.login.LoginActivitySigninWithOCE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.login.EulaManager;
import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.OceServer;
import standin.ShadowPlayServicesUtil;

/** Sign in through an OCE content server (URL check, SSO page, user_auth/oce/login). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class OceSignInTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        OceServer.start();
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
        // The device is online: its active network reaches the internet.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Reaches the OCE screen the way a user does: splash, then LoginActivity, then its OCE button.
     */
    private LoginActivitySigninWithOCE openOceSignIn() {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        LoginActivity login = follow(LoginActivity.class);
        press(login, R.id.oce_login_button);
        return follow(LoginActivitySigninWithOCE.class);
    }

    /** Loads the page as the WebView would and runs its script's one call into the app's bridge. */
    private static void runSsoPage(WebView webView) throws Exception {
        // The URL the app asked the WebView to load is fetched directly over HTTP and read as
        // UTF-8.
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // onPageStarted and onPageFinished are called by hand, so the app's client reacts as it
        // would after a real load, before the bridge call.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);

        // Expects one inline script of the form name.method(args). Group 1 is the interface name,
        // 2 the method and 3 the raw arguments; for example, Bridge.done("a","b"); gives Bridge,
        // done and "a","b". The page is passed as the failure message when no such script exists.
        Matcher call = Pattern.compile("<script>\\s*(\\w+)\\.(\\w+)\\((.*)\\);\\s*</script>").matcher(page);
        assertTrue(page, call.find());
        List<String> args = new ArrayList<>();
        // Picks out each double-quoted argument and allows backslash escapes inside, keeping the
        // escapes as written. Arguments that are not quoted are dropped, so every argument is
        // passed as a String.
        Matcher arg = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(call.group(3));
        while (arg.find()) {
            args.add(arg.group(1));
        }
        // The bridge is looked up by the name the script used. Every public method with that name
        // is invoked with the collected strings, so its parameter count must match the number of
        // strings.
        Object bridge = shadowOf(webView).getJavascriptInterface(call.group(1));
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call.group(2))) {
                method.setAccessible(true);
                method.invoke(bridge, args.toArray());
            }
        }
    }

    /** Waits for the SSO dialog the app shows in that fragment manager and signs in on its page. */
    public static void completeSso(FragmentManager fragments) throws Exception {
        // The one-element array lets the lambda keep the fragment it found for use after the wait.
        Fragment[] sso = new Fragment[1];
        // The wait holds until the dialog is added, its view exists and its WebView has been given
        // a URL; only then is there a page to run.
        waitUntil(() -> (sso[0] = fragments.findFragmentByTag("OCESSODialogFragment")) != null
                && sso[0].getView() != null
                && shadowOf((WebView) sso[0].getView().findViewById(R.id.sso_webview)).getLastLoadedUrl() != null);
        runSsoPage(sso[0].getView().findViewById(R.id.sso_webview));
    }

    @Test
    public void signInThroughOceOpensTheMainTabs() throws Exception {
        LoginActivitySigninWithOCE oce = openOceSignIn();
        ((EditText) oce.findViewById(R.id.oce_service_url)).setText(OceServer.URL);
        press(oce, R.id.oce_signin_button);

        completeSso(oce.getSupportFragmentManager());

        // After SSO, the next screen started must be the main tabs.
        Intent next = waitForNext();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        AppPreferences prefs = new AppPreferences(oce);
        // The session the app saved must be one the server maps to the user id the app saved.
        assertEquals(prefs.getUsersId(), ApiServer.SESSIONS.get(prefs.getSessionId()));
        assertEquals(OceServer.URL, prefs.getMruOceServiceUrl());

        // The new user's tabs list the demo project; get_summary takes the session: no sign-out.
        MainTabsActivity tabs = Screens.open(MainTabsActivity.class, next);
        // Waits until the summary has set the first name and the ALL list, found by its tag, shows
        // one project.
        waitUntil(() -> "Olive Content".equals(new AppPreferences(tabs).getFirstName()) && tabs.getWindow().getDecorView()
                .<RecyclerView>findViewWithTag("ALL_RECYCLER_VIEW").getAdapter().getItemCount() == 1);
        // The sleep and the empty wait let late callbacks run and be idled; Screens.next()
        // returning null then shows that no further screen was started.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(null, Screens.next());
        assertEquals(prefs.getUsersId(), ApiServer.SESSIONS.get(prefs.getSessionId()));
    }

    @Test
    public void anEmptyUrlOrAServerWithoutOceIsRefused() throws Exception {
        LoginActivitySigninWithOCE oce = openOceSignIn();
        EditText url = oce.findViewById(R.id.oce_service_url);
        // An empty URL is refused on the screen itself with url_cant_be_empty.
        url.setText("");
        press(oce, R.id.oce_signin_button);
        waitUntil(() -> Screens.texts(oce).contains(oce.getString(R.string.url_cant_be_empty)));

        // ApiServer's own address answers but offers no OCE, so the error names that URL and no
        // SSO dialog is added.
        url.setText("http://127.0.0.1:" + ApiServer.PORT);
        press(oce, R.id.oce_signin_button);
        waitUntil(() -> Screens.texts(oce).contains(oce.getString(R.string.oce_server_url_invalid, "http://127.0.0.1:" + ApiServer.PORT)));
        assertEquals(null, oce.getSupportFragmentManager().findFragmentByTag("OCESSODialogFragment"));
    }
}
