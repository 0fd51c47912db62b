/*
 * Displays an edit item's header card above its assets in a RecyclerView and, when the campaign
 * grants DOWNLOAD_HIGHLIGHTS, lets the user add and remove assets in a selection held by an
 * activity-scoped SelectedVideosViewModel2. Factory.newInstance writes the arguments, onCreate
 * reads them, and onCreateView builds the adapter, which calls back through AssetActionListener
 * and selectionCallbacks. Selection changes invalidate the options menu, whose badge shows the
 * count and whose item either hands the selection back to the host or opens
 * SelectedVideosActivity. Full-screen playback moves a card's player view into a lazily built
 * dialog and back on dismiss, and selection counts as inactive meanwhile. Feed card action
 * outcomes update the local editItem and are passed on to the host EditActionListener.
 */
package app.video.assets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;
import com.cytevo.android.sauce.feed.FeedCard;
import com.cytevo.android.sauce.feed.actions.FeedCardActions;
import com.cytevo.android.sauce.feed.views.FeedCardView;
import com.cytevo.android.sauce.player.VideoParserView;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity;
import com.cytevo.android.sauce.timeline.EditItem;

import app.campaign.permissions.PermissionDefaults;
import app.core2.CommonUtils;
import app.editor2.OnEditorReturnHelper;
import app.feed2.FeedCardConfig;
import app.feed2.ItemActionCallbacks;
import app.feed2.TimelineItemListener;
import app.selectedvideos.SelectedVideosHelper;
import app.selectedvideos.SelectedVideosViewModel2;
import app.selectedvideos.VideoItem;
import feedback.InfoPresenter;
import feedback.Message2;
import selection.VideoSelectionHost;
import ui.dialog.EditActionListener;
import ui.dialog.ImmersiveVideoDialog;
import ui.dialog.PlayerEventListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

/**
 * Shows an edit item's feed card together with its assets and, for campaigns that allow it,
 * lets the user select videos.
 */
public final class VideoWithAssetsFragment extends Fragment
        implements VideoWithAssetsAdapter.AssetActionListener,
        SelectedVideosHelper.SelectedVideosView,
        ItemActionCallbacks,
        FeedCardView.FullScreenListener {

    /**
     * Bundle keys written by Factory.newInstance and read back in onCreate; both sides must use
     * these same constants or the values come back as defaults.
     */
    private static final String ARG_CAMPAIGN_PERMISSIONS = "campaignPermissions";

    private static final String ARG_CAMPAIGN_ID = "campaignId";
    private static final String ARG_EDIT_ITEM = "editItem";

    private static final String ARG_SELECTION_MODE = "selection_mode";
    private static final String ARG_PIN_ACTION_DISABLED = "pinActionDisabled";

    private static final String TAG = "VideoWithAssetsFragment";

    private String campaignId;
    private EditItem editItem;
    private ArrayList<Permission> campaignPermissions;
    private RecyclerView recyclerView;
    /**
     * Host callbacks, cast from the context in onAttach and nulled in onDetach; every use
     * null-checks them, so callbacks that arrive after detach are dropped.
     */
    private EditActionListener playerListener;
    private PlayerEventListener fullScreenEvents;
    private VideoWithAssetsAdapter adapter;
    private SelectedVideosHelper assetActionsManager;
    private TimelineItemListener feedCardActionsProvider;

    /**
     * Stays -1 until selectionCallbacks.setMode stores a value; selectionCallbacks.getRequestCode
     * returns this field as it stands.
     */
    private int thumbnailHeight = -1;

    /**
     * Refers to the VideoParserView whose player is currently inside the full-screen dialog; an
     * empty reference means no full-screen player, and isSelectionActive depends on that. It is
     * held weakly so this field alone does not keep a released view alive.
     */
    private WeakReference<VideoParserView> fullScreenVideoView = new WeakReference<>(null);
    /**
     * Built on the first getFullScreenDialog call and reused afterwards; its factory needs a
     * context, so the first access must happen while the fragment is attached.
     */
    private final Lazy fullScreenDialog = LazyKt.lazy(new FullScreenDialogFactory());


    private boolean pinActionDisabled;
    /**
     * Resolved on the first getViewModel2 call from the activity's ViewModelStore and default
     * factory, so the selection lives as long as the activity and is shared with anything else
     * that asks the activity for SelectedVideosViewModel2.
     */
    private final Lazy viewModel;

    private final class FullScreenDialogFactory extends Lambda<ImmersiveVideoDialog> implements Function0<ImmersiveVideoDialog> {

        FullScreenDialogFactory() {
            super(0);
        }

        @Override
        public final ImmersiveVideoDialog invoke() {
            // requireContext throws if the fragment is detached when the lazy is first read.
            final Context context = requireContext();
            return new ImmersiveVideoDialog(context);
        }
    }

    /**
     * when true, the selection menu returns the selected items
     * instead of opening the selected items page
     */
    private boolean selectionMode;

    /**
     * Only registers the lazy; the activity is not touched until the view model is first read,
     * which is why this can run before the fragment is attached.
     */
    public VideoWithAssetsFragment() {
        final Fragment fragment = VideoWithAssetsFragment.this;
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(fragment, Reflection.getOrCreateKotlinClass(SelectedVideosViewModel2.class), new ActivityViewModelStoreSupplier(fragment), new ActivityViewModelFactorySupplier(fragment));
    }

    /**
     * Undoes openFullScreenPlayer: moves the player view out of the dialog back into the
     * originating VideoParserView, switches its on-screen controls off, clears the weak reference
     * and tells fullScreenEvents the player is ready. It does nothing at all when the fragment is
     * no longer added.
     */
    private void closeFullScreenPlayer() {
        Logger2.i(TAG, "closeFullScreenPLayer");
        if (!isAdded()) {
            return;
        }
        // detach view from dialog
        final VideoParserView view = fullScreenVideoView.get();
        if (view != null) {
            // detachPlayerView may return null; then nothing is reattached, but the controls are
            // still switched off.
            final View dialogPlayerView = getFullScreenDialog().detachPlayerView();
            if (dialogPlayerView != null) {
                view.attachView(dialogPlayerView);
            }

            view.getPlayerController().setUseController(false);
            view.getPlayerController().hideController();
        }
        else {
            Logger2.i(TAG, "closeFullScreenPLayer: videoParserView has been released; can't reattach video");
        }

        // Cleared whether or not the view survived, so isFullScreenPlayerAttached returns false
        // from here on and selection can become active again.
        fullScreenVideoView.clear();

        if (fullScreenEvents != null) {
            fullScreenEvents.onPlayerReady();
        }
    }

    /**
     * The edit item's tricks serve as the asset list; the raw cast reuses that list as VideoItems,
     * and a null list becomes an empty one so the adapter never receives null.
     */
    private List<VideoItem> getAssets() {
        Logger2.i(TAG, "getAssets");
        List<VideoItem> assets = (List) editItem.getTricks();
        if (assets == null) assets = CollectionsKt.emptyList();
        return assets;
    }

    private ImmersiveVideoDialog getFullScreenDialog() {
        return (ImmersiveVideoDialog) fullScreenDialog.getValue();
    }

    private SelectedVideosViewModel2 getViewModel2() {
        return (SelectedVideosViewModel2) viewModel.getValue();
    }

    /**
     * Throws when selection is inactive; the campaign id travels to SelectedVideosActivity under
     * the extra key campaign_id.
     */
    private void goToSelectedItemsPage() {
        Logger2.i(TAG, "goToSelectedItemsPage");
        if (!isSelectionActive()) {
            throw new IllegalStateException("selection UI must be active");
        }
        Intent intent = new Intent(getContext(), SelectedVideosActivity.class);
        intent.putExtra("campaign_id", campaignId);
        startActivity(intent);

    }

    /**
     * True only when no full-screen player is attached, campaignId is non-null and non-empty,
     * permissions are present, and DOWNLOAD_HIGHLIGHTS is granted among them. For example,
     * campaignId "abc" with permissions lacking that type gives false, and so does any campaign
     * while the full-screen dialog holds a player. Because of the full-screen check the answer can
     * change during the fragment's life, so callers ask again each time rather than storing it.
     */
    private boolean isSelectionActive() {
        if (isFullScreenPlayerAttached()) return false;
        if (campaignId == null || campaignId.length() == 0) return false;

        if (campaignPermissions == null) {
            Logger2.i(TAG, "Permissions should not be null when campaign is set");
            return false;
        }

        return PermissionDefaults.INSTANCE.isGranted(campaignPermissions, PermissionType.DOWNLOAD_HIGHLIGHTS);
    }
    private boolean isFullScreenPlayerAttached() {
        return fullScreenVideoView.get() != null;
    }

    /**
     * Static bridge used by the LiveData observer registered in onCreate.
     */
    private static void observeSelectedVideos(VideoWithAssetsFragment videoWithAssetsFragment, List<SelectedVideo> selection) {
        videoWithAssetsFragment.onSelectedVideosChanged(selection);
    }

    /**
     * Invalidating the menu makes the activity call onPrepareOptionsMenu again, which recomputes
     * the badge from the view model.
     */
    private void onSelectedVideosChanged(List<SelectedVideo> selection) {
        Logger2.i(TAG, "onSelectedVideosChanged: " + selection.size() + " items selected");
        // update the options menu
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * The weak reference is set before the dialog is shown, so isSelectionActive already reports
     * false while it is open. Show and dismiss listeners are installed again on every call and
     * replace the previous ones; showing the dialog triggers onFullScreenDialogShown, and
     * dismissing it triggers closeFullScreenPlayer.
     */
    private void openFullScreenPlayer(@NonNull VideoParserView videoParserView) {
        Logger2.i(TAG, "openFullScreenPlayer");
        if (!isAdded()) {
            return;
        }

        View playerView = videoParserView.getPlayerView();
        fullScreenVideoView = new WeakReference<>(videoParserView);
        getFullScreenDialog().setOnShowListener(dialog -> onFullScreenDialogShown(VideoWithAssetsFragment.this, videoParserView, dialog));
        getFullScreenDialog().setOnDismissListener(dialog -> onFullScreenDialogDismissed(VideoWithAssetsFragment.this, dialog));
        getFullScreenDialog().attachPlayerView(
                playerView,
                videoParserView.getPlayerController());
        getFullScreenDialog().show();
    }

    /**
     * The intent carries only the operation name, no items; it reaches the host solely when
     * playerListener is still set.
     */
    private final void returnSelectedItems() {
        Logger2.i(TAG, "returnSelectedItems");
        Intent intent = new Intent();
        intent.putExtra("operation", "add_selected_items");
        if (playerListener != null) {
            playerListener.handleIntent(intent);
        }
    }

    /**
     * Only EditItem and FeedCard can become a SelectedVideo; any other VideoItem yields null,
     * which onAssetAdded and onAssetRemoved ignore and isAssetAdded reports as not selected.
     */
    @Nullable
    private SelectedVideo toSelectedVideo(VideoItem item) {
        SelectedVideo result;
        if (item instanceof EditItem) {
            result = new SelectedVideo((EditItem) item);
        } else if (item instanceof FeedCard) {
            result = new SelectedVideo((FeedCard) item);
        } else {
            Logger2.i(TAG, "Can't create SelectedVideo from " + item);
            result = null;
        }
        return result;
    }

    @Override
    public void onItemCampaignSelected(String editItemUrl, final String newCampaignName) {
        // Delegates to the interface's default implementation with this fragment as the receiver.
        ItemActionCallbacks.DefaultImpls.onItemCampaignSelected(this, editItemUrl, newCampaignName);
    }

    @Override
    public void onPlayableRemoved(@NonNull String playableId) {
        // Passes the playable id on to the host's onOpenUrl.
        Logger2.i(TAG, "onRemoveMovieFromCampaignActionComplete: " + playableId);
        if (playerListener != null) {
            playerListener.onOpenUrl(playableId);
        }
    }

    @Override
    public void onItemPinnedAction(@NonNull EditItem editItem) {
        Logger2.i(TAG, "onUnlikeMovieActionComplete");
        this.editItem.setILikeTrick(false);
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }

    @Override
    public void onItemUnpinnedAction(@NonNull EditItem editItem) {
        // Copies only the title into the local editItem and pushes it to the adapter so the header
        // reflects it; the adapter is null between onDestroyView and the next onCreateView, and
        // then only the field is updated.
        Logger2.i(TAG, "onGoToEditMovieTitleActionComplete: " + editItem.getTitle());
        this.editItem.setTitle(editItem.getTitle());
        if (adapter != null) adapter.setEventItem(this.editItem);
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }

    @Override
    public void onPlayableFlagged(@NonNull String playableId) {
        // Passes the playable id on to the host's onShareText.
        Logger2.i(TAG, "onDeleteMovieActionComplete: " + playableId);
        if (playerListener != null) {
            playerListener.onShareText(playableId);
        }
    }

    @Override
    public void onFullScreen(@NonNull VideoParserView videoParserView) {
        Logger2.i(TAG, "onFullScreenClicked");
        openFullScreenPlayer(videoParserView);
    }

    @Override
    public void showError(final Message2 error) {
        // Skipped when the fragment is not added, since presenting a message here needs this
        // fragment to be attached.
        if (isAdded()) {
            InfoPresenter.presentMessageForFragment$default(this, error, null, 4, null);
        }
    }

    @Override
    public void onAssetAdded(VideoItem item) {
        Logger2.i(TAG, "onAddSelectedAsset: item = " + item);
        if (!isSelectionActive()) {
            throw new IllegalStateException("selection UI must be active");
        }
        SelectedVideo selectedVid = toSelectedVideo(item);
        if (selectedVid == null) return;
        getViewModel2().addToSelection(selectedVid);
    }

    @Override
    public void onAssetClicked(@NonNull VideoItem item) {
        Logger2.i(TAG, "onAssetSelected: item = " + item);

        if (item.isLocal()) {
            if (assetActionsManager != null) {
                assetActionsManager.gotoImageViewer(item);
            }
        } else {
            if (assetActionsManager != null) {
                assetActionsManager.gotoVideoViewer(item);
            }
        }
    }

    @Override
    public void onItemGoToCampaign(@NonNull EditItem editItem, @NonNull String campaignId) {
        Logger2.i(TAG, "onPinMovieActionComplete: " + editItem.getTitle());
        this.editItem.setPinned(true);
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }

    @Override
    public boolean isAssetAdded(VideoItem item) {
        if (!isSelectionActive()) {
            throw new IllegalStateException("selection UI must be active");
        }

        SelectedVideo selectedVid = toSelectedVideo(item);
        if (selectedVid == null) return false;

        return getViewModel2().isSelected(selectedVid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.i(TAG, "onActivityResult: requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Only request code 1239 is handed to OnEditorReturnHelper; every other result is logged
        // and dropped.
        if (requestCode == 1239) {
            new OnEditorReturnHelper(this).handleActivityResult(resultCode, data);
        } else {
            Logger2.i(TAG, "onActivityResult: Not handled");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger2.i(TAG, "onAttach");
        super.onAttach(context);
        try {
            playerListener = (EditActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PlayerInterfaces.PlayerListener");
        }
        try {
            fullScreenEvents = (PlayerEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PlayerInterfaces.FullScreenEvents");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreate: savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);

        // Without an argument bundle all fields keep their defaults; campaignId stays null, so
        // selection is inactive. With a bundle, a missing edit item throws NullPointerException at
        // once.
        Bundle bundle = getArguments();
        if (bundle != null) {
            editItem = bundle.getParcelable(ARG_EDIT_ITEM);
            if (editItem == null) throw new NullPointerException();

            campaignId = bundle.getString(ARG_CAMPAIGN_ID);
            campaignPermissions = bundle.getParcelableArrayList(ARG_CAMPAIGN_PERMISSIONS);
            selectionMode = bundle.getBoolean(ARG_SELECTION_MODE, false);
            pinActionDisabled = bundle.getBoolean(ARG_PIN_ACTION_DISABLED, false);
        }


        // Released in onDestroy; every use null-checks it.
        assetActionsManager = new SelectedVideosHelper(requireContext(), this);

        // Built with the activity's result registry and added as an observer of this fragment's
        // lifecycle, so it must be created here, before the view and adapter that receive it in
        // onCreateView.
        FeedCardActions feedCardActionsProvider = new FeedCardActions(requireActivity().getActivityResultRegistry(), this);
        getLifecycle().addObserver(feedCardActionsProvider);
        this.feedCardActionsProvider = feedCardActionsProvider;

        // Checked once here: the observer and the options menu exist only if selection is active
        // at creation, and they are not added later even if the check would pass afterwards. The
        // observer is bound to this fragment, so it stops with it.
        if (isSelectionActive()) {
            getViewModel2().getSelectedVideos().observe(VideoWithAssetsFragment.this, selection -> observeSelectedVideos(VideoWithAssetsFragment.this, selection));
        }
        setHasOptionsMenu(isSelectionActive());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger2.i(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // Leaves the menu alone if it already has items, so a second call does not inflate the
        // entries twice.
        if (menu.size() > 0) return;

        if (isSelectionActive()) {

            // In selection mode the menu offers returning the selection; otherwise it offers the
            // selected-items actions.
            if (selectionMode) {
                inflater.inflate(R.menu.selection_add_menu, menu);
            } else {
                inflater.inflate(R.menu.selection_actions_menu, menu);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.video_with_assets_fragment, container, false/*don't attach to root*/);

        // allowSelection is a snapshot taken now; editItem must be set by onCreate, since
        // getAssets reads its tricks. The adapter is rebuilt on every view creation and dropped in
        // onDestroyView.
        adapter = new VideoWithAssetsAdapter(
                editItem, /* editItem */
                isSelectionActive(), /* allowSelection */
                selectionCallbacks,
                getAssets(),
                this/*AssetActionListener*/,
                feedCardActionsProvider);

        // RecyclerView setup
        recyclerView = view.findViewById(R.id.feed_card_with_assets_recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VideoWithAssetsItemDecoration(requireContext()));
        return view;
    }

    @Override
    public void onDestroy() {
        Logger2.i(TAG, "onDestroy");
        // Drops the helper so late callbacks such as asset clicks and badge updates become no-ops.
        assetActionsManager = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger2.i(TAG, "onDestroyView");
        super.onDestroyView();
        // Nulled after the view is gone; onPause, onResume and onItemUnpinnedAction check for null
        // before using it.
        adapter = null;
    }

    @Override
    public void onDetach() {
        Logger2.i(TAG, "onDetach");
        super.onDetach();
        playerListener = null;
        fullScreenEvents = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Logger2.i(TAG, "onOptionsItemSelected");
        boolean result = false;
        // In selection mode the selection goes back to the host; otherwise the selected-items page
        // opens, which throws if selection has meanwhile become inactive.
        if (item.getItemId() == R.id.selected_videos_item) {
            if (selectionMode) {
                returnSelectedItems();
            } else {
                goToSelectedItemsPage();
            }
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onPause() {
        Logger2.i(TAG, "onPause");
        super.onPause();
        // Stops all app-wide playback as well as the header video; onResume restarts only the
        // header video.
        App.Companion.getPlaybackManager().stopPlayback();
        if (adapter != null) {
            adapter.stopHeaderVideo();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        Logger2.i(TAG, "onPrepareOptionsMenu");
        // With selection inactive the menu is left exactly as inflated.
        if (!isSelectionActive()) return;

        // update badge
        MenuItem selectionItem = menu.findItem(R.id.selected_videos_item);
        List<SelectedVideo> selectedVideos = getViewModel2().getSelectedVideos().getValue();
        // A LiveData holding no value counts as zero. For example, 3 selected videos make the item
        // visible with badge 3, while 0 hides it and leaves the badge untouched.
        int n = selectedVideos != null ? selectedVideos.size() : 0;
        boolean showSelectedItems = n > 0;

        if (selectionItem != null) selectionItem.setVisible(showSelectedItems);
        if (showSelectedItems) {
            if (assetActionsManager != null) {
                assetActionsManager.setBadgeCount(selectionItem, n);
            }
        }

    }

    @Override
    public void onResume() {
        Logger2.i(TAG, "onResume");
        super.onResume();

        // start header video
        if (adapter != null) {
            // Restarts the header video stopped in onPause, once the view and adapter exist.
            adapter.startHeaderVideo();
        }

        // Refreshes the add/remove buttons so they match the view model's current selection after
        // the fragment was paused.
        if (isSelectionActive()) {
            if (adapter != null) adapter.updateAddRemoveButtons();
        }
    }

    @Override
    public void onStart() {
        Logger2.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger2.i(TAG, "onStop");
        super.onStop();
    }



    @Override
    public void onItemDownloaded(@NonNull final EditItem editItem) {
        Logger2.i(TAG, "onCommentsActionComplete: " + editItem.getTitle());

        ItemActionCallbacks.DefaultImpls.onItemPinnedAction(this/*ItemActionCallbacks*/, editItem);
        this.editItem = editItem;
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }

    @Override
    public void onItemEdited(@NonNull EditItem editItem) {
        Logger2.i(TAG, "onLikeMovieActionComplete");
        this.editItem.setILikeTrick(true);
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }

    @Override
    public void setBusy(boolean busy) {
        Logger2.i(TAG, "setBusy: " + busy);
        Activity activity = getActivity();
        View progressView = null;
        if (activity != null) {
            progressView = activity.findViewById(R.id.activity_single_fragment_player_progress);
        }
        if (progressView != null) progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemAddedToCampaignAction(@NonNull EditItem editItem, @NonNull String campaignId) {
        Logger2.i(TAG, "onUnpinMovieActionComplete: " + editItem.getTitle());
        ItemActionCallbacks.DefaultImpls.onItemAddedToCampaignAction(this, editItem, campaignId);
        this.editItem.setPinned(false);
        if (playerListener != null) {
            playerListener.onEditItem(editItem);
        }
    }


    @Override
    public void onAssetRemoved(VideoItem item) {
        Logger2.i(TAG, "onRemoveSelectedAsset: item = " + item);
        if (!isSelectionActive()) {
            throw new IllegalStateException("selection UI must be active");
        }
        SelectedVideo selectedVid = toSelectedVideo(item);
        if (selectedVid == null) return;
        getViewModel2().removeFromSelection(selectedVid);
    }

    @Override
    public void onHeaderBound(@NonNull FeedCardView feedCardView) {
        Logger2.i(TAG, "onFeedCardCreated");
        feedCardView.setAllowVideoClick(false);
        feedCardView.setHeaderVisible(true);
        feedCardView.setFullScreenListener(this);
    }

    // region HELPERS
    private final VideoSelectionHost selectionCallbacks = new VideoSelectionHost() {
        // Returns false instead of throwing when selection is inactive, so the adapter can ask at
        // any time.
        @Override
        public boolean isSelected(@NotNull SelectedVideo selectedVideo) {
            return VideoWithAssetsFragment.isSelectionActiveStatic(VideoWithAssetsFragment.this) ? VideoWithAssetsFragment.getViewModel(VideoWithAssetsFragment.this).isSelected(selectedVideo) : false;
        }

        @Override
        @NotNull
        public List<Permission> getPermissions() {
            List<Permission> permissions = VideoWithAssetsFragment.getPermissions(VideoWithAssetsFragment.this);
            // A null permission list is replaced by PermissionDefaults.revokedPermissions, so this
            // never returns null.
            return permissions == null ? PermissionDefaults.revokedPermissions : permissions;
        }

        @Override
        public int getRequestCode() {
            // Returns the stored thumbnail height, which is -1 until setMode has been called.
            return VideoWithAssetsFragment.getThumbnailHeight(VideoWithAssetsFragment.this);
        }

        @Override
        @Nullable
        public Fragment getFragment() {
            // Resolves to the topmost parent fragment through CommonUtils, not necessarily this
            // one.
            return CommonUtils.getRootFragment(VideoWithAssetsFragment.this);
        }

        @Override
        @NotNull
        public FeedCardConfig getPresenter() {
            // All fourteen flags are true except the eleventh, which follows the pinActionDisabled
            // argument.
            return new FeedCardConfig(true, true, true, true, true, true, true, true, true, true, VideoWithAssetsFragment.isPinActionDisabled(VideoWithAssetsFragment.this), true, true, true);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        @Nullable
        public String getTitle() {
            // Returns the campaign id, which is null when the fragment was created without one.
            return VideoWithAssetsFragment.getCampaignId(VideoWithAssetsFragment.this);
        }

        @Override
        public void setMode(int i) {
            Logger2.i("VideoWithAssetsFragment", "setHeightOfYouTubeThumbnail: " + i);
            // Stores the given value as the thumbnail height that getRequestCode later returns.
            VideoWithAssetsFragment.setThumbnailHeight(VideoWithAssetsFragment.this, i);
        }

        @Override
        public void setVideoSelected(@NotNull SelectedVideo selectedVideo, boolean yesNo) {
            // Unlike isSelected, changing the selection while it is inactive throws
            // IllegalStateException.
            if (!VideoWithAssetsFragment.isSelectionActiveStatic(VideoWithAssetsFragment.this)) {
                throw new IllegalStateException("selection UI must be active");
            }
            VideoWithAssetsFragment.getViewModel(VideoWithAssetsFragment.this).setSelected(selectedVideo, yesNo);
        }

        @Override
        public boolean isOwner() {
            return false;
        }

        @Override
        public boolean isSelectionMode() {
            return VideoWithAssetsFragment.isSelectionMode(VideoWithAssetsFragment.this);
        }
    };

    /**
     * Static accessors that let the anonymous selectionCallbacks reach the fragment's private
     * state and methods through an explicit fragment argument.
     */
    public static SelectedVideosViewModel2 getViewModel(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.getViewModel2();
    }

    public static boolean isSelectionActiveStatic(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.isSelectionActive();
    }

    public static boolean isSelectionMode(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.selectionMode;
    }

    public static void setThumbnailHeight(VideoWithAssetsFragment videoWithAssetsFragment, int n) {
        videoWithAssetsFragment.thumbnailHeight = n;
    }

    public static int getThumbnailHeight(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.thumbnailHeight;
    }

    public static String getCampaignId(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.campaignId;
    }

    public static ArrayList getPermissions(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.campaignPermissions;
    }

    public static boolean isPinActionDisabled(VideoWithAssetsFragment videoWithAssetsFragment) {
        return videoWithAssetsFragment.pinActionDisabled;
    }

    /**
     * Notifies the host through fullScreenEvents, then switches the player controller on and shows
     * it for full-screen use; closeFullScreenPlayer switches it off again.
     */
    private static void onFullScreenDialogShown(VideoWithAssetsFragment videoWithAssetsFragment, VideoParserView videoParserView, @NotNull DialogInterface dialogInterface) {
        if (videoWithAssetsFragment.fullScreenEvents != null) {
            videoWithAssetsFragment.fullScreenEvents.onPlayerError();
        }

        videoParserView.getPlayerController().setUseController(true);
        videoParserView.getPlayerController().showController();
    }

    /**
     * Runs however the dialog is dismissed, so the player view always returns to its card.
     */
    private static void onFullScreenDialogDismissed(VideoWithAssetsFragment videoWithAssetsFragment, @NotNull DialogInterface dialogInterface) {
        videoWithAssetsFragment.closeFullScreenPlayer();
    }

    /**
     * Single shared factory instance; the marker argument is null and ignored.
     */
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts all five values in the argument bundle read by onCreate; a null campaignId or null
         * permission list turns selection off, and selectionMode makes the menu return the
         * selection instead of opening the selected-items page.
         */
        public final VideoWithAssetsFragment newInstance(
                EditItem editItem,
                @Nullable String campaignId,
                ArrayList<Permission> campaignPermissions,
                boolean selectionMode,
                boolean pinActionDisabled) {

            VideoWithAssetsFragment fragment = new VideoWithAssetsFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_EDIT_ITEM, editItem);
            args.putString(ARG_CAMPAIGN_ID, campaignId);
            args.putParcelableArrayList(ARG_CAMPAIGN_PERMISSIONS, campaignPermissions);
            args.putBoolean(ARG_SELECTION_MODE, selectionMode);
            args.putBoolean(ARG_PIN_ACTION_DISABLED, pinActionDisabled);
            fragment.setArguments(args);
            return fragment;
        }
    }
    // endregion
}
