/*
 * Holds the ordered segments of an editor item as the list itself, alongside identifiers, title,
 * timestamp, share flags, filter, music, location and audio levels. The three list-building
 * constructors go through the two-argument constructor for the IDs. Two of them then call
 * initialize, which copies the metadata and appends the segments. writeToParcel and the Parcel
 * constructor must keep the same field order, with the element count before the elements. toJson
 * emits the same fields plus a "playables" array.
 */
package com.cytevo.android.editor;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * List of EditorPlayable objects plus sharing, location and music metadata.
 * It can be written to a Parcel and converted to JSON.
 */
public class EditorItem<T extends EditorPlayable> extends ArrayList<T> implements Parcelable {


    private final String identifier;
    private final String campaignId;
    private String title;
    private Long timestamp;
    private boolean shareFacebook;
    private boolean shareTwitter;
    private boolean shareYouTube;
    private boolean shareGallery;
    private boolean shareComplete = false;
    private int filter = 0;

    private String musicId;
    private String musicGenre;
    /**
     * The value -999 lies outside every valid latitude and longitude range. The short list
     * constructor passes the same value.
     */
    private double latitude = -999;
    private double longitude = -999;
    private String locality = "";

    /**
     * initialize does not set the levels, so they stay at 100 unless a setter or a Parcel changes
     * them.
     */
    private int musicLevel = 100;
    private int videoLevel = 100;

    public EditorItem(String identifier,
                      String campaignId,
                      ArrayList<T> segmentList) {
        this(identifier, campaignId);
        // Uses these defaults: empty title, timestamp 0, Facebook, Twitter and YouTube sharing
        // off, gallery sharing on, empty locality, -999 for both coordinates, and shareComplete
        // false.
        initialize(segmentList, "", 0L, false, false, false, true, "", -999.0, -999.0, false);
    }

    public EditorItem(String identifier,
                      String campaignId,
                      ArrayList<T> segmentList,
                      String title,
                      Long timestamp,
                      boolean shareFacebook,
                      boolean shareTwitter,
                      boolean shareYouTube,
                      boolean shareGallery,
                      String locality,
                      double latitude,
                      double longitude,
                      boolean shareComplete) {
        this(identifier, campaignId);
        initialize(segmentList, title, timestamp, shareFacebook, shareTwitter, shareYouTube, shareGallery, locality, latitude, longitude, shareComplete);
    }

    //Simple initialization for an empty EditorItem
    public EditorItem(String identifier, String campaignId) {
        super();
        this.identifier = identifier;
        this.campaignId = campaignId;
    }

    public EditorItem(Parcel in) {
        super();
        this.clear();

        // Reads must follow writeToParcel field for field. A mismatch shifts every later value.
        identifier = in.readString();
        campaignId = in.readString();
        title = in.readString();
        // Never null after reading, because writeToParcel stores a null timestamp as 0.
        timestamp = in.readLong();
        shareFacebook = in.readByte() != 0;
        shareTwitter = in.readByte() != 0;
        shareYouTube = in.readByte() != 0;
        shareGallery = in.readByte() != 0;
        shareComplete = in.readByte() != 0;
        this.filter = in.readInt();

        musicId = in.readString();
        musicGenre = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        locality = in.readString();

        musicLevel = in.readInt();
        videoLevel = in.readInt();

        // The element count written before the elements. A count of 0 adds nothing.
        int size = in.readInt();
        Logger2.info("EditorItem", "EditorItem(Parcel): " + EditorPlayable.CREATOR.getClass());

        for (int i = 0; i < size; i++) {
            // Each element is read with the class loader of EditorPlayable's creator class and
            // added with an unchecked cast to T.
            T part = in.readParcelable(EditorPlayable.CREATOR.getClass().getClassLoader());
            this.add(part);
        }
    }

    protected void initialize(ArrayList<T> segmentList,
                      String title,
                      Long timestamp,
                      boolean shareFacebook,
                      boolean shareTwitter,
                      boolean shareYouTube,
                      boolean shareGallery,
                      String locality,
                      double latitude,
                      double longitude,
                      boolean shareComplete) {
        this.title = title;
        this.timestamp = timestamp;
        this.shareFacebook = shareFacebook;
        this.shareTwitter = shareTwitter;
        this.shareYouTube = shareYouTube;
        this.shareGallery = shareGallery;
        this.shareComplete = shareComplete;
        this.locality = locality;
        this.latitude = latitude;
        this.longitude = longitude;
        // Appends after any existing elements. A null segmentList makes ArrayList.addAll throw
        // NullPointerException.
        this.addAll(segmentList);    //Populate
    }

    public String getCampaignId() {
        return this.campaignId;
    }

    public int getFilter() {
        return this.filter;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public String getLocality() {
        return this.locality;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public Pair<String, String> getMusicIdAndGenre() {
        // Builds a new Pair on each call. Either part is null until setMusic sets it.
        return new Pair<>(this.musicId, this.musicGenre);
    }

    public int getMusicLevel() {
        return this.musicLevel;
    }

    public String getTitle() {
        return this.title;
    }

    public int getVideoLevel() {
        return this.videoLevel;
    }

    public boolean isShareComplete() {
        return this.shareComplete;
    }

    public boolean isShareFacebook() {
        return this.shareFacebook;
    }

    public boolean isShareGallery() {
        return this.shareGallery;
    }

    public boolean isShareTwitter() {
        return this.shareTwitter;
    }

    public boolean isShareYouTube() {
        return this.shareYouTube;
    }

    public void setFilter(int filterId) {
        // Receives the progress value that EditorActivity.seekTo passes in.
        this.filter = filterId;
    }

    public void setMusic(String musicId, String musicGenre) {
        this.musicId = musicId;
        this.musicGenre = musicGenre;
    }

    public void setMusicLevel(int musicLevel) {
        this.musicLevel = musicLevel;
    }

    public void setShareComplete(boolean shareComplete) {
        this.shareComplete = shareComplete;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setShareFacebook(boolean shareFacebook) {
        this.shareFacebook = shareFacebook;
    }

    public void setShareGallery(boolean shareGallery) {
        this.shareGallery = shareGallery;
    }

    public void setShareTwitter(boolean shareTwitter) {
        this.shareTwitter = shareTwitter;
    }

    public void setShareYouTube(boolean shareYouTube) {
        this.shareYouTube = shareYouTube;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    /**
     * Convenience method to dump the contents of the current EditorItem object,
     * to a JSONOBject and return that object back to the caller.
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("identifier", identifier);
            obj.put("campaignId", campaignId);
            obj.put("title", title);
            // In org.json, putting a null value removes the key, so a null title, timestamp,
            // musicId, musicGenre or locality is simply left out of the JSON.
            obj.put("timestamp", timestamp);
            obj.put("shareFacebook", shareFacebook);
            obj.put("shareTwitter", shareTwitter);
            obj.put("shareYouTube", shareYouTube);
            obj.put("shareGallery", shareGallery);
            obj.put("shareComplete", shareComplete);
            obj.put("filter", filter);

            obj.put("musicId", musicId);
            obj.put("musicGenre", musicGenre);
            // JSONObject rejects NaN or infinite doubles with JSONException. Unset coordinates
            // (-999) are written as ordinary numbers.
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("locality", locality);

            obj.put("musicLevel", musicLevel);
            obj.put("videoLevel", videoLevel);

            JSONArray array = new JSONArray();
            for (Object playable : this) {
                EditorPlayable card = (EditorPlayable) playable;
                array.put(card.toJson());
            }
            obj.put("playables", array);
        } catch (JSONException e) {
            // The object built so far is still returned, so fields after the failing one are
            // missing from it.
            Logger2.error("EditorItem", "toJSON: ", e);
        }

        return obj;
    }

    @Override
    public String toString() {
        // Builds the full JSON, including every playable, on each call.
        return this.toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(campaignId);
        dest.writeString(title);
        // A null timestamp is written as 0, so it reads back as 0 and not null.
        dest.writeLong(timestamp != null ? timestamp : 0L);
        dest.writeByte((byte) (shareFacebook ? 1 : 0));
        dest.writeByte((byte) (shareTwitter ? 1 : 0));
        dest.writeByte((byte) (shareYouTube ? 1 : 0));
        dest.writeByte((byte) (shareGallery ? 1 : 0));
        dest.writeByte((byte) (shareComplete ? 1 : 0));
        dest.writeInt(this.filter);

        dest.writeString(musicId);
        dest.writeString(musicGenre);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(locality);

        dest.writeInt(musicLevel);
        dest.writeInt(videoLevel);

        //The number of elements is written first so the reader knows how many follow.
        dest.writeInt(this.size());

        //Writes each element as a parcelable
        for (Object part : this)
            dest.writeParcelable((T) part, flags);
    }

    /**
     * Declared with the raw type, so restored items carry no checked element type.
     */
    public static final Parcelable.Creator<EditorItem> CREATOR =
            new Parcelable.Creator<EditorItem>() {
                @Override
                public EditorItem createFromParcel(Parcel in) {
                    return new EditorItem(in);
                }

                @Override
                public EditorItem[] newArray(int size) {
                    return new EditorItem[size];
                }
            };

}
