package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.ProfileNavActivity;

import org.robolectric.Robolectric;

/** Opens the settings screen the way a user does: main tabs' profile menu, then the profile's settings item. */
public abstract class SettingsFixture extends MainTabsFixture {

    protected SettingsActivity openSettings() {
        ProfileNavActivity nav = openProfile();
        shadowOf(nav).clickMenuItem(R.id.settings_menu_item);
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
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    protected static PreferenceFragmentCompat shownPreferences(SettingsActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        return (PreferenceFragmentCompat) f;
    }

    /** Taps the row of the preference with that key key on the shown preference screen. */
    protected static void tapPreference(SettingsActivity activity, int keyId) {
        PreferenceFragmentCompat screen = shownPreferences(activity);
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(activity.getString(keyId));
        // A tall list lays out every row (the window here has no real size).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
