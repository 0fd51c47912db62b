/*
 * Holds one user's profile summary parsed from a server JSON object, and can be turned back into
 * JSON or passed between Android components as a Parcelable. The JSON constructor fills a field
 * only when its key is present, so strings left null and counts left at -1 mark data the source
 * did not carry. writeToParcel and the private Parcel constructor must keep the same field order,
 * and CREATOR is what Android calls to rebuild an instance from a Parcel.
 */
package com.cytevo.android.sauce.profile;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class PersonItem implements Parcelable {
    public static final Companion Companion = new Companion();
    /**
     * Required by the Parcelable contract; one method rebuilds an instance through the private
     * Parcel constructor and the other allocates an array of the requested size.
     */
    public static final Parcelable.Creator<PersonItem> CREATOR = new Parcelable.Creator<PersonItem>() {
        @Override
        public PersonItem createFromParcel(Parcel in) {
            return new PersonItem(in);
        }

        @Override
        public PersonItem[] newArray(int size) {
            return new PersonItem[size];
        }
    };
    private static final String tag = "PersonItem";
    private String usersId;
    private String firstName;
    private String lastName;
    private String location;
    private String bio;
    private boolean followed;
    private boolean searchIdIsUsersId = true;
    /**
     * Counts start at -1 and keep that value whenever the matching JSON key is missing, so -1
     * stays distinct from a real count of 0.
     */
    private int numberOfReels = -1;
    private int numberOfFollowing = -1;
    private int numberOfFollowers = -1;
    private int numberOfLikes = -1;

    /**
     * Expects the profile under "user_info" and an optional
     * "summary_info.overall_sessions.number_of_reels". Any JSONException in the outer block is
     * logged and stops parsing, so fields read before the failing key keep their values and later
     * ones stay at their defaults. For example, with followersCount = "abc", usersId through bio
     * are filled, all four counts stay -1 and searchIdIsUsersId stays true. A missing "user_info"
     * leaves every field at its default.
     */
    public PersonItem(JSONObject summary) {
        try {
            JSONObject jsonInner = summary.getJSONObject("user_info");
            if (jsonInner.has("usersid")) {
                this.usersId = jsonInner.getString("usersid");
            }
            if (jsonInner.has("firstName")) {
                this.firstName = jsonInner.getString("firstName");
            }
            if (jsonInner.has("lastName")) {
                this.lastName = jsonInner.getString("lastName");
            }
            if (jsonInner.has("location")) {
                this.location = jsonInner.getString("location");
            }
            if (jsonInner.has("bio")) {
                this.bio = jsonInner.getString("bio");
            }
            if (jsonInner.has("followersCount")) {
                this.numberOfFollowers = jsonInner.getInt("followersCount");
            }
            if (jsonInner.has("followingCount")) {
                this.numberOfFollowing = jsonInner.getInt("followingCount");
            }
            if (jsonInner.has("likedReelsCount")) {
                this.numberOfLikes = jsonInner.getInt("likedReelsCount");
            }
            if (summary.has("summary_info")) {
                JSONObject jSonObject = summary.getJSONObject("summary_info");
                if (jSonObject.has("overall_sessions")) {
                    JSONObject overallSessions = jSonObject.getJSONObject("overall_sessions");
                    if (overallSessions.has("number_of_reels")) {
                        this.numberOfReels = overallSessions.getInt("number_of_reels");
                    }
                }
            }
            // When the object carries its own searchIdIsUsersId flag, followed is forced to false.
            // Otherwise followed comes from iFollowUser, and searchIdIsUsersId becomes false,
            // overriding the field default of true.
            if (jsonInner.has("searchIdIsUsersId")) {
                this.searchIdIsUsersId = jsonInner.getBoolean("searchIdIsUsersId");
                this.followed = false;
            } else {
                try {
                    // The inner try keeps a malformed iFollowUser value from aborting the outer
                    // parse: the exception is logged, followed becomes false, and
                    // searchIdIsUsersId is still set to false below.
                    this.followed = jsonInner.has("iFollowUser") && jsonInner.getBoolean("iFollowUser");
                }
                catch (JSONException jSONException) {
                    Logger2.warn(tag, "@ JSONException caz of followed: " + jSONException);
                    this.followed = false;
                }
                this.searchIdIsUsersId = false;
            }
        }
        catch (JSONException jSONException) {
            Logger2.warn(tag, "@ constructor - single argument: JSONException: " + jSONException);
        }
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getUsersId() {
        return this.usersId;
    }

    /**
     * The output is flat and uses the field names as keys, while the JSON constructor reads a
     * nested "user_info" object with different key names, so the two formats differ. org.json
     * removes a key when put is given null, so null strings are absent from the result. If a
     * JSONException is thrown, it is logged and the keys put before it are still returned.
     */
    public final JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("usersId", (Object)this.usersId);
            json.put("firstName", (Object)this.firstName);
            json.put("lastName", (Object)this.lastName);
            json.put("location", (Object)this.location);
            json.put("bio", (Object)this.bio);
            json.put("followed", this.followed);
            json.put("searchIdIsUsersId", this.searchIdIsUsersId);
            json.put("numberOfReels", this.numberOfReels);
            json.put("numberOfFollowers", this.numberOfFollowers);
            json.put("numberOfFollowing", this.numberOfFollowing);
            json.put("numberOfLikes", this.numberOfLikes);
        }
        catch (JSONException jex) {
            Logger2.error(tag, "@ JSONException", jex);
        }
        return json;
    }

    /**
     * Returns the JSON text built by toJSON, so a logged instance shows every non-null field.
     */
    public String toString() {
        String string = this.toJSON().toString();
        return string;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is: five strings, then followed and searchIdIsUsersId as one byte each (1
     * for true), then reels, followers, following and likes as ints. The Parcel constructor reads
     * in exactly this order, so an added field must take the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.usersId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.location);
        dest.writeString(this.bio);
        try {
            dest.writeByte(this.followed ? (byte)1 : 0);
        }
        catch (NullPointerException nex) {
            Logger2.warn(tag, "@ NullPointerException caz of followed : " + nex);
        }
        try {
            dest.writeByte(this.searchIdIsUsersId ? (byte)1 : 0);
        }
        catch (NullPointerException nex) {
            Logger2.warn(tag, "@ NullPointerException caz of searchIdIsUsersId : " + nex);
        }
        dest.writeInt(this.numberOfReels);
        dest.writeInt(this.numberOfFollowers);
        dest.writeInt(this.numberOfFollowing);
        dest.writeInt(this.numberOfLikes);
    }

    private PersonItem(Parcel psource) {
        this.searchIdIsUsersId = true;
        this.numberOfReels = -1;
        this.numberOfFollowing = -1;
        this.numberOfFollowers = -1;
        this.numberOfLikes = -1;
        this.usersId = psource.readString();
        this.firstName = psource.readString();
        this.lastName = psource.readString();
        this.location = psource.readString();
        this.bio = psource.readString();
        // Any byte other than 0 reads back as true, which matches the 1/0 written by
        // writeToParcel.
        this.followed = psource.readByte() != 0;
        this.searchIdIsUsersId = psource.readByte() != 0;
        this.numberOfReels = psource.readInt();
        this.numberOfFollowers = psource.readInt();
        this.numberOfFollowing = psource.readInt();
        this.numberOfLikes = psource.readInt();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
