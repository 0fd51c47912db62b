/*
 * Carries an unread count, read from the "unread" key, on top of BaseResponse. The three
 * constructors all end in the one-argument form, which sets the count.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnreadResponse extends BaseResponse {

    @SerializedName("unread")
    private final int unread;

    public UnreadResponse(int unread) {
        // Passes nulls and the mask 7 to the BaseResponse constructor.
        super(null, null, null, 7, null);
        this.unread = unread;
    }

    public final int getUnread() {
        return this.unread;
    }

    @Override
    public String toString() {
        return "UnreadResponse(unread=" + this.unread + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnreadResponse)) {
            return false;
        }
        return this.unread == ((UnreadResponse) obj).unread;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.unread);
    }

    /**
     * The no-arg form sets mask bit 1, so the count becomes 0.
     */
    public UnreadResponse() {
        this(0, 1, null);
    }

    public UnreadResponse(int unread, int mask, DefaultConstructorMarker marker) {
        // When bit 1 of mask is set, the supplied value is ignored and 0 is used. For example,
        // mask 1 with unread 5 yields 0.
        this((mask & 1) != 0 ? 0 : unread);
    }
}
