/*
 * Gson sets accessUri from the reply's accessUri key; it stays null when that key is absent.
 */
package app.upload;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to starting a multipart upload through a pre-authenticated request ("opc-multipart: true"):
 * the path the parts and the commit are sent to.
 */
public class CreateMultipartUploadResponse {

    @SerializedName("accessUri")
    private String accessUri;

    public String getAccessUri() {
        return accessUri;
    }
}
