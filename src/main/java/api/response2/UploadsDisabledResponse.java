/*
 * Carries one flag, read from the "disabled" key, on top of BaseResponse. Every constructor path
 * ends in the one-argument form. Equality compares the flag only.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UploadsDisabledResponse extends BaseResponse {

    @SerializedName("disabled")
    private final boolean disabled;

    public UploadsDisabledResponse(boolean disabled) {
        // Passes nulls and the mask 7 to the BaseResponse constructor.
        super(null, null, null, 7, null);
        this.disabled = disabled;
    }

    public final boolean getDisabled() {
        return this.disabled;
    }

    @Override
    public String toString() {
        return "UploadsDisabledResponse(isDisabled=" + this.disabled + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadsDisabledResponse)) {
            return false;
        }
        return this.disabled == ((UploadsDisabledResponse) obj).disabled;
    }

    @Override
    public int hashCode() {
        // Hashes to 1 or 0 rather than using Boolean.hashCode, which is enough to stay consistent
        // with equals.
        boolean disabled = this.disabled;
        if (disabled) {
            return 1;
        }
        return 0;
    }

    /**
     * The no-arg form sets mask bit 1, which forces the flag to false.
     */
    public UploadsDisabledResponse() {
        this(false, 1, null);
    }

    public UploadsDisabledResponse(boolean disabled, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces the argument with false. For example, mask 1 with true still
        // stores false.
        this((mask & 1) != 0 ? false : disabled);
    }
}
