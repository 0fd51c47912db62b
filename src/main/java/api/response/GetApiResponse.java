/*
 * Gson-mapped response body holding a single "count" value. It has value semantics: equals,
 * hashCode and toString all depend only on count.
 */
package api.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class GetApiResponse {
    @SerializedName("count")
    private Integer count;

    public final Integer getCount() {
        return count;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof GetApiResponse))
            return false;
        GetApiResponse gapi = (GetApiResponse)o;
        // Intrinsics.areEqual is null-safe, so two responses that both lack a count are equal.
        if (!Intrinsics.areEqual(this.count, gapi.count))
            return false;
        return true;
    }

    public int hashCode() {
        // Returns 0 for a null count, which keeps hashCode consistent with equals.
        return (this.count == null) ? 0 : this.count.hashCode();
    }

    public String toString() {
        return "GetApiResponse(count=" + this.count + ")";
    }
}
