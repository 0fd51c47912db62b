/*
 * Carries the optional "creator_waitlist_enabled" setting as a boxed Boolean, so an absent key
 * stays null. That lets callers tell "not sent" apart from false. Equality and hashing treat null
 * as its own value.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class WaitlistSettingsResponse extends BaseResponse {

    @SerializedName("creator_waitlist_enabled")
    private Boolean creatorWaitlistEnabled;

    public final Boolean getCreatorWaitlistEnabled() {
        return this.creatorWaitlistEnabled;
    }

    @Override
    public String toString() {
        return "WaitlistSettingsResponse(enabled=" + this.creatorWaitlistEnabled + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaitlistSettingsResponse)) {
            return false;
        }
        // Two nulls are equal, but null never equals false.
        return Intrinsics.areEqual(this.creatorWaitlistEnabled, ((WaitlistSettingsResponse) obj).creatorWaitlistEnabled);
    }

    @Override
    public int hashCode() {
        Boolean bool = this.creatorWaitlistEnabled;
        // Null hashes to 0, while true and false use Boolean's own hash values.
        return bool == null ? 0 : bool.hashCode();
    }
}
