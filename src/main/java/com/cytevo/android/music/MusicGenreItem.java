package com.cytevo.android.music;

/**
 * A music genre of the music chooser: its name and its image. Stored as JSON by
 * MusicResultsStorage.
 */
public class MusicGenreItem {
    private final String genre;
    private final String thumbnail;

    public MusicGenreItem(String genre, String thumbnail) {
        this.genre = genre;
        this.thumbnail = thumbnail;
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
    public String toString() {
        return "MusicGenreItem(genre=" + genre + ", thumbnail=" + thumbnail + ")";
    }
}
