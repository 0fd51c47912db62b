/*
 * Holds one editor reel as a list of DatabaseEditorPlayable clips, plus the bookkeeping that lets
 * it live in the local database and move between components. A row comes in through the Cursor
 * constructor, which reads named columns and parses the "playables" column into clips.
 * toContentValues writes the same column names back, so both must change together. The reel can
 * also be turned into JSON and into a Parcel; the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them. Upload progress and status are kept both on the reel and on
 * each clip, and getProgress and computeUploadState combine the two.
 */
package com.cytevo.android.sauce.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.cytevo.android.editor.EditorItem;
import com.cytevo.android.sauce.player.Playable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core2.AppStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import app.media3.Prioritized;

import app.media3.MediaItem;
import app.prefs.AppPreferences;

/**
 * Represents an editor reel that is stored in the local database.
 */
public class DatabaseEditorItem extends EditorItem<DatabaseEditorPlayable> implements Prioritized {

    /**
     * Row key: read from the "_id" column in the Cursor constructor; reels built with the argument
     * constructor keep 0 until setDatabaseId is called. equals compares it.
     */
    private long databaseId;

    /**
     * Starts as an empty object and is replaced only when the "deviceInfo" column or parcel string
     * parses; it is stored as a string everywhere it is written.
     */
    private JSONObject deviceInfo = new JSONObject();
    
    /**
     * Stays an empty list unless the "tags" column holds a non-empty JSON array.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * Reel-level status; computeUploadState uses it as a floor under the clips' statuses. It is
     * not written to content values or JSON, so a reel loaded from a cursor starts at NOT_STARTED.
     */
    private volatile MediaItem.ItemStatus uploadState;

    private volatile String editVideoId;

    private String editId;
    
    private boolean sufferedError;
    
    private boolean waitingForYouTube;
    
    private final String usersId;
    
    private boolean finalEdit;
    
    private boolean quickUpload;
    
    /**
     * Boxed, but writeToParcel unboxes it with writeInt, so it must hold a value when the item is
     * parcelled.
     */
    private volatile Integer editProgress;

    /**
     * Set only through setUploadStarted; it is absent from content values, JSON and parcel, so a
     * reloaded or unparcelled reel reports false.
     */
    private volatile Boolean uploadStarted = false;
    
    /**
     * Builds a reel that has no row yet: databaseId stays 0, progress is 0, the status is
     * NOT_STARTED and the edit and video ids are null.
     */
    public DatabaseEditorItem(String id, ArrayList<DatabaseEditorPlayable> list, Long dateTaken, String usersId,
                              String locality, double latitude, double longitude, String campaignId,
                              boolean finalEdit, boolean quickUpload) {
        super(id, campaignId, list, "", dateTaken, false,
                false, false, true, locality, latitude, longitude, false);
        editProgress = 0;
        uploadState = MediaItem.ItemStatus.NOT_STARTED;
        editVideoId = null;
        editId = null;
        sufferedError = false;
        waitingForYouTube = false;
        this.usersId = usersId;
        this.finalEdit = finalEdit;
        this.quickUpload = quickUpload;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public void setEditId(String editId) {
        this.editId = editId;
    }

    public void setEditProgress(Integer editProgress) {
        this.editProgress = editProgress;
    }

    public void setUploadState(MediaItem.ItemStatus uploadState) {
        this.uploadState = uploadState;
    }

    public void setEditVideoId(String editVideoId) {
        this.editVideoId = editVideoId;
    }

    public void setSufferedError(boolean sufferedError) {
        this.sufferedError = sufferedError;
    }
    
    public void setUploadStarted(Boolean started) {
    	uploadStarted = started;
    }
    
    /**
     * Set the upload state of every playable in this reel.
     */
    public void propagateUploadState(MediaItem.ItemStatus state) {
		for (DatabaseEditorPlayable playable : this) {
			playable.setUploadState(state);
		}
	}

    public void setWaitingForYouTube(boolean waitingForYouTube) {
        this.waitingForYouTube = waitingForYouTube;
    }

    /**
     * Builds an item from a cursor row of an editor reel query.
     *
     * @param cursor The cursor from an editor reel SQL query.
     */
    public DatabaseEditorItem(Cursor cursor) {
        // Every column read below must exist in the row, since Android returns -1 from
        // getColumnIndex for an unknown name and the getters then fail; the names match the keys
        // in toContentValues.
        super(cursor.getString(cursor.getColumnIndex("editReelId")),
                cursor.getString(cursor.getColumnIndex("campaignId")));

        editProgress = 0;
        uploadState = MediaItem.ItemStatus.NOT_STARTED;
        editVideoId = null;
        editId = null;
        sufferedError = false;
        waitingForYouTube = false;

        final String editTitle = cursor.getString(cursor.getColumnIndex("editTitle"));
        final Long dateTaken = cursor.getLong(cursor.getColumnIndex("dateTaken"));
        final boolean shareEditFacebook = cursor.getInt(cursor.getColumnIndex("shareEditFacebook")) != 0;
        final boolean shareEditGallery = cursor.getInt(cursor.getColumnIndex("shareEditGallery")) != 0;
        final boolean shareEditTwitter = cursor.getInt(cursor.getColumnIndex("shareEditTwitter")) != 0;
        final boolean shareEditYouTube = cursor.getInt(cursor.getColumnIndex("shareEditYouTube")) != 0;
        final boolean shareComplete = cursor.getInt(cursor.getColumnIndex("shareComplete")) != 0;
        final double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        final double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        final String locality = cursor.getString(cursor.getColumnIndex("locality"));
        ArrayList<DatabaseEditorPlayable> list = new ArrayList<>();

        // A JSONException stops parsing at the bad entry but keeps earlier clips: with a malformed
        // third entry, the reel is built from the first two.
        try {
            JSONArray playables = new JSONArray(cursor.getString(cursor.getColumnIndex("playables")));

            for (int playableIndex = 0; playableIndex < playables.length(); playableIndex++) {
                JSONObject playableObject = playables.getJSONObject(playableIndex);
                DatabaseEditorPlayable playable;

                // A missing "youTube" key throws here and ends parsing like any other JSON error;
                // true picks the constructor that also reads a storage type.
                if (playableObject.getBoolean("youTube")) {
                    playable = new DatabaseEditorPlayable(playableObject, true);
                }
                else {
                    playable = new DatabaseEditorPlayable(playableObject);
                }
                list.add(playable);
            }

        } catch (JSONException exception) {
            Logger2.logError("DatabaseEditorItem", "DatabaseEditorItem: JSONException", exception);
        }

        // Runs after the clip list is complete, so the reel receives every clip that parsed.
        initialize(list, editTitle, dateTaken, shareEditFacebook, shareEditTwitter, shareEditYouTube,
                shareEditGallery, locality, latitude, longitude, shareComplete);

        final String musicAsset = cursor.getString(cursor.getColumnIndex("musicAsset"));
        final String musicGenre = cursor.getString(cursor.getColumnIndex("musicGenre"));
        int filterId = cursor.getInt(cursor.getColumnIndex("filter"));
        int musicLevel = cursor.getInt(cursor.getColumnIndex("musicLevel"));
        int videoLevel = cursor.getInt(cursor.getColumnIndex("videoLevel"));
        
        setMusic(musicAsset, musicGenre);
        setFilter(filterId);
        setMusicLevel(musicLevel);
        setVideoLevel(videoLevel);

        // These fields are final or plain, so they are filled straight from the row rather than
        // through initialize.
        databaseId = cursor.getLong(cursor.getColumnIndex("_id"));
        usersId = cursor.getString(cursor.getColumnIndex("usersId"));
        finalEdit = cursor.getInt(cursor.getColumnIndex("finalEdit")) != 0;
        quickUpload = cursor.getInt(cursor.getColumnIndex("quickUpload")) != 0;

        sufferedError = cursor.getInt(cursor.getColumnIndex("sufferedError")) != 0;
        waitingForYouTube = cursor.getInt(cursor.getColumnIndex("waitingForYouTube")) != 0;
        editVideoId = cursor.getString(cursor.getColumnIndex("editVideoId"));
        editId = cursor.getString(cursor.getColumnIndex("editId"));
        // deviceInfo and tags share one try: if "deviceInfo" fails to parse, tags are never read
        // and stay empty.
        try {
            deviceInfo = new JSONObject(cursor.getString(cursor.getColumnIndex("deviceInfo")));
            String tagString = cursor.getString(cursor.getColumnIndex("tags"));
            // A null or empty tag string leaves the default empty list.
            if (!TextUtils.isEmpty(tagString)) {
                JSONArray tagArray = new JSONArray(tagString);
                tags = new ArrayList<>();
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(tagArray.getString(i));
                }
            }
        } catch (JSONException ex) {
            Logger2.logError("DatabaseEditorItem", "DatabaseEditorItem: JSONException", ex);
        }
        // Edit progress is not a stored column, so every reel read from the database restarts at
        // 0.
        setEditProgress(0);
    }

    /**
     * Create a {@code Playable} for the local edit video file.  If a local edit file doesn't
     * exist then null is returned.
     *
     * @param context Any {@code Context}.
     * @return Playable local reference to a local edit video file.
     */
    public Playable createLocalPlayable(Context context) {
        // The file location depends on title, identifier and the gallery-share flag, so changing
        // any of these points at a different file; absence yields null.
        File video = AppStorage.getVideoFile(context, getTitle(), getIdentifier(), isShareGallery());

        if (!video.exists()) {
            return null;
        }

        Uri thumbnail = Uri.fromFile(AppStorage.getVideoThumbFile(context, getIdentifier()));
        // This local variable shadows the field, so the playable carries the user id from
        // preferences, not the reel's stored one.
        String usersId =  new AppPreferences(context).getUsersId();
        return new Playable(video.getAbsolutePath(), 0, 9999999, thumbnail, Playable.PlayableType.LOCAL_EDIT,
                getEditId(), usersId, getTitle(), getTimestamp());
    }

    /**
     * Compute the progress of this reel's upload.  Without a snapshot the stored edit progress is
     * returned.  Otherwise the progress of the constituent playables is averaged; unless this is a
     * quick upload, the edit progress counts as much as the playables.
     *
     * @param progressSnapshot Whether to compute the progress from the constituent playables.
     * @return Evaluated progress of upload.
     */
    public Integer getProgress(boolean progressSnapshot) {

        if (!progressSnapshot) {
            return getEditProgress();
        }

        // An empty reel reports 0 even when edit progress is set.
        if (isEmpty()) {
            return 0;
        }
        else {
            int summer = 0;
            
            for (DatabaseEditorPlayable playable : this) {
                summer += playable.getProgress();
            }

            if (getQuickUpload()) {
                return Math.round((float) summer / (float) size());
            }
            else {
                // Edit progress is weighted as one share per clip. Example: clips at 40 and 60
                // with edit progress 20 give 100 + 20*2 = 140, then 140/4 = 35. A quick upload
                // with the same clips returns 100/2 = 50.
                int summedWithEditProgress = summer + getEditProgress() * size();

                return Math.round((float) summedWithEditProgress / (float) (size() * 2));
            }
        }
    }

    /* -- Getters -- */

    public long getDatabaseId() {
        return databaseId;
    }

    public JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public String getEditId() {
        return editId;
    }

    public Integer getEditProgress() {
        return editProgress;
    }

    public MediaItem.ItemStatus getUploadState() {
        return uploadState;
    }

    public String getEditVideoId() {
        return editVideoId;
    }

    /* -- Object Interface Overrides -- */

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        final DatabaseEditorItem that = (DatabaseEditorItem) o;

        if (this.databaseId != that.databaseId) {
            return false;
        }
        if (!this.usersId.equals(that.usersId)) {
            return false;
        }
        if (!this.getCampaignId().equals(that.getCampaignId())) {
            return false;
        }
        return this.getIdentifier().equals(that.getIdentifier());
    }

    @Override
    public JSONObject toJson() {
        // Adds this class's fields on top of the parent's JSON. A null editId is written as the
        // string "null", while org.json drops the key for a null editVideoId.
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("databaseId", databaseId);
            jsonObject.put("deviceInfo", deviceInfo.toString());
            jsonObject.put("tags", tags);
            jsonObject.put("editProgress", editProgress);
            jsonObject.put("editId", editId == null ? "null" : editId);
            jsonObject.put("editVideoId", editVideoId);
            jsonObject.put("sufferedError", sufferedError);
            jsonObject.put("waitingForYouTube", waitingForYouTube);
            jsonObject.put("usersId", usersId);
            jsonObject.put("finalEdit", finalEdit);
            jsonObject.put("quickUpload", quickUpload);

        }
        catch (JSONException e) {
            Logger2.logError("DatabaseEditorItem", "DatabaseEditorItem:toJSON: JSONException", e);
        }

        return jsonObject;
    }


    /**
     * Build database content values from this item.
     *
     * @return Database content values contain editor item values.
     */
    public ContentValues toContentValues() {
        // Keys mirror the columns read by the Cursor constructor; booleans are stored through
        // ContentValues and read back as int != 0. Edit progress and upload state are not stored.
        JSONArray tagsJSON = new JSONArray(getTags());
        JSONArray playablesJSON = new JSONArray();

        for (DatabaseEditorPlayable playable : this) {
            playablesJSON.put(playable.toJson());
        }

        ContentValues content = new ContentValues();
        content.put("campaignId", getCampaignId());
        content.put("finalEdit", getFinalEdit());
        content.put("filter", getFilter());
        content.put("editReelId", getIdentifier());
        content.put("editId", getEditId());
        content.put("musicAsset", (String) getMusicIdAndGenre().first);
        content.put("musicGenre", (String) getMusicIdAndGenre().second);
        content.put("musicLevel", getMusicLevel());
        content.put("latitude", getLatitude());
        content.put("longitude", getLongitude());
        content.put("locality", getLocality());
        content.put("playables", playablesJSON.toString());
        content.put("quickUpload", getQuickUpload());
        content.put("shareComplete", isShareComplete());
        content.put("shareEditFacebook", isShareFacebook());
        content.put("shareEditGallery", isShareGallery());
        content.put("shareEditTwitter", isShareTwitter());
        content.put("shareEditYouTube", isShareYouTube());
        content.put("dateTaken", getTimestamp());
        content.put("editTitle", getTitle());
        content.put("deviceInfo", getDeviceInfo().toString());
        content.put("editVideoId", getEditVideoId());
        content.put("sufferedError", getSufferedError());
        content.put("tags", tagsJSON.toString());
        content.put("usersId", getUsersId());
        content.put("videoLevel", getVideoLevel());
        content.put("waitingForYouTube", getWaitingForYouTube());

        return content;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public List<String> getTags() {
        return tags;
    }

	public MediaItem.ItemStatus computeUploadState() {
		if (size() == 0) {
			return MediaItem.ItemStatus.NOT_STARTED;
		}
		else {
			// Takes the clip status that is greatest under StatusComparator, then compares it with
			// the reel's own status by enum order, returning the reel status when it comes later.
			// An empty reel returns NOT_STARTED without looking at the reel status.
			MediaItem.ItemStatus stateOfMostAdvancedChild = Collections.max(this,
					new MediaItem.StatusComparator()).getStatus();
			if (stateOfMostAdvancedChild.compareTo(getUploadState()) < 0) {
				return getUploadState();
			}
			else {
				return stateOfMostAdvancedChild;
			}
		}
	}
	
	public String getUsersId() {
		return usersId;
	}

	/* -- Parcelable implementation -- */

    public static final Creator<DatabaseEditorItem> CREATOR = new Creator<DatabaseEditorItem>() {

		@Override
		public DatabaseEditorItem createFromParcel(Parcel in) {
			return new DatabaseEditorItem(in);
		}

		@Override
		public DatabaseEditorItem[] newArray(int size) {
			return new DatabaseEditorItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field for field; booleans go out as single
		// bytes.
		super.writeToParcel(dest, flags);
		dest.writeString(deviceInfo.toString());
		dest.writeList(tags);
		dest.writeInt(editProgress);
		dest.writeSerializable(uploadState);
		dest.writeString(editVideoId);
		dest.writeString(editId);
		dest.writeByte((byte) (sufferedError ? 1 : 0));
		dest.writeByte((byte) (waitingForYouTube ? 1 : 0));
		dest.writeString(usersId);
		dest.writeByte((byte) (finalEdit ? 1 : 0));
		dest.writeByte((byte) (quickUpload ? 1 : 0));
		dest.writeLong(databaseId);
	}

	/**
	 * Field initializers run after super(in), so tags is a fresh empty list that readList fills.
	 */
	public DatabaseEditorItem(Parcel in) {
		super(in);
		try {
			// readString has already consumed the value, so a parse failure falls back to an empty
			// object without shifting the later reads.
			deviceInfo = new JSONObject(in.readString());
		} catch (JSONException e) {
			Logger2.logError("DatabaseEditorItem", "DatabaseEditorItem: JSONException", e);
			deviceInfo = new JSONObject();
		}
		in.readList(tags, String.class.getClassLoader());
		editProgress = in.readInt();
		uploadState = (MediaItem.ItemStatus) in.readSerializable();
		editVideoId = in.readString();
		editId = in.readString();
		sufferedError = in.readByte() != 0;
		waitingForYouTube = in.readByte() != 0;
		usersId = in.readString();
		finalEdit = in.readByte() != 0;
		quickUpload = in.readByte() != 0;
		databaseId = in.readLong();
	}

	public boolean getSufferedError() {
		return sufferedError;
	}
	
	public boolean getFinalEdit() {
		return finalEdit;
	}
	
	public boolean getQuickUpload() {
		return quickUpload;
	}

	public Boolean getUploadStarted() {
		return uploadStarted;
	}

	public boolean getWaitingForYouTube() {
		return waitingForYouTube;
	}
}
