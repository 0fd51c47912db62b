/*
 * Keeps the reel as a Gson JsonObject and converts it on demand to the org.json form.
 */
package api.response2;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import api2.BaseResponse;

/**
 * Gson model of the get_reel reply. The reel is kept as raw JSON; null when absent.
 */
public final class GetReelResponse extends BaseResponse {
    @SerializedName("reel")
    private JsonObject reelAsJSON;

    public final JSONObject getAsJSONObject() throws JSONException {
        // Every call parses a new JSONObject from the text, so edits to one result don't reach the
        // next.
        return reelAsJSON == null ? null : new JSONObject(reelAsJSON.toString());
    }
}
