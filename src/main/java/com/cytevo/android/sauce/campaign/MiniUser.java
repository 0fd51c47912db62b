/*
 * Minimal user record holding an id and names read from JSON by Gson. It is Parcelable so it can
 * be passed between components, and toString prints it as JSON. The fields are set only by the
 * constructors or by Gson, and no setters change them.
 */
package com.cytevo.android.sauce.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MiniUser implements Parcelable {
    @SerializedName("users_id")
    private String userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserId() {
        return userId;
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
        // The private Parcel constructor reads these three strings back in the same order, so any
        // change here must be made there too.
        dest.writeString(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    /**
     * Any of the three values may be null, and writeString carries null through the Parcel.
     */
    public MiniUser(String userId, String firstName, String lastName) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    private MiniUser(Parcel in) {
        this.userId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public static final Parcelable.Creator<MiniUser> CREATOR = new Parcelable.Creator<MiniUser>() {
        public MiniUser createFromParcel(Parcel source) {
            return new MiniUser(source);
        }

        public MiniUser[] newArray(int size) {
            return new MiniUser[size];
        }
    };
}
