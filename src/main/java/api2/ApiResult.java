/*
 * Value holder that pairs an ApiMethod with a success flag and the JSON response from that call.
 */
package api2;

import org.json.JSONObject;

public class ApiResult {

    private ApiMethod method;
    private Boolean success;
    private JSONObject response;

    public ApiResult(ApiMethod method, boolean success, JSONObject response) {
        this.method = method;
        this.success = success;
        this.response = response;
    }

    public JSONObject getResponse() {
        return this.response;
    }

    public ApiMethod getMethod() {
        return this.method;
    }

    /**
     * Unboxes the stored Boolean; the constructor fills it from a primitive, so it is never null
     * here.
     */
    public boolean isSuccess() {
        return this.success;
    }
}
