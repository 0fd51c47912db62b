/*
 * Parcelable feed item on top of BasePlayable: the base holds the video path or id, the clip
 * bounds, the thumbnail and the id, and this class adds the type, position, owner names, title,
 * timestamp, social counts and location. One constructor builds a local file with every social
 * field zero or null, and the other builds a server video with a storage type. The parcel
 * constructor must read the fields in the same order that writeToParcel writes them, after the
 * base fields, and CREATOR uses it to rebuild the object. recordWatch and deleteTrick both post
 * through send, which sends the id as trickId or reelId depending on the type.
 */
package com.cytevo.android.sauce.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.common.upload.StorageType;

import org.json.JSONException;
import org.json.JSONObject;

import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;
import logging.Logger2;

/**
 * A feed playable: a trick, a reel (edit) or a local edit file, with the owner and social counts
 * shown around the player and the comments.
 */
public class Playable extends BasePlayable {

    /**
     * In send, TRICK sends its id as trickId, while EDIT and LOCAL_EDIT both send it as reelId.
     */
    public enum PlayableType { TRICK, EDIT, LOCAL_EDIT }

    private static final String TAG = "Playable";

    private final PlayableType type;
    private final double latitude;
    private final double longitude;
    private final String usersId;
    private final String firstName;
    private final String lastName;
    private final String title;
    /**
     * Boxed so it can be null; like iLikeTrick it goes through writeValue and readValue, which
     * keep a null that writeLong could not.
     */
    private final Long timestampMs;
    private final int noOfViews;
    /**
     * The only non-final field, changed through setNoOfComments; writeToParcel writes whatever
     * value it holds at that moment.
     */
    private int noOfComments;
    private final int noOfLikes;
    /**
     * Boxed so it can be null, as the local constructor leaves it.
     */
    private final Boolean iLikeTrick;
    private final String location;
    private final String locationTag;

    /**
     * A local, non-YouTube file: no storage type, location or social counts.
     */
    public Playable(String videoPath, int startMs, int endMs, Uri thumbnail, PlayableType type,
                    String id, String usersId, String title, Long timestampMs) {
        // The local form zeroes the position and the three counts and leaves the names, the like
        // flag and the location fields null.
        super(videoPath, startMs, endMs, thumbnail, id);
        this.type = type;
        this.latitude = 0;
        this.longitude = 0;
        this.usersId = usersId;
        this.firstName = null;
        this.lastName = null;
        this.title = title;
        this.timestampMs = timestampMs;
        this.noOfViews = 0;
        this.noOfComments = 0;
        this.noOfLikes = 0;
        this.iLikeTrick = null;
        this.location = null;
        this.locationTag = null;
    }

    /**
     * A server video (YouTube flag set), identified by its video id and storage type.
     */
    public Playable(String videoId, StorageType storageType, int startMs, int endMs, Uri thumbnail,
                    PlayableType type, String id, double latitude, double longitude, String usersId,
                    String firstName, String lastName, String title, Long timestampMs, int noOfViews,
                    int noOfComments, int noOfLikes, Boolean iLikeTrick, String location,
                    String locationTag) {
        super(videoId, storageType, startMs, endMs, thumbnail, id);
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.usersId = usersId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.timestampMs = timestampMs;
        this.noOfViews = noOfViews;
        this.noOfComments = noOfComments;
        this.noOfLikes = noOfLikes;
        this.iLikeTrick = iLikeTrick;
        this.location = location;
        this.locationTag = locationTag;
    }

    protected Playable(Parcel parcel) {
        super(parcel);
        // Every read here must match writeToParcel field for field; one out of place shifts every
        // later value. The enum comes back through Java serialization.
        type = (PlayableType) parcel.readSerializable();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        usersId = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        title = parcel.readString();
        // readValue gives back null when null was written, so the boxed timestamp round-trips
        // unchanged.
        timestampMs = (Long) parcel.readValue(Long.class.getClassLoader());
        noOfViews = parcel.readInt();
        noOfComments = parcel.readInt();
        noOfLikes = parcel.readInt();
        iLikeTrick = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        location = parcel.readString();
        locationTag = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base writes its fields first, so Playable(Parcel) must call super before reading its
        // own.
        super.writeToParcel(parcel, i);
        parcel.writeSerializable(type);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(usersId);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(title);
        parcel.writeValue(timestampMs);
        parcel.writeInt(noOfViews);
        parcel.writeInt(noOfComments);
        parcel.writeInt(noOfLikes);
        parcel.writeValue(iLikeTrick);
        parcel.writeString(location);
        parcel.writeString(locationTag);
    }

    /**
     * The platform uses this to rebuild a Playable from a parcel, such as an Intent extra or saved
     * state.
     */
    public static final Creator<Playable> CREATOR = new Creator<Playable>() {
        @Override
        public Playable createFromParcel(Parcel parcel) {
            return new Playable(parcel);
        }

        @Override
        public Playable[] newArray(int i) {
            return new Playable[i];
        }
    };

    public PlayableType getType() { return type; }

    /**
     * The path of a local file, or the server video id of a YouTube/AVS video.
     */
    public String getVideoPathOrId() { return getVideoPath(); }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getUsersId() { return usersId; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getTitle() { return title; }
    public Long getTimestampMs() { return timestampMs; }
    public int getNoOfViews() { return noOfViews; }
    public int getNoOfComments() { return noOfComments; }
    public void setNoOfComments(int noOfComments) { this.noOfComments = noOfComments; }
    public int getNoOfLikes() { return noOfLikes; }
    public Boolean getILikeTrick() { return iLikeTrick; }
    public String getLocation() { return location; }
    public String getLocationTag() { return locationTag; }

    /**
     * Tells the server this video was watched. The result is only logged.
     */
    public void recordWatch(Context context) {
        send(context, "watch", ApiMethod.WATCH);
    }

    /**
     * Asks the server to delete this trick (or reel, for an edit). The result is only logged.
     */
    public void deleteTrick(Context context) {
        send(context, "delete_trick", ApiMethod.DELETE_TRICK);
    }

    /**
     * Starts from ApiUtils' standard params, adds the operation name and the id under the key for
     * the type, runs the request and only logs success in the callback. If a put throws
     * JSONException, the warning is logged and the request still goes out with the keys added so
     * far. Example: deleteTrick on an EDIT sends operation "delete_trick" with reelId set to
     * getId().
     */
    private void send(Context context, String operation, ApiMethod method) {
        JSONObject params = ApiUtils.getStandardParams(context);
        try {
            params.put("operation", operation);
            if (type == PlayableType.TRICK) {
                params.put("trickId", getId());
            } else {
                params.put("reelId", getId());
            }
        } catch (JSONException e) {
            Logger2.warn(TAG, "@ JSONException in " + operation + " : " + e);
        }
        ApiRequest request = new ApiRequest(params, method, context);
        request.setCallback((apiMethod, success, response) ->
                Logger2.info(TAG, operation + ": " + success));
        request.run();
    }
}
