/*
 * Holds an immutable playback rate that applies between a start time and an end time, both in
 * milliseconds, and converts it to and from an Android Parcel and a JSONObject. The Parcel
 * constructor must read startMs, endMs and rate in the same order that writeToParcel writes them.
 * Both toJSON and JsonParser.fromJSON use the JSON keys startMs, endMs and rate.
 */
package com.cytevo.android.sauce.feed.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class PlaybackRate implements Parcelable {

    /**
     * The parser's constructor is private, so code outside this class reaches fromJSON through
     * this shared instance.
     */
    public static final JsonParser jsonParser = new JsonParser();

    public static final Creator<PlaybackRate> CREATOR = new Creator<PlaybackRate>() {
        @Override
        public PlaybackRate createFromParcel(Parcel in) {
            return new PlaybackRate(in);
        }

        @Override
        public PlaybackRate[] newArray(int size) {
            return new PlaybackRate[size];
        }
    };

    private final int startMs;
    private final int endMs;
    private final float rate;

    private PlaybackRate(Parcel in) {
        // The reads follow the exact order of writeToParcel: two ints, then the float.
        this(in.readInt(), in.readInt(), in.readFloat());
    }

    public PlaybackRate(int startMs, int endMs, float rate) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.rate = rate;
    }

    public int getEndMs() {
        return endMs;
    }

    public float getRate() {
        return rate;
    }

    public int getStartMs() {
        return startMs;
    }

    public final JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        // If a put fails, the JSONException is logged and the object is returned as filled so far,
        // so callers get a partial object instead of an exception.
        try {
            obj.put("startMs", startMs);
            obj.put("endMs", endMs);
            obj.put("rate", Float.valueOf(rate));
        } catch (JSONException e) {
            Logger2.error("PlaybackRate", "toJSON: JSONException", e);
        }
        return obj;
    }

    @Override
    public String toString() {
        String string = toJSON().toString();
        return string;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startMs);
        dest.writeInt(endMs);
        dest.writeFloat(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class JsonParser {

        private JsonParser() {
        }

        public final PlaybackRate fromJSON(JSONObject json) {
            // A missing or non-numeric key raises JSONException, which is logged and turned into a
            // null result. The rate is read as a double and narrowed to float.
            try {
                return new PlaybackRate(
                        json.getInt("startMs"),
                        json.getInt("endMs"),
                        (float) json.getDouble("rate"));
            } catch (JSONException e) {
                Logger2.error("PlaybackRate", "fromJSON: JSONException", e);
                return null;
            }
        }

    }

}
