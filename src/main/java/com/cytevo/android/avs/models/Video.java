/*
 * Describes an uploaded video as a list of stored variants plus an upload status, both filled from
 * JSON by Gson field names, and picks a playable URL from that list. Public lookups go through
 * getUrl, which turns the requested variant into an ordered fallback list that findUrl searches.
 * findUrl throws StorageException unless the status is VALID and some listed variant is stored.
 * The object can also be sent through a Parcel.
 */
package com.cytevo.android.avs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cytevo.android.avs.StorageException;

import video.types.UploadStatus;
import video.types.VideoVariant;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Video implements Parcelable {
    @SerializedName("storage")
    private List<Stored>     storage;
    @SerializedName("upload_status")
    private UploadStatus     uploadStatus;

    // Tries the variants in the order given and, for each one, scans storage in list order, so the
    // earliest variant with any match wins. For example, (QHD540_MP4, ORIGINAL_MP4, ORIGINAL) with
    // only ORIGINAL stored returns the ORIGINAL URL, and with nothing matching it throws.
    private String findUrl(VideoVariant ...variants) throws StorageException {
        if (uploadStatus != UploadStatus.VALID) {
            throw new StorageException("Not valid upload status");
        }

        if (storage.size() == 0) {
            throw new StorageException("No stored items");
        }

        for (VideoVariant o : variants) {
            for (Stored s : storage) {
                if (s.getStoredId() == o) return s.getPublicUrl();
            }
        }

        throw new StorageException("Requested qualities not available");
    }

    public String getDefaultUrl() throws StorageException {
        return getUrl(VideoVariant.QHD540_MP4);
    }

    public List<Stored> getStorage() {
        return storage;
    }

    // ORIGINAL has no fallback, and ORIGINAL_MP4 falls back to ORIGINAL. Any other variant falls
    // back to ORIGINAL_MP4 and then to ORIGINAL.
    public String getUrl(VideoVariant vv) throws StorageException {
        switch(vv) {
            case ORIGINAL:     return findUrl(VideoVariant.ORIGINAL);
            case ORIGINAL_MP4: return findUrl(VideoVariant.ORIGINAL_MP4, VideoVariant.ORIGINAL);
            default:           return findUrl(vv, VideoVariant.ORIGINAL_MP4, VideoVariant.ORIGINAL);
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.storage);
        dest.writeSerializable(this.uploadStatus);
    }

    // The list must exist before readTypedList fills it, and it is read before the status to
    // mirror writeToParcel.
    private Video(Parcel in) {
        this.storage = new ArrayList<>();
        in.readTypedList(this.storage, Stored.CREATOR);
        this.uploadStatus = (UploadStatus) in.readSerializable();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
