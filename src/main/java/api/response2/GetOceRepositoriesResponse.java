/*
 * Gson model of the OCE repository list, which callers receive as NamedContainer entries rather
 * than Repository.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import app.oce.NamedContainer;

/**
 * OCE repositories list; each entry has the id, name and description of a {@link Repository}.
 */
public final class GetOceRepositoriesResponse extends BaseResponse {

    @SerializedName("repositories")
    private List<Repository> repositories;

    /**
     * Read as NamedContainer items, the element type the OCE selectors hold.
     */
    @SuppressWarnings("unchecked")
    public final List<NamedContainer> getRepositories() {
        // An unchecked raw cast that returns the same list Gson filled, not a copy; it is null
        // when the reply has no repositories field.
        return (List) this.repositories;
    }

    @Override
    public String toString() {
        return "GetOceRepositoriesResponse(repositories=" + this.repositories + ')';
    }
}
