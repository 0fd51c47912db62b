/*
 * Checks connecting and disconnecting OCE from the settings screen, following the add/edit
 * button's label and the server's connection map. After disconnecting, the stored service URL must
 * be cleared. The second half sets preferences as an OCE-only sign-in would and expects a new
 * screen to show the server URL with no add/edit button.
 */
package com.cytevo.android.sauce.oce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.settings.OCEConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

import app.prefs.AppPreferences;
import standin.OceRoutes;
import standin.OceServer;
import standin.ShadowPlayServicesUtil;

/** The OCE connection from settings: connect, shown, removed; an OCE-only account's, read-only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class OceConnectionTest extends OceFixture {

    @Test
    public void connectAndRemoveTheOceConnectionFromSettings() throws Exception {
        OCEConnectionActivity screen = openConnection();
        Button addEdit = screen.findViewById(R.id.add_edit_button);
        // The button reads "add" while no connection exists. It reads "edit" once one is stored,
        // so the label tells the two states apart.
        waitFor(() -> screen.getString(R.string.add).contentEquals(addEdit.getText()));
        addEdit.performClick();
        connect(screen);

        waitFor(() -> OceRoutes.CONNECTIONS.containsKey(user) && screen.getString(R.string.edit).contentEquals(addEdit.getText()));
        TextView url = screen.findViewById(R.id.service_url_label);
        assertEquals(OceServer.URL, url.getText().toString());

        // Disconnecting has to clear both the server's connection and the saved service URL. The
        // label returns to its placeholder text.
        Screens.press(screen, R.id.disconnect_button);
        waitFor(() -> screen.getString(R.string.add).contentEquals(addEdit.getText()));
        assertFalse(OceRoutes.CONNECTIONS.containsKey(user));
        assertEquals(screen.getString(R.string.your_service_url), url.getText().toString());
        AppPreferences prefs = new AppPreferences(app);
        assertNull(prefs.getOceServiceUrl());

        // Signed in through OCE only (as a login reply's login_types records), the screen shows the server read-only.
        prefs.setLoginTypes(Set.of("oce"));
        prefs.setOceServiceUrl(Uri.parse(OceServer.URL));
        OCEConnectionActivity readOnly = openConnection();
        assertEquals(OceServer.URL, ((TextView) readOnly.findViewById(R.id.service_url_label)).getText().toString());
        assertNull(readOnly.findViewById(R.id.add_edit_button));
    }
}
