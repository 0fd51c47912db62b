/*
 * Carries the waitlist count from the "waiting_count" key as a boxed Integer, so a missing key
 * stays null rather than 0.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class WaitlistCountResponse extends BaseResponse {

    @SerializedName("waiting_count")
    private Integer waitingCount;

    public final Integer getWaitingCount() {
        return this.waitingCount;
    }

    @Override
    public String toString() {
        return "WaitlistCountResponse(count=" + this.waitingCount + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaitlistCountResponse)) {
            return false;
        }
        // Compares the boxed values; two nulls are equal.
        return Intrinsics.areEqual(this.waitingCount, ((WaitlistCountResponse) obj).waitingCount);
    }

    @Override
    public int hashCode() {
        Integer count = this.waitingCount;
        // A null count hashes to 0.
        return count == null ? 0 : count.hashCode();
    }
}
