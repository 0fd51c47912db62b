/*
 * Shows editor items in a RecyclerView list with a header row at position 0, so list index i is
 * drawn at adapter position i + 1. Callbacks from each bound EditorItemView go to an
 * InProgressListener, open the editor, or start and stop a support ActionMode for multi-select.
 * Selection is stored on each item through its getUploadStarted/setUploadStarted flag. Every path
 * that reads or changes selection walks the shared items list and maps index to position.
 * updateEditorItems replaces and sorts the data, and updateProgress changes visible rows in place
 * without rebinding.
 */
package app.inprogress;

import android.content.Context;
import android.content.Intent;
import com.cytevo.android.editor.util.AddMoreHandler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.feed.views.EditorItemView;

import app.core2.NoOps;
import editor.launch.EditorLauncher;
import logging.Logger2;
import app.media3.MediaItem;
import app.media3.PriorityComparator;
import app.prefs.AppPreferences;
import upload2.OnShareReturnHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class InProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Single shared instance that is passed into the static NotificationHelper.cancelNotifications
     * before the editor opens or more items are added.
     */
    public static final NotificationHelper notificationHelper = new NotificationHelper();

    private final Fragment fragment;
    private final Context context;
    /**
     * Rows 1..n, kept in PriorityComparator order by updateEditorItems; row 0 is the header and
     * has no entry here.
     */
    private final List<DatabaseEditorItem> items;
    /**
     * Campaign id to display title, replaced on every updateEditorItems call and read during
     * binding.
     */
    private final Map<String, String> campaignTitles;

    /**
     * Non-null only while the contextual bar is showing; onDestroyActionMode sets it back to null,
     * which lets startActionMode open a new one.
     */
    private ActionMode actionMode;
    private final ActionMode.Callback actionModeCallback;

    private InProgressListener listener;
    /**
     * Read once at construction and passed to every item view on bind and on progress updates, so
     * a permission change takes effect only in a new adapter.
     */
    private final boolean uploadChunksEnabled;

    public InProgressAdapter(Fragment topFragment) {
        super();

        this.items = new ArrayList<>();
        this.campaignTitles = new HashMap<>();

        this.fragment = topFragment;
        this.context = topFragment.getContext();
        this.actionModeCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Logger2.i("InProgressAdapter", "mActionModeCallback: onCreateActionMode");

                MenuInflater menuInflater = mode.getMenuInflater();
                if (menuInflater != null) {
                    menuInflater.inflate(R.menu.upload_context_menu, menu);
                }
                // Returns true even when there is no inflater, so the mode still starts, just with
                // an empty menu.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Logger2.i("InProgressAdapter", "mActionModeCallback: onPrepareActionMode");
                // False tells the framework the menu was not changed on refresh.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only the delete entry is handled; returning false for any other id leaves the
                // click unconsumed.
                if (item.getItemId() != R.id.upload_delete_item) {
                    Logger2.i("InProgressAdapter", "mActionModeCallback: onActionItemClicked: default");
                    return false;
                }

                Logger2.i("InProgressAdapter", "mActionModeCallback: onActionItemClicked: delete");
                // Each selected item is marked DELETING before the listener hears about the
                // delete. finish() below then runs onDestroyActionMode, which clears the selection
                // flags.
                for (DatabaseEditorItem editorItem : items) {
                    Boolean isSelected = editorItem.getUploadStarted();
                    if (isSelected) {
                        Logger2.i("InProgressAdapter", "mActionModeCallback: onActionItemClicked: delete: isSelected");
                        MediaItem.ItemStatus itemStatus = MediaItem.ItemStatus.DELETING;
                        editorItem.propagateUploadState(itemStatus);
                    }
                }

                InProgressListener inProgressListener = listener;
                if (inProgressListener != null) {
                    inProgressListener.onDeleteSelected();
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Logger2.i("InProgressAdapter", "mActionModeCallback: onDestroyActionMode");
                // Cleared before the loop so a later startActionMode call can open a fresh mode.
                actionMode = null;

                int size = items.size();
                for (int i = 0; i < size; i++) {
                    DatabaseEditorItem databaseEditorItem = items.get(i);
                    Boolean isSelected = databaseEditorItem.getUploadStarted();
                    if (isSelected) {
                        databaseEditorItem.setUploadStarted(false);
                        // Adds one for the header; the item at list index 0 is redrawn at adapter
                        // position 1.
                        notifyItemChanged(i + 1);
                    }
                }
            }
        };

        AppPreferences prefs = new AppPreferences(context);
        this.uploadChunksEnabled = prefs.getAppPermissions().contains("upload_chunks");
    }

    /**
     * Lets onToggleSelected close the action mode once the last selected item is unchecked.
     */
    private boolean hasSelectedItems() {
        for (DatabaseEditorItem editorItem : items) {
            Boolean isSelected = editorItem.getUploadStarted();
            if (isSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backs the isUploading callback: true as soon as any item's computed state is UPLOADING or
     * PROCESSING, false for an empty list.
     */
    private boolean hasActiveUploads() {
        for (DatabaseEditorItem editorItem : items) {
            MediaItem.ItemStatus status = editorItem.computeUploadState();
            if (status == MediaItem.ItemStatus.UPLOADING || status == MediaItem.ItemStatus.PROCESSING) {
                return true;
            }
        }
        return false;
    }

    // Adapter positions are shifted by one for the header row.
    private int getPositionOf(DatabaseEditorItem editorItem) {
        // indexOf matches with equals; an item at list index 2 maps to position 3, and an item not
        // in the list gives -1.
        int itemIndex = items.indexOf(editorItem);
        if (itemIndex == -1) {
            return -1;
        }
        return itemIndex + 1;
    }

    private DatabaseEditorItem getItemAt(int position) {
        // Expects position >= 1; position 0 would ask the list for index -1 and throw.
        return items.get(position - 1);
    }

    /**
     * Clears the upload notifications first. Quick-upload items go straight to
     * OnShareReturnHelper.uploadVideo. All others open EditorActivity for a result with request
     * code 1239, carrying the item, the showEnquire flag taken from getFinalEdit, and the add-more
     * handlers.
     */
    private void goToEditor(final DatabaseEditorItem editorItem) {
        Logger2.i("InProgressAdapter", "goToEditor: " + editorItem);
        if (context != null && editorItem != null) {
            NotificationHelper.cancelNotifications(InProgressAdapter.notificationHelper, context);
            if (editorItem.getQuickUpload()) {
                OnShareReturnHelper onShareReturnHelper = new OnShareReturnHelper(fragment);
                onShareReturnHelper.uploadVideo(editorItem, false);
            } else {
                Intent editorIntent = new Intent(this.context, EditorActivity.class);
                // The cast requires the item to implement Parcelable; otherwise it throws
                // ClassCastException here.
                editorIntent.putExtra("editorItem", (Parcelable) editorItem);
                boolean showEnquiryBatch = editorItem.getFinalEdit();
                editorIntent.putExtra("showEnquire", showEnquiryBatch);

                List<AddMoreHandler> addMoreIntents = EditorLauncher.instance.buildAddMoreHandlers(context, editorItem);
                // Copied into an ArrayList because putParcelableArrayListExtra accepts only that
                // type.
                editorIntent.putParcelableArrayListExtra("addMoreHandler", new ArrayList<>(addMoreIntents));
                fragment.startActivityForResult(editorIntent, 1239);
            }
        } else {
            Logger2.i("InProgressAdapter", "goToEditor: null");
        }
    }

    private void refreshItemAt(DatabaseEditorItem editorItem) {
        int positionOf = getPositionOf(editorItem);
        // Items no longer in the list are skipped quietly instead of notifying a bad position.
        if (positionOf == -1) {
            return;
        }
        notifyItemChanged(positionOf);
    }

    /**
     * finish() triggers onDestroyActionMode, which clears the field and every selection; with no
     * active mode this does nothing.
     */
    public final void stopActionMode() {
        Logger2.i("InProgressAdapter", "stopActionMode");
        ActionMode currentActionMode = actionMode;
        if (currentActionMode != null) {
            currentActionMode.finish();
        }
    }

    /**
     * Ids come back in the list's current sorted order; with nothing selected the result is empty.
     */
    public final List<Long> getSelectedItemIds() {
        Logger2.i("InProgressAdapter", "getSelectedItemIds");

        List<DatabaseEditorItem> selectedItems = new ArrayList<>();
        for (DatabaseEditorItem editorItem : items) {
            Boolean isSelected = editorItem.getUploadStarted();
            if (isSelected) {
                selectedItems.add(editorItem);
            }
        }

        List<Long> selectedIds = new ArrayList<>();
        for (DatabaseEditorItem item : selectedItems) {
            selectedIds.add(item.getDatabaseId());
        }
        return selectedIds;
    }

    public final void setListener(InProgressListener inProgressListener) {
        this.listener = inProgressListener;
    }

    /**
     * Sets each item's flag to whether its id is in selectedIds, and redraws only rows whose flag
     * changed. Ids matching no item are ignored, and the action mode is not started or stopped
     * here.
     */
    public final void setSelectedItemsById(List<Long> selectedIds) {
        Logger2.i("InProgressAdapter", "setSelectedItemsById");

        int itemCount = 0;

        for (DatabaseEditorItem item : items) {
            // Incremented before use, so it equals list index + 1, the adapter position. The
            // second item gives 2.
            itemCount++;
            Long databaseId = item.getDatabaseId();
            boolean isSelected = selectedIds.contains(databaseId);

            if (!Objects.equals(item.getUploadStarted(), isSelected)) {
                item.setUploadStarted(isSelected);
                notifyItemChanged(itemCount);
            }
        }
    }

    /**
     * Opens at most one mode. If the host activity is not an AppCompatActivity, actionMode stays
     * null.
     */
    public final void startActionMode() {
        Logger2.i("InProgressAdapter", "startActionMode");
        if (actionMode == null) {
            FragmentActivity activity = fragment.getActivity();
            AppCompatActivity appCompat = activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
            this.actionMode = appCompat != null ? appCompat.startSupportActionMode(actionModeCallback) : null;
        }
    }

    public final void updateEditorItems(List<? extends DatabaseEditorItem> editorItems, Map<String, String> campaignTitleMap) {
        Logger2.i("InProgressAdapter", "updateEditorItems: " + editorItems.size());

        NoOps.doNothing();
        // Takes its own copy of the references, so sorting below does not reorder the caller's
        // list.
        items.clear();
        items.addAll(editorItems);

        campaignTitles.clear();
        campaignTitles.putAll(campaignTitleMap);

        Collections.sort(items, new PriorityComparator());
        notifyDataSetChanged();
    }

    /**
     * Updates progress directly on the item views currently attached to viewGroup instead of
     * notifying the adapter. Every visible view whose identifier equals the item's is updated, and
     * items scrolled off screen are left unchanged.
     */
    public final void updateProgress(ViewGroup viewGroup, DatabaseEditorItem progressing) {
        Logger2.i("InProgressAdapter", "updateProgress: " + progressing.getIdentifier());

        int childCount = viewGroup.getChildCount();
        int index = 0;
        while (index < childCount) {
            int index2 = index + 1;
            View childItemView = viewGroup.getChildAt(index);

            EditorItemView editorItemView = childItemView instanceof EditorItemView ? (EditorItemView) childItemView : null;
            if (editorItemView != null) {
                String identifier = editorItemView.getIdentifier();
                if (identifier != null && Objects.equals(identifier, progressing.getIdentifier())) {
                    editorItemView.updateProgress(progressing, uploadChunksEnabled);
                }
            }
            index = index2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even the header; 3 items give 4 rows.
        if (items.size() == 0) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int i) {
        if (isHeaderPosition(i)) {
            return 0;
        }
        return 1;
    }

    /**
     * Any position below 1, including negative ones, counts as the header.
     */
    private boolean isHeaderPosition(int i) {
        if (i < 1) {
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View inflate = from.inflate(R.layout.in_progress_item, parent, false);
            return new ItemViewHolder(inflate);
        } else if (viewType == 0) {
            View inflate2 = from.inflate(R.layout.in_progress_header, parent, false);
            return new HeaderViewHolder(inflate2);
        } else {
            throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no data; every other holder is assumed to be an ItemViewHolder.
        if (!(holder instanceof HeaderViewHolder)) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            DatabaseEditorItem databaseEditorItem = getItemAt(position);
            String campaignTitle = null;
            // The title is looked up only for a non-empty campaign id; an id missing from the map
            // gives a null title.
            if (!TextUtils.isEmpty(databaseEditorItem.getCampaignId())) {
                campaignTitle = campaignTitles.get(databaseEditorItem.getCampaignId());
            }
            EditorItemView itemView = itemViewHolder.getItemView();
            // A new Callbacks object is built on each bind; it reaches the adapter's current
            // listener and action mode when each callback runs.
            itemView.setEditorItem(databaseEditorItem, campaignTitle, uploadChunksEnabled, new EditorItemView.Callbacks() {

                @Override
                public void onViewTapped(DatabaseEditorItem editorItem) {
                    InProgressListener inProgressListener = listener;
                    if (inProgressListener != null) {
                        inProgressListener.onItemSelected(editorItem);
                    }
                }

                @Override
                public void onProcessingTapped(DatabaseEditorItem editorItem) {
                    InProgressListener inProgressListener = listener;
                    if (inProgressListener != null) {
                        inProgressListener.onItemTapped(editorItem);
                    }
                }

                @Override
                public void enqueue(DatabaseEditorItem editorItem) {
                    goToEditor(editorItem);
                }

                @Override
                public void onEditTapped(DatabaseEditorItem editorItem) {
                }

                @Override
                public boolean isDownloading() {
                    return false;
                }

                @Override
                public void onSelect(DatabaseEditorItem editorItem) {
                    // startActionMode does nothing if a mode is already open, so repeated selects
                    // just redraw the row.
                    startActionMode();
                    refreshItemAt(editorItem);
                }

                @Override
                public void onToggleSelected(DatabaseEditorItem editorItem) {
                    // Redraws the row first, then ends the mode when no selection is left, which
                    // in turn clears every flag.
                    refreshItemAt(editorItem);
                    if (!hasSelectedItems()) {
                        stopActionMode();
                    }
                }

                @Override
                public boolean isUploading() {
                    return hasActiveUploads();
                }

                @Override
                public ActionMode getDownloadInfo() {
                    // Gives the view the current action mode, or null when multi-select is not
                    // active.
                    return actionMode;
                }

                @Override
                public void enqueueSelected() {
                    // With no context this does nothing, so neither the notifications nor the
                    // listener are touched.
                    Context context = InProgressAdapter.this.context;
                    if (context == null) {
                        return;
                    }
                    NotificationHelper.cancelNotifications(InProgressAdapter.notificationHelper, context);
                    InProgressListener inProgressListener = listener;
                    if (inProgressListener != null) {
                        inProgressListener.onAddMore();
                    }
                }
            });
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder by id; the item layout must contain editor_item_view of type
         * EditorItemView, or the cast throws.
         */
        private EditorItemView editorItemView;

        public ItemViewHolder(View v) {
            super(v);
            View findViewById = v.findViewById(R.id.editor_item_view);
            this.editorItemView = (EditorItemView) findViewById;
        }

        public final EditorItemView getItemView() {
            return editorItemView;
        }
    }

    public static final class NotificationHelper {

        /**
         * Only code inside InProgressAdapter can create instances, and it keeps one in
         * notificationHelper.
         */
        private NotificationHelper() {
        }

        public static final void cancelNotifications(NotificationHelper notificationHelper, Context context) {
            notificationHelper.cancelUploadNotifications(context);
        }

        private void cancelUploadNotifications(Context context) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Cancels six fixed notification ids, with no tag; an id that is not showing is simply
            // ignored.
            notificationManager.cancel(6);
            notificationManager.cancel(3);
            notificationManager.cancel(10);
            notificationManager.cancel(11);
            notificationManager.cancel(12);
            notificationManager.cancel(8);
        }
    }

    /**
     * Set through setListener; every call site checks for null, so with no listener these events
     * are dropped.
     */
    public interface InProgressListener {

        void onItemSelected(DatabaseEditorItem editorItem);

        void onDeleteSelected();

        void onItemTapped(DatabaseEditorItem editorItem);

        void onAddMore();
    }
}
