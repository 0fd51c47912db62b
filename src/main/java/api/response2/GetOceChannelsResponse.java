/*
 * Gson model of the OCE channel list, which callers receive as NamedContainer entries.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import app.oce.NamedContainer;

/**
 * OCE channels list; each entry has the id, name and description of a {@link Repository}.
 */
public final class GetOceChannelsResponse extends BaseResponse {

    @SerializedName("channels")
    private List<Repository> channels;

    /**
     * Read as NamedContainer items, the element type the OCE selectors hold.
     */
    @SuppressWarnings("unchecked")
    public final List<NamedContainer> getChannels() {
        // An unchecked raw cast that returns the list Gson filled, not a copy; it is null when the
        // reply has no channels field.
        return (List) this.channels;
    }

    @Override
    public String toString() {
        return "GetOceChannelsResponse(channels=" + this.channels + ')';
    }
}
