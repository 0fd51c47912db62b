/*
 * Gson-mapped reply to the video info request, holding the "video" object together with the
 * success and error fields from ApiResponse.
 */
package com.cytevo.android.avs;

import app.upload.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.avs.models.Video;

class VideoInfoResponse extends ApiResponse {

    @SerializedName("video")
    private com.cytevo.android.avs.models.Video video;

    public com.cytevo.android.avs.models.Video getVideo() {
        return video;
    }

}
