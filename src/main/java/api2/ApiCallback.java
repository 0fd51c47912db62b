/*
 * Callback that reports a finished API call's method, outcome flag and JSON response.
 */
package api2;

import org.json.JSONObject;

public interface ApiCallback {

    void onApiResult(ApiMethod apiMethod, Boolean successFlag, JSONObject response);
}
