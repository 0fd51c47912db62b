/*
 * Shows a campaign's shots in a RecyclerView, filling it first from a JSON cache file and then
 * from whatever load the subclass runs in fetchShots. inflateView builds the list, configures the
 * adapter from the constructor flags and ends in loadShots, which shows cached shots at once or a
 * progress bar when none are cached, and starts fetchShots either way. Subclasses report results
 * through onCuratedShotsReceived, which replaces the shots on the UI thread and rewrites the
 * cache, or through onShotsError. The same shots list instance is handed to the adapter and
 * mutated in place by addShot, removeShot and replaceShot, each followed by an adapter
 * notification. inflateView must run before anything reaches refreshAdapterNow or
 * onProblemFinished, which use the views it sets.
 */
package app.campaign.shots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.shots.Shot;

import shot.reorder.DragStartListener;
import shot.reorder.ShotDragCallback;
import shot.reorder.ShotReorder;
import shot.reorder.ShotSelectionListener;

import api2.RetryCallback;

import app.permission.AppDirectories;
import app.permission.AppUtils;

import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Modular UI element to display the shots of a campaign.
 */
public abstract class BaseShotsUi<T extends SelectableShot>
        implements ShotClickListener<T>, DragStartListener, ShotActionListener,
            ShotSelectionListener, ShotReorder.ReorderCallback {
    private static final String TAG = "BaseShotsUI";

    private final String campaignId;
    private final List<Permission> permissions;
    /**
     * Set once in the constructor to a callback that runs fetchShots again; subclasses pass it on
     * through getRetryCallback.
     */
    private RetryCallback retryCallback;

    private final boolean dragEnabled;
    private final boolean actionModeEnabled;
    private final boolean editButtonOnly;
    private final boolean listButtonOnly;
    private final boolean selectionEnabled;
    private final int orientation;

    private final ShotReorder shotSorter;

    private ItemTouchHelper touchHelper;

    /**
     * Held weakly, so getContext can return null once the context is gone; refreshAdapterList,
     * loadStoredShots and onProblemFinished check for that and skip their work.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Final and only cleared and refilled, never replaced, because this same instance is passed to
     * the adapter in inflateView.
     */
    private final List<T> shots;
    private CampaignShotsAdapter<T> adapter;

    private final View headerView;
    private final View footerView;
    /**
     * Visible only while hasUnratedShots is true; in horizontal layouts it also hosts footerView.
     */
    private FrameLayout headerContainer;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;
    private View contentFrame;

    // abstract functions:
    protected abstract void runOnUi(Runnable method);
    /**
     * Expected to end in onCuratedShotsReceived or onShotsError, because only those paths hide the
     * progress bar that loadShots shows when nothing is cached.
     */
    public abstract void fetchShots();
    /**
     * Gson type of the cached list, used both to write and to read the cache file, so both sides
     * parse the same shape.
     */
    public abstract Type getListType();
    /**
     * Stem of the cache file name; the file is this key plus ".json" inside the stored directory.
     */
    public abstract String getCacheKey();

    protected BaseShotsUi(
            @NonNull Context context,
            @NonNull String campaignId,
            List<Permission> permissions,
            boolean dragEnabled,
            boolean actionMode,
            boolean editButtonOnly,
            boolean listButtonOnly,
            View headerView,
            boolean selectionEnabled,
            View footerView,
            int orientation) {

        this.campaignId = campaignId;
        this.permissions = permissions;

        this.dragEnabled = dragEnabled;
        this.actionModeEnabled = actionMode;
        this.editButtonOnly = editButtonOnly;
        this.listButtonOnly = listButtonOnly;
        this.headerView = headerView;
        this.selectionEnabled = selectionEnabled;
        this.footerView = footerView;
        this.orientation = orientation;

        shots = new ArrayList<>();

        retryCallback = () -> retryRequest(BaseShotsUi.this);

        contextRef = new WeakReference<>(context);

        // Registers this instance so reorder outcomes arrive in onReorderSucceeded and
        // onReorderFailed.
        shotSorter = new ShotReorder(context);
        shotSorter.setListener(this);
    }

    protected CampaignShotsAdapter<T> getAdapter() {
        return adapter;
    }

    protected Context getContext() {
        return contextRef.get();
    }

    protected String getCampaignId() {
        return campaignId;
    }

    protected List<Permission> getPermissions() {
        return permissions;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected View getContentFrame() {
        return contentFrame;
    }

    protected List<T> getShots() {
        return shots;
    }

    protected RetryCallback getRetryCallback() {
        return retryCallback;
    }

    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Logger2.info(TAG, "inflate");

        View view = inflater.inflate(R.layout.shots_fragment, parent, false);
        headerContainer = view.findViewById(R.id.above_list_header_view);
        progressBar = view.findViewById(R.id.progress_bar);

        boolean vertical = orientation == LinearLayoutManager.VERTICAL;

        contentFrame = view.findViewById(R.id.frame_layout);

        recyclerView = view.findViewById(R.id.shots_recycler_view);
        // Vertical lists fill the frame in height; horizontal ones wrap the height of their row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                vertical ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);

        if (recyclerView != null) {
            recyclerView.setLayoutParams(params);
            recyclerView.setHasFixedSize(true);

            // Side padding with clipping turned off lets horizontal items scroll into the padded
            // edges instead of being cut off there.
            if (!vertical) {
                int padding = (int) parent.getResources().getDimension(R.dimen.campaign_common_padding);
                recyclerView.setPadding(padding, 0, padding, 0);
                recyclerView.setClipToPadding(false);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    contextRef.get(),
                    orientation,
                    false);
            recyclerView.setLayoutManager(layoutManager);
        }

        adapter = new CampaignShotsAdapter<>(contextRef.get(), shots, vertical);
        adapter.setShotClickListener(this);
        adapter.setActionListener(this);

        // This instance serves as both drag-start and selection listener; onDragStarted relies on
        // touchHelper, which is created below only in this same dragEnabled case.
        if (dragEnabled) {
            adapter.setDragListeners(this, this);
        }

        if (actionModeEnabled) {
            adapter.enableActionMode();
        }

        if (editButtonOnly) {
            adapter.showEditButtonOnly();
        }

        if (listButtonOnly) {
            adapter.showListButtonOnly();
        }

        if (selectionEnabled) {
            adapter.enableSelection();
        }

        if (vertical) {
            adapter.showFooter();
        }

        if (headerView != null) {
            adapter.setFooterView(headerView);
        }

        if (footerView != null) {
            // Vertical lists place footerView inside the adapter; horizontal lists put it in
            // headerContainer above the list, replacing whatever that container held.
            if (vertical) {
                adapter.setHeaderView(footerView);
            } else {
                headerContainer.removeAllViews();
                headerContainer.addView(footerView);
            }
        }

        recyclerView.setAdapter(adapter);

        if (dragEnabled) {
            ShotDragCallback dragCallback = new ShotDragCallback(adapter);
            touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }

        // Runs last, after the adapter is attached, so cached shots can be shown immediately.
        loadShots();

        return view;
    }

    private void loadShots() {
        Logger2.info(TAG, "getShots");

        List<T> shots = loadStoredShots();
        if (shots == null || shots.isEmpty()) {
            Logger2.info(TAG, "getShots: shots empty");

            // Nothing cached: the list stays hidden behind the progress bar until fetchShots
            // reports back.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            fetchShots();
            return;
        }

        // Cached shots are shown right away, and the fetch below then replaces them with fresh
        // results.
        this.shots.clear();
        this.shots.addAll(shots);

        refreshAdapterList();
        onShotCountChanged(shots.size());

        fetchShots();
    }

    public void addShot(T shot) {
        // Taken before add, so it equals the new shot's index: with 3 shots it is 3.
        int position = shots.size();
        shots.add(shot);

        if (adapter != null) {
            if (shots.size() == 1) {
                // was 0, needs ALL to update:
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyShotInserted(position);
            }

            // Called only when an adapter exists, so before inflateView shots are added silently.
            onShotCountChanged(shots.size());
        }
    }

    public void removeShot(T shot) {
        // Found by equals, so the first equal shot is removed and that same index is reported to
        // the adapter; an emptied list gets a full refresh instead.
        int position = shots.indexOf(shot);
        shots.remove(position);

        if (adapter != null) {
            if (shots.size() == 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyShotRemoved(position);
            }

            onShotCountChanged(shots.size());
        }
    }

    public void replaceShot(int position, T shot) {
        // Count stays the same, so onShotCountChanged is not called here.
        shots.set(position, shot);

        if (adapter != null) {
            adapter.notifyShotChanged(position);
        }
    }

    /**
     * Hook for subclasses, called after the list size may have changed.
     */
    public void onShotCountChanged(int count) {
        // nothing...
    }

    private void refreshAdapterList() {
        // With no context the refresh is dropped, leaving the progress bar and list visibility as
        // they were.
        if (getContext() == null) {
            Logger2.info(TAG, "refreshAdapterList: context null");
            return;
        }

        Logger2.info(TAG, "refreshAdapterList");

        // MUST run on UI thread:
        runOnUi(() -> refreshAdapterNow(BaseShotsUi.this));
    }

    /**
     * Static and given the instance explicitly; it uses adapter, progressBar, recyclerView and
     * headerContainer, all set by inflateView.
     */
    private static void refreshAdapterNow(BaseShotsUi<?> ui) {
        Logger2.info(TAG, "refreshAdapterList: run");

        ui.adapter.notifyDataSetChanged();
        ui.progressBar.setVisibility(View.GONE);
        ui.recyclerView.setVisibility(View.VISIBLE);

        ui.headerContainer.setVisibility(ui.hasUnratedShots() ? View.VISIBLE : View.GONE);
    }

    private static void retryRequest(BaseShotsUi ui) {
        Logger2.info(TAG, "retryRequest");
        ui.fetchShots();
    }

    @Override
    public void onReorderSucceeded() {
        Logger2.info(TAG, "onComplete");
    }

    @Override
    public void onReorderFailed() {
        Logger2.info(TAG, "onError");
    }

    // Events:

    public void onShotSelected(Shot shot) {
    }

    public void onShotDeleted(Shot shot) {
        // nothing
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onShotSelected(Shot shot, int position) {
        Logger2.info(TAG, "shotReordered: " + shot + " moved to: " + position);
        shotSorter.reorderShot(campaignId, shot.getShotId(), position);
    }

    public void onSelectionModeChanged(boolean show) {
        // nothing
    }

    public void onSelectionCleared() {
        // nothing
    }

    protected void onCuratedShotsReceived(List<? extends T> shots) {
        // Snapshot taken first, so the UI-thread update and the cache write both use it even if
        // the caller changes its list afterwards.
        final List<T> received = new ArrayList<>(shots);
        runOnUi(() -> {
            this.shots.clear();
            this.shots.addAll(received);
            refreshAdapterList();
            onShotCountChanged(this.shots.size());
        });

        // The cache write runs on the calling thread, not inside runOnUi, and is skipped when
        // there is no context or external storage is not mounted.
        if (getContext() != null) {
            File storedDir = AppDirectories.getStoredDir(getContext());
            String cacheKey = getCacheKey();

            if (!AppUtils.isExternalStorageMounted()) {
                Logger2.info(TAG, "getAPICuratedShots: apiKey==null || !isExternalStorageWritable");
            } else {
                Logger2.info(TAG, "getAPICuratedShots: writeJSONFile");

                // A key of campaign_42_shots_v2 gives the file campaign_42_shots_v2.json in the
                // stored directory.
                File shotsFile = new File(storedDir, cacheKey + ".json");
                AppUtils.writeFile(shotsFile, new Gson().toJson(received, getListType()));
            }
        }
    }

    protected void onShotsError() {
        Logger2.info(TAG, "problemGettingShots");

        runOnUi(() -> onProblemFinished(BaseShotsUi.this));
    }

    /**
     * Keeps whatever shots were already shown, such as cached ones, shows a message and reveals
     * the list in place of the progress bar.
     */
    private static void onProblemFinished(@NotNull BaseShotsUi<?> ui) {
        Context context = ui.getContext();
        if (context == null) return;

        InfoPresenter.presentCompatById$default(context, R.string.problem_getting_campaign_shots, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
        ui.progressBar.setVisibility(View.GONE);
        ui.recyclerView.setVisibility(View.VISIBLE);

        ui.headerContainer.setVisibility(ui.hasUnratedShots() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty list when there is no context or readFile gives null; otherwise Gson's
     * result, which loadShots still checks for null.
     */
    private List<T> loadStoredShots() {
        if (getContext() == null) {
            return CollectionsKt.emptyList();
        }

        File storedDir = AppDirectories.getStoredDir(getContext());
        String cacheKey = getCacheKey();
        List<T> storedShots = new ArrayList<>();

        Logger2.info(TAG, "getStoredShots: readJSONFile");

        File shotsFile = new File(storedDir, cacheKey + ".json");
        String json = AppUtils.readFile(shotsFile);
        if (json != null) {
            storedShots = new Gson().fromJson(json, getListType());
        }

        return storedShots;
    }

    /**
     * Counts unfinished shots but reports true only when a footerView was given: 2 unfinished
     * shots and no footerView give false.
     */
    public boolean hasUnratedShots() {
        int sum = 0;
        for (SelectableShot shot : shots) {
            if (!shot.isFinished()) {
                sum++;
            }
        }

        if (footerView != null && sum > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static final Companion companion = new Companion();
    public static final class Companion {
        private Companion() { }
    }
}
