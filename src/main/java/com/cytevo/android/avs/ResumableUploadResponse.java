/*
 * Gson-mapped reply to the upload-session request, holding the signed upload URL and the new
 * video's id together with the success and error fields inherited from ApiResponse.
 */
package com.cytevo.android.avs;

import app.upload.ApiResponse;

import com.google.gson.annotations.SerializedName;

/* package */ class ResumableUploadResponse extends ApiResponse {

    @SerializedName("signed_url")
    private String signedUrl;

    @SerializedName("video_id")
    private String videoId;

    public String getSignedUrl() {
        return signedUrl;
    }

    public String getVideoId() {
        return videoId;
    }
}
