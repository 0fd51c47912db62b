package analytics3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media5.MediaKey;
import app.util.AppLog;

/**
 * Static helpers for URL query handling, end point config parsing and JSON conversion.
 */
public final class OraUtils {
    private static final String TAG = "ORAUtils";

    /**
     * Appends the base64 encoded query string as a "#xd_co_f=...~" fragment to the end of the given url.
     *
     * @param url   Url to which encoded query to append
     * @param query Query string to encode and append
     * @return Base64 encoded query string appended url as a string.
     */
    static String appendEncodedParam(final String url, final String query) {
        // DEFAULT flags add line breaks, including a trailing newline.
        final byte[] encoded = Base64.encode(query.getBytes(), Base64.DEFAULT);
        // The result is the url, then "#xd_co_f=", the base64 text and "~". The url is not checked
        // for an existing fragment, and the bytes use the platform default charset.
        return String.format("%s%s%s%s", url,
                "#xd_co_f=",
                new String(encoded),
                "~");
    }

    /**
     * Append query params to the given url.
     *
     * @param url   Url
     * @param event Event from which to extract the query params.
     * @return merged url as a string.
     */
    static String appendQuery(final String url, final Event event) {
        final String newUrl = url.trim();
        // Split the original url and determine if we need a question mark or an ampersand
        final String[] split = newUrl.split("\\?", 2);
        String delimiter = "";
        if (1 == split.length) {
            // no query, add query separator
            delimiter = "?";
        } else if (2 == split.length && split[1].length() > 0 &&
                !split[1].endsWith("&")) {
            // query exists as split length is 2,
            // add separator if it doesn't end in &.
            delimiter = "&";
        }
        // If the event has no usable params, the trimmed url is returned, possibly ending in "?".
        return newUrl + delimiter + toQueryString(event);
    }

    /**
     * Convert the params in the Event to url query string.
     *
     * @param event Event to convert
     * @return string representation of the params contained in the event.
     */
    static String toQueryString(final Event event) {
        final StringBuilder sb = new StringBuilder();
        // Order follows the params map iteration, so it is not fixed. For example, {a=1, b=x y}
        // can give "a=1&b=x+y".
        for (final Map.Entry<String, String> param : event.getParams().entrySet()) {
            // Skip any Event params with null or empty key or value.
            if (!TextUtils.isEmpty(param.getKey()) && !TextUtils.isEmpty(param.getValue())) {
                // Encoding failures are logged and the loop continues with the next param.
                try {
                    sb.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                } catch (final UnsupportedEncodingException uee) {
                    AppLog.error(TAG, "UnsupportedEncodingException when URLEncoder.encode in" +
                            " asQueryString param:" + param, uee);
                } catch (final RuntimeException re) {
                    AppLog.error(TAG, "RuntimeException when URLEncoder.encode in" +
                            " asQueryString param:" + param, re);
                }
            }
        }

        // Remove initial & and return query string.
        return (sb.length() > 0) ? sb.deleteCharAt(0).toString() : "";
    }

    /**
     * Deletes each named preferences file in the shared_prefs directory beside the files
     * directory. Names are given without ".xml". Missing files are skipped and the delete result
     * is ignored.
     */
    static void deleteSharedPrefs(Context context, String[] preferences) {
        for (String preference : preferences) {

            String prefsDir = context.getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator;
            final File prefsFile = new File(prefsDir, preference + ".xml");
            if (prefsFile.exists()) {
                prefsFile.delete();
            }
        }
    }

    /**
     * Parse the queryString into a key-value param map.
     *
     * @param queryString query string to parse
     * @return key-value param map
     */
    static Map<String, String> parseQueryString(final String queryString) {
        // Values are not URL-decoded, and a repeated key keeps its last value. Parts like "a=",
        // "=b" or "a=b=c" are dropped because they do not split into exactly a non-empty key and a
        // value. Null input gives an empty map.
        final Map<String, String> params = new HashMap<>();
        if (queryString != null) {
            final String[] queries = queryString.split("&");
            for (final String query : queries) {
                if (!TextUtils.isEmpty(query)) {
                    final String[] split = query.split("=");
                    if ((2 == split.length) && !TextUtils.isEmpty(split[0])) {
                        params.put(split[0], split[1]);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Obtains the query parameters from an url.
     *
     * @param url url as a string
     * @return map of query param keys and values or empty map if no query is available
     */
    static Map<String, String> getQueryParams(final String url) {
        // An invalid url gives an empty query, and a url without a query gives null. Both end up
        // as an empty map.
        return OraUtils.parseQueryString(OraUtils.getUrlQuery(url));
    }

    /**
     * Empty input throws. A malformed or empty JSON array gives an empty result. An invalid entry
     * throws IllegalArgumentException, which is not caught here.
     */
    static MediaKey[] parseEndPointConfig(String stringJSONArray) {
        if (TextUtils.isEmpty(stringJSONArray))
            throw new IllegalArgumentException("Invalid ora_dc_end_point_config. please verify your collection url config json format.\n");
        try {
            JSONArray configs = new JSONArray(stringJSONArray);
            if (configs.length() <= 0) {
                AppLog.debug(TAG, "Unable to read config. Trying again");
                return new MediaKey[0];
            }
            return buildEndPoints(configs);
        } catch (JSONException ex) {
            AppLog.error(TAG, "JSON Exception", ex);
            return new MediaKey[0];
        }

    }

    /**
     * Keeps the config order and adds each equal MediaKey only once. Every entry needs a valid
     * collection url and a non-empty account GUID, or the whole config is rejected.
     */
    private static MediaKey[] buildEndPoints(JSONArray configs) throws JSONException {
        final List<MediaKey> publicEndPoints = new ArrayList<>(configs.length());

        for (int i = 0; i < configs.length(); i++) {
            JSONObject configSet = configs.getJSONObject(i);
            String collectionUrl = configSet.has("ora_dc_collection_url") ? configSet.getString("ora_dc_collection_url") : "";
            if (!(TextUtils.isEmpty(collectionUrl) || !isValidCollectionUrl(collectionUrl))) {
                String accountGUID = configSet.has("ora_dc_account_guid") ? configSet.getString("ora_dc_account_guid") : "";
                if (!TextUtils.isEmpty(accountGUID)) {
                    // optString yields an empty string for a missing key, so a missing count falls
                    // back to the default.
                    int retries = parseRetryCount(configSet.optString("ora_dc_retry_count"));
                    MediaKey ePoint = new MediaKey(collectionUrl, accountGUID, retries);
                    if (!publicEndPoints.contains(ePoint)) {
                        publicEndPoints.add(ePoint);
                    }
                } else {
                    throw new IllegalArgumentException("Invalid ora_dc_account_guid, please verify your Account GUID. It should not be empty.\n");
                }
            } else {
                throw new IllegalArgumentException("Invalid ora_dc_collection_url, please verify your collection url format.\n");
            }
        }

        return publicEndPoints.toArray(new MediaKey[0]);
    }


    /**
     * Returns the version code of this app, or null if it can't be read.
     */
    static String getAppVersionCode(final Context context) {
        String version = null;
        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException nnfe) {
            AppLog.error(TAG, "Unable to get package version: ", nnfe);
        }
        return version;
    }

    /**
     * Given a URL string, return it's query string.
     *
     * @param urlString the url string
     * @return query string portion of url string, null if it has none, or empty string if it can't be parsed
     */
    private static String getUrlQuery(final String urlString) {
        String queryString = "";
        if (!URLUtil.isValidUrl(urlString)) {
            return queryString;
        }
        try {
            final URI uri = new URI(urlString);
            queryString = uri.getQuery();
        } catch (final URISyntaxException urise) {
            AppLog.error(TAG, OraUtils.joinStrings("URISyntaxException: Unable to parse query string: ", urlString), urise);
        } catch (final RuntimeException re) {
            AppLog.error(TAG, OraUtils.joinStrings("RuntimeException: Unable to parse query string: ", urlString), re);
        }
        return queryString;
    }

    /**
     * Non-numeric input gives 3, and the value is then clamped to 1..15. For example, "0" gives 1,
     * "20" gives 15 and "abc" gives 3.
     */
    private static int parseRetryCount(String retryCount) {
        int retries;
        try {
            retries = Integer.parseInt(retryCount);
        } catch (NumberFormatException e) {
            retries = 3; // by default 3 retry attempts
        }
        if (retries < 1) {
            retries = 1;
        } else if (retries > 15) {
            retries = 15;
        }
        return retries;
    }

    static String getUserAgent() {
        // May be null if the http.agent system property is not set.
        return System.getProperty("http.agent");
    }

    public static boolean isNullOrEmpty(String obj) {
        return (null == obj) || (obj.equals(""));
    }

    static boolean isValidCollectionUrl(String collectionUrl) {
        boolean isValid = false;
        try {
            // check if the endpoint is a valid URL
            URL endPointURL = new URL(collectionUrl);
            String protocol = endPointURL.getProtocol().toLowerCase(Locale.ENGLISH);
            if (protocol.startsWith("http") && endPointURL.getPath().startsWith("/v")) {
                isValid = true;
            }

        } catch (MalformedURLException e) {
            // hence isValid false
        }
        return isValid;
    }

    /**
     * Create a large joined string out of all the small strings provided.
     *
     * @param source all the source strings
     * @return large joined string out of all the small strings provided.
     */
    static String joinStrings(final String... source) {
        return TextUtils.join("", source);
    }

    /**
     * Null gives a new empty map. Nested objects and arrays become maps and lists.
     */
    static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != null) {
            return jsonObjectToMap(json);
        }
        return retMap;
    }

    /**
     * Stops at the first failing entry and returns what was added so far. In org.json a null value
     * removes the key, so such params do not appear.
     */
    static JSONObject mapToJson(final Map<String, String> events) {
        final JSONObject jsonEvents = new JSONObject();
        try {
            for (final Map.Entry<String, String> entry : events.entrySet()) {
                jsonEvents.put(entry.getKey(), entry.getValue());
            }
        } catch (final JSONException jse) {
            AppLog.error(TAG, "JSONException: Unable to convert events to JSON: ", jse);
        } catch (final RuntimeException re) {
            AppLog.error(TAG, "RuntimeException: Unable to convert events to JSON: ", re);
        }
        return jsonEvents;
    }

    static boolean deleteRecursively(final File file) {
        if (file == null)
            return false;
        boolean result = true;
        if (file.isDirectory()) {
            for (final File child : file.listFiles())
                result = deleteRecursively(child) && result;
        }
        return result && file.delete();
    }

    /**
     * JSONObject.NULL and primitive values are kept as they are; only nested arrays and objects
     * are converted.
     */
    private static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private static Map<String, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
