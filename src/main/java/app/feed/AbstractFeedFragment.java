/*
 * Shows a paginated, pull-to-refresh list of video cards whose contents, loading flag and errors
 * come from a FeedViewModel held for the life of the fragment; subclasses supply the adapter, list
 * origin, service and empty-state content. onCreate builds the card actions, onCreateView finds
 * the views, configures the view model and wires the adapter and scroll listeners, and
 * onViewCreated starts observing the view model, so those callbacks must run in that order before
 * the getters that need feedList. Autoplay follows the user preference but is held off while any
 * upload or processing item exists. A notification listener, registered between onAttach and
 * onDetach, marks a card processed when its reel is reported ready.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed2.ItemActionCallbacks;
import app.feed2.TimelineItemListener;
import app.permission.DimensionConverter;
import app.permission.EndlessScrollListener;
import app.prefs.AppPreferences;
import app.core.ImageUrls;
import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.feed.FeedFragmentPlaceholder;
import com.cytevo.android.sauce.feed.actions.FeedCardActions;
import com.cytevo.android.sauce.player.VideoParserView;
import com.cytevo.android.sauce.timeline.EditItem;

import editor.storage.UploadDownloadLists;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import notifications.NotificationsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import app.media3.MediaItem;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

/**
 * Receives adapter callbacks through FeedAdapter.GeneralListener and card action results through
 * ItemActionCallbacks, and routes most of them into the view model.
 */
public abstract class AbstractFeedFragment extends Fragment implements FeedAdapter.GeneralListener, ItemActionCallbacks {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "FeedFragment";
    private final NotificationsManager.NewNotificationListener notificationListener = new NotificationsManager.NewNotificationListener() {
        @Override
        public void onNotificationReceived(Map<String, String> data) {
            Logger2.i(TAG, "onNewNotification: " + data);
            if (isAdded()) {
                handleProcessingComplete(data);
            }
        }
    };

    /**
     * Returns true on the first DatabaseEditorItem in the current upload/download lists whose
     * computed state is UPLOADING or PROCESSING. Items of other types are ignored, and an empty
     * list gives false.
     */
    private final boolean hasProcessingItems() {
        for (Object element : UploadDownloadLists.getCurrentItems()) {
            if (element instanceof DatabaseEditorItem) {
                var status = ((DatabaseEditorItem) element).computeUploadState();
                if (status == MediaItem.ItemStatus.UPLOADING || status == MediaItem.ItemStatus.PROCESSING) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Marks the card of a reel as processed when a "new_reel" notification arrives.
     */
    private void handleProcessingComplete(Map<String, String> data) {
        Logger2.i(TAG, "checkProcessingCompleteNotification");
        // Intrinsics.areEqual is null-safe, so a map with no "action" key falls through to this
        // return.
        if (!Intrinsics.areEqual(data.get("action"), "new_reel")) {
            return;
        }
        String reelId = data.get("reelId");
        if (reelId == null) return;
        Logger2.i(TAG, "checkProcessingCompleteNotification: reelId " + reelId + " complete");

        EditItem item = getViewModel().findCard(reelId);
        if (item == null) {
            Logger2.i(TAG, "cardList does not contain id " + reelId + "}");
            return;
        }

        // Cards that already have a ready video are left untouched. Otherwise the card is marked
        // and written back, so observers of the card list see the change.
        if (!item.hasReadyVideo()) {
            item.markProcessed();
            getViewModel().updateCard(item);
        }
    }

    /**
     * Starts as true, is replaced by the stored preference in onAttach, and is compared in
     * updateAutoPlay so that an unchanged value is not applied twice.
     */
    private boolean autoPlayEnabled = true;
    private boolean busy;
    /**
     * True while loading or before the first load completes; computed by updatePlaceholder and
     * applied to the placeholder by bindPlaceholderBusy.
     */
    private boolean busyPlaceholder;

    /**
     * The view model lives in this fragment's own ViewModelStore and is built with the fragment's
     * default factory, so it survives view recreation and configuration changes; onCreateView
     * checks isConfigured for that reason.
     */
    private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(FeedViewModel.class),
            new ViewModelStoreProvider(new FragmentProvider(this)),
            new ViewModelFactoryProvider(new FragmentProvider(this), this));
    private RecyclerView feedList;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessScrollListener scrollListener;
    private TimelineItemListener feedCardActions;
    private FeedAdapter adapter;
    private final Runnable scrollFullScreenTask = () -> scrollFullScreen(this);

    /**
     * Called once per onCreateView. Most uses check the result for null, but onResume requires a
     * non-null adapter.
     */
    public abstract FeedAdapter createAdapter();

    /**
     * Hook run by onUpdatedItem when a card goes from unpinned to pinned, and by
     * onItemGoToCampaign; the default only checks the argument.
     */
    protected void onItemPinned(EditItem editItem) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
    }

    protected void onItemUnpinned(EditItem editItem) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
    }

    /**
     * The key of the stored feed, which goes to the view model when it is configured, and the
     * empty-state hooks: the icon, message and click listener are read by createPlaceholderView.
     */
    public String getStorageKey() {
        return null;
    }

    public View.OnClickListener getEmptyClickListener() {
        return null;
    }

    public int getEmptyIconRes() {
        return 0;
    }

    public String getEmptyMessage() {
        return "";
    }

    public final FeedAdapter getAdapter() {
        return this.adapter;
    }

    protected final FeedViewModel getViewModel() {
        return (FeedViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateView has assigned
     * feedList.
     */
    public final RecyclerView getFeedList() {
        RecyclerView recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        return recyclerView;
    }

    /**
     * Null when no adapter exists yet; otherwise whatever player the adapter holds, which may
     * itself be null.
     */
    public final VideoParserView getVideoParserView() {
        FeedAdapter adapter = this.adapter;
        VideoParserView view = null;
        if (adapter != null) {
            Intrinsics.checkNotNull(adapter);
            view = adapter.getVideoPlayer();
        }
        return view;
    }

    public abstract FeedListOrigin getFeedListOrigin();

    public abstract FeedService createFeedService();

    /**
     * Hook run after each card list update with the new size; the default does nothing.
     */
    public void onCardCountChanged(int count) {
    }

    @Override
    public void onPlayableFlagged(String playableId) {
        Intrinsics.checkNotNullParameter(playableId, "playableId");
        Logger2.i(TAG, "onDeleteMovieActionComplete: " + playableId);
        this.deleteItem(playableId);
    }

    @Override
    public void onNoPlayableVideo() {
        Logger2.i(TAG, "noViewsFound");
        this.stopAnyPlayback();
    }

    protected final void deleteItem(String playableId) {
        Logger2.i(TAG, "onDelete: " + playableId);
        // A null id is ignored, so callers need not check it first.
        if (playableId != null) {
            getViewModel().removeCard(playableId);
        }
    }

    public void onPullToRefresh() {
        Logger2.i(TAG, "onPullToRefresh");
        refreshFeedList(false);
    }

    /*
     * Auto play the visible video.
     */
    public final void onStoppedScrolling() {
        Logger2.i(TAG, "onStoppedScrolling");
        if (this.adapter != null) {
            FeedAdapter adapter = this.adapter;
            Intrinsics.checkNotNull(adapter);
            RecyclerView recyclerView = this.feedList;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("feedList");
                recyclerView = null;
            }
            adapter.autoPlayVisibleVideo(recyclerView);
        }
    }

    /*
     * Update our copy of the item.
     */
    protected final void onUpdatedItem(EditItem updatedItem) {
        // Throws if editId is null, because findCard needs it.
        Intrinsics.checkNotNullParameter(updatedItem, "updatedItem");
        Logger2.i(TAG, "onUpdatedItem: " + updatedItem.getTitle());

        FeedViewModel viewModel = getViewModel();
        String editId = updatedItem.getEditId();
        Intrinsics.checkNotNull(editId);
        EditItem item = viewModel.findCard(editId);
        if (item == null) {
            Logger2.i(TAG, "cardList does not contain id " + updatedItem.getEditId());
            return;
        }

        // Both pin flags are read from the stored copy before updateCard replaces it; reading them
        // afterwards would compare the new item with itself. For example, stored isPinned false
        // and updated isPinned true gives isNewlyPinned, so onItemPinned runs.
        boolean isNewlyPinned = !item.isPinned() && updatedItem.isPinned();
        boolean isNewlyUnpinned = item.isPinned() && !updatedItem.isPinned();
        getViewModel().updateCard(updatedItem);

        if (isNewlyPinned) {
            onItemPinned(updatedItem);
        } else if (isNewlyUnpinned) {
            onItemUnpinned(updatedItem);
        }
    }

    /**
     * Forwards to onUpdatedItem, which ignores items whose card is not in the list.
     */
    @Override
    public void onItemUnpinnedAction(EditItem editItem) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
        Logger2.i(TAG, "onGoToEditMovieTitleActionComplete: " + editItem.getTitle());
        this.onUpdatedItem(editItem);
    }

    @Override
    public void onItemDownloaded(EditItem editItem) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
        Logger2.i(TAG, "onCommentsActionComplete: " + editItem.getTitle());
        this.onUpdatedItem(editItem);
    }

    @Override
    public void onItemPinnedAction(EditItem item) {
        ItemActionCallbacks.DefaultImpls.onItemPinnedAction(this, item);
    }

    @Override
    public void onItemAddedToCampaignAction(EditItem editItem, String campaignId) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Logger2.i(TAG, "onUnpinMovieActionComplete");
        this.onItemUnpinned(editItem);
    }

    @Override
    public void onItemEdited(EditItem item) {
        ItemActionCallbacks.DefaultImpls.onItemEdited(this, item);
    }

    @Override
    public void onItemCampaignSelected(String campaignId, String registration) {
        ItemActionCallbacks.DefaultImpls.onItemCampaignSelected(this, campaignId, registration);
    }

    @Override
    public void onItemGoToCampaign(EditItem editItem, String campaignId) {
        Intrinsics.checkNotNullParameter(editItem, "editItem");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Logger2.i(TAG, "onPinMovieActionComplete");
        this.onItemPinned(editItem);
    }

    @Override
    public void onPlayableRemoved(String playableId) {
        Intrinsics.checkNotNullParameter(playableId, "playableId");
        Logger2.i(TAG, "onRemoveMovieFromCampaignActionComplete: " + playableId);
        this.deleteItem(playableId);
    }

    /**
     * Returns a new list holding only the pinned cards, in list order. It is empty when the cards
     * LiveData has no value yet.
     */
    public final List<EditItem> getVideoCards() {
        Iterable iterable = (List) this.getViewModel().getCards().getValue();
        if (iterable == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList list = new ArrayList();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (((EditItem)item).isPinned()) {
                list.add(item);
            }
        }
        return list;
    }

    /*
     * Shows the error and clears it from the view model.
     */
    private void onErrorChanged(Message2 error) {
        Logger2.i(TAG, "onErrorChanged: error = " + error);
        this.showError2(error);
        getViewModel().clearErrorMessage();
    }

    protected final void showError2(Message2 error) {
        if (this.isAdded()) {
            InfoPresenter.presentMessageForFragment$default(this, error, null, 4, null);
        }
    }

    /**
     * Static bridge used by the error observer in onViewCreated; the other observe* methods follow
     * the same pattern.
     */
    private static final void observeError(AbstractFeedFragment fragment, Message2 error) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.onErrorChanged(error);
    }

    /*
     * Observe changes in the list of displayed videos, update the GUI.
     */
    private final void onCardListChanged(List<EditItem> cardList) {
        Logger2.i(TAG, "onCardListChanged: count=" + cardList.size());
        // Cards can arrive after the fragment is removed; such updates are dropped.
        if (!this.isAdded()) {
            Logger2.i(TAG, "!isAdded");
            return;
        }
        // Thumbnail fetches are started before the adapter rebinds, for every card in the new
        // list.
        Iterator iterator = cardList.iterator();
        while (iterator.hasNext()) {
            EditItem card = (EditItem)iterator.next();
            this.preloadThumbnail(card);
        }
        FeedAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.updateCards(cardList);
        }
        this.onCardCountChanged(cardList.size());
    }

    private static final void observeCardList(AbstractFeedFragment fragment, List list) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(list, "cardList");
        fragment.onCardListChanged(list);
    }

    private static final void onRefreshGesture(AbstractFeedFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.onPullToRefresh();
    }

    /*
     * Set busy status depending on if we are loading.
     */
    private void onBusyChanged(boolean isBusy) {
        Logger2.i(TAG, "onBusyChanged: " + isBusy);
        this.setBusy(isBusy);
        this.updatePlaceholder(isBusy);
        // The pull-to-refresh spinner is only stopped once loading ends, so it stays visible for
        // the whole refresh.
        if (!isBusy) {
            SwipeRefreshLayout layout = this.swipeRefreshLayout;
            if (layout != null) {
                layout.setRefreshing(false);
            }
        }
    }

    private static final void observeBusy(AbstractFeedFragment fragment, Boolean busy) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Throws if the loading LiveData delivers null, as the value is unboxed next.
        Intrinsics.checkNotNullExpressionValue(busy, "busy");
        fragment.onBusyChanged(busy.booleanValue());
    }

    /*
     * Preload the thumbnail image of a ready video.
     */
    private void preloadThumbnail(EditItem item) {
        // Only cards with a ready video are fetched; their path and storage type must then be
        // non-null or checkNotNull throws. Picasso's fetch() loads the image without a target.
        if (item.hasReadyVideo()) {
            Logger2.i(TAG, "preloadThumbnail: " + item.getPath());
            Context context = this.getContext();
            String thumbnailPath = item.getPath();
            Intrinsics.checkNotNull(thumbnailPath);
            StorageType storageType = item.getStorageType2();
            Intrinsics.checkNotNull(storageType);
            String imageUrl = ImageUrls.getVideoThumbnailUrl(context, thumbnailPath, storageType);
            App.Companion.getPicasso().load(imageUrl).fetch();
        }
    }

    /**
     * Stops playback before reloading so no player stays bound to a card that may be replaced;
     * offset 0 makes the load start from the first card.
     */
    public final void refreshFeedList(boolean classifiedPage) {
        Logger2.i(TAG, "refreshFeedList");
        this.stopAnyPlayback();
        this.getViewModel().fetchFeedList(0, 0);
    }

    /*
     * Scrolls the list so that the top of the video view reaches the top of the window.
     */
    private static final void scrollFullScreen(AbstractFeedFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Logger2.i(TAG, "scrollFullScreen");
        var videoGuestWidget = fragment.getVideoParserView();
        if (videoGuestWidget == null) {
            Logger2.i(TAG, "scrollFullScreen: videoParserView==null");
            return;
        }

        // getLocationInWindow fills [x, y]; only y is used. For example, a view top at y = 240
        // gives scrollBy(0, 240), moving the content up 240 pixels, while a negative y scrolls the
        // other way and 0 means no scroll.
        int[] xy = new int[2];
        videoGuestWidget.getLocationInWindow(xy);
        int top = xy[1];
        Logger2.i(TAG, "scrollFullScreen: top: " + top);
        if (top != 0) {
            fragment.scrollListBy(top);
        }
    }

    private final void scrollListBy(int y) {
        RecyclerView recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        recyclerView.scrollBy(0, y);
    }

    /**
     * No-op without an adapter; onCreateView calls this again after creating one. Autoplay is
     * switched on only if requested and no item is uploading or processing. For example, a request
     * of true with one UPLOADING item sets autoplay false and stops playback.
     */
    private void setAdapterAutoPlay(boolean autoPlayEnabled) {
        if (this.adapter == null) {
            return;
        }
        Logger2.i(TAG, "setAdapterAutoPlay: " + autoPlayEnabled);
        boolean hasUploads = hasProcessingItems();
        var adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        adapter.setEnableAutoPlay(!hasUploads && autoPlayEnabled);
        if (hasUploads) {
            Logger2.i(TAG, "setAdapterAutoPlay: stopAnyPlayback");
            App.Companion.getPlaybackManager().stopPlayback();
        }
    }

    /**
     * The result is the stored preference AND the argument, so a false argument always turns
     * autoplay off. Returns early when detached or when the value matches the stored field.
     */
    public final void updateAutoPlay(boolean oldAutoPlayEnabled) {
        Context context = getContext();
        if (context == null) return; // detached
        boolean newAutoPlayEnabled = new AppPreferences(context).getAutoplayVideos() && oldAutoPlayEnabled;
        if (autoPlayEnabled == newAutoPlayEnabled) return;
        autoPlayEnabled = newAutoPlayEnabled;
        setAdapterAutoPlay(newAutoPlayEnabled);
    }

    public final void updatePlaceholder(boolean isBusy) {
        // The placeholder stays busy until the view model reports a first load, even when the
        // loading flag is false.
        busyPlaceholder = isBusy || !getViewModel().isLoaded();
        var v = adapter != null ? adapter.getPlaceholderView() : null;
        var ep = (v instanceof FeedFragmentPlaceholder) ? (FeedFragmentPlaceholder) v : null;
        // Only a placeholder the adapter already holds is updated here; one created later reads
        // busyPlaceholder in createPlaceholderView.
        if (ep != null) {
            bindPlaceholderBusy(ep);
        }
    }

    /**
     * No-op before onCreateView has found the SwipeRefreshLayout; setRefreshOffset behaves the
     * same.
     */
    public final void setRefreshEnabled(boolean enabled) {
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setEnabled(enabled);
        }
    }

    public final void setRefreshOffset(int offset) {
        Context context = this.getContext();
        if (context == null) return;
        // The spinner travels from offset to offset plus this distance. For example, offset 100
        // with a returned distance of 168 gives an end position of 268.
        int distance = DimensionConverter.INSTANCE.dpToPx(context, 64);
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setProgressViewOffset(false, offset, offset + distance);
        }
    }

    /**
     * Static entry for callers that leave classifiedPage out: bit 1 of mask replaces it with true.
     * A non-null marker always throws.
     */
    public static /* synthetic */ void refreshFeedListDefault(AbstractFeedFragment abstractFeedFragment, boolean classifiedPage, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshFeedList");
        }
        if ((mask & 1) != 0) {
            classifiedPage = true;
        }
        abstractFeedFragment.refreshFeedList(classifiedPage);
    }

    /**
     * Stops the shared playback manager and also resets the adapter's player, when one exists.
     */
    public final void stopAnyPlayback() {
        Logger2.i(TAG, "stopAnyPlayback");
        App.Companion.getPlaybackManager().stopPlayback();
        if (this.adapter != null) {
            FeedAdapter feedAdapter = this.adapter;
            Intrinsics.checkNotNull(feedAdapter);
            feedAdapter.resetPlayer();
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.i(TAG, "onAttach");
        super.onAttach(context);

        // Autoplay starts from the stored preference on each attach.
        this.autoPlayEnabled = new AppPreferences(context).getAutoplayVideos();
        // Registered here and removed in onDetach, so notifications are only handled while
        // attached.
        NotificationsManager.INSTANCE.addNewNotificationListener(this.notificationListener);

        Activity activity = this.getActivity();
        // The progress bar belongs to the activity's layout, so it is null when the activity lacks
        // that view and is released in onDetach.
        this.progressBar = activity != null ? (ProgressBar) activity.findViewById(R.id.activity_single_fragment_progress) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreate: recreating=" + (savedInstanceState != null));
        super.onCreate(savedInstanceState);
        ActivityResultRegistry registry = this.requireActivity().getActivityResultRegistry();
        Intrinsics.checkNotNullExpressionValue(registry, "requireActivity().activityResultRegistry");

        // Created before onCreateView, which hands it to the adapter; as a lifecycle observer it
        // follows this fragment's lifecycle.
        FeedCardActions actions = new FeedCardActions(registry, this);
        this.getLifecycle().addObserver(actions);
        this.feedCardActions = actions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        boolean isRecreating = savedInstanceState != null;
        Logger2.i(TAG, "onCreateView: isRecreating=" + isRecreating);
        View v = inflater.inflate(R.layout.feed, container, false);

        // View resources
        this.feedList = v.findViewById(R.id.feed_list);
        // feedList must be assigned before any getter or placeholder code reads it, or those
        // throw.
        this.swipeRefreshLayout = v.findViewById(R.id.ptr_layout);

        // Configure the view model once: on first creation, or when recreating with a new one
        if (!isRecreating || !this.getViewModel().isConfigured()) {
            this.getViewModel().configure(this.getFeedListOrigin(), this.getStorageKey(), this.createFeedService());
        }

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                Intrinsics.checkNotNullParameter(view, "view");
                // 0 is RecyclerView.SCROLL_STATE_IDLE.
                if (newState == 0) {
                    AbstractFeedFragment.this.onStoppedScrolling();
                }
            }
        };
        RecyclerView recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        recyclerView.addOnScrollListener(listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        // The adapter is created after feedList exists, because createPlaceholderView inflates
        // against feedList.
        this.adapter = this.createAdapter();
        recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        recyclerView.setLayoutManager(layoutManager);
        if (this.adapter != null) {
            FeedAdapter feedAdapter = this.adapter;
            Intrinsics.checkNotNull(feedAdapter);
            TimelineItemListener timelineItemListener = this.feedCardActions;
            if (timelineItemListener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("feedCardActionsProvider");
                timelineItemListener = null;
            }
            feedAdapter.setActionsProvider(timelineItemListener);
        }
        // Applied before setAdapter, so the adapter's first binding already uses the autoplay
        // setting that accounts for pending uploads.
        this.setAdapterAutoPlay(this.autoPlayEnabled);
        recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        recyclerView.setAdapter(this.adapter);
        // Loads further pages through the view model as the list nears its end; see
        // FeedEndlessScrollListener.
        this.scrollListener = new FeedEndlessScrollListener(layoutManager, this);
        recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        EndlessScrollListener endlessScrollListener = this.scrollListener;
        Intrinsics.checkNotNull(endlessScrollListener);
        recyclerView.addOnScrollListener(endlessScrollListener);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> AbstractFeedFragment.onRefreshGesture(this));
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        Logger2.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger2.i(TAG, "onDetach");
        NotificationsManager.INSTANCE.removeNewNotificationListener(this.notificationListener);
        // Drops the reference to the activity's progress bar, so setBusy does nothing until the
        // next onAttach.
        this.progressBar = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.lifecycle(TAG, "onPause");
        // Playback is stopped whenever the fragment leaves the foreground.
        this.stopAnyPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.lifecycle(TAG, "onResume");
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // Re-reads the preference, since it may have changed while paused. notifyDataSetChanged
        // then rebinds every row before the visible video is chosen. Throws if createAdapter
        // returned null.
        this.updateAutoPlay(new AppPreferences(context).getAutoplayVideos());
        var adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        adapter.notifyDataSetChanged();
        var adapter2 = this.adapter;
        Intrinsics.checkNotNull(adapter2);
        var recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        adapter2.autoPlayVisibleVideo(recyclerView);
    }

    /*
     * Observe for changes in the list of video cards and display them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        AbstractFeedFragment fragment = this;
        // Observers are tied to the view lifecycle owner, so they are removed when the view is
        // destroyed and are not duplicated when onViewCreated runs again.
        this.getViewModel().getCards().observe(this.getViewLifecycleOwner(), list -> AbstractFeedFragment.observeCardList(fragment, list));
        this.getViewModel().getLoading().observe(this.getViewLifecycleOwner(), isBusy -> AbstractFeedFragment.observeBusy(fragment, ((Boolean)isBusy)));
        this.getViewModel().getError().observe(this.getViewLifecycleOwner(), error -> AbstractFeedFragment.observeError(fragment, (Message2)error));
    }

    public final void bindPlaceholderBusy(FeedFragmentPlaceholder placeholder) {
        Intrinsics.checkNotNullParameter(placeholder, "view");
        placeholder.setBusy(this.busyPlaceholder);
    }

    /**
     * Inflated against feedList, so it requires onCreateView to have run. It takes the subclass's
     * empty-state icon, message and click listener, then the current busy state.
     */
    @Override
    public View createPlaceholderView() {
        FeedFragmentPlaceholder.Companion companion = FeedFragmentPlaceholder.Companion;
        RecyclerView recyclerView = this.feedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedList");
            recyclerView = null;
        }
        FeedFragmentPlaceholder placeholder = companion.inflate(recyclerView);
        placeholder.setContent(this.getEmptyIconRes(), this.getEmptyMessage());
        placeholder.setOnClickListener(this.getEmptyClickListener());
        this.bindPlaceholderBusy(placeholder);

        return placeholder;
    }

    /**
     * The busy value is stored even without a progress bar. GONE, not INVISIBLE, is used so the
     * hidden bar takes no layout space.
     */
    public final void setBusy(boolean busy) {
        this.busy = busy;
        if (this.progressBar != null) {
            ProgressBar progressBar = this.progressBar;
            Intrinsics.checkNotNull(progressBar);
            progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
