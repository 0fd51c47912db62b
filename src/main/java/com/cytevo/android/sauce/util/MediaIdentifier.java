/*
 * Value type naming a media item by a required reel id and an optional trick id, which can be
 * written to JSON, compared by value and passed through an Android Parcel. The constructor rejects
 * a null reel id. toJson writes the ids under the same keys the Gson annotations use.
 * writeToParcel and createFromParcel handle the ids in one shared order: reel first, then trick.
 */
package com.cytevo.android.sauce.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class MediaIdentifier implements Parcelable {

    /**
     * The serialized names match the keys that toJson writes, so Gson output and toJson output
     * share field names.
     */
    @SerializedName("reel_id")
    private final String reelId;

    @SerializedName("trick_id")
    private final String trickId;

    /**
     * A null reel id throws through the Kotlin null check; a null trick id is accepted.
     */
    public MediaIdentifier(String reelId, String trickId) {
        Intrinsics.checkNotNullParameter(reelId, "reelId");
        this.reelId = reelId;
        this.trickId = trickId;
    }

    public final String getReelId() {
        return reelId;
    }

    public final String getTrickId() {
        return trickId;
    }

    public final JSONObject toJson() throws JSONException {
        var json = new JSONObject();
        json.put("reel_id", reelId);
        // The trick id is only written when it has visible content
        if (trickId != null && !StringsKt.isBlank(trickId))
            json.put("trick_id", trickId);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MediaIdentifier)) return false;

        MediaIdentifier that = (MediaIdentifier) other;
        if (!Intrinsics.areEqual(reelId, that.reelId)) return false;
        if (!Intrinsics.areEqual(trickId, that.trickId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: with trickId null the result is reelId.hashCode() * 31, which agrees with
        // equals treating two null trick ids as equal.
        int i = reelId.hashCode();
        return i * 31 + (trickId != null ? trickId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MediaIdentifier(reelId=" + reelId + ", trickId=" + trickId + ')';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // createFromParcel must read the two strings in this same order.
        out.writeString(reelId);
        out.writeString(trickId);
    }

    public static final class ParcelCreator implements Parcelable.Creator<MediaIdentifier> {
        @Override
        public final MediaIdentifier createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new MediaIdentifier(parcel.readString(), parcel.readString());
        }

        @Override
        public final MediaIdentifier[] newArray(int size) {
            return new MediaIdentifier[size];
        }
    }

    public static final Parcelable.Creator<MediaIdentifier> CREATOR = new ParcelCreator();

}
