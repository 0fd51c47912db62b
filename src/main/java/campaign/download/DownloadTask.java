/*
 * Downloads a list of selected videos to local files and can turn them into an editor item,
 * reporting one combined progress value. call() first expands movieItems into DownloadItems: one
 * per video for the gallery or the editor, or one per trick when a trick list is wanted. Every
 * item's progress is seeded at 0 before any download starts. Each file is then fetched or reused,
 * and when any post-processing option is set it is probed for duration and rotation, optionally
 * thumbnailed, and wrapped in a DatabaseEditorPlayable. The cancellation flag is checked before
 * each item, on every download progress callback and once more before the result is built. The
 * result is null without post-processing options, otherwise a DatabaseEditorItem, written to the
 * editor database when SAVE_EDIT_ITEM is set.
 */
package campaign.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import analytics2.Analytics;

import com.cytevo.android.avs.VideoInfoStorage;
import com.cytevo.android.avs.models.Stored;
import com.cytevo.android.avs.models.Video;
import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.models.DownloadItem;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import com.cytevo.android.sauce.feed.FeedCard;
import com.cytevo.android.sauce.feed.models.PlaybackRate;
import com.cytevo.android.sauce.feed.models.UserAdjustments;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.timeline.EditItem;

import app.ffmpeg.MediaUtils;
import app.ffmpeg.ProcessingOptions;
import app.ffmpeg.VideoEditor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import logging.Logger2;

import media.MediaScanner;

import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;

import app.prefs.AppPreferences;

import video.types.VideoVariant;

import app.core2.AppStorage;

import thumbnails.ThumbnailGenerator;

import app.permission.AppUtils;
import app.permission.OneShotFlag;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class DownloadTask implements Callable<DatabaseEditorItem> {
    public static final Companion Companion = new Companion(null);

    private final Context context;

    private final String campaignId;

    private final List<SelectedVideo> movieItems;

    /**
     * Takes precedence over downloadTricklist when the download list is built; it also selects the
     * external video dir and triggers a media scan per file.
     */
    private final boolean saveToGallery;

    private final boolean createThumbnails;

    /**
     * Empty means files only and call returns null. Any member enables probing and playable
     * creation, but only SAVE_EDIT_ITEM is tested by name.
     */
    private final EnumSet<PostProcessingOption> postProcessingOptions;

    /**
     * Consulted only when saveToGallery is false; then each SelectedVideo may expand into several
     * items.
     */
    private final boolean downloadTricklist;

    /**
     * May be null; updateProgress then records progress without notifying anyone.
     */
    private final AppUtils.ProgressListener progressListener;

    /**
     * Once isDone reports true, every later checkCancelled throws CancellationException.
     */
    private final OneShotFlag cancellationToken;

    /**
     * Latest percentage per DownloadItem unique id; the average of its values is the overall
     * progress.
     */
    private final Map<String, Integer> progressById;

    /**
     * Last overall value sent to the listener. It starts at 0, so an overall 0 is never reported.
     */
    private int lastProgress;

    /**
     * Divisor for the overall average. call sets it before any download, so updateProgress never
     * divides by the initial 0 through this class's own flow.
     */
    private int itemCount;

    /**
     * Created on first getMediaScanner call, which happens only when files are saved to the
     * gallery.
     */
    private final Lazy mediaScannerLazy = LazyKt.lazy(AnalyticsHolder.INSTANCE);

    /**
     * Read from preferences once at construction and stored on the editor item that call builds.
     */
    private final String userId;

    /**
     * Selects what call does with the downloaded files; see postProcessingOptions for how the set
     * is read.
     */
    public enum PostProcessingOption {
        RETURN_EDIT_ITEM,
        SAVE_EDIT_ITEM
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public DownloadTask(Context context, String campaignId, List<SelectedVideo> movieItems, boolean saveToGallery, boolean createThumbnails, EnumSet<PostProcessingOption> postProcessingOptions, boolean downloadTricklist, AppUtils.ProgressListener progressListener, OneShotFlag ct) {
        this.context = context;
        this.campaignId = campaignId;
        this.movieItems = movieItems;
        this.saveToGallery = saveToGallery;
        this.createThumbnails = createThumbnails;
        this.postProcessingOptions = postProcessingOptions;
        this.downloadTricklist = downloadTricklist;
        this.progressListener = progressListener;
        this.cancellationToken = ct;
        this.progressById = new HashMap<>();
        this.userId = new AppPreferences(context).getUsersId();
    }

    /**
     * Flags are checked in the order gallery, then tricklist, then editor, so one mode applies to
     * every video in movieItems.
     */
    private final List<DownloadItem> buildDownloadList() throws Exception {
        Logger2.i("DownloadTask", "buildDownloadList");
        ArrayList<DownloadItem> arrayList = new ArrayList<>();
        for (SelectedVideo selectedVideo : this.movieItems) {
            if (this.saveToGallery) {
                arrayList.add(downloadItemForGallery(selectedVideo));
            } else if (this.downloadTricklist) {
                arrayList.addAll(downloadTricklistForEditor(selectedVideo));
            } else {
                arrayList.add(downloadItemForEditor(selectedVideo));
            }
        }
        return arrayList;
    }

    /**
     * The unchecked exception leaves call and any download callback, so the remaining items are
     * skipped while files already written stay on disk.
     */
    private final void checkCancelled() {
        if (this.cancellationToken.isDone()) {
            throw new CancellationException("DownloadTask was cancelled");
        }
    }

    /**
     * Returns the local file for one item, either reused or freshly fetched from the item's
     * download URL.
     */
    private final File download(final DownloadItem downloadItem) throws Exception {
        final String uniqueId = downloadItem.getUniqueId();
        Logger2.i("DownloadTask", "download: " + uniqueId);
        String url = getDownloadUrl(downloadItem.getVideoId(), downloadItem.getStorageType(), downloadItem.isWantOriginal());
        // Placed after the URL lookup so a cancel during that lookup stops before any file is
        // touched.
        checkCancelled();
        // The file name is the item's unique id plus an extension: the MIME-derived one for
        // originals, otherwise always "mp4".
        File dest = getDestinationFile(uniqueId + '.' + (downloadItem.isWantOriginal() ? extensionForMimeType(downloadItem.getContentType()) : "mp4"));
        Logger2.i("DownloadTask", "download: " + uniqueId + " to dest: " + dest);
        // A non-empty file at the same path is reused only if MediaUtils.doubleCheckVideo accepts
        // it. Otherwise it is deleted and downloaded again, so a partial file is never appended
        // to.
        if (dest.exists() && dest.length() != 0) {
            Boolean isValid = MediaUtils.doubleCheckVideo(this.context, dest);
            // A complete earlier download is reused as is.
            if (isValid.booleanValue()) {
                return dest;
            }
            dest.delete();
        }
        // Each progress report re-checks cancellation before recording the item's percentage.
        AppUtils.downloadFileFromUrl(url, dest, progress -> onDownloadProgress(this, uniqueId, progress));
        return dest;
    }

    /**
     * Target of the download lambda; the cancel check comes first so a cancelled task records no
     * further progress.
     */
    private static final void onDownloadProgress(DownloadTask downloadTask, String uniqueId, int progress) {
        downloadTask.checkCancelled();
        downloadTask.updateProgress(uniqueId, progress);
    }

    /**
     * Uses Android's MimeTypeMap, for example "video/mp4" gives "mp4".
     */
    private final String extensionForMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Hands the finished file to the lazily created MediaScanner; call invokes this only when
     * saveToGallery is set.
     */
    private final void galleryScanFile(File file) {
        Logger2.i("DownloadTask", "galleryScanFile: " + file);
        MediaScanner.scanFile(getMediaScanner(), this.context, file, true, null, 8, null);
    }

    /**
     * Only AVS storage has a URL source; any other type throws and aborts the whole task.
     */
    private final String getDownloadUrl(String videoId, StorageType storageType, boolean wantOriginal) throws Exception {
        if (storageType != StorageType.AVS) {
            throw new Exception("Unknown storageType");
        }
        return getAvsDownloadUrl(videoId, wantOriginal);
    }

    /**
     * Gallery downloads go to AppStorage's default external video dir, all others to the app-local
     * video dir.
     */
    private final File getDestinationFile(String fileName) {
        Logger2.i("DownloadTask", "getDestinationFile: " + fileName);
        File videoDir = this.saveToGallery ? AppStorage.instance.getDefaultExternalVideoDir(this.context) : AppStorage.getLocalVideoDir(this.context);
        return new File(videoDir, fileName);
    }

    /**
     * VideoEditor.getInfo fills the ProcessingOptions with the duration and rotation call reads.
     * On failure the downloaded file is deleted before the exception aborts the task.
     */
    private final ProcessingOptions getInfo(File file) throws Exception {
        Logger2.i("DownloadTask", "getInfo");
        ProcessingOptions processingOptions = new ProcessingOptions(file.getAbsolutePath());
        VideoEditor videoEditor = VideoEditor.create(this.context);
        if (videoEditor.getInfo(processingOptions)) {
            return processingOptions;
        }
        Logger2.i("DownloadTask", "getInfo: !getInfoSuccess");
        file.delete();
        throw new Exception("Problem getting info");
    }

    /**
     * Needs the video's metadata already in VideoInfoStorage; a missing entry throws.
     */
    private final String getAvsDownloadUrl(String videoId, boolean wantOriginal) throws Exception {
        Logger2.i("DownloadTask", "getAvsDownloadUrl: " + videoId);
        Video videoInfo = new VideoInfoStorage(this.context).getVideoInfo(videoId);
        if (videoInfo == null) {
            throw new Exception("No video");
        }
        // Originals use the ORIGINAL variant. Otherwise the download-quality preference is mapped,
        // with 1 as its default, so an unset preference gives HD720_MP4.
        String urlForQuality = videoInfo.getUrl(wantOriginal ? VideoVariant.ORIGINAL : downloadTypeFor(new AppPreferences(this.context).getDownloadQuality(1)));
        return urlForQuality;
    }

    /**
     * A null id is treated like a missing video and throws.
     */
    private final Video getAvsInfo(String videoId) throws Exception {
        Logger2.i("DownloadTask", "getAvsInfo: " + videoId);
        VideoInfoStorage videoInfoStorage = new VideoInfoStorage(this.context);
        Video videoInfo = videoId != null ? videoInfoStorage.getVideoInfo(videoId) : null;
        if (videoInfo != null) {
            return videoInfo;
        }
        throw new Exception("No video");
    }

    /**
     * Editor items never request the original, so download always names them ".mp4"; they carry no
     * user adjustments.
     */
    private final DownloadItem downloadItemForEditor(SelectedVideo selectedVideo) {
        Logger2.i("DownloadTask", "downloadItemForEditor");
        String identifier = "new_" + UUID.randomUUID();
        Logger2.i("DownloadTask", "downloadItemForEditor: identifier: " + identifier + ", videoId: " + selectedVideo.getPath() + "; storageType: " + selectedVideo.getStorageType());
        return new DownloadItem(identifier, selectedVideo.getPath(), selectedVideo.getStorageType(), false, "UNKNOWN", null);
    }

    private final DownloadItem downloadItemForGallery(SelectedVideo selectedVideo) throws Exception {
        Logger2.i("DownloadTask", "downloadItemForGallery");
        String identifier = "new_" + UUID.randomUUID();
        FeedCard feedCard = selectedVideo.getFeedCard();
        // The original is requested only for a feed card that exists and reports isLocal; a video
        // without a card gets the transcoded variant.
        boolean wantOriginal = feedCard == null ? false : feedCard.isLocal();
        Stored original = null;
        String contentType = null;
        if (wantOriginal) {
            // Look up the content type of the original upload.
            Iterator<? extends Stored> it = getAvsInfo(selectedVideo.getPath()).getStorage().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Stored next = it.next();
                // Takes the first storage entry whose id is the ORIGINAL variant. If none matches,
                // the content type stays "UNKNOWN".
                if (next.getStoredId() == VideoVariant.ORIGINAL) {
                    original = next;
                    break;
                }
            }
            Stored stored = original;
            if (stored != null) {
                contentType = stored.getContentType();
            }
        }
        Logger2.i("DownloadTask", "downloadItemForGallery: identifier: " + identifier + ", videoId: " + selectedVideo.getPath() + "; storageType: " + selectedVideo.getStorageType() + "; wantOriginal: " + wantOriginal + "; contentType: " + contentType);
        return new DownloadItem(identifier, selectedVideo.getPath(), selectedVideo.getStorageType(), wantOriginal, contentType == null ? "UNKNOWN" : contentType, null);
    }

    private final MediaScanner getMediaScanner() {
        return (MediaScanner) this.mediaScannerLazy.getValue();
    }

    private final Uri getThumbnailUri(String uniqueId, File file) throws Exception {
        Logger2.i("DownloadTask", "getThumbnailUri");
        File thumbnail = ThumbnailGenerator.createThumbnail(this.context, uniqueId, file, 1000);
        if (thumbnail != null) {
            Uri uri = Uri.parse("file://" + thumbnail.getAbsolutePath());
            return uri;
        }
        Logger2.i("DownloadTask", "call: thumbnail == null");
        file.delete();
        throw new Exception("Invalid thumbnail");
    }

    /**
     * The database is closed before UploadDownloadLists.updateLists runs, so the list refresh
     * happens after the new row is stored.
     */
    private final void saveEditorItemToDB(DatabaseEditorItem databaseEditorItem) {
        Logger2.i("DownloadTask", "saveEditorItemToDB");
        SQLiteDatabase writableDatabase = new EditorDatabaseHelper(this.context).getWritableDatabase();
        EditorItemTable.addEditorItem(writableDatabase, databaseEditorItem, false);
        writableDatabase.close();
        UploadDownloadLists.instance.updateLists(this.context, false);
    }

    /**
     * Builds one download item per trick card, each keeping that card's user adjustments for later
     * use in call.
     */
    private final List<DownloadItem> downloadTricklistForEditor(SelectedVideo selectedVideo) {
        List<FeedCard> cards;
        Logger2.i("DownloadTask", "downloadTricklistForEditor");
        ArrayList<DownloadItem> arrayList = new ArrayList<>();
        switch (selectedVideo.getType()) {
            // An EditItem source contributes all its tricks. A missing edit item or trick list
            // fails Intrinsics.checkNotNull with a NullPointerException.
            case EditItem: {
                EditItem editItem = selectedVideo.getEditItem();
                cards = editItem == null ? null : editItem.getTricks();
                Intrinsics.checkNotNull(cards);
                break;
            }
            // A FeedCard source becomes a single-card list; the card must not be null.
            case FeedCard: {
                FeedCard feedCard = selectedVideo.getFeedCard();
                Intrinsics.checkNotNull(feedCard);
                cards = CollectionsKt.listOf(feedCard);
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        for (FeedCard card : cards) {
            String identifier = "new_" + UUID.randomUUID();
            Logger2.i("DownloadTask", "downloadItemsForEditor: identifier: " + identifier + "; videoId: " + card.getPath() + "; storageType: " + card.getStorageType() + "; userAdjustments: " + card.getUserAdjustments());
            arrayList.add(new DownloadItem(identifier, card.getPath(), card.getStorageType(), false, "UNKNOWN", card.getUserAdjustments()));
        }
        return arrayList;
    }

    // Maps the stored download-quality preference to a video variant.
    private final VideoVariant downloadTypeFor(int quality) {
        // Quality 0 gives QHD540_MP4, 1 gives HD720_MP4, 2 gives ORIGINAL_MP4, and any other value
        // gives UNKNOWN.
        return quality != 0 ? quality != 1 ? quality != 2 ? VideoVariant.UNKNOWN : VideoVariant.ORIGINAL_MP4 : VideoVariant.HD720_MP4 : VideoVariant.QHD540_MP4;
    }

    // Overall progress is the average of the per-item percentages; listeners hear only changes.
    private final void updateProgress(String uniqueId, int progress) {
        this.progressById.put(uniqueId, Integer.valueOf(progress));
        // Three items at 100, 40 and 0 sum to 140; 140 / 3 = 46.67 rounds to 47. Later reports for
        // the same id replace its entry rather than add to it.
        int overall = MathKt.roundToInt((double) CollectionsKt.sumOfInt(this.progressById.values()) / this.itemCount);
        if (this.lastProgress != overall) {
            this.lastProgress = overall;
            AppUtils.ProgressListener listener = this.progressListener;
            if (listener == null) {
                return;
            }
            listener.onProgress(overall);
        }
    }

    /**
     * Trim bounds and rotation are always copied, overwriting the probed rotation. Slow-motion
     * fields are set only when a playback rate is present.
     */
    private final void setPlayableAdjustments(DatabaseEditorPlayable databaseEditorPlayable, UserAdjustments userAdjustments) {
        Logger2.i("DownloadTask", "setPlayableAdjustments: " + userAdjustments);
        databaseEditorPlayable.setAdjustedStartMs(userAdjustments.getStartMs());
        databaseEditorPlayable.setAdjustedEndMs(userAdjustments.getEndMs());
        databaseEditorPlayable.setRotation(userAdjustments.getRotation());
        if (userAdjustments.getPlaybackRate() != null) {
            Logger2.i("DownloadTask", "setPlayableAdjustments: playbackRate");
            PlaybackRate playbackRate = userAdjustments.getPlaybackRate();
            databaseEditorPlayable.setSlowmoStartMs(playbackRate.getStartMs());
            databaseEditorPlayable.setSlowmoEndMs(playbackRate.getEndMs());
            databaseEditorPlayable.setSlowmoRate(playbackRate.getRate());
        }
    }

    @Override
    public DatabaseEditorItem call() throws Exception {
        Logger2.i("DownloadTask", "call");
        List<DownloadItem> downloadItems = buildDownloadList();
        int size = downloadItems.size();
        // Set before any download so updateProgress always divides by the real item count.
        this.itemCount = size;
        Logger2.i("DownloadTask", "call: downloadItems.size = " + size);
        // Every id is present in progressById before the first download starts.
        for (DownloadItem downloadItem : downloadItems) {
            this.progressById.put(downloadItem.getUniqueId(), 0);
        }
        ArrayList<DatabaseEditorPlayable> playables = new ArrayList<>();
        for (DownloadItem downloadItem : downloadItems) {
            // Checked per item so a cancel between downloads stops before the next fetch.
            checkCancelled();
            String uniqueId = downloadItem.getUniqueId();
            Logger2.i("DownloadTask", "call: item: " + uniqueId);
            File file = download(downloadItem);
            if (!this.postProcessingOptions.isEmpty()) {
                ProcessingOptions processingOptions = getInfo(file);
                // The probed duration is in seconds and floored to milliseconds, for example
                // 12.3456 s gives 12345 ms.
                int durationEstMs = (int) Math.floor(processingOptions.getDuration() * 1000);
                Logger2.i("DownloadTask", "call: durationEstMs: " + durationEstMs);
                // Without createThumbnails the playable gets a null thumbnail and no thumbnail is
                // generated.
                Uri thumbnailUri = this.createThumbnails ? getThumbnailUri(uniqueId, file) : null;
                String playableId = "new_" + UUID.randomUUID();
                // Each playable gets its own new id, the estimated duration in two places and the
                // probed rotation.
                DatabaseEditorPlayable databaseEditorPlayable = new DatabaseEditorPlayable(file.getAbsolutePath(), 0, durationEstMs, thumbnailUri, playableId, durationEstMs, processingOptions.getRotation(), null);
                // Only trick-list items carry adjustments, so gallery and plain editor items keep
                // the probed values.
                if (downloadItem.getUserAdjustments() != null) {
                    setPlayableAdjustments(databaseEditorPlayable, downloadItem.getUserAdjustments());
                }
                playables.add(databaseEditorPlayable);
            }
            if (this.saveToGallery) {
                galleryScanFile(file);
            }
            // Forces the item to 100, which also covers a reused file that produced no download
            // callbacks.
            updateProgress(downloadItem.getUniqueId(), 100);
            // One analytics event is sent per completed item, after its progress is final.
            Analytics analytics = Analytics.Companion.getInstance(this.context);
            String string = this.context.getString(R.string.ga_category_download);
            String string2 = this.context.getString(R.string.ga_action_video_downloaded);
            analytics.trackWithLabel(string, string2, null);
        }
        // A cancel after the last download still prevents building and saving the editor item.
        checkCancelled();
        if (this.postProcessingOptions.isEmpty()) {
            return null;
        }
        String editItemId = "new_" + UUID.randomUUID();
        // The item collects the playables in download order and is stamped with the current time,
        // the stored user id and the campaign id.
        DatabaseEditorItem databaseEditorItem = new DatabaseEditorItem(editItemId, playables, Long.valueOf(System.currentTimeMillis()), this.userId, "", -999.0d, -999.0d, this.campaignId, true, false);
        // RETURN_EDIT_ITEM alone returns the item without writing it to the database.
        if (this.postProcessingOptions.contains(PostProcessingOption.SAVE_EDIT_ITEM)) {
            saveEditorItemToDB(databaseEditorItem);
        }
        return databaseEditorItem;
    }
}
