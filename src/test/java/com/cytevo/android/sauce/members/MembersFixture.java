package com.cytevo.android.sauce.members;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;

/** A campaign's members screen, opened as a user does: the campaign header's members strip. */
public abstract class MembersFixture extends MainTabsFixture {
    /** A new account, added to the campaign when one is given; returns its user id. */
    protected static String member(CampaignRoutes.Campaign campaign, String name) {
        String id = AuthRoutes.createAccount(name + "-" + UUID.randomUUID() + "@example.com", "secret", name, "Member").usersId;
        if (campaign != null) {
            CampaignRoutes.addMember(campaign, id);
        }
        return id;
    }

    /** Opens the only campaign, taps its header's members strip and opens the screen it starts. */
    protected CampaignUploadersActivity openMembers() throws InterruptedException {
        return openMembers(openCampaign());
    }

    protected CampaignUploadersActivity openMembers(CampaignActivity screen) throws InterruptedException {
        waitFor(() -> strip(screen) != null && strip(screen).getAdapter().getItemCount() > 0);
        rowAt(strip(screen), 0).performClick();
        return open(CampaignUploadersActivity.class);
    }

    /** The intent that opened the last project settings screen. */
    protected Intent settingsIntent;

    /** Opens the campaign screen's project settings: its edit menu, then the settings button. */
    protected ProjectSettingsActivity openSettings(CampaignActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.edit_campaign);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(screen, "CampaignEditDialogFragment").getDialog().findViewById(R.id.campaign_settings_button).performClick();
        settingsIntent = started(ProjectSettingsActivity.class);
        ProjectSettingsActivity settings = Robolectric.buildActivity(ProjectSettingsActivity.class, settingsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static RecyclerView strip(Activity screen) {
        return screen.findViewById(R.id.uploaders_recycler_view);
    }

    /** Builds the activity of that class the app started last, skipping others started before it. */
    protected <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    protected Intent started(Class<?> type) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /**
     * The list's row at the position, laid out as on a tall screen: the test window draws no
     * frames of its own, and a list in a scrolling parent gets no height from it.
     */
    protected static View rowAt(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The members list's row of the user, or -1. */
    protected static int row(RecyclerView rows, String usersId) {
        List<?> items = ((ListAdapter<?, ?>) rows.getAdapter()).getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Uploader && usersId.equals(((Uploader) items.get(i)).getUserInfo().getUsersId())) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the row, then taps the item of the action mode the owner (adapter or fragment) started. */
    protected static void longPressAction(RecyclerView rows, int position, Object owner, int itemId) throws Exception {
        rowAt(rows, position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActionMode mode = (ActionMode) field(owner, "actionMode");
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(itemId), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of the app's object (the state a screen keeps for itself). */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The first text field in the view's tree, or null. */
    protected static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the positive button of the alert dialog shown under the tag. */
    protected static void confirm(FragmentActivity activity, String tag) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
