package com.cytevo.android.editor;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.common.upload.StorageType;

import app.core2.ExitTransition;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Represents a video item in the editor. The video item has a full duration and adjustable start
 * and end times.
 */
public class EditorPlayable extends BasePlayable {

    /**
     * Required by Parcelable. It rebuilds the object through the EditorPlayable(Parcel)
     * constructor, so both must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<EditorPlayable> CREATOR
            = new Parcelable.Creator<EditorPlayable>() {

        @Override
        public EditorPlayable createFromParcel(Parcel in) {
            return new EditorPlayable(in);
        }

        @Override
        public EditorPlayable[] newArray(int size) {
            return new EditorPlayable[size];
        }
    };

    /**
     * Length of the whole source video, kept apart from the start/end range the base class holds.
     */
    private final int fullDurationMs;

    // The adjusted times represent the range within the original video that is used.
    // Note:  If the adjusted times are not set (-1), the start and end times of the
    //   original video are returned instead.
    private int adjustedStartMs = -1;
    private int adjustedEndMs = -1;

    // Optional slow motion range and its rate; -1 means unset.
    private int slowmoStartMs = -1;
    /**
     * Unlike the adjusted times, the slow-motion getters return -1 as is, so callers must test for
     * it themselves.
     */
    private int slowmoEndMs = -1;
    /**
     * Default rate used once a slow-motion range is set.
     */
    private float slowmoRate = 0.5f;

    // Rotation applied to the video.
    private float rotation = 0;

    // Volume fractions for the music and for the video's own audio.
    private float musicVolumeFraction = 1f;
    private float videoVolumeFraction = 1f;

    // The location of the video. The default value is 0,0
    private double latitude = 0;
    /**
     * 0,0 is both the default and a valid location, so an unset location cannot be told apart from
     * one at 0,0.
     */
    private double longitude = 0;

    // The transition attached to the end of the video
    private ExitTransition exitTransition = ExitTransition.INSTANT;

    // The inherent rotation of the video.
    private final int inherentRotation;


    // The path to a still image, or null if none.
    private final String imagePath;

    // Optionally, the path where the uncompressed video resides.
    private String uncompressedPath;

    public EditorPlayable(String filename,
                          int startMs, int endMs,
                          Uri thumbnail,
                          String localPath,
                          int duration,
                          int inherentRotation,
                          String imagePath) {
        super(filename, startMs, endMs, thumbnail, localPath);
        this.fullDurationMs = duration;
        this.inherentRotation = inherentRotation;
        this.imagePath = imagePath;
    }

    public EditorPlayable(String filename,
                          StorageType storageType,
                          int startMs, int endMs,
                          Uri thumbnail,
                          String localPath,
                          int duration,
                          int inherentRotation,
                          String imagePath) {
        super(filename, storageType, startMs, endMs, thumbnail, localPath);
        this.fullDurationMs = duration;
        this.inherentRotation = inherentRotation;
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // Keys here must not collide with those the base class puts, or they overwrite its
            // values.
            jsonObject.put("fullDurationMs", fullDurationMs);

            jsonObject.put("adjustedStartMs", adjustedStartMs);
            jsonObject.put("adjustedEndMs", adjustedEndMs);

            jsonObject.put("slowmoStartMs", slowmoStartMs);
            jsonObject.put("slowmoRate", slowmoRate);
            jsonObject.put("slowmoEndMs", slowmoEndMs);
            jsonObject.put("rotation", rotation);

            jsonObject.put("musicVolumeFraction", musicVolumeFraction);
            jsonObject.put("videoVolumeFraction", videoVolumeFraction);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("inherentRotation", inherentRotation);
            // Putting a null value removes the key in org.json, so a missing imagePath leaves no
            // "imagePath" entry.
            jsonObject.put("imagePath", imagePath);
            if (uncompressedPath != null) {
                jsonObject.put("uncompressedPath", uncompressedPath);
            }
            // The transition is nested as its own JSON object, not flattened into this one.
            jsonObject.put("exitTransition", exitTransition.toJSON());
        } catch (JSONException e) {
            // A non-finite float or double makes put throw. The keys put before that point are
            // still returned.
            Logger2.error("EditorPlayable", "toString: JSONException", e);
        }
        return jsonObject;
    }

    public int getAdjustedEndMs() {
        // -1 means "not trimmed", so the base end time is used. An adjusted time of -1 can
        // therefore never be stored.
        if (adjustedEndMs == -1) {
            return getEndMs();
        } else {
            return adjustedEndMs;
        }
    }

    public int getAdjustedStartMs() {
        // Same -1 fallback as getAdjustedEndMs, here to the base start time.
        if (adjustedStartMs == -1) {
            return getStartMs();
        } else {
            return adjustedStartMs;
        }
    }

    public ExitTransition getExitTransition() {
        return exitTransition;
    }

    public int getFullDurationMs() {
        return fullDurationMs;
    }

    /**
     * Get the path to a still image file, or null if none.
     */
    public String getImagePath() {
        return imagePath;
    }

    public int getInherentRotation() {
        return inherentRotation;
    }

    public Pair<Double, Double> getLocation() {
        return new Pair<>(latitude, longitude);
    }

    public float getMusicVolumeFraction() {
        return musicVolumeFraction;
    }

    public float getRotation() {
        return rotation;
    }

    public int getSlowmoEndMs() {
        return slowmoEndMs;
    }

    public float getSlowmoRate() {
        return slowmoRate;
    }

    public int getSlowmoStartMs() {
        return slowmoStartMs;
    }

    /**
     * The optional path to the uncompressed version of the video file, or null if none.
     */
    public String getUncompressedPath() {
        return uncompressedPath;
    }

    public float getVideoVolumeFraction() {
        return videoVolumeFraction;
    }

    /**
     * Passing -1 restores the fallback to the base end time.
     */
    public void setAdjustedEndMs(int adjustedEndMs) {
        this.adjustedEndMs = adjustedEndMs;
    }

    public void setAdjustedStartMs(int adjustedStartMs) {
        this.adjustedStartMs = adjustedStartMs;
    }

    public void setExitTransition(ExitTransition exitTransition) {
        this.exitTransition = exitTransition;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Set the volume fraction for the music playing during this clip.
     */
    public void setMusicVolumeFraction(float musicVolumeFraction) {
        this.musicVolumeFraction = musicVolumeFraction;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSlowmoEndMs(int slowmoEndMs) {
        this.slowmoEndMs = slowmoEndMs;
    }

    public void setSlowmoRate(float slowmoRate) {
        this.slowmoRate = slowmoRate;
    }

    public void setSlowmoStartMs(int slowmoStartMs) {
        this.slowmoStartMs = slowmoStartMs;
    }

    public void setUncompressedPath(String uncompressedPath) {
        this.uncompressedPath = uncompressedPath;
    }

    public void setVideoVolumeFraction(float videoVolumeFraction) {
        this.videoVolumeFraction = videoVolumeFraction;
    }

    public boolean hasImagePath() {
        return imagePath != null;
    }

    @Override
    public String toString() {
        // Builds a new JSON object on every call.
        return toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields go first. Every write below must match, in order and type, the reads in
        // EditorPlayable(Parcel), and subclasses append after them.
        super.writeToParcel(out, flags);

        out.writeInt(fullDurationMs);

        out.writeInt(adjustedStartMs);
        out.writeInt(adjustedEndMs);

        out.writeInt(slowmoStartMs);
        // slowmoRate sits between the two slow-motion times. Keep this order on both sides.
        out.writeFloat(slowmoRate);
        out.writeInt(slowmoEndMs);
        out.writeFloat(rotation);

        out.writeFloat(musicVolumeFraction);
        out.writeFloat(videoVolumeFraction);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(inherentRotation);
        out.writeString(imagePath);
        out.writeString(uncompressedPath);
        // The transition travels as a JSON string and is rebuilt with ExitTransition.fromJSON.
        out.writeString(exitTransition.toJSON().toString());
    }

    /**
     * Reconstruct an item from the data persisted by #writeToParcel.  The data is then accessible
     * via the getter methods, just as with any other instance of {@link EditorPlayable}.
     */
    public EditorPlayable(Parcel in) {
        // Reads the base fields first, so the cursor sits at fullDurationMs for the reads below.
        super(in);

        fullDurationMs = in.readInt();

        adjustedStartMs = in.readInt();
        adjustedEndMs = in.readInt();

        slowmoStartMs = in.readInt();
        slowmoRate = in.readFloat();
        slowmoEndMs = in.readInt();
        rotation = in.readFloat();

        musicVolumeFraction = in.readFloat();
        videoVolumeFraction = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        inherentRotation = in.readInt();
        imagePath = in.readString();
        uncompressedPath = in.readString();
        exitTransition = ExitTransition.fromJSON(in.readString());
    }
}
