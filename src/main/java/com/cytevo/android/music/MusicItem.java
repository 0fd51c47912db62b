/*
 * Describes a music track by id, text fields, genre, URLs, duration and preview. It also has two
 * mutable fields: whether the preview is downloaded, and a download progress that starts at -1.
 * The Parcel constructor and writeToParcel must keep the same field order. Unlike the public
 * constructors, they carry downloadProgress across. find and lookup resolve an id to a stored
 * track through MusicResultsStorage. getDefaultItems builds the tutorial's one-track list from the
 * app's assets. getName and getPath return id and genre under other names.
 */
package com.cytevo.android.music;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.music.MusicResultsStorage;

/**
 * A music track of the music chooser, as converted from the music API. Stored as JSON by
 * MusicResultsStorage and passed between screens as a Parcelable. The editor item keeps a track
 * as the pair (id, genre).
 */
public class MusicItem implements Parcelable {
    private final String id;
    private final String title;
    private final String description;
    private final String genre;
    private final String url;
    private final String thumbnail;
    private final int durationMs;
    private final String preview;
    /**
     * Changed through setPreviewDownloaded, so every holder of the same instance sees the new
     * value.
     */
    private boolean previewDownloaded;
    /**
     * The public constructors never set this, so a new item has -1 until setDownloadProgress runs.
     * Only the Parcel constructor overwrites it.
     */
    private int downloadProgress = -1;

    public MusicItem(String id, String title, String description, String genre, String url,
                     String thumbnail, int durationMs, String preview, boolean previewDownloaded) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.genre = genre;
        this.url = url;
        this.thumbnail = thumbnail;
        this.durationMs = durationMs;
        this.preview = preview;
        this.previewDownloaded = previewDownloaded;
    }

    /** Bit 8 of mask means previewDownloaded was left out (false). */
    public MusicItem(String id, String title, String description, String genre, String url,
                     String thumbnail, int durationMs, String preview, boolean previewDownloaded,
                     int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // With mask 256 and previewDownloaded true, the item is still built with false. Any mask
        // without that bit, such as 0, keeps the value passed in.
        this(id, title, description, genre, url, thumbnail, durationMs, preview,
                (mask & 256) != 0 ? false : previewDownloaded);
    }

    protected MusicItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        genre = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        durationMs = in.readInt();
        preview = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, to match writeToParcel.
        previewDownloaded = in.readInt() != 0;
        // Read last because it is written last. A change in order on either side would shift every
        // value that follows.
        downloadProgress = in.readInt();
    }

    /**
     * The stored track with this id, looked up first in the given genre and then in every stored
     * genre; null when none is stored.
     */
    /** Genre of the music tutorial's list. */
    public static final String DEFAULT_GENRE = "Tutorial";

    /**
     * The list the music tutorial shows: the track it plays from the assets
     * (TutorialChooseMusicFragment.playMusic).
     */
    public static java.util.List<MusicItem> getDefaultItems() {
        java.util.List<MusicItem> items = new java.util.ArrayList<>();
        items.add(new MusicItem("full_dynamite-2_0169", "Dynamite", null, DEFAULT_GENRE,
                "file:///android_asset/full_dynamite-2_0169.mp3", null, 0, null, false));
        return items;
    }

    public static MusicItem find(Context context, String musicId, String genre) {
        // A null id returns null at once, without reading storage.
        if (musicId == null) {
            return null;
        }
        // A null or empty genre skips the genre list and goes straight to the search over all
        // genres.
        if (genre != null && !genre.isEmpty()) {
            for (MusicItem item : MusicResultsStorage.retrieveMusics(context, genre)) {
                // Ids are compared without regard to case, so ABC matches a stored abc. The first
                // match in storage order wins.
                if (musicId.equalsIgnoreCase(item.getId())) {
                    return item;
                }
            }
        }
        // Also reached when the genre list has no match, so a track stored under another genre is
        // still found.
        return MusicResultsStorage.INSTANCE.findMusicItemInAnyGenre(context, musicId);
    }

    public static MusicItem lookup(Context context, String musicId, String genre) {
        // Delegates to find, so it handles null and falls back the same way.
        return find(context, musicId, genre);
    }

    public String getId() {
        return id;
    }

    /** The track's id; the cache file and the editor item name the track by it. */
    public String getName() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getGenre() {
        return genre;
    }

    /** The track's genre, which the editor item keeps next to the id. */
    public String getPath() {
        return genre;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public String getPreview() {
        return preview;
    }

    public boolean isPreviewDownloaded() {
        return previewDownloaded;
    }

    public void setPreviewDownloaded(boolean previewDownloaded) {
        this.previewDownloaded = previewDownloaded;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        // Stored as given, with no range check.
        this.downloadProgress = downloadProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(genre);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(durationMs);
        dest.writeString(preview);
        dest.writeInt(previewDownloaded ? 1 : 0);
        dest.writeInt(downloadProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    @Override
    public String toString() {
        return "MusicItem(id=" + id + ", title=" + title + ", genre=" + genre + ")";
    }
}
