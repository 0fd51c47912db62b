/*
 * Gson model of the stored OCE connection, reading only service_url beyond the fields of
 * BaseResponse.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * The stored OCE connection; the service URL is also sent with a TokenExpired error.
 */
public final class GetOceConnectionResponse extends BaseResponse {

    @SerializedName("service_url")
    private String serviceUrl;

    /**
     * Null when the reply carries no service_url.
     */
    public final String getServiceUrl() {
        return this.serviceUrl;
    }

    @Override
    public String toString() {
        return "GetOceConnectionResponse(serviceUrl=" + this.serviceUrl + ')';
    }
}
