/*
 * Retrofit declarations for the storage service. The annotated paths start with a slash, so
 * Retrofit resolves them against the base URL's host. The @Url methods take the full URL that
 * MultipartUploader builds from the signed and session Uris. Together they cover the session
 * request, the multipart start, chunk upload, commit, abort and video info.
 */
package com.cytevo.android.avs;

import app.upload.CreateMultipartUploadResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** RetroFit V2 API **/
interface VideoStorageApi {

    @GET("/v/upload/")
    Call<ResumableUploadResponse> getUploadSession(@Query("product") String product,
                                                   @Query("content_type") String contentType,
                                                   @Query("filename") String filename);

    /**
     * Only this call sends the opc-multipart header; uploadChunk also PUTs to a full URL but
     * without it.
     */
    @Headers("opc-multipart: true")
    @PUT
    Call<CreateMultipartUploadResponse> startMultipartUpload(@Url String targetUrl);

    /**
     * The fixed v query parameter is part of the path template, so every info request carries it.
     */
    @GET("/v/{video_id}/info/?v=1.1")
    Call<VideoInfoResponse> getVideoInfo(@Path("video_id") String videoId);

    // cancel the multi-part upload
    @DELETE
    Call<Void> abortUpload(@Url String targetUrl);

    // complete (commit) the multi-part upload
    @POST
    Call<Void> completeUpload(@Url String targetUrl);

    // upload a chunk from the file
    @PUT
    Call<Void> uploadChunk(@Url String targetUrl, @Body RequestBody body);
}
