/*
 * Gson model of a reel list whose reels stay a Gson JsonArray until getEditItems turns them into
 * EditItems.
 */
package api.response2;

import com.cytevo.android.sauce.timeline.EditItem;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api2.BaseResponse;

/**
 * Gson model of a reel list reply. The reels are kept as raw JSON and built into EditItems on
 * request; a missing list gives an empty one.
 */
public final class FeedListResponse extends BaseResponse {
    @SerializedName("reels")
    private JsonArray reels;

    public final List<EditItem> getEditItems() throws JSONException {
        List<EditItem> items = new ArrayList<>();
        if (reels != null) {
            for (int i = 0; i < reels.size(); i++) {
                // Each element is written back to text and parsed again as an org.json JSONObject,
                // the type EditItem takes. A malformed element throws JSONException, and no
                // partial list is returned.
                items.add(new EditItem(new JSONObject(reels.get(i).toString())));
            }
        }
        return items;
    }
}
