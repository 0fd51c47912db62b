/*
 * Carries what is needed to play one clip: a video path, start and end times in milliseconds, a
 * thumbnail, an id, a storage type and a YouTube flag, all fixed at construction. It can be
 * rendered as a JSONObject, which toString also uses, or written to and rebuilt from a Parcel. The
 * constructor chosen decides the YouTube flag, and only the second one sets a storage type.
 */
package com.cytevo.android.common.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytevo.android.common.upload.StorageType;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Contains the information needed to play a video in the player.
 *
 * An id is stored with each playable so that it can be identified uniquely, for example when
 * a result is returned for a playable that was passed to another activity.
 */
public class BasePlayable implements Parcelable {
    private final Uri    thumbnail;
    private final String id;
    private final String videoPath;
    private final StorageType storageType;
    private final int    startMs;
    private final int    endMs;
    private final boolean youTube;

    /**
     * An empty name maps to null, matching getStorageTypeName, which writes an empty string when
     * storageType is null. Any other name is resolved by StorageType.fromJsonName.
     */
    public static StorageType parseStorageType(String storageTypeName) {
        if ( "".equals(storageTypeName) ) {
            return null;
        }
        else {
            return StorageType.fromJsonName(storageTypeName);
        }
    }

    /**
     * Builds a playable that is not flagged as YouTube. Its storageType is always null, so its
     * JSON form carries an empty storage type.
     */
    public BasePlayable(String videoPath, int startMs, int endMs, Uri thumbnail, String id) {
        this.youTube = false;
        this.videoPath = videoPath;
        this.storageType = null;
        this.startMs = startMs;
        this.endMs = endMs;
        this.thumbnail = thumbnail;
        this.id = id;
    }

    private String getStorageTypeName() {
        return null != storageType ? storageType.jsonName() : "";
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Boolean isYouTube() { return youTube; }

    /**
     * If a JSONException is thrown, it is logged and the partly filled object is still returned.
     * Callers may then get JSON that lacks the keys after the failing put.
     */
    public JSONObject toJson() {
        JSONObject baseJson = new JSONObject();
        try {
            baseJson.put("youTube", youTube);
            baseJson.put("videoPath", videoPath);
            baseJson.put("storageType", getStorageTypeName());
            baseJson.put("startMs", startMs);
            baseJson.put("endMs", endMs);
            baseJson.put("thumbnail", thumbnail);
            baseJson.put("id", id);
        }
        catch  (JSONException jE) {
            Logger2.logException("BasePlayable","toString: JSONException", jE );
        }
        return baseJson;
    }

    public int getEndMs() { return this.endMs; }
    public String getId() {
        return id;
    }
    public int getStartMs() {
        return startMs;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    @Override
    public String toString() {
        JSONObject baseJson = toJson();
        return baseJson.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (flag, path, end, start, thumbnail, id, storage type) must match the
     * reads in the Parcel constructor; end is written before start.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The boolean is written as a single byte, 1 for true and 0 for false. The reader treats
        // any nonzero byte as true.
        final byte BOOL_0 = 0;
        final byte BOOL_1 = 1;
        parcel.writeByte( youTube ? BOOL_1 : BOOL_0 );
        parcel.writeString(videoPath);
        parcel.writeInt(endMs);
        parcel.writeInt(startMs);
        parcel.writeParcelable(thumbnail, i);
        parcel.writeString(id);
        parcel.writeSerializable(storageType);
    }

    public static final Creator<BasePlayable> CREATOR = new Creator<BasePlayable>() {
        @Override
        public BasePlayable createFromParcel(Parcel parcel) {
            return new BasePlayable(parcel);
        }

        @Override
        public BasePlayable[] newArray(int i) {
            return new BasePlayable[i];
        }
    };

    /**
     * Builds a playable flagged as YouTube and keeps the given storage type.
     */
    public BasePlayable(String videoPath, StorageType storageType, int startMs, int endMs, Uri thumbnail, String id) {
        this.youTube = true;
        this.videoPath = videoPath;
        this.storageType = storageType;
        this.startMs = startMs;
        this.endMs = endMs;
        this.thumbnail = thumbnail;
        this.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The Uri class loader is
     * passed so the thumbnail Parcelable can be recreated.
     */
    public BasePlayable (Parcel parcel){
        youTube = 0 != parcel.readByte();
        videoPath = parcel.readString();
        endMs = parcel.readInt();
        startMs = parcel.readInt();
        thumbnail = parcel.readParcelable(Uri.class.getClassLoader());
        id = parcel.readString();
        storageType = (StorageType) parcel.readSerializable();
    }
}
