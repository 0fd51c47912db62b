/*
 * Gson model that adds the JSON string field code to the base response.
 */
package app.campaign.invite;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

public class ErrorCodeResponse extends BaseResponse {
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
