/*
 * Gson model of the reply to adding an OCE connection, reading access_token on top of the success
 * and error fields of BaseResponse.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * Result of creating an OCE connection; a successful one carries the access token.
 */
public final class AddOceConnectionResponse extends BaseResponse {

    @SerializedName("access_token")
    private String accessToken;

    public final String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public String toString() {
        // Reports only success and error; the access token is left out of the text.
        return "AddOceConnectionResponse(success=" + getSuccess() + ", error=" + getError() + ')';
    }
}
