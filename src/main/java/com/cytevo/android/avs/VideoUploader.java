/*
 * Uploads one local media file and returns the id the server assigns to it. uploadFile detects the
 * MIME type and asks the API for an upload session, naming the product, type and file name. It
 * then hands the returned signed URL to a MultipartUploader built on the same API with the default
 * chunk size and retry settings. Each failure along the way is logged and becomes a null result
 * rather than an exception.
 */
package com.cytevo.android.avs;

import android.content.Context;
import android.net.Uri;

import app.upload.RetryManager;

import java.io.File;
import java.io.IOException;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Response;

public class VideoUploader extends VideoStorageBase {


    /**
     * Product name sent with every upload-session request.
     */
    private final String product;
    private Context context;


    public VideoUploader(Context context, String product) {
        super(context);
        this.context = context;
        this.product = product;
    }

    /**
     * Synchronous, should not be called on UI thread
     */
    private ResumableUploadResponse requestResumableUploadSession(String fileName, String mimeType) {
        // Returns null for an IOException from the retry manager, a non-2xx status, an empty body
        // or an unsuccessful payload; otherwise it returns the whole response.
        Logger2.info("NimbusVideoStorage", "getResumableUploadSessionSync: " + (fileName));

        Call<ResumableUploadResponse> call = getApi().getUploadSession(product, mimeType, fileName);

        Response<ResumableUploadResponse> response;
        try {
            response = new RetryManager().executeWithRetry(call);
        } catch (IOException e) {
            Logger2.error("NimbusVideoStorage", "getResumableUploadSessionSync: IOException", e);
            return null;
        }

        if (!response.isSuccessful()) {
            Logger2.info("NimbusVideoStorage", "getResumableUploadSessionSync: !successful");
            return null;
        }

        // Parse response
        ResumableUploadResponse data = response.body();
        if (data == null) {
            Logger2.info("NimbusVideoStorage", "getResumableUploadSessionSync: !response");
            return null;
        }

        if (!data.isSuccess()) {
            Logger2.info("NimbusVideoStorage", String.format("getResumableUploadSessionSync: !success: %s", data.getError()));
            return null;
        }

        // The signed URL grants upload access, so it is not logged
        Logger2.info("NimbusVideoStorage", String.format("getResumableUploadSessionSync: success: %s", data.getVideoId()));

        return data;
    }

    // Synchronous, should NOT be called on UI thread
    public String uploadFile(File mediaFile, ProgressListener progressListener) {
        Logger2.info("NimbusVideoStorage", "uploadFile: " + (mediaFile.getAbsolutePath()));

        // A null type is still passed on, and Retrofit then leaves out the content_type query
        // parameter.
        String mimeType = MimeTypeHelper.getMimeType(context, Uri.fromFile(mediaFile));
        Logger2.info("NimbusVideoStorage", "uploadFile: mimeType: " + (mimeType));

        ResumableUploadResponse uploadResponse = requestResumableUploadSession(mediaFile.getName(), mimeType);
        if (uploadResponse == null) {
            Logger2.info("NimbusVideoStorage", "uploadFile: !resumableUploadResponse");
            return null;
        }

        String videoId = uploadResponse.getVideoId();
        String signedUrlString = uploadResponse.getSignedUrl();

        boolean successful = false;
        Uri signedUrl = Uri.parse(signedUrlString);
        if (signedUrl != null) {
            // A new uploader for each call keeps per-upload state, such as the file, sizes and
            // session Uri, separate between uploads.
            successful = new MultipartUploader(context, getApi()).send(mediaFile, signedUrl, progressListener);
        } else {
            Logger2.warn("NimbusVideoStorage", "uploadFile: Invalid signedUrl: " + (signedUrlString));
            successful = false;
        }

        // The session's video id is returned only when the multipart upload was committed;
        // otherwise the result is null even though a session was created.
        if (!successful) {
            Logger2.info("NimbusVideoStorage", "uploadFile: !successful");
            return null;
        }

        Logger2.info("NimbusVideoStorage", "uploadFile: success: " + (videoId));
        return videoId;
    }

}
