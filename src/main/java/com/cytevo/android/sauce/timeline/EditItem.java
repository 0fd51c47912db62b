/*
 * Holds one edit's video metadata (owner, location, counters, like flag, processing state,
 * storage, trick cards, comments, music settings) and moves it between three forms. The JSONObject
 * constructor parses a nested server payload. toJson and Companion.fromJson write and read a flat
 * key set of their own, and the static $this setters let the Companion fill private fields.
 * writeToParcel and the Parcel constructor pass the item between Android components in a fixed
 * field order. Playback goes through getPlayable, which prefers the edit's own video and otherwise
 * falls back to the first trick card.
 */
package com.cytevo.android.sauce.timeline;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.feed.FeedCard;
import com.cytevo.android.sauce.feed.FeedCardList;
import com.cytevo.android.sauce.player.Playable;
import com.cytevo.android.sauce.social.CommentItem;
import com.cytevo.android.sauce.util.MediaIdentifier;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.core2.Base64Utils;

import app.selectedvideos.VideoItem;

import app.ralbelor.ProcessingState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import upload3.StorageUris;

public final class EditItem implements VideoItem, Parcelable {

    public static final Companion Companion = new Companion(null);

    /**
     * Rebuilds items through the Parcel constructor, so it depends on that constructor's read
     * order.
     */
    public static final Parcelable.Creator<EditItem> CREATOR = new Parcelable.Creator<EditItem>() {
        @Override
        public EditItem createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "in");
            return new EditItem(source);
        }

        @Override
        public EditItem[] newArray(int size) {
            return new EditItem[size];
        }
    };

    private String editId;

    private String userId;

    private String firstName;

    private String lastName;

    private double latitude;

    private double longitude;

    private String location;

    private String locationTag;

    private int noOfComments;

    private int noOfLikes;

    private boolean pinned;

    private int noOfViews;

    private long timestamp;

    /**
     * Boxed, so it can be null. The server parse sets true or false unless an earlier JSON error
     * stops it first; a null value is written to a Parcel as 0 and reads back as false.
     */
    private Boolean iLikeTrick;

    private String title;

    private String reelVideoId;

    private StorageType storageType;

    private double duration;

    private long fileSize;

    private FeedCardList tricks;

    /**
     * Final and created on every constructor path; the parsers and the Parcel constructor add into
     * it rather than replacing it.
     */
    private final List<CommentItem> comments;

    private String campaignId;

    private String musicId;

    private double musicVolume;

    private double videoVolume;

    /**
     * Starts as PROCESSING in every constructor and changes only through markProcessed, the
     * parsers, a Parcel read or setProcessingStatus.
     */
    private ProcessingState processingStatus;



    /**
     * Not copied by toJson or the Parcel code, and left out of equals and hashCode.
     */
    private boolean active;

    @Override
    public long getByteSize() {
        // Reports the parsed file_size, or 0 when none was read.
        return this.fileSize;
    }

    

    public final int getNoOfLikes() {
        return this.noOfLikes;
    }

    public final void setNoOfLikes( int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public final void setNoOfViews(int noOfViews) {
        this.noOfViews = noOfViews;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final Boolean getILikeTrick() {
        return this.iLikeTrick;
    }

    public final void setILikeTrick( Boolean iLikeTrick) {
        this.iLikeTrick = iLikeTrick;
    }



    /**
     * hasReadyVideo becomes true once this is set, provided reelVideoId is also non-empty.
     */
    public final void markProcessed() {
        this.processingStatus = ProcessingState.PROCESSED;
    }

    /**
     * Sets the three defaults every other constructor relies on; scalar fields keep Java defaults
     * of 0, false or null.
     */
    private EditItem() {
        this.processingStatus = ProcessingState.PROCESSING;
        this.comments = new ArrayList<>();
        this.tricks = new FeedCardList();
    }

    public EditItem(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Parses the nested server form. A JSONException is caught at the end, so the item is still
     * built: fields read before the failure keep their values and later ones keep their defaults.
     * reelId and usersid use getString, so a payload missing either one leaves every other field
     * at its default.
     */
    public EditItem( JSONObject serverJson) {
        Intrinsics.checkNotNullParameter(serverJson, "serverJson");


        processingStatus = ProcessingState.PROCESSING;
        comments = new ArrayList<>();
        tricks = new FeedCardList();


        try {
            this.editId = serverJson.getString("reelId");
            this.userId = serverJson.getString("usersid");

            // The opt readers give 0 or false for missing or non-numeric keys instead of throwing.
            this.noOfComments = serverJson.optInt("noOfComments");

            this.noOfLikes = serverJson.optInt("noOfLikes");

            this.pinned = serverJson.optBoolean("pinned", false);
            this.noOfViews = serverJson.optInt("views");
            this.timestamp = serverJson.optLong("timestamp");


            // Without a user_info object both names stay null; inside it, a missing name becomes
            // an empty string.
            JSONObject jsonUserInfo = serverJson.optJSONObject("user_info");
            this.firstName = jsonUserInfo != null ? jsonUserInfo.optString("firstName") : null;
            this.lastName = jsonUserInfo != null ? jsonUserInfo.optString("lastName") : null;

            //decode title (second argument left at its default)
            String encodedTitle = serverJson.optString("title");
            this.title = Base64Utils.decodeUrlSafe$default(encodedTitle, null, 2, null);

            try {
                // Has its own try, so a non-boolean iLikeReel costs only this field: it becomes
                // false and parsing continues. A missing key gives false without an exception.
                this.iLikeTrick = serverJson.has("iLikeReel") && serverJson.getBoolean("iLikeReel");
            } catch (JSONException e) {
                Logger2.warning("EditItem", "@ Exception caz of iLikeReel : " + e);
                this.iLikeTrick = Boolean.FALSE;
            }

            if (serverJson.has("reelVideo")) {
                JSONObject jsonReelVideo = serverJson.getJSONObject("reelVideo");
                if (jsonReelVideo.has("videoId")) {
                    this.reelVideoId = jsonReelVideo.getString("videoId");

                    this.storageType = StorageUris.fromJsonStorageType(jsonReelVideo);


                    // processing_status text takes priority over the processed flag; with neither,
                    // the status stays PROCESSING. Both are checked only when videoId exists.
                    if (jsonReelVideo.has("processing_status")) {
                        String processingName = jsonReelVideo.getString("processing_status");
                        this.processingStatus = ProcessingState.fromJsonName(processingName);
                    } else if (jsonReelVideo.has("processed")) {
                        boolean isProcessed = jsonReelVideo.getBoolean("processed");
                        this.processingStatus = isProcessed ? ProcessingState.PROCESSED : ProcessingState.PROCESSING;
                    }
                }

                // Read even when videoId is absent.
                if (jsonReelVideo.has("duration")) {
                    this.duration = jsonReelVideo.getDouble("duration");
                }

                if (jsonReelVideo.has("file_size")) {
                    this.fileSize = jsonReelVideo.getLong("file_size");
                }

            }

            // Reset before the optional location block, so an edit without a location has 0, 0 and
            // empty strings rather than nulls.
            this.latitude = 0.0;
            this.longitude = 0.0;
            this.location = "";
            this.locationTag = "";
            if (serverJson.has("location")) {
                JSONObject jsonLocation = serverJson.getJSONObject("location");
                JSONArray coordinates = jsonLocation.getJSONArray("coordinates");
                // Index 0 is longitude and index 1 is latitude; for coordinates [13.4, 52.5],
                // longitude becomes 13.4 and latitude 52.5. Once location exists, locality is
                // required.
                this.longitude = coordinates.getDouble(0);
                this.latitude = coordinates.getDouble(1);
                this.location = jsonLocation.getString("locality");
                // The literal text "null" is treated as no locality.
                if (Intrinsics.areEqual(this.location, "null")) {
                    this.location = "";
                }
                if (jsonLocation.has("tag")) {
                    this.locationTag = jsonLocation.getString("tag");
                }

            }

            // Each entry must be an object. A bad entry throws and also skips the trickList,
            // campaign, music and volume parsing, which leaves the volumes at 0.0 rather than 1.0.
            if (serverJson.has("comments")) {
                JSONArray jsonComments = serverJson.getJSONArray("comments");
                int iii = 0;
                int length = jsonComments.length();
                while (iii < length) {
                    JSONObject jsonObject = jsonComments.getJSONObject(iii);
                    Intrinsics.checkNotNullExpressionValue(jsonObject, "comments.getJSONObject(iii)");
                    CommentItem commentItem = new CommentItem(jsonObject);
                    this.comments.add(commentItem);
                    iii++;
                }

            }

            if (serverJson.has("trickList")) {
                JSONArray jsonTrickList = serverJson.getJSONArray("trickList");
                // editId is non-null here because getString for reelId would have thrown
                // otherwise; the card list is built around it.
                String str = this.editId;
                Intrinsics.checkNotNull(str);
                Intrinsics.checkNotNullExpressionValue(jsonTrickList, "trickList");
                this.tricks = new FeedCardList(str, jsonTrickList);
            }


            // Null when the key is absent, matching fromJson's empty-to-null rule.
            String campaignId2 = null;
            if (serverJson.has("campaign_id")) {
                campaignId2 = serverJson.getString("campaign_id");
            }
            this.campaignId = campaignId2;


            String musicId2 = null;
            // Only the first musicList entry counts; with no array, no object at index 0 or no
            // trackName, musicId is an empty string.
            JSONArray jsonMusicList = serverJson.optJSONArray("musicList");
            JSONObject jsonMusic = jsonMusicList != null ? jsonMusicList.optJSONObject(0) : null;
            if (jsonMusic == null || (musicId2 = jsonMusic.optString("trackName")) == null) {
                musicId2 = "";
            }
            this.musicId = musicId2;

            // Both volumes default to 1.0 when absent.
            this.musicVolume = serverJson.optDouble("music_volume", 1.0);
            this.videoVolume = serverJson.optDouble("video_volume", 1.0);

        } catch (JSONException e2) {
            Logger2.exception("EditItem", "@ EditItem - JSONException : " + e2, e2);
        }
    }

    public static final class Companion {

        private  Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * @return null if the JSON object is not satisfying
         */
        
        public final EditItem fromJson( JSONObject json) {
            // Reads the flat form written by toJson. Every key uses an opt reader: missing strings
            // become empty, missing ints and booleans become 0 or false, and missing doubles such
            // as latitude, longitude and duration become NaN.
            Intrinsics.checkNotNullParameter(json, "json");
            Logger2.info("EditItem", "fromJSON");
            EditItem item = new EditItem((DefaultConstructorMarker)null);
            try {
                EditItem.setEditId(item, json.optString("editId"));
                EditItem.setUserId(item, json.optString("usersid"));
                EditItem.setFirstName(item, json.optString("firstName"));
                EditItem.setLastName(item, json.optString("lastName"));
                EditItem.setLatitude(item, json.optDouble("latitude"));
                EditItem.setLongitude(item, json.optDouble("longitude"));
                EditItem.setLocation(item, json.optString("location"));
                EditItem.setLocationTag(item, json.optString("locationTag"));
                item.setNoOfLikes(json.optInt("noOfLikes"));
                item.setPinned(json.optBoolean("pinned"));
                // Always non-null here; a missing iLikeTrick key, which toJson produces when the
                // field is null, reads as false.
                item.setILikeTrick(json.optBoolean("iLikeTrick"));
                item.setNoOfViews(json.optInt("noOfViews"));
                item.setNoOfComments(json.optInt("noOfComments"));

                String processingStatus = json.optString("reelVideoProcessingStatus");

                EditItem.setReelVideoId(item, json.optString("reelVideoId"));

                String storageTypeAsString = json.optString("reelVideoStorageType");

                EditItem.setDuration(item, json.optDouble("duration"));
                EditItem.setFileSize(item, json.optLong("file_size"));
                EditItem.setTimestamp(item, json.optLong("timestamp"));

                item.setTitle(json.optString("title"));


                JSONArray trickList = json.optJSONArray("trickList");
                JSONArray commentList = json.optJSONArray("comments");

                EditItem.setCampaignId(item, json.optString("campaignId"));
                // toJson omits campaignId when it is null, so the empty string read back is turned
                // into null again.
                if (item.getCampaignId() == null || Intrinsics.areEqual(item.getCampaignId(), "")) {
                    EditItem.setCampaignId(item, null);
                }

                EditItem.setProcessingStatus(item, ProcessingState.fromJsonName(processingStatus));
                StorageType.Companion companion = StorageType.Companion;
                Intrinsics.checkNotNullExpressionValue(storageTypeAsString, "reelVideoStorageType");
                EditItem.setStorageType(item, companion.fromName(storageTypeAsString));


                // Tricks are replaced only when the array exists; otherwise the empty list from
                // the constructor remains.
                if (trickList != null) {
                    FeedCardList.FeedCardListFactory companion2 = FeedCardList.FACTORY;
                    item.setTricks(companion2.fromJson(trickList));
                }

                if (commentList != null) {
                    int i = 0;
                    // Non-object entries, and entries the factory turns into null, are skipped
                    // rather than failing the whole item.
                    for (int length = commentList.length(); i < length; i++) {
                        JSONObject commentJson = commentList.optJSONObject(i);
                        if (commentJson != null) {
                            CommentItem comment = CommentItem.FACTORY.fromJSON(commentJson);
                            if (comment != null) {
                                EditItem.getComments(item).add(comment);
                            }
                        }
                    }
                }

                EditItem.setMusicId(item, json.optString("musicId"));
                // As in the server parse, missing volumes default to 1.0.
                EditItem.setMusicVolume(item, json.optDouble("musicVolume", 1.0));
                EditItem.setVideoVolume(item, json.optDouble("videoVolume", 1.0));

                return item;

            } catch (JSONException e) {
                Logger2.error("EditItem", "fromJSON: JSONException", e);
                return null;
            }
        }

        
        
    }

    /**
     * Writes the flat form read by Companion.fromJson, and tricks must be non-null or the check
     * throws. JSONObject.put drops a key whose value is null, so null fields such as campaignId or
     * iLikeTrick are absent from the output. put also throws for NaN or infinite doubles, which
     * stops filling at that key and returns what was written so far.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        FeedCardList feedCardList = this.tricks;
        Intrinsics.checkNotNull(feedCardList);
        JSONArray trickList = feedCardList.toJson();

        JSONArray commentList = new JSONArray();
        for (CommentItem comment : this.comments) {
            commentList.put(comment.toJSON());
        }

        try {
            json.put("editId", this.editId);
            json.put("usersid", this.userId);
            json.put("firstName", this.firstName);
            json.put("lastName", this.lastName);
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("location", this.location);
            json.put("locationTag", this.locationTag);
            json.put("noOfLikes", this.noOfLikes);
            json.put("pinned", this.pinned);
            json.put("iLikeTrick", this.iLikeTrick);
            json.put("noOfViews", this.noOfViews);
            json.put("noOfComments", this.noOfComments);
            StorageType storageType = this.storageType;
            // Enums are written by their jsonName; a null status or storage type leaves the key
            // out.
            json.put("reelVideoProcessingStatus", this.processingStatus != null ? this.processingStatus.jsonName() : null);
            json.put("reelVideoId", this.reelVideoId);
            json.put("reelVideoStorageType", this.storageType != null ? storageType.jsonName() : null);
            json.put("duration", this.duration);
            json.put("file_size", this.fileSize);
            json.put("timestamp", this.timestamp);
            json.put("title", this.title);
            json.put("trickList", trickList);
            json.put("comments", commentList);

            json.put("campaignId", this.campaignId);

            json.put("musicId", this.musicId);
            json.put("musicVolume", this.musicVolume);
            json.put("videoVolume", this.videoVolume);
        } catch (JSONException e2) {
            Logger2.error("EditItem", "toJSON: JSONException", e2);
        }
        return json;
    }


    @Override
    public StorageType getStorageType() {
        // Falls back to AVS when no storage type was parsed; getStorageType2 returns the raw
        // field, which may be null.
        if ((this.storageType != null))
            return this.storageType;
        return StorageType.AVS;
    }


    public final String getCampaignId() {
        return this.campaignId;
    }

    @Override
    public boolean isLocal() {
        return this.active;
    }

    public final String getEditId() {
        return this.editId;
    }

    @Override
    public MediaIdentifier getMediaIdentifier() {
        // Throws if editId is null, for example when a server payload failed before reelId was
        // read.
        String str = this.editId;
        Intrinsics.checkNotNull(str);
        return new MediaIdentifier(str, null);
    }

    public final String getFullName() {
        // Null parts are joined as text, so firstName "Ana" with no last name gives "Ana null".
        return this.firstName + " " + this.lastName;
    }

    @Override
    public boolean equals( Object other) {
        if (other instanceof EditItem) {
            EditItem otherClip = (EditItem) other;
            // Compares every field except active; keep this list and hashCode in step when adding
            // fields.
            if (Intrinsics.areEqual(otherClip.editId, this.editId) && Intrinsics.areEqual(otherClip.userId, this.userId) && Intrinsics.areEqual(otherClip.firstName, this.firstName) && Intrinsics.areEqual(otherClip.lastName, this.lastName) && otherClip.latitude == latitude && otherClip.longitude == longitude && Intrinsics.areEqual(otherClip.location, this.location) && Intrinsics.areEqual(otherClip.locationTag, this.locationTag) && otherClip.noOfComments == this.noOfComments && otherClip.noOfLikes == this.noOfLikes && otherClip.pinned == this.pinned && otherClip.noOfViews == this.noOfViews && otherClip.timestamp == this.timestamp && Intrinsics.areEqual(otherClip.iLikeTrick, this.iLikeTrick) && Intrinsics.areEqual(otherClip.title, this.title) && otherClip.processingStatus == this.processingStatus && Intrinsics.areEqual(otherClip.reelVideoId, this.reelVideoId) && otherClip.storageType == this.storageType && otherClip.duration == this.duration && otherClip.fileSize == this.fileSize && Intrinsics.areEqual(otherClip.tricks, this.tricks) && Intrinsics.areEqual(otherClip.comments, this.comments) && Intrinsics.areEqual(otherClip.campaignId, this.campaignId) && Intrinsics.areEqual(otherClip.musicId, this.musicId) && otherClip.musicVolume == this.musicVolume && otherClip.videoVolume == this.videoVolume) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public Uri toUri( Context context) {
        return VideoItem.VideoItemDefaults.resolveUri(this, context);
    }

    public final String getMusicId() {
        return this.musicId;
    }

    /**
     * Boxes the duration, which is 0.0 when never set and NaN when fromJson found no duration key.
     */
    @Override
    public Double getDuration() {
        return this.duration;
    }

    public final double getMusicVolume() {
        return this.musicVolume;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with the primitives boxed.
        return Objects.hash(this.editId, this.userId, this.firstName, this.lastName, Double.valueOf(this.latitude), Double.valueOf(this.longitude), this.location, this.locationTag, Integer.valueOf(this.noOfComments), Integer.valueOf(this.noOfLikes), Boolean.valueOf(this.pinned), Integer.valueOf(this.noOfViews), Long.valueOf(this.timestamp), this.iLikeTrick, this.title, this.processingStatus, this.reelVideoId, this.storageType, Double.valueOf(this.duration), Long.valueOf(this.fileSize), this.tricks, this.comments, this.campaignId, this.musicId, Double.valueOf(this.musicVolume), Double.valueOf(this.videoVolume));
    }

    public final void setNoOfComments(int i) {
        this.noOfComments = i;
    }

    public final int getNoOfComments() {
        return this.noOfComments;
    }

    public final int getNoOfViews() {
        return this.noOfViews;
    }






    /**
     * A processed video with an id plays directly; otherwise the first trick card supplies the
     * playable, and with no cards the result is null. tricks must not be null.
     */
    public final Playable getTrickPlayable( Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (hasReadyVideo()) {
            return createPlayable(context);
        }

        FeedCardList feedCardList = this.tricks;
        Intrinsics.checkNotNull(feedCardList);
        if (feedCardList.size() > 0) {
            ArrayList arrayList = this.tricks;
            Intrinsics.checkNotNull(arrayList);
            Object objA = arrayList.get(0);
            Intrinsics.checkNotNullExpressionValue(objA, "trickList!![0]");
            return ((FeedCard) objA).toPlayable(context);
        }
        return null;
    }

    public final Playable getPlayable( Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Any non-empty reelVideoId plays directly, even while it is still processing; only
        // without an id does it fall back to getTrickPlayable.
        if (!(this.reelVideoId == null || this.reelVideoId.length() == 0)) {
            return createPlayable(context);
        }
        return getTrickPlayable(context);
    }

    public final Playable createPlayable(Context context) {
        Playable playable;
        Intrinsics.checkNotNullParameter(context, "context");
        Uri uri = toUri(context);

        // The stored timestamp is multiplied by 1000 for Playable, so 1234 becomes 1234000.
        long playableTimestamp = this.timestamp * 1000;
        // Passes the raw storageType, which may be null, not the AVS fallback from getStorageType.
        playable = new Playable(this.reelVideoId, this.storageType, 0, -1, uri, Playable.PlayableType.EDIT, this.editId, this.latitude, this.longitude, this.userId, this.firstName, this.lastName, this.title, Long.valueOf(playableTimestamp), this.noOfViews, this.noOfComments, this.noOfLikes, this.iLikeTrick, this.location, this.locationTag);
        return playable;
    }

    public final String getReelVideoId() {
        return this.reelVideoId;
    }

    
    public final ProcessingState getProcessingStatus() {
        return this.processingStatus;
    }


    public final StorageType getStorageType2() {
        return this.storageType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final FeedCardList getTricks() {
        return this.tricks;
    }

    public final String getUserId() {
        return this.userId;
    }



    public final void setTricks( FeedCardList tricks) {
        this.tricks = tricks;
    }

    @Override
    public String toString() {
        // Reuses the flat JSON form, so the text follows toJson's rules for null and NaN values.
        String string = toJson().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toJSON().toString()");
        return string;
    }

    

    @Override
    public String getPath() {

        String str = this.reelVideoId;
        // Throws when there is no video id.
        Intrinsics.checkNotNull(str);
        return str;
    }










    public final double getVideoVolume() {
        return this.videoVolume;
    }

    public final boolean hasReadyVideo() {
        // Requires both PROCESSED status and a non-empty video id.
        return this.processingStatus == ProcessingState.PROCESSED && !(this.reelVideoId == null || this.reelVideoId.length() == 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel( Parcel parcel, int flags) {
        // The write order here must match the Parcel constructor exactly; a new field must be
        // added at the same position on both sides.
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(this.editId);
        parcel.writeString(this.userId);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.location);
        parcel.writeString(this.locationTag);
        parcel.writeInt(this.noOfComments);
        parcel.writeInt(this.noOfLikes);
        parcel.writeByte((byte) (this.pinned ? 1 : 0));
        parcel.writeInt(this.noOfViews);
        parcel.writeLong(this.timestamp);
        // Booleans are written as bytes; a null iLikeTrick is written as 0 and so reads back as
        // false.
        parcel.writeByte((byte) (Intrinsics.areEqual(this.iLikeTrick, Boolean.TRUE) ? 1 : 0));
        parcel.writeString(this.title);
        parcel.writeSerializable(this.processingStatus);
        parcel.writeString(this.reelVideoId);
        parcel.writeSerializable(this.storageType);
        parcel.writeDouble(this.duration);
        parcel.writeLong(this.fileSize);
        parcel.writeParcelable(this.tricks, flags);
        parcel.writeTypedList(this.comments);
        parcel.writeString(this.campaignId);
        parcel.writeString(this.musicId);
        parcel.writeDouble(this.musicVolume);
        parcel.writeDouble(this.videoVolume);
    }


    protected  EditItem(Parcel source) {
        // Runs the default constructor first so that comments exists for readTypedList to append
        // into.
        this();
        Intrinsics.checkNotNullParameter(source, "source");
        this.editId = source.readString();
        this.userId = source.readString();
        this.firstName = source.readString();
        this.lastName = source.readString();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.location = source.readString();
        this.locationTag = source.readString();
        this.noOfComments = source.readInt();
        this.noOfLikes = source.readInt();
        this.pinned = source.readByte() != 0;
        this.noOfViews = source.readInt();
        this.timestamp = source.readLong();
        this.iLikeTrick = source.readByte() != 0;
        this.title = source.readString();
        this.processingStatus = (ProcessingState) source.readSerializable();
        this.reelVideoId = source.readString();
        this.storageType = (StorageType) source.readSerializable();
        this.duration = source.readDouble();
        this.fileSize = source.readLong();
        // Replaces the default empty list, and becomes null if null was written.
        this.tricks = (FeedCardList) source.readParcelable(FeedCardList.class.getClassLoader());
        source.readTypedList(this.comments, CommentItem.CREATOR);
        this.campaignId = source.readString();
        this.musicId = source.readString();
        this.musicVolume = source.readDouble();
        this.videoVolume = source.readDouble();
    }

    
    /**
     * Returns the live list, so adding to it changes the item; Companion.fromJson fills comments
     * this way.
     */
    public static final List getComments(EditItem $this) {
        return $this.comments;
    }

    
    /**
     * This and the static setters below write private fields directly; Companion.fromJson uses
     * them to fill a fresh item.
     */
    public static final void setEditId(EditItem $this, String str) {
        $this.editId = str;
    }

    
    public static final void setUserId(EditItem $this, String str) {
        $this.userId = str;
    }

    
    public static final void setFirstName(EditItem $this, String str) {
        $this.firstName = str;
    }

    
    public static final void setLastName(EditItem $this, String str) {
        $this.lastName = str;
    }

    
    public static final void setLatitude(EditItem $this, double d) {
        $this.latitude = d;
    }

    
    public static final void setLongitude(EditItem $this, double d) {
        $this.longitude = d;
    }

    
    public static final void setLocation(EditItem $this, String str) {
        $this.location = str;
    }

    
    public static final void setLocationTag(EditItem $this, String str) {
        $this.locationTag = str;
    }

    public static final void setReelVideoId(EditItem $this, String str) {
        $this.reelVideoId = str;
    }

    public static final void setStorageType(EditItem $this, StorageType storageType) {
        $this.storageType = storageType;
    }

    public static final void setDuration(EditItem $this, double d) {
        $this.duration = d;
    }

    public static final void setFileSize(EditItem $this, long j) {
        $this.fileSize = j;
    }

        public static final void setCampaignId(EditItem $this, String str) {
        $this.campaignId = str;
    }

    public static final void setMusicId(EditItem $this, String str) {
        $this.musicId = str;
    }

    public static final void setMusicVolume(EditItem $this, double d) {
        $this.musicVolume = d;
    }

    public static final void setVideoVolume(EditItem $this, double d) {
        $this.videoVolume = d;
    }

    
    public static final void setProcessingStatus(EditItem $this, ProcessingState processingState) {
        $this.processingStatus = processingState;
    }

    
    public static final void setTimestamp(EditItem $this, long j) {
        $this.timestamp = j;
    }

    
}
