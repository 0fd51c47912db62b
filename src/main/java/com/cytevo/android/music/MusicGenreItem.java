/*
 * An immutable Parcelable pair of a genre name and a thumbnail string. getName and getImageUrl
 * return the same fields as getGenre and getThumbnail, so both accessor pairs read the same data.
 * The Parcel constructor must read the two strings in the order writeToParcel writes them, and
 * CREATOR rebuilds instances through it.
 */
package com.cytevo.android.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music genre of the music chooser: its name and its image. Stored as JSON by
 * MusicResultsStorage.
 */
public class MusicGenreItem implements Parcelable {
    private final String genre;
    private final String thumbnail;

    public MusicGenreItem(String genre, String thumbnail) {
        this.genre = genre;
        this.thumbnail = thumbnail;
    }

    protected MusicGenreItem(Parcel in) {
        genre = in.readString();
        // A null thumbnail written with writeString reads back as null.
        thumbnail = in.readString();
    }

    /** The genre shown by the music tutorial, which has no image. */
    public static MusicGenreItem getDefault() {
        // The thumbnail is null here, so callers that load the image must handle null.
        return new MusicGenreItem(MusicItem.DEFAULT_GENRE, null);
    }

    public String getGenre() {
        return genre;
    }

    /** The genre name. */
    public String getName() {
        return genre;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** The genre image. */
    public String getImageUrl() {
        return thumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(genre);
        dest.writeString(thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicGenreItem> CREATOR = new Creator<MusicGenreItem>() {
        @Override
        public MusicGenreItem createFromParcel(Parcel in) {
            return new MusicGenreItem(in);
        }

        @Override
        public MusicGenreItem[] newArray(int size) {
            return new MusicGenreItem[size];
        }
    };

    @Override
    public String toString() {
        return "MusicGenreItem(genre=" + genre + ", thumbnail=" + thumbnail + ")";
    }
}
