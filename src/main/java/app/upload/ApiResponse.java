/*
 * Gson fills the private fields by reflection; a missing success key leaves false, and a missing
 * error key leaves null.
 */
package app.upload;

import com.google.gson.annotations.SerializedName;

/** The "success" and "error" keys every video storage (AVS) reply carries. */
public class ApiResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
