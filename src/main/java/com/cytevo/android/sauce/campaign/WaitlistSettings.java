/*
 * Holds one nullable flag, whether the creator waitlist is enabled, read from JSON by Gson. equals
 * and hashCode are based on that flag, and null hashes to 0. The Parcel form keeps null apart from
 * false by writing a presence int before the value.
 */
package com.cytevo.android.sauce.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class WaitlistSettings implements Parcelable {
    public static final Parcelable.Creator<WaitlistSettings> CREATOR = new Creator();
    @SerializedName("creator_waitlist_enabled")
    private final Boolean creatorWaitlistEnabled;

    public WaitlistSettings(Boolean creatorWaitlistEnabled) {
        this.creatorWaitlistEnabled = creatorWaitlistEnabled;
    }

    public final Boolean getCreatorWaitlistEnabled() {
        return creatorWaitlistEnabled;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Two instances are equal when both flags are null or both hold the same value. An identical
     * reference returns true straight away.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof WaitlistSettings)) {
            return false;
        } else {
            WaitlistSettings toCompare = (WaitlistSettings) other;
            if (!Intrinsics.areEqual(this.creatorWaitlistEnabled, toCompare.creatorWaitlistEnabled)) return false;

        }
        return true;
    }

    public int hashCode() {
        Boolean enabled = this.creatorWaitlistEnabled;
        return enabled == null ? 0 : enabled.hashCode();
    }

    public String toString() {
        return "WaitlistSettings(creatorWaitlistEnabled=" + creatorWaitlistEnabled + ")";
    }


    /**
     * Layouts: null writes [0], true writes [1, 1] and false writes [1, 0]. The Creator reads the
     * first int to decide whether a second one follows.
     */
    public void writeToParcel(Parcel out, int flags) {
        Boolean enabled = this.creatorWaitlistEnabled;
        // presence flag, then the value
        if (enabled == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(enabled ? 1 : 0);
        }
    }

    public static final class Creator implements Parcelable.Creator<WaitlistSettings> {
        public final WaitlistSettings createFromParcel(Parcel parcel) {
            Boolean enabled;
            // A leading 0 means null, and nothing more is read. Otherwise any nonzero second int
            // reads as true.
            if (parcel.readInt() == 0) {
                enabled = null;
            } else {
                enabled = parcel.readInt() != 0;
            }
            return new WaitlistSettings(enabled);
        }

        public final WaitlistSettings[] newArray(int size) {
            return new WaitlistSettings[size];
        }
    }
}
