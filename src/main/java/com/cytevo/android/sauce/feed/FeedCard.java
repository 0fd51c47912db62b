/*
 * Represents one trick from a reel feed as an uploadable video item. A card can be built in three
 * ways: from a server trick object by the two-argument constructor, from its own saved JSON
 * through FACTORY (reading the keys that toJson writes), or from a Parcel through CREATOR (reading
 * fields in the exact order that writeToParcel writes them). The static setters exist so the
 * factory can fill a card made by the private one-argument constructor. toPlayable turns the
 * stored second-based timestamps into millisecond offsets for the player.
 */
package com.cytevo.android.sauce.feed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ImageUrls;
import app.core2.Base64Utils;
import app.selectedvideos.VideoItem;
import app.upload2.UploadItemState;
import upload3.StorageUris;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.feed.models.PlaybackRate;
import com.cytevo.android.sauce.feed.models.UserAdjustments;
import com.cytevo.android.sauce.player.Playable;
import com.cytevo.android.sauce.util.MediaIdentifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class FeedCard extends UploadItemState implements VideoItem, Parcelable {

    /**
     * Set once by a constructor and paired with trickId in getMediaIdentifier; the Parcel
     * constructor replaces a null with "UNKNOWN".
     */
    private final String parentReelId;
    private String usersId;
    private String firstName;
    private String lastName;
    private double latitude;
    private double longitude;
    private String location;
    private String locationTag;
    /**
     * Both trick timestamps are multiplied by 1000 to give milliseconds, so they hold seconds; the
     * server constructor stores -1.0 when the server sends null.
     */
    private double trickTimestampStart;
    private double trickTimestampEnd;
    private int noOfLikes;
    /**
     * Boxed, so it can be null after setILikeTrick(null); writeToParcel catches the resulting
     * unboxing failure and writes false.
     */
    private Boolean iLikeTrick;
    private String trickId;
    private int noOfViews;
    private int noOfComments;
    private String title2;
    private long fileSize;
    /**
     * A null value means no duration is known; the Parcel form encodes null as -1.0 and turns it
     * back into null on read.
     */
    private Double duration;
    private boolean wasImage;
    /**
     * Offset in seconds that toPlayable subtracts from the trick timestamps; -1.0 when the file
     * entry has no timestamp.
     */
    private double videoTimestamp;
    /**
     * Carried through JSON only; writeToParcel does not write it, so a card rebuilt from a Parcel
     * starts unselected.
     */
    private volatile boolean selected;
    /**
     * AVS is also the fallback when a Parcel holds no storage type.
     */
    private StorageType storageType = StorageType.AVS;
    private UserAdjustments userAdjustments;

    /**
     * Leaves every field except parentReelId at its default; FeedCardFactory fills the rest
     * through the static setters.
     */
    private FeedCard(String parentReelId) {
        this.parentReelId = parentReelId;
    }

    /**
     * Static setters take the target card as their first argument and assign the field directly,
     * with no checks.
     */
    public static void setDuration(FeedCard card, Double value) {
        card.duration = value;
    }

    public static void setFileSize(FeedCard card, long value) {
        card.fileSize = value;
    }

    public static void setFirstName(FeedCard card, String value) {
        card.firstName = value;
    }

    public static void setLastName(FeedCard card, String value) {
        card.lastName = value;
    }

    public static void setLatitude(FeedCard card, double value) {
        card.latitude = value;
    }

    public static void setLocation(FeedCard card, String value) {
        card.location = value;
    }

    public static void setLocationTag(FeedCard card, String value) {
        card.locationTag = value;
    }

    public static void setLongitude(FeedCard card, double value) {
        card.longitude = value;
    }

    public static void setNoOfComments(FeedCard card, int value) {
        card.noOfComments = value;
    }

    public static void setStorageType(FeedCard card, StorageType value) {
        card.storageType = value;
    }

    public static void setTrickId(FeedCard card, String value) {
        card.trickId = value;
    }

    public static void setTrickTimestampEnd(FeedCard card, double value) {
        card.trickTimestampEnd = value;
    }

    public static void setTrickTimestampStart(FeedCard card, double value) {
        card.trickTimestampStart = value;
    }

    public static void setUserAdjustments(FeedCard card, UserAdjustments value) {
        card.userAdjustments = value;
    }

    public static void setUsersId(FeedCard card, String value) {
        card.usersId = value;
    }

    public static void setVideoTimestamp(FeedCard card, double value) {
        card.videoTimestamp = value;
    }

    public static void setWasImage(FeedCard card, boolean value) {
        card.wasImage = value;
    }

    /**
     * Returns null when the trick has no user_adjustments; otherwise converts start and end from
     * seconds to rounded int milliseconds, so 2.5 becomes 2500. A missing start, end or rotation
     * throws, and the two-argument constructor catches the exception.
     */
    private UserAdjustments parseUserAdjustments(JSONObject trick) throws JSONException {
        if (!trick.has("user_adjustments")) {
            return null;
        }
        JSONObject userAdjustments = trick.getJSONObject("user_adjustments");
        int start = (int) Math.round(userAdjustments.getDouble("start") * 1000);
        int end = (int) Math.round(userAdjustments.getDouble("end") * 1000);
        int rotation = userAdjustments.getInt("rotation");
        PlaybackRate playbackRate = null;
        // The slowmo block is optional, and without it the playback rate stays null; its start and
        // end use the same seconds-to-milliseconds rounding.
        if (userAdjustments.has("slowmo")) {
            JSONObject slowmo = userAdjustments.getJSONObject("slowmo");
            playbackRate = new PlaybackRate(
                (int) Math.round(slowmo.getDouble("start") * 1000),
                (int) Math.round(slowmo.getDouble("end") * 1000),
                (float) slowmo.getDouble("rate")
            );
        }
        return new UserAdjustments(start, end, rotation, playbackRate);
    }

    @Override
    public long getByteSize() {
        return this.fileSize;
    }

    @Override
    public StorageType getStorageType() {
        return this.storageType;
    }

    /**
     * Reports wasImage, the flag read from the file entry's was_image key.
     */
    @Override
    public boolean isLocal() {
        return this.wasImage;
    }

    @Override
    public MediaIdentifier getMediaIdentifier() {
        return new MediaIdentifier(this.parentReelId, this.trickId);
    }

    @Override
    public android.net.Uri toUri(Context context) {
        return VideoItem.VideoItemDefaults.resolveUri(this, context);
    }

    /**
     * Builds the scrubber URI from the thumbnail URL for this card's path and storage type, then
     * passes the trick bounds as offsets into the video.
     */
    public Playable toPlayable(Context context) {
        android.net.Uri scrubberUri = android.net.Uri.parse(
            ImageUrls.getVideoThumbnailUrl(context, getPath(), getStorageType())
        );
        // Example: start 12.5, end 15.0 and videoTimestamp 10.0 give trickStartMs 2500 and
        // trickEndMs 5000.
        int trickStartMs = (int) Math.round((this.trickTimestampStart - this.videoTimestamp) * 1000);
        int trickEndMs = (int) Math.round((this.trickTimestampEnd - this.videoTimestamp) * 1000);
        // Uses the absolute end timestamp with no offset, so the example above gives 15000.
        long videoPosition = Math.round(this.trickTimestampEnd * 1000);

        return new Playable(
            getPath(),
            getStorageType(),
            trickStartMs,
            trickEndMs,
            scrubberUri,
            Playable.PlayableType.TRICK,
            this.trickId,
            this.latitude,
            this.longitude,
            this.usersId,
            this.firstName,
            this.lastName,
            this.title2,
            Long.valueOf(videoPosition),
            this.noOfViews,
            this.noOfComments,
            this.noOfLikes,
            this.iLikeTrick,
            this.location,
            this.locationTag
        );
    }

    @Override
    public Double getDuration() {
        return this.duration;
    }

    public UserAdjustments getUserAdjustments() {
        return this.userAdjustments;
    }

    /**
     * Accepts null, which toJson leaves out of the JSON and writeToParcel writes as false.
     */
    public void setILikeTrick(Boolean value) {
        this.iLikeTrick = value;
    }

    public void setNoOfLikes(int value) {
        this.noOfLikes = value;
    }

    public void setNoOfViews(int value) {
        this.noOfViews = value;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setTitle2(String value) {
        this.title2 = value;
    }

    /** Saves this card to JSON. */
    public JSONObject toJson() {
        // Key names must match FeedCardFactory.fromJson: the timestamps go under ttss and ttse,
        // the path under videoId, title2 under title and getId() under progress.
        JSONObject json = new JSONObject();
        try {
            json.put("parentReelId", this.parentReelId);
            json.put("usersId", this.usersId);
            json.put("firstName", this.firstName);
            json.put("lastName", this.lastName);
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("location", this.location);
            json.put("locationTag", this.locationTag);
            json.put("ttss", this.trickTimestampStart);
            json.put("ttse", this.trickTimestampEnd);
            json.put("noOfLikes", this.noOfLikes);
            // With org.json, putting null removes the key, so a null iLikeTrick is left out and
            // fromJson reads it back as false.
            json.put("iLikeTrick", this.iLikeTrick);
            json.put("trickId", this.trickId);
            json.put("noOfViews", this.noOfViews);
            json.put("noOfComments", this.noOfComments);
            json.put("videoId", getPath());
            json.put("storageType", getStorageType().jsonName());
            json.put("fileSize", getByteSize());
            // A null duration is likewise left out, and fromJson's optDouble then reads it as NaN.
            json.put("duration", getDuration());
            json.put("wasImage", isLocal());
            json.put("videoTimestamp", this.videoTimestamp);
            json.put("title", this.title2);
            json.put("isSelected", this.selected);
            json.put("progress", getId());
            // Reads the field into a local once so the null check and the toJSON call see the same
            // value.
            UserAdjustments userAdjustments = this.userAdjustments;
            if (userAdjustments != null) {
                json.put("userAdjustments", userAdjustments.toJSON());
            }
        } catch (JSONException exception) {
            // On failure the partly filled object is still returned, so a caller can get JSON that
            // is missing later keys.
            Logger2.logError("FeedCard", "toJSON: JSONException", exception);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parentReelId);
        dest.writeString(this.usersId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.location);
        dest.writeString(this.locationTag);
        dest.writeDouble(this.trickTimestampStart);
        dest.writeDouble(this.trickTimestampEnd);
        dest.writeInt(this.noOfLikes);
        try {
            // Unboxing a null iLikeTrick throws NullPointerException; the catch writes 0 so the
            // reader still finds one byte here.
            dest.writeByte(this.iLikeTrick ? (byte) 1 : (byte) 0);
        } catch (NullPointerException exception) {
            Logger2.w("FeedCard", "@ NullPointerException caz of iLikeTrick : " + exception);
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.trickId);
        dest.writeInt(this.noOfViews);
        dest.writeInt(this.noOfComments);
        dest.writeString(this.title2);
        dest.writeString(getPath());
        dest.writeParcelable(getStorageType(), flags);
        dest.writeLong(getByteSize());
        Double duration = getDuration();
        // -1.0 stands in for null because writeDouble cannot carry null; a real negative duration
        // would also come back as null.
        dest.writeDouble(duration == null ? -1.0 : duration.doubleValue());
        dest.writeInt(isLocal() ? 1 : 0);
        dest.writeDouble(this.videoTimestamp);
        // userAdjustments may be null; writeParcelable records that, and readParcelable returns
        // null for it.
        dest.writeParcelable(this.userAdjustments, flags);
        // Inherited upload state is written last, matching super.readFromParcel as the final read.
        super.writeToParcel(dest, flags);
    }

    /**
     * Fills a card from a server trick object. Any missing required key (usersid, trickId,
     * user_info, noOfLikes, views, noOfComments, YTfileList) throws inside the try, which logs the
     * error and leaves the later fields at their defaults, so a partly filled card is still
     * constructed.
     */
    public FeedCard(String parentReelId, JSONObject trick) {
        this(parentReelId);
        try {
            this.usersId = trick.getString("usersid");
            this.trickId = trick.getString("trickId");
            // A JSON null timestamp becomes -1.0 rather than throwing.
            this.trickTimestampStart = trick.isNull("trick_timestamp_start")
                ? -1.0
                : trick.getDouble("trick_timestamp_start");
            this.trickTimestampEnd = trick.isNull("trick_timestamp_end")
                ? -1.0
                : trick.getDouble("trick_timestamp_end");
            JSONObject userInfo = trick.getJSONObject("user_info");
            this.firstName = userInfo.getString("firstName");
            this.lastName = userInfo.getString("lastName");
            this.noOfLikes = trick.getInt("noOfLikes");

            // optString yields an empty string when the title is missing, and that value is still
            // passed to the decoder.
            String title = trick.optString("title");
            this.title2 = Base64Utils.decodeUrlSafe$default(title, null, 2, null);
            try {
                // A missing key gives false; a value that is not a boolean makes getBoolean throw,
                // and the catch also stores false.
                this.iLikeTrick = trick.has("iLikeTrick") && trick.getBoolean("iLikeTrick");
            } catch (JSONException exception) {
                Logger2.w("FeedCard", "@ Exception caz of iLikeTrick : " + exception);
                this.iLikeTrick = false;
            }
            this.noOfViews = trick.getInt("views");
            this.noOfComments = trick.getInt("noOfComments");
            // Defaults are set first so that a trick without location still has zero coordinates
            // and empty strings.
            this.latitude = 0.0d;
            this.longitude = 0.0d;
            this.location = "";
            this.locationTag = "";
            if (trick.has("location")) {
                JSONObject locationJson = trick.getJSONObject("location");
                JSONArray coordinates = locationJson.getJSONArray("coordinates");
                // The coordinates array lists longitude first and then latitude, as in GeoJSON:
                // [-122.4, 37.8] gives longitude -122.4 and latitude 37.8.
                this.longitude = coordinates.getDouble(0);
                this.latitude = coordinates.getDouble(1);
                this.location = locationJson.getString("locality");
                // getString turns a JSON null into the text "null", which is replaced by an empty
                // string here.
                if ("null".equals(this.location)) {
                    this.location = "";
                }
                if (locationJson.has("tag")) {
                    this.locationTag = locationJson.getString("tag");
                }
            }

            // Cards built from the server start with id 0; toJson saves the id under progress.
            setId(0);
            JSONObject ytFileList = trick.getJSONObject("YTfileList");
            java.util.Iterator<String> keys = ytFileList.keys();
            // Only the first key the iterator yields is used. With an empty file list, storage
            // type, size, duration, wasImage and videoTimestamp keep their defaults.
            if (keys.hasNext()) {
                String path = keys.next();
                if (path == null) {
                    path = "UNKNOWN";
                }
                setTitle(path);
                JSONObject video = ytFileList.getJSONObject(getPath());
                StorageType storageType = StorageUris.fromJsonStorageType(video);
                this.storageType = storageType;
                this.fileSize = video.getLong("fileSize");
                this.duration = video.getDouble("duration");
                this.wasImage = video.optBoolean("was_image", false);
                // -1.0 marks a missing timestamp, and toPlayable subtracts whatever value is
                // stored here.
                this.videoTimestamp = video.has("timestamp") ? video.getDouble("timestamp") : -1.0d;
            }
            // Parsed last, so a malformed user_adjustments block throws only after every other
            // field is set.
            this.userAdjustments = parseUserAdjustments(trick);
        } catch (JSONException exception) {
            Logger2.w("FeedCard", "@ FeedCard - JSONException : " + exception);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. It assigns the final
     * parentReelId itself instead of chaining to the private constructor.
     */
    public FeedCard(Parcel source) {
        String parentReelId = source.readString();
        this.parentReelId = parentReelId == null ? "UNKNOWN" : parentReelId;
        this.usersId = source.readString();
        this.firstName = source.readString();
        this.lastName = source.readString();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.location = source.readString();
        this.locationTag = source.readString();
        this.trickTimestampStart = source.readDouble();
        this.trickTimestampEnd = source.readDouble();
        this.noOfLikes = source.readInt();
        // Any non-zero byte means true, so iLikeTrick is never null after a Parcel round trip.
        this.iLikeTrick = source.readByte() != 0;
        this.trickId = source.readString();
        this.noOfViews = source.readInt();
        this.noOfComments = source.readInt();
        this.title2 = source.readString();
        // This string is the one writeToParcel took from getPath().
        String title = source.readString();
        setTitle(title == null ? "UNKNOWN" : title);
        StorageType storageType = source.readParcelable(StorageType.class.getClassLoader());
        this.storageType = storageType == null ? StorageType.AVS : storageType;
        this.fileSize = source.readLong();
        // May read the -1.0 null marker; the check at the end turns it back into null.
        this.duration = source.readDouble();
        this.wasImage = source.readInt() != 0;
        this.videoTimestamp = source.readDouble();
        this.userAdjustments = source.readParcelable(UserAdjustments.class.getClassLoader());
        // Must run after all of this class's reads, because writeToParcel writes the inherited
        // state last.
        super.readFromParcel(source);
        // A negative duration stands for a missing one (see writeToParcel).
        Double duration = getDuration();
        // A null duration counts as 0.0 here and stays null; -1.0 becomes null.
        if ((duration == null ? 0.0d : duration.doubleValue()) < 0.0d) {
            this.duration = null;
        }
    }

    /**
     * Stateless; the single shared instance is FACTORY, and the private constructor prevents
     * others.
     */
    public static final class FeedCardFactory {
        private FeedCardFactory() {
        }

        /** Builds a card from the JSON written by toJson, or returns null if it is malformed. */
        public FeedCard fromJson(JSONObject json) {
            Logger2.i("FeedCard", "fromJSON");
            try {
                // parentReelId is the only required key, and its absence returns null. Every other
                // read is optional: missing strings become empty, ints become 0, and doubles
                // become NaN.
                FeedCard feedCard = new FeedCard(json.getString("parentReelId"));
                FeedCard.setUsersId(feedCard, json.optString("usersId"));
                FeedCard.setFirstName(feedCard, json.optString("firstName"));
                FeedCard.setLastName(feedCard, json.optString("lastName"));
                FeedCard.setLatitude(feedCard, json.optDouble("latitude"));
                FeedCard.setLongitude(feedCard, json.optDouble("longitude"));
                FeedCard.setLocation(feedCard, json.optString("location"));
                FeedCard.setLocationTag(feedCard, json.optString("locationTag"));
                FeedCard.setTrickTimestampStart(feedCard, json.optDouble("ttss"));
                FeedCard.setTrickTimestampEnd(feedCard, json.optDouble("ttse"));
                feedCard.setNoOfLikes(json.optInt("noOfLikes"));
                feedCard.setILikeTrick(json.optBoolean("iLikeTrick"));
                FeedCard.setTrickId(feedCard, json.optString("trickId"));
                feedCard.setNoOfViews(json.optInt("noOfViews"));
                FeedCard.setNoOfComments(feedCard, json.optInt("noOfComments"));
                // videoId holds the value toJson took from getPath(), so the path comes back
                // through setTitle as in the other constructors.
                feedCard.setTitle(json.optString("videoId"));
                String storageTypeRaw = json.optString("storageType");
                FeedCard.setFileSize(feedCard, json.optLong("fileSize"));
                FeedCard.setDuration(feedCard, json.optDouble("duration"));
                FeedCard.setWasImage(feedCard, json.optBoolean("wasImage", false));
                FeedCard.setVideoTimestamp(feedCard, json.optDouble("videoTimestamp"));
                feedCard.setTitle2(json.optString("title"));
                feedCard.setSelected(json.optBoolean("isSelected"));
                feedCard.setId(json.optInt("progress"));
                JSONObject userAdjustments = json.optJSONObject("userAdjustments");
                FeedCard.setStorageType(feedCard, StorageType.Companion.fromName(storageTypeRaw));
                // Left null when the saved JSON had no userAdjustments key.
                if (userAdjustments != null) {
                    FeedCard.setUserAdjustments(
                        feedCard,
                        UserAdjustments.jsonParser.fromJSON(userAdjustments)
                    );
                }
                return feedCard;
            } catch (JSONException exception) {
                Logger2.logError("FeedCard", "fromJSON: JSONException", exception);
                return null;
            }
        }
    }

    public static final FeedCardFactory FACTORY = new FeedCardFactory();

    /**
     * Required by Parcelable; it delegates to the Parcel constructor, so reads follow
     * writeToParcel's order.
     */
    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel in) {
            return new FeedCard(in);
        }

        @Override
        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };
}
