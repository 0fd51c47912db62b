/*
 * Holds the settings of one network request: URL, body, headers, type, priority, retry count and
 * compression flag. The constructor rejects a malformed non-null URL up front, and getPayload
 * chooses between the raw JSON body and form-encoded pairs.
 */
package http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OraRequest {

    private String url;
    private String jsonPayload;
    private int requestType;
    private Map<String, String> requestHeaders;
    private Map<String,String> payload;
    private boolean compress;
    private int priority;
    private int retryCount;
    private String tag;

    /**
     * A null url is accepted; a non-null one must parse as URL and URI or InvalidUrlException is
     * thrown. Defaults are request type 2, priority 1 and no compression.
     */
    public OraRequest(String url, String jsonPayload) {
        if (url != null && !isValidUrl(url)) {
            throw new network.InvalidUrlException(url + " is invalid url");
        }
        this.url = url;
        this.jsonPayload = jsonPayload;
        requestType = 2;
        priority = 1;
        compress = false;
    }

    /**
     * Joins key=value pairs with '&', each side form-encoded as UTF-8, in map iteration order; {"a
     * b": "x&y"} gives a+b=x%26y. Null for a null or empty map.
     */
    private String buildQuery(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(String.format("%s=%s", encode(entry.getKey().toString()),
                    encode(entry.getValue().toString())));
        }

        return query.toString();
    }

    /**
     * new URL rejects unknown protocols; toURI also rejects strings such as ones with unescaped
     * spaces.
     */
    private static boolean isValidUrl(String urlStr) {
        try {
            URL url = new URL(urlStr);
            url.toURI();
        } catch (URISyntaxException | MalformedURLException e) {
            return false;
        }
        return true;
    }

    static String encode(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException neverHappen) {
            throw new UnsupportedOperationException(neverHappen);
        }
    }

    /**
     * Creates the map on first use; a repeated header name replaces the earlier value.
     */
    public void addHeader(String header, String value) {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>(1);
        }
        requestHeaders.put(header, value);
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Null until addHeader is first called; returns the live map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return requestHeaders;
    }

    /**
     * A non-empty JSON body wins over form pairs; null when neither is set.
     */
    public String getPayload() {
        if (!TextUtils.isEmpty(jsonPayload)) {
            return jsonPayload;
        } else if (payload != null && payload.size() > 0) {
            return buildQuery(payload);
        } else return null;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * Clamped to 0..15, so -3 becomes 0 and 20 becomes 15.
     */
    public void setRetryCount(int retryCount) {
        if (retryCount < 0) {
            retryCount = 0;
        }
        if (retryCount > 15) {
            retryCount = 15;
        }
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "ORARequest{" +
                "url='" + url + '\'' +
                ", payload=" + payload +
                ", jsonPayload='" + jsonPayload + '\'' +
                ", requestType=" + requestType +
                ", requestHeaders=" + requestHeaders +
                ", compress=" + compress +
                ", priority=" + priority +
                ", retryCount=" + retryCount +
                ", mTAG='" + tag + '\'' +
                '}';
    }
}
