/*
 * Single-method callback that hands a received org.json JSONObject to whoever implements it.
 */
package callbacks;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonReceived(JSONObject obj);
}
