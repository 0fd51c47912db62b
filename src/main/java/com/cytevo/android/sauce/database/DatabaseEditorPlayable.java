/*
 * Holds one clip of a database reel: the editor clip settings plus upload bookkeeping (status,
 * progress, remote video id, timestamp). It can be built from explicit arguments, copied from
 * another EditorPlayable, parsed from a JSON object stored in the reel's "playables" column, or
 * read from a Parcel. Both JSON constructors share applyJson, and toJson writes the extra upload
 * fields on top of the parent's output. getStatus exposes the upload status that
 * DatabaseEditorItem compares when it computes the reel status.
 */
package com.cytevo.android.sauce.database;

import android.net.Uri;
import android.os.Parcel;
import android.util.Pair;

import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.editor.EditorPlayable;

import app.core2.ExitTransition;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import app.media3.MediaItem;

public class DatabaseEditorPlayable extends EditorPlayable implements MediaItem {

    /**
     * Stays -1 unless JSON or a parcel supplies a value; the argument and copy constructors leave
     * it at -1.
     */
    private long timestamp = -1L;

    private volatile ItemStatus uploadState = ItemStatus.NOT_STARTED;

    /**
     * Boxed, but writeToParcel unboxes it with writeInt, so it must not be null when the clip is
     * parcelled.
     */
    private volatile Integer progress = 0;

    /**
     * toJson writes null as "", and applyJson reads that back, so a clip with no id comes back
     * from JSON with an empty string instead of null.
     */
    private volatile String videoId = null;

    public DatabaseEditorPlayable(String videoPath,
                                  int startMs,
                                  int endMs,
                                  Uri thumbnail,
                                  String id,
                                  int fullDurationMs,
                                  int inherentVideoRotation,
                                  String imagePath) {
        super(videoPath, startMs, endMs, thumbnail, id, fullDurationMs, inherentVideoRotation, imagePath);
    }

    public DatabaseEditorPlayable(String videoPath,
                                  StorageType storageType,
                                  int startMs,
                                  int endMs,
                                  Uri thumbnail,
                                  String id,
                                  int fullDurationMs,
                                  int inherentVideoRotation,
                                  String imagePath) {
        super(videoPath, storageType, startMs, endMs, thumbnail, id, fullDurationMs, inherentVideoRotation, imagePath);
    }


    /**
     * Copies edit settings only: upload status, progress, video id and timestamp keep their
     * defaults. getLocation must return a pair, and the uncompressed path is copied only when one
     * is set.
     */
    public DatabaseEditorPlayable(EditorPlayable playable) {
        super(playable.getVideoPath(),
                playable.getStartMs(),
                playable.getEndMs(),
                playable.getThumbnail(),
                playable.getId(),
                playable.getFullDurationMs(),
                playable.getInherentRotation(),
                playable.getImagePath());
        setAdjustedStartMs(playable.getAdjustedStartMs());
        setAdjustedEndMs(playable.getAdjustedEndMs());
        setSlowmoStartMs(playable.getSlowmoStartMs());
        setSlowmoEndMs(playable.getSlowmoEndMs());
        setSlowmoRate(playable.getSlowmoRate());
        setRotation(playable.getRotation());
        setVideoVolumeFraction(playable.getVideoVolumeFraction());
        setMusicVolumeFraction(playable.getMusicVolumeFraction());
        setExitTransition(playable.getExitTransition());
        Pair<Double, Double> locationPair = playable.getLocation();
        setLocation(locationPair.first, locationPair.second);

        if (playable.getUncompressedPath() != null) {
            setUncompressedPath(playable.getUncompressedPath());
        }
    }

    /**
     * Optional keys fall back as follows: fullDurationMs to endMs (endMs 5000 with no
     * fullDurationMs gives 5000), inherentRotation to 0 and imagePath to null. Missing required
     * keys throw JSONException to the caller.
     */
    public DatabaseEditorPlayable(JSONObject jsonObject) throws JSONException {
        super(jsonObject.getString("videoPath"),
                jsonObject.getInt("startMs"),
                jsonObject.getInt("endMs"),
                Uri.parse(jsonObject.getString("thumbnail")),
                jsonObject.getString("id"),
                jsonObject.has("fullDurationMs")
                        ? jsonObject.getInt("fullDurationMs")
                        : jsonObject.getInt("endMs"),
                jsonObject.has("inherentRotation")
                        ? jsonObject.getInt("inherentRotation")
                        : 0,
                jsonObject.has("imagePath")
                        ? jsonObject.getString("imagePath")
                        : null);
        applyJson(jsonObject);
    }

    public DatabaseEditorPlayable(JSONObject jsonObject, boolean isYouTube) throws JSONException {
        // The storage type comes from "storageType", or from "yt" when the key is absent.
        super(jsonObject.getString("videoPath"),
                BasePlayable.parseStorageType(jsonObject.has("storageType")
                        ? jsonObject.getString("storageType")
                        : "yt"),
                jsonObject.getInt("startMs"),
                jsonObject.getInt("endMs"),
                Uri.parse(jsonObject.getString("thumbnail")),
                jsonObject.getString("id"),
                jsonObject.has("fullDurationMs")
                        ? jsonObject.getInt("fullDurationMs")
                        : jsonObject.getInt("endMs"),
                jsonObject.has("inherentRotation")
                        ? jsonObject.getInt("inherentRotation")
                        : 0,
                jsonObject.has("imagePath")
                        ? jsonObject.getString("imagePath")
                        : null);
        applyJson(jsonObject);
    }

    /**
     * Reads the extra fields in the order writeToParcel writes them, after the parent's own
     * fields.
     */
    public DatabaseEditorPlayable(Parcel in) {
        super(in);
        progress = in.readInt();
        uploadState = (ItemStatus) in.readSerializable();
        videoId = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Apply the edit settings, video id and timestamp stored in the JSON object.
     */
    private void applyJson(JSONObject jsonObject) throws JSONException {
        // The adjusted, slow-motion and rotation keys, plus "videoId" and "timestamp", are
        // required; the volume fractions are applied only when both are present. Progress and
        // uploadState written by toJson are never read here, so a clip loaded from JSON starts at
        // NOT_STARTED with progress 0.
        setAdjustedStartMs(jsonObject.getInt("adjustedStartMs"));
        setAdjustedEndMs(jsonObject.getInt("adjustedEndMs"));
        setSlowmoStartMs(jsonObject.getInt("slowmoStartMs"));
        setSlowmoEndMs(jsonObject.getInt("slowmoEndMs"));
        setSlowmoRate((float) jsonObject.getDouble("slowmoRate"));
        setRotation((float) jsonObject.getDouble("rotation"));

        if (jsonObject.has("videoVolumeFraction") && jsonObject.has("musicVolumeFraction")) {
            setVideoVolumeFraction((float) jsonObject.getDouble("videoVolumeFraction"));
            setMusicVolumeFraction((float) jsonObject.getDouble("musicVolumeFraction"));
        }

        if (jsonObject.has("latitude") && jsonObject.has("longitude")) {
            setLocation(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
        }
        if (jsonObject.has("uncompressedPath")) {
            setUncompressedPath(jsonObject.getString("uncompressedPath"));
        }
        if (jsonObject.has("exitTransition")) {
            setExitTransition(ExitTransition.fromJSON(jsonObject.getJSONObject("exitTransition")));
        }
        videoId = jsonObject.getString("videoId");
        timestamp = jsonObject.getLong("timestamp");
    }

    @Override
    public ItemStatus getStatus() {
        return uploadState;
    }

    @Override
    public JSONObject toJson() {
        // Extends the parent's JSON with upload fields; a put failure is logged, and the object is
        // returned with whatever was added before the failure.
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("progress", progress);
            jsonObject.put("uploadState", uploadState);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            jsonObject.put("timestamp", timestamp);

        } catch (JSONException e) {
            Logger2.logWarning("DatabaseEditorPlayable", "toString: JSONException", e);
        }

        return jsonObject;
    }

    public static final Creator<DatabaseEditorPlayable> CREATOR = new Creator<DatabaseEditorPlayable>() {

        @Override
        public DatabaseEditorPlayable createFromParcel(Parcel in) {
            return new DatabaseEditorPlayable(in);
        }

        @Override
        public DatabaseEditorPlayable[] newArray(int size) {
            return new DatabaseEditorPlayable[size];
        }
    };


	public Integer getProgress() {
		return progress;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public void setUploadState(ItemStatus state) {
		this.uploadState = state;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: progress, status, video id, then
        // timestamp.
        super.writeToParcel(dest, flags);
        dest.writeInt(progress);
        dest.writeSerializable(uploadState);
        dest.writeString(videoId);
        dest.writeLong(timestamp);
    }

}
