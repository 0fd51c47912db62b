/*
 * Holds one stored copy of a video as read from JSON through Gson field names: which variant it
 * is, its public URL and its content type. It can be passed between components as a Parcelable,
 * and toString turns it back into JSON with Gson.
 */
package com.cytevo.android.avs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import video.types.VideoVariant;

@SuppressWarnings("WeakerAccess")
public class Stored implements Parcelable {
    @SerializedName("stored_id")
    private VideoVariant   storedId;
    @SerializedName("public_url")
    private String         publicUrl;
    @SerializedName("content_type")
    private String         contentType;

    public String getContentType() {
        return contentType;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public VideoVariant getStoredId() {
        return storedId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (URL, variant, content type) must match the read order in the Parcel
     * constructor below. Changing one side without the other scrambles the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.publicUrl);
        // The variant goes through Java serialization, so the constructor must cast the value it
        // reads back to VideoVariant.
        dest.writeSerializable(this.storedId);
        dest.writeString(this.contentType);
    }

    private Stored(Parcel in) {
        this.publicUrl = in.readString();
        this.storedId = (VideoVariant) in.readSerializable();
        this.contentType = in.readString();
    }

    public static final Creator<Stored> CREATOR = new Creator<Stored>() {
        @Override
        public Stored createFromParcel(Parcel source) {
            return new Stored(source);
        }

        @Override
        public Stored[] newArray(int size) {
            return new Stored[size];
        }
    };

}
