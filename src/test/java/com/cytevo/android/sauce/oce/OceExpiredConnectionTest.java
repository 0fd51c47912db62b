/*
 * Checks the OCE connection's error paths on the settings screen. A connection the server has
 * marked expired should produce a reconnect prompt whose form is pre-filled with the old URL.
 * Submitting the main API server's own address should be refused with an invalid-URL message. The
 * form stays open after that, so connecting properly through it clears the expired flag.
 */
package com.cytevo.android.sauce.oce;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.OCEConnectionActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;
import standin.OceRoutes;
import standin.OceServer;
import standin.ShadowPlayServicesUtil;

/** The OCE connection's error paths: an expired OCE connection asks to reconnect; a server without OCE is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class OceExpiredConnectionTest extends OceFixture {

    @Test
    public void anExpiredConnectionAsksToReconnectAndAServerWithoutOceIsRefused() throws Exception {
        // The expired connection must exist before the screen opens, because the screen reads it
        // when it starts.
        connectExpired();
        OCEConnectionActivity screen = openConnection();

        // The server's answer (GET oce/v1/auth) gives the expired connection's URL; the app asks to reconnect.
        waitFor(() -> screen.getString(R.string.oce_connection_expired_message).equals(shownMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup fields = form(screen).requireView().findViewById(R.id.form_fields);
        // The form's first field holds the URL of the expired connection, so the user only needs
        // to sign in again.
        assertEquals(OceServer.URL, ((TextInputLayout) fields.getChildAt(0).findViewById(R.id.field_value)).getEditText().getText().toString());

        String api = "http://127.0.0.1:" + ApiServer.PORT;
        submit(screen, api);
        waitFor(() -> screen.getString(R.string.oce_server_url_invalid, api).equals(shownMessage()));
        connect(screen);
        waitFor(() -> !OceRoutes.CONNECTIONS.get(user).expired);
    }

}
