/*
 * Holds an immutable set of user adjustments: a start and end time in milliseconds, a rotation
 * value and an optional PlaybackRate, with conversion to and from Parcel and JSONObject. The
 * nested rate travels inside the same Parcel through writeParcelable and readParcelable. In JSON
 * it sits under the playbackRate key, using PlaybackRate's own toJSON and jsonParser. Reading must
 * follow the write order: startMs, endMs, rotation, then the rate.
 */
package com.cytevo.android.sauce.feed.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class UserAdjustments implements Parcelable {

    public static final JsonParser jsonParser = new JsonParser();

    public static final Creator<UserAdjustments> CREATOR = new Creator<UserAdjustments>() {
        @Override
        public UserAdjustments createFromParcel(Parcel in) {
            return new UserAdjustments(in);
        }

        @Override
        public UserAdjustments[] newArray(int size) {
            return new UserAdjustments[size];
        }
    };

    private final int startMs;
    private final int endMs;
    private final int rotation;

    private final PlaybackRate playbackRate;

    private UserAdjustments(Parcel in) {
        // PlaybackRate's class loader lets the nested Parcelable be resolved. A null rate written
        // by writeToParcel reads back as null.
        this(in.readInt(),
                in.readInt(),
                in.readInt(),
                (PlaybackRate) in.readParcelable(PlaybackRate.class.getClassLoader()));
    }

    public UserAdjustments(int startMs, int endMs, int rotation, PlaybackRate playbackRate) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.rotation = rotation;
        this.playbackRate = playbackRate;
    }

    public int getEndMs() {
        return endMs;
    }

    public PlaybackRate getPlaybackRate() {
        return playbackRate;
    }

    public int getRotation() {
        return rotation;
    }

    public int getStartMs() {
        return startMs;
    }

    @Override
    public String toString() {
        String string = toJSON().toString();
        return string;
    }

    public final JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("startMs", startMs);
            obj.put("endMs", endMs);
            obj.put("rotation", rotation);
            // When there is no rate, the playbackRate key is left out entirely, and fromJSON maps
            // that absence back to null.
            if (playbackRate != null)
                obj.put("playbackRate", playbackRate.toJSON());
        } catch (JSONException e) {
            Logger2.error("UserAdjustments", "toJSON: JSONException", e);
        }
        return obj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startMs);
        dest.writeInt(endMs);
        dest.writeInt(rotation);
        dest.writeParcelable(playbackRate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class JsonParser {

        private JsonParser() {
        }

        public final UserAdjustments fromJSON(JSONObject json) {
            try {
                // optJSONObject yields null for an absent or non-object value, so the rate stays
                // optional. If the nested parse fails, it also yields null and the adjustments are
                // still built without a rate. A missing startMs, endMs or rotation instead makes
                // the whole result null after logging.
                JSONObject playbackRateObj = json.optJSONObject("playbackRate");
                PlaybackRate playbackRate = playbackRateObj != null
                        ? PlaybackRate.jsonParser.fromJSON(playbackRateObj)
                        : null;

                return new UserAdjustments(
                        json.getInt("startMs"),
                        json.getInt("endMs"),
                        json.getInt("rotation"),
                        playbackRate);
            } catch (JSONException e) {
                Logger2.error("UserAdjustments", "fromJSON: JSONException", e);
                return null;
            }
        }

    }

}
