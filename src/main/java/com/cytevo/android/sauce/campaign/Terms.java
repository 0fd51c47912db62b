/*
 * Campaign terms holding a single link, read from JSON by Gson and carried in a Parcel. There is
 * no public constructor, so instances come only from Gson or from CREATOR.
 */
package com.cytevo.android.sauce.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Terms implements Parcelable {
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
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
        dest.writeString(this.link);
    }

    /**
     * Reads back the one string written by writeToParcel.
     */
    private Terms(Parcel in) {
        this.link = in.readString();
    }

    public static final Parcelable.Creator<Terms> CREATOR = new Parcelable.Creator<Terms>() {
        public Terms createFromParcel(Parcel source) {
            return new Terms(source);
        }

        public Terms[] newArray(int size) {
            return new Terms[size];
        }
    };
}
