package com.cytevo.android.sauce.oce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.OceSignInTest;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.settings.OCEConnectionActivity;
import com.cytevo.android.sauce.settings.SettingsFixture;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.robolectric.Robolectric;

import standin.OceRoutes;
import standin.OceServer;

/** The OCE steps of a signed-in user: the connection screen from settings, the connection form and its SSO sign-in. */
public abstract class OceFixture extends SettingsFixture {

    @Before
    public void setUpOce() throws Exception {
        // The server is started and the device set online before any test body runs, because the
        // screens call the server as soon as they open.
        OceServer.start();
        Screens.online();
        // Each test's user signs in to the OCE server as an OCE user of their own.
        OceServer.userId = "oce-" + user;
    }

    /** Gives the user an OCE connection whose token the server has let lapse. */
    protected void connectExpired() {
        // The connection has to exist before it can be expired. The other order would leave
        // nothing to mark as lapsed.
        OceRoutes.connect(user, OceServer.userId);
        OceRoutes.expire(user);
    }

    protected OCEConnectionActivity openConnection() {
        // Tapping the preference starts the connection screen, and the screen is built from that
        // started intent.
        tapPreference(openSettings(), R.string.pref_key_oce_connection);
        OCEConnectionActivity screen = Robolectric.buildActivity(OCEConnectionActivity.class,
                lastStarted(OCEConnectionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The connection form shown in the activity. */
    protected static DialogFragment form(FragmentActivity activity) throws InterruptedException {
        // The fragment is found before its view is created, so both checks are needed before
        // `requireView` can succeed.
        waitFor(() -> dialog(activity, "Form") != null && dialog(activity, "Form").getView() != null);
        return dialog(activity, "Form");
    }

    /** Types the text into the shown form's field and saves it. */
    protected static void submit(FragmentActivity activity, String text) throws InterruptedException {
        DialogFragment form = form(activity);
        ViewGroup fields = form.requireView().findViewById(R.id.form_fields);
        ((TextInputLayout) fields.getChildAt(0).findViewById(R.id.field_value)).getEditText().setText(text);
        // Saving is followed by an idle so that any posted validation or the next dialog gets its
        // chance to run.
        form.requireView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects through the shown form: the URL checked, then the SSO page signed in. */
    protected static void connect(FragmentActivity activity) throws Exception {
        // The URL is saved first so the form can check it. The SSO page must come after that, in
        // this order.
        submit(activity, OceServer.URL);
        OceSignInTest.completeSso(activity.getSupportFragmentManager());
    }
}
