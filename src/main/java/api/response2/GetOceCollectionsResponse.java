/*
 * Gson model of the OCE collection list, which callers receive as NamedContainer entries rather
 * than Repository.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import app.oce.NamedContainer;

/**
 * OCE collections list; each entry has the id, name and description of a {@link Repository}.
 */
public final class GetOceCollectionsResponse extends BaseResponse {

    @SerializedName("collections")
    private List<Repository> collections;

    /**
     * Read as NamedContainer items, the element type the OCE selectors hold.
     */
    @SuppressWarnings("unchecked")
    public final List<NamedContainer> getCollections() {
        // An unchecked raw cast that returns the same list Gson filled, not a copy; it is null
        // when the reply has no collections field.
        return (List) this.collections;
    }

    @Override
    public String toString() {
        return "GetOceCollectionsResponse(collections=" + this.collections + ')';
    }
}
