/*
 * Test helpers that drive the settings screens as a user would. Each opener clicks a menu item,
 * takes the intent that the click recorded and builds that activity itself, then idles the main
 * looper so posted work and fragment commits finish before the caller looks. Preference rows are
 * found by key through the list's adapter and clicked on their laid-out views. The dialog, text
 * and header readers return null instead of failing when nothing is shown, so tests can assert
 * that something is absent.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.ProfileNavActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import app.prefs.AppPreferences;

/** Opens the settings screen the way a user does: main tabs' profile menu, then the profile's settings item. */
public abstract class SettingsFixture extends MainTabsFixture {

    protected SettingsActivity openSettings() {
        ProfileNavActivity nav = openProfile();
        shadowOf(nav).clickMenuItem(R.id.settings_menu_item);
        // Robolectric records started activities instead of launching them, so the next screen is
        // built here from the recorded intent.
        Intent settings = lastStarted(SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the profile from the main tabs' menu. */
    protected ProfileNavActivity openProfile() {
        MainTabsActivity tabs = start(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tabs).clickMenuItem(R.id.profile_menu_item);
        Intent profile = lastStarted(ProfileNavActivity.class);
        ProfileNavActivity nav = Robolectric.buildActivity(ProfileNavActivity.class, profile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    /** The next started activity of that class, skipping others started before it. */
    protected Intent lastStarted(Class<?> type) {
        // Reads the started-intent queue in order, dropping intents for other classes and
        // consuming the match. Once the queue runs empty it throws, so a screen that was never
        // started fails the test here.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    protected static PreferenceFragmentCompat shownPreferences(SettingsActivity activity) {
        // The cast expects the activity's single fragment container to hold a preference screen,
        // which tapPreference and the tests rely on.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        return (PreferenceFragmentCompat) f;
    }

    /** The shown preference screen's list with every row laid out (the window here has no real size). */
    protected static RecyclerView laidOut(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shownPreferences(activity).getListView();
        // Measuring to 1080 by 20000 pixels gives every row room, so each preference gets a view
        // holder that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the row of the preference with that key key on the shown preference screen. */
    protected static void tapPreference(SettingsActivity activity, int keyId) {
        tapPreference(activity, activity.getString(keyId));
    }

    protected static void tapPreference(SettingsActivity activity, String key) {
        RecyclerView list = laidOut(activity);
        // The preference adapter maps the key to a row position. The row must already be laid out
        // by laidOut, or findViewHolderForAdapterPosition has nothing to return.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the click's effects, such as a fragment swap or a started activity, before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the app's latest message dialog while it shows, or null. */
    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when it was dismissed, or when it has no dialog_message
        // view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Opens the settings' name and email screen of a user who signs in with email. */
    protected SettingsActivity openNameEmail() {
        // Stored before openSettings, so the email login type is already in place when the
        // settings screens are created.
        new AppPreferences(app).setLoginTypes(Set.of("email"));
        SettingsActivity settings = openSettings();
        tapPreference(settings, R.string.pref_key_edit_profile_name);
        return settings;
    }

    /** Taps the edit button, types the values into the form it opens and saves. */
    protected static DialogFragment editForm(SettingsActivity settings, int button, String... values) {
        settings.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper idle above lets the click's dialog commit, so the form can be found under the
        // tag "Form". ChangePasswordTest.fill then types the values into it.
        DialogFragment form = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Form");
        ChangePasswordTest.fill(form, values);
        form.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    protected static String text(SettingsActivity settings, int id) {
        TextView view = settings.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A text of the settings screen's header (the profile fragment its first row hosts). */
    protected static String header(SettingsActivity settings, int id) {
        Fragment profile = settings.getSupportFragmentManager().findFragmentById(R.id.settings_profile_fragment);
        // Null when the profile fragment is absent or has no view yet; the cast expects id to name
        // a TextView inside it.
        return profile == null || profile.getView() == null ? null : ((TextView) profile.getView().findViewById(id)).getText().toString();
    }
}
