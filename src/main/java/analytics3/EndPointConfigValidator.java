/*
 * Checks an end point config string. isValid rejects empty input, parses the rest as a JSON array
 * and accepts it only if every element is an object. Each object needs a collection URL that
 * OraUtils.isValidCollectionUrl accepts and a non-empty account GUID without spaces. An empty
 * array passes.
 */
package analytics3;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

class EndPointConfigValidator extends ConfigValidator {

    private JSONArray parseJsonArray(String strValue) {
        JSONArray array = null;
        try {
            array = new JSONArray(strValue);
        } catch (JSONException e) {
            // On malformed JSON the error is logged and null is returned, which isValidConfigJson
            // treats as invalid.
            AppLog.error("ORAEndPointConfigValida", "JSON parsing exception", e);
        }
        return array;
    }

    private boolean isValidEndPoint(JSONObject object) {
        if (null == object) {
            return false;
        }
        // optString gives an empty string for a missing key, so an absent URL fails the check
        // below.
        String endPoint = object.optString("ora_dc_collection_url");
        // if it's empty it's also invalid
        if (TextUtils.isEmpty(endPoint) || !OraUtils.isValidCollectionUrl(endPoint)) {
            return false;
        }
        String accountGUID = object.optString("ora_dc_account_guid");
        // if guid is empty or contains a space it's invalid
        return (!TextUtils.isEmpty(accountGUID)) && (!accountGUID.contains(" "));
    }

    private boolean areValidEndPoints(JSONArray array) {
        if (0 == array.length()) {
            // empty array means valid
            return true;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for non-object elements, e.g. [5], so such entries fail
            // here.
            if (!isValidEndPoint(array.optJSONObject(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidConfigJson(String strValue) {
        JSONArray array = parseJsonArray(strValue);
        if (null == array) {
            return false;
        }
        return areValidEndPoints(array);
    }

    @Override
    boolean isValid(final String value) {
        if (TextUtils.isEmpty(value))
            return false;
        else
            return isValidConfigJson(value);
    }
}
