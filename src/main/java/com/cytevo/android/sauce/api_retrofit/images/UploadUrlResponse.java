/*
 * Reply to the first upload step: BaseResponse's success flag and error, plus the url the file is
 * then posted to.
 */
package com.cytevo.android.sauce.api_retrofit.images;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

public class UploadUrlResponse extends BaseResponse {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
