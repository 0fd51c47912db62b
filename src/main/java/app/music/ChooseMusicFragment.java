/*
 * Shows the music of one genre, lets the user pick a track, downloads short previews, and
 * downloads the full music file on request. newInstance puts the genre and an optional preselected
 * item into the arguments, and onCreate reads them back. onCreateView builds the adapter over the
 * shared musicList. loadMusicList shows any cached list and asks MusicApiController for a fresh
 * one, which handleMusicList puts into the list, caches and uses to start a PreviewDownloader;
 * each finished preview re-enables its row. chooseSelectedMusic downloads a missing music file
 * with a MusicDownloadTask and a progress dialog, and the download callbacks update the musicItem
 * field and finally hand it to playbackListener.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music2.MusicApiController;

import com.squareup.picasso.Picasso;
import com.cytevo.android.music.MusicGenreItem;
import com.cytevo.android.music.MusicItem;

import feedback.ImageLoader;
import feedback.InfoPresenter;
import feedback.Message2;
import feedback.ProgressDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import api2.ApiUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment that allows selecting and previewing music.
 * Instances are created through {@link Companion#newInstance(MusicGenreItem, MusicItem)}.
 * <p>
 * This fragment also handles downloading the music previews.
 */
public final class ChooseMusicFragment extends Fragment implements PreviewListener, DownloadListener {
    private static final String TAG = "ChooseMusicFragment";

    @NotNull public static final Companion Companion = new Companion(null);

    /**
     * Set in onCreate from ImageLoader and used only to load the genre image.
     */
    private Picasso imageLoader;
    private MusicGenreItem genreItem;
    private String genreName;
    /**
     * The current selection: it comes from the arguments, from adapter clicks or from
     * setMusicItem, and it is applied to the adapter again after each list refresh. The download
     * callbacks require it to be non-null.
     */
    private MusicItem musicItem;
    /**
     * The same list instance is given to the adapter, so it is always changed in place with clear
     * and addAll followed by a notify call; assigning a new list would leave the adapter showing
     * the old one.
     */
    @NotNull private List<MusicItem> musicList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChooseMusicAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Exists only while a music download started by chooseSelectedMusic is running.
     */
    @Nullable private ProgressDialogHelper progressDialog;
    @Nullable private SelectionListener selectionListener;
    /**
     * Receives the item that is ready for playback, or null when nothing is selected.
     */
    private GenreListener playbackListener;

    // Download-related fields:
    @Nullable private PreviewDownloader genreLoader;
    /**
     * Non-null while a music download runs; it is cleared on completion, on cancel and in
     * onDestroy.
     */
    private MusicDownloadTask downloadTask;

    public ChooseMusicFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("musicItem")) {
                Object musicItemObject = args.get("musicItem");
                // A missing argument or one of another type leaves the field null.
                musicItem = musicItemObject instanceof MusicItem
                        ? (MusicItem) musicItemObject : null;
                Logger2.i(TAG, "onCreate: mMusicItem: " + musicItem);
            }
            if (args.containsKey("genreItem")) {
                Object genreItemObj = args.get("genreItem");
                genreItem = genreItemObj instanceof MusicGenreItem
                        ? (MusicGenreItem) genreItemObj : null;
                Logger2.i(TAG, "onCreate: mGenreItem: " + genreItem);
            }
        }
        Context context = requireContext();
        imageLoader = ImageLoader.getPicasso(context);
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.i(TAG, "onCreateView: mMusicItem: " + musicItem);
        View view = inflater.inflate(Layouts.choose_music_fragment,
                container, false);

        recyclerView = view.findViewById(Ids.choose_music_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        progressBar = view.findViewById(Ids.choose_music_progress);

        adapter = new ChooseMusicAdapter(musicList);
        recyclerView.setAdapter(adapter);
        // Bridges adapter clicks to selectionListener, and also shows an offline warning when
        // needed.
        adapter.setListener(
                new ChooseMusicAdapter.OnMusicSelectedListener() {
                    @Override
                    public boolean isSelectionBlocked() {
                        final var listener = selectionListener;
                        // With no selectionListener, selection is never blocked.
                        return listener != null
                                ? listener.isSelectionBlocked()
                                : false;
                    }

                    @Override
                    public void onItemSelected(MusicItem musicItem) {
                        Logger2.i(TAG, "onItemSelected: " + musicItem);
                        // The field is updated before the listener is called, so the listener sees
                        // the new value; it becomes null when the row is deselected.
                        ChooseMusicFragment.this.musicItem = musicItem;
                        final var listener = selectionListener;
                        if (listener != null) {
                            listener.onMusicItemSelected(
                                    ChooseMusicFragment.this.musicItem);
                        }

                        // The offline check below needs a context, so it is skipped once the
                        // fragment is detached.
                        if (!isAdded()) {
                            Logger2.i(TAG, "onItemSelected: !isAdded");
                            return;
                        }
                        // If device is offline, show warning if the preview has not been downloaded.
                        if (!ApiUtils.isNetworkAvailable(getContext())) {
                            if (musicItem != null) {
                                Context context = requireContext();
                                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                                String musicItemName = musicItem.getName();
                                Intrinsics.checkNotNull(musicItemName);
                                File file = MusicCache.getMusicFile(context, musicItemName);

                                if (!file.exists()) {
                                    InfoPresenter.presentForFragmentById$default(
                                            ChooseMusicFragment.this,
                                            Strings.preview_not_available_offline,
                                            Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
                                }
                            }
                        }
                    }
                });

        // On first creation the list is still empty here, so indexOf gives -1 and nothing is
        // selected until refreshAdapterList applies musicItem again.
        if (musicItem != null) {
            adapter.selectItem(musicItem);
        }

        // The spinner shows and the list stays hidden until refreshAdapterList swaps them; without
        // a genreItem no list is loaded, so this state remains.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);

        if (genreItem != null) {
            Logger2.i(TAG, "onCreateView: mGenreItem");
            genreName = genreItem.getName();

            ImageView imageView = view.findViewById(Ids.choose_music_genre_image);
            imageView.setContentDescription(genreName);
            // The placeholder is used both while loading and on error.
            imageLoader.load(genreItem.getImageUrl())
                    .placeholder(Drawables.genre_placeholder)
                    .error(Drawables.genre_placeholder)
                    .into(imageView);

            loadMusicList(genreName);
        }
        return view;
    }

    @Override
    public void onPause() {
        Logger2.i(TAG, "onPause");
        super.onPause();
        // Stops the preview downloads; new ones start only when handleMusicList runs again.
        if (genreLoader != null) {
            genreLoader.cancel();
        }
    }

    @Override
    public void onDestroy() {
        Logger2.i(TAG, "onDestroy");
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
            // The task reports the cancel later, when the chooser may be gone; it is told now.
            if (selectionListener != null) {
                selectionListener.onPreviewCancelled(musicItem);
                selectionListener = null;
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPreviewDownloaded(@NotNull MusicItem musicItem) {
        Intrinsics.checkNotNullParameter(musicItem, "musicItem");
        Logger2.i(TAG, "onPreviewDownloaded: " + musicItem.getName());
        // Matches by name rather than by instance, so the list item is found even when the
        // callback passes a different object for the same track.
        final var downloadedItem = musicList.stream()
                .filter(item -> Objects.equals(item.getName(), musicItem.getName()))
                .findFirst()
                .orElse(null);
        if (downloadedItem != null) {
            downloadedItem.setPreviewDownloaded(true);
            // Goes through the private helper, which redraws the row on the UI thread.
            notifyItemChanged(downloadedItem);
        }
    }

    /**
     * Called when all preview downloads are complete.
     */
    @Override
    public void onDownloadsComplete() {
        Logger2.i(TAG, "onDownloadsComplete");
        // Clears the finished loader so that onPause does not try to cancel it.
        genreLoader = null;
    }

    @Override
    public void onDownloadStart() {
        Logger2.i(TAG, "onDownloadStarted");
        Intrinsics.checkNotNull(musicItem);
        // The download callbacks write progress into the current musicItem; checkNotNull throws if
        // no item is set.
        musicItem.setDownloadProgress(0);
        if (progressDialog != null) {
            progressDialog.accept(0);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        Logger2.i(TAG, "onDownloadProgress: " + progress);
        Intrinsics.checkNotNull(musicItem);
        musicItem.setDownloadProgress(progress);
        if (progressDialog != null) {
            progressDialog.accept(progress);
        }
    }

    /**
     * Called when the music download is complete.
     */
    @Override
    public void onDownloadComplete() {
        Logger2.i(TAG, "onDownloadFinished");
        downloadTask = null;
        if (progressDialog != null) {
            // The dialog is shown at 100 before it is dismissed, so it ends full.
            progressDialog.accept(100);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        Intrinsics.checkNotNull(musicItem);
        // -1 marks that no download is in progress for this item.
        musicItem.setDownloadProgress(-1);
        if (playbackListener != null) {
            // The ready item is the musicItem field, which the click listener and setMusicItem
            // keep equal to the selection.
            playbackListener.onMusicItemReady(musicItem);
        }
    }

    @Override
    public void onDownloadCancelled() {
        Logger2.i(TAG, "onDownloadCancelled");
        downloadTask = null;
        if (selectionListener != null) {
            selectionListener.onPreviewCancelled(musicItem);
        }
        progressDialog = null;
        Intrinsics.checkNotNull(musicItem);
        musicItem.setDownloadProgress(-1);
    }

    /**
     * Cancels the ongoing music download, if any.
     */
    public final void onCancelDownloadClicked() {
        Logger2.i(TAG, "onCancelDownloadClicked");
        // Does nothing when no download runs; the task reports the cancel later through
        // onDownloadCancelled.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Passes the selected music item to the playback listener, downloading its music file first
     * if it is missing and downloading is not skipped.
     */
    public final void chooseSelectedMusic(boolean skipDownload) {
        // Requires onCreateView to have run, because the adapter is created there.
        Intrinsics.checkNotNull(adapter);
        MusicItem selectedItem = adapter.getSelectedItem();
        // With no selection the playback listener gets null at once and nothing is downloaded.
        if (selectedItem == null) {
            if (playbackListener != null) {
                playbackListener.onMusicItemReady(null);
            }
            return;
        }
        Context context = requireContext();
        String musicItemName = selectedItem.getName();
        Intrinsics.checkNotNull(musicItemName);
        File file = MusicCache.getMusicFile(context, musicItemName);
        // Downloads only a missing file when skipDownload is false; with skipDownload true the
        // listener gets the item even when the file is absent.
        if (!file.exists() && !skipDownload) {
            Context dialogContext = requireContext();
            String message = getString(Strings.downloading);
            progressDialog = new ProgressDialogHelper(dialogContext, message, null, true);
            // The dialog's cancel action calls onCancelDownloadClicked, which cancels the task.
            progressDialog.show(() -> onCancelDownloadClicked());
            downloadTask = new MusicDownloadTask(getContext(), file, this);
            // The item URL is the only task parameter, and the file is the target path that
            // MusicCache gave; the task reports back to this fragment.
            downloadTask.execute(new String[]{selectedItem.getUrl()});
            return;
        }
        if (playbackListener != null) {
            Intrinsics.checkNotNull(adapter);
            playbackListener.onMusicItemReady(adapter.getSelectedItem());
        }
    }

    /**
     * Shows the cached list at once when one exists, and in both cases requests the current list;
     * handleMusicList receives the result.
     */
    private void loadMusicList(@Nullable String genre) {
        Logger2.i(TAG, "getMusicList: " + genre);
        genreName = genre;
        if (!isAdded()) {
            Logger2.i(TAG, "getMusicList: !isAdded");
            return;
        }

        // Show cached musics if available, and load the music list from the back-end.
        Context context = requireContext();
        final var musicApiController = new MusicApiController(context);

        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNull(genre);
        List<MusicItem> musicItemsCache = MusicResultsStorage.retrieveMusics(activity, genre);

        // Example: a cache with three items is shown at once and the request still runs; a null or
        // empty cache leaves the spinner up until the response arrives.
        final boolean shouldLoadMusicList = musicItemsCache == null || musicItemsCache.isEmpty();
        final var musicListCompletionHandler = new MusicApiController.CompletionHandler<List<MusicItem>>() {
            @Override
            public void onComplete(List<MusicItem> result, Message2 m) {
                handleMusicList(result, m);
            }
        };
        if (shouldLoadMusicList) {
            Logger2.i(TAG, "getMusicList: musicItems empty");
            // Hide recycler view and show progress bar until loading is done.
            Intrinsics.checkNotNull(progressBar);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            musicApiController.getMusicList(genre, musicListCompletionHandler);
        } else {
            musicList.clear();
            musicList.addAll(musicItemsCache);
            refreshAdapterList();

            musicApiController.getMusicList(genre, musicListCompletionHandler);
        }
    }

    /**
     * Replaces the list with the server result, caches it under the genre of its items and starts
     * the preview downloads for it.
     */
    private void handleMusicList(@Nullable List<MusicItem> musicItems, Message2 m) {
        Logger2.i(TAG, "musicListCompletionHandler");
        if (!isAdded()) {
            Logger2.i(TAG, "musicListCompletionHandler: !isAdded");
            return;
        }
        // A null result means the request failed: its message is shown and the current list is
        // kept.
        if (musicItems == null) {
            InfoPresenter.presentMessageForFragment$default(this, m, null, 4, null);
            return;
        }
        // An empty result still clears the list, and since no genre can be found it is neither
        // cached nor downloaded.
        if (musicItems.isEmpty()) {
            Logger2.i(TAG, "musicListCompletionHandler: No music items returned");
        }

        musicList.clear();
        musicList.addAll(musicItems);
        refreshAdapterList();
        // Check that genre names are same.
        String itemGenre = null;
        // The genre is taken from the first item with a non-null genre, and differences are only
        // logged: for genres null, Rock, Pop, itemGenre becomes Rock and Pop is logged as a mix.
        for (MusicItem musicItem : musicList) {
            if (itemGenre == null) {
                itemGenre = musicItem.getGenre();
            } else {
                String thisItemGenre = musicItem.getGenre();
                if (!Objects.equals(thisItemGenre, itemGenre)) {
                    Logger2.w(TAG, "musicListCompletionHandler: "
                            + "Mix of genres found in music list: " + itemGenre + "/" + thisItemGenre
                            + " in " + musicList);
                }
            }
        }

        // Store the music list to cache.
        if (itemGenre != null) {
            // The list is stored under the genre of its items rather than the genre name that was
            // requested.
            MusicResultsStorage.storeMusics(
                    LifecycleOwnerKt.getLifecycleScope(this),
                    getContext(), itemGenre, musicItems);
        } else {
            Logger2.w(TAG, "musicListCompletionHandler: "
                    + "Could not determine music list genre. Ignoring list: " + musicList);
        }

        // After the list is loaded, start the preview downloads.
        if (itemGenre != null) {
            // The downloader gets the shared musicList, so its callbacks refer to the rows the
            // adapter shows.
            genreLoader = new PreviewDownloader(getContext(), itemGenre, musicList, this);
            genreLoader.start(LifecycleOwnerKt.getLifecycleScope(this));
        }
    }

    /**
     * Redraws the row of one item on the UI thread; the index is looked up only when the runnable
     * runs, so it matches the list at that moment.
     */
    private void notifyItemChanged(final MusicItem mItem) {
        Intrinsics.checkNotNull(mItem);
        Logger2.i(TAG, "notifyItemChanged: " + mItem.getName());
        if (!isAdded() || adapter == null) {
            Logger2.i(TAG, "notifyItemChanged: !isAdded");
            return;
        }
        requireActivity().runOnUiThread(() -> {
            int mItemIndex = musicList.indexOf(mItem);
            adapter.notifyItemChanged(mItemIndex);
        });
    }

    /**
     * Runs on the UI thread: it selects musicItem again because positions change with a new list,
     * redraws all rows, then hides the spinner and shows the list.
     */
    private void refreshAdapterList() {
        Logger2.i(TAG, "refreshAdapterList");
        if (!isAdded() || adapter == null) {
            Logger2.i(TAG, "refreshAdapterList: !isAdded");
            return;
        }

        // Refresh the adapter to contain updated music items, following by showing the copied list.
        requireActivity().runOnUiThread(() -> {
            if (musicItem != null) {
                Intrinsics.checkNotNull(adapter);
                adapter.selectItem(musicItem);
            }
            adapter.notifyDataSetChanged();
            Intrinsics.checkNotNull(progressBar);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Selects the music item to be shown in this fragment.
     * This also clears any other selected item.
     */
    public final void setMusicItem(@NotNull final MusicItem musicItem) {
        Intrinsics.checkNotNullParameter(musicItem, "musicItem");
        Logger2.i(TAG, "setMusicItem: " + musicItem.getName());
        this.musicItem = musicItem;
        if (!isAdded() || adapter == null) {
            Logger2.i(TAG, "setMusicItem: !isAdded");
            return;
        }
        // Select the item on the UI thread.
        requireActivity().runOnUiThread(() -> adapter.selectItem(musicItem));
    }

    public final void setSelectionListener(@Nullable SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Sets the playback listener to get playback events.
     * @param listener the playback listener.
     */
    public final void setPlaybackListener(@Nullable GenreListener listener) {
        playbackListener = listener;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ChooseMusicFragment newInstance(@NotNull MusicGenreItem genreItem,
                                                     @Nullable MusicItem musicItem) {
            Logger2.i(TAG, "newInstance: " + musicItem);
            final var fragment = new ChooseMusicFragment();
            final var args = new Bundle();
            args.putParcelable("genreItem",
                    genreItem);
            args.putParcelable("musicItem", musicItem);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
