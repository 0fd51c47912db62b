/*
 * Starts the video editor for a saved editor item and hands an edited item back to a caller.
 * playLocalPlaylistOrTutorial sends first-time users to the tutorial editor instead. Otherwise
 * playLocalPlaylist packs the item, its final-edit flag and the add-more handlers into an intent
 * started for result. buildAddMoreHandlers offers one handler that opens the item's campaign in
 * selection mode. It does so only when the cached DOWNLOAD_HIGHLIGHTS permission allows it or no
 * permissions are cached.
 */
package editor.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.campaign.permissions.PermissionDefaults;
import app.campaign.store.CampaignInfoStores;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.tutorial.TutorialEditorActivity;
import com.cytevo.android.editor.util.AddMoreHandler;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class EditorLauncher {

    /**
     * A single shared instance; the static launch methods call buildAddMoreHandlers through it.
     */
    public static final EditorLauncher instance = new EditorLauncher();

    private EditorLauncher() {
        // Empty
    }

    public List<AddMoreHandler> buildAddMoreHandlers(Context context, DatabaseEditorItem editorItem) {
        Logger2.i(EditorLauncher.class.getSimpleName(), "addFromProjectHandlers");

        if (!canDownload(context, editorItem.getCampaignId())) {
            // An empty list means the editor receives no add-more option.
            return CollectionsKt.emptyList();
        }

        Intent projectIntent = new Intent(context, CampaignActivity.class);
        projectIntent.putExtra("campaign_id", editorItem.getCampaignId());
        projectIntent.putExtra("editor_item_id", editorItem.getIdentifier());
        projectIntent.putExtra("selection_mode", true);

        String label = context.getString(R.string.campaign);
        // Exactly one handler is returned, labelled with the campaign string and the project icon.
        return CollectionsKt.listOf(new AddMoreHandler(label, R.drawable.ic_project_24, projectIntent));
    }

    private boolean canDownload(Context context, String campaignId) {
        Logger2.i(EditorLauncher.class.getSimpleName(), "canDownload: campaignId=" + campaignId);
        Map<String, List<Permission>> permissionsMap = CampaignInfoStores.INSTANCE.getCampaignPermissionsMap(context);
        // A campaign missing from the map yields null, which counts as allowed below. A list that
        // is present but lacks the permission denies.
        List<Permission> permissions = permissionsMap.get(campaignId);

        if (permissions == null) {
            Logger2.i(EditorLauncher.class.getSimpleName(), "canDownload: No cached permissions for campaign " + campaignId);
            // Without cached permissions, downloads are allowed.
            return true;
        }

        return PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.DOWNLOAD_HIGHLIGHTS);
    }

    public static void playLocalPlaylist(
            Context context,
            Fragment returnFragment,
            DatabaseEditorItem editorItem) {
        Logger2.i(EditorLauncher.class.getSimpleName(), "playLocalPlaylist: " + editorItem);
        if (context == null) return;

        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("editorItem", (Parcelable) editorItem);
        intent.putExtra("showEnquire", editorItem.getFinalEdit());

        List<AddMoreHandler> addMoreHandlers = instance.buildAddMoreHandlers(context, editorItem);
        // Copied into an ArrayList because this extra requires one. The empty list from a denied
        // permission is still sent.
        intent.putParcelableArrayListExtra("addMoreHandler", new ArrayList<>(addMoreHandlers));

        // Request code 1239 lets returnFragment's onActivityResult recognise the editor's result.
        returnFragment.startActivityForResult(intent, 1239);
    }

    public static void playLocalPlaylistOrTutorial(
            Context context,
            Fragment returnFragment,
            DatabaseEditorItem editorItem) {
        Logger2.i(EditorLauncher.class.getSimpleName(), "playLocalPlaylistOrTutorial: " + editorItem);
        if (context == null) return;

        // When getFirstEditor is true, the tutorial opens with code 1240 and the editor item is
        // not passed on. The real editor is not started in that call.
        boolean isFirstEditor = new AppPreferences(context).getFirstEditor();
        if (isFirstEditor) {
            Intent intent = new Intent(context, TutorialEditorActivity.class);
            returnFragment.startActivityForResult(intent, 1240);
        }
        else {
            playLocalPlaylist(context, returnFragment, editorItem);
        }
    }

    public void returnLocalPlaylist(FragmentActivity activity, DatabaseEditorItem editorItem) {
        Logger2.i(EditorLauncher.class.getSimpleName(), "returnLocalPlaylist: editorItem: " + editorItem);
        // If either argument is null, the activity stays open with no result set.
        if (activity == null || editorItem == null) {
            Logger2.i(EditorLauncher.class.getSimpleName(), "returnLocalPlaylist: null");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("editorItem", (Parcelable) editorItem);
        // The item goes back to whichever activity started this one for result, and then this
        // activity closes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
