/*
 * Uploads an image file to the image server in two steps. First a GET asks for an upload URL,
 * using the campaign endpoint when the type is CAMPAIGN. Then a multipart POST sends the file to
 * that URL. The constructor reads the user id, session token and device id once and builds the
 * Retrofit client. startUpload stores the type, path and campaign id in fields that uploadFileTo
 * reads later, so one instance serves one upload at a time. Every failure path ends in
 * onUploadFailed, which shows an error message and reports onComplete(false). Progress from
 * ProgressRequestBody is forwarded through onProgress to the listener.
 */
package com.cytevo.android.sauce.api_retrofit.images;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import api2.BaseResponse;
import api2.RetrofitUtils;

import app.core.ImageUrls;
import app.core2.CommonUtils;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;

import editor.load.LoadPlayableInBackground;

import feedback.InfoPresenter;
import feedback.Message2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import upload3.UploadSettings;

/**
 * Retrofit upload lib
 */
public class ImageUploader implements ProgressRequestBody.ProgressListener {
    private static String TAG = "RetrofitUploadImageToServer";

    private final Context context;

    /**
     * Receives progress and completion events. It is read each time an event fires, so it may be
     * set any time before then, and events are dropped while it is null.
     */
    private UploadListener callback;
    /**
     * Built once in the constructor. Both request steps go through it, so they share its 25-second
     * timeouts and its auth interceptor.
     */
    private UploadApi api;

    /**
     * Read from preferences once at construction, so values saved to preferences later are not
     * seen by this instance.
     */
    private final String userId;
    private final String authToken;
    private final String userAgent;

    public ImageUploader(Context context) {
        Logger2.debug(TAG, "* constructor");
        this.context = context;
        AppPreferences prefs = new AppPreferences(context);
        this.userId = prefs.getUsersId();
        this.authToken = prefs.getSessionId();
        this.userAgent = CommonUtils.getUniqueId(context);

        // Connect and read each time out after 25 seconds. A timeout reaches onFailure of
        // whichever call is running and so ends in onUploadFailed.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS);

        // The interceptor is added before build(), so every request made through api carries it.
        RetrofitUtils.addAuthInterceptor(builder, context);

        // The base URL applies only to the two GET requests. The POST targets the absolute URL
        // returned by the server, passed through @Url.
        api = new Retrofit.Builder()
                .baseUrl(ImageUrls.imageBaseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UploadApi.class);
    }

    /**
     * Per-upload state set by startUpload and read by uploadFileTo when the URL response arrives.
     * A second startUpload before then overwrites it.
     */
    private UploadType uploadType;
    private String campaignId;
    private String filePath;

    /**
     * fire the upload
     * @param uploadType profile / header / campaign
     * @param filePath path of the image file
     */
    public void upload(UploadType uploadType, String filePath) {
        // Delegates with a null campaign id, which only the CAMPAIGN branches read.
        startUpload(uploadType, filePath, null);
    }

    /**
     * fire the upload
     * @param uploadType profile / header / campaign
     * @param filePath path of the image file
     * @param campaignId pass this null if you aren't uplaoding to a campaign
     */
    public void startUpload(UploadType uploadType, String filePath, String campaignId) {
        Logger2.info(TAG, "doUpload");
        this.uploadType = uploadType;
        this.filePath = filePath;
        this.campaignId = campaignId;
        // CAMPAIGN queries the campaign endpoint with campaign_id. PROFILE and HEADER share the
        // generic endpoint, because the type only matters later, for the form field name.
        Call<UploadUrlResponse> call;
        switch (uploadType) {
            case CAMPAIGN:
                call = api.fetchCampaignUploadUrl(campaignId, userId, UploadSettings.storageKey);
                break;
            default:
                call = api.fetchUploadUrl(userId, UploadSettings.storageKey);
        }
        // enqueue returns at once and the response is handled asynchronously. Success hands the
        // returned URL to uploadFileTo.
        call.enqueue(new Callback<UploadUrlResponse>() {
            @Override
            public void onResponse(Call<UploadUrlResponse> call, Response<UploadUrlResponse> r) {
                // Three checks run in order: HTTP status, a non-null body, then the body's own
                // success flag. Any failure stops the chain before the file is opened.
                if (!r.isSuccessful()) {
                    Logger2.info(TAG, "doUpload: !r.isSuccessful(): "+r.code());
                    onUploadFailed();
                    return;
                }
                UploadUrlResponse response = r.body();
                if (response == null) {
                    Logger2.info(TAG, "doUpload: !response");
                    onUploadFailed();
                    return;
                }
                if (!response.getSuccess()) {
                    Logger2.info(TAG, "doUpload: !response.isSuccess(): "+response.getError());
                    onUploadFailed();
                    return;
                }
                Logger2.info(TAG, "doUpload: success");
                uploadFileTo(response.getUrl());
            }

            @Override
            public void onFailure(Call<UploadUrlResponse> call, Throwable t) {
                Logger2.error(TAG, "doUpload: onFailure", t);
                onUploadFailed();
            }
        });
    }

    /**
     * Shared end of every failed step. It posts the error string to the main thread and then calls
     * onComplete(false) directly, so the listener runs before the posted message is shown.
     */
    private void onUploadFailed() {
        if (context != null) {
            showToastOnUiThread(context, context.getResources().getString(R.string.error_uploading_file));
        }
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    private static void showToast(Context context, String str) {
        Logger2.info(TAG, "# Handler inside Exception");
        InfoPresenter.presentCompat(context, str, Message2.MessageLevel.INFO_PROMINENT);
    }
    /**
     * Posts to a Handler on the context's main looper, so the message is shown on the UI thread
     * whatever thread the caller is on.
     */
    private void showToastOnUiThread(Context context, String str) {
        Logger2.debug(TAG, "toastMessage");
        if (context == null) {
            Logger2.info(TAG, "toastMessage: context==null");
            return;
        }
        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.post(() -> showToast(context, str));
    }

    private void uploadFileTo(String uploadUrl) {
        Logger2.info(TAG, "uploadFile: fileName: "+filePath);
        Logger2.info(TAG, "uploadFile: uploadUrl: "+uploadUrl);
        File file = new File(filePath);

        // The MIME type is derived from the file's Uri and becomes the Content-Type of the file
        // part.
        String mimeType = LoadPlayableInBackground.getMimeType(context, Uri.fromFile(file));
        Logger2.info(TAG, "uploadFile: mimeType: "+mimeType);
        // Passing this as the listener routes each chunk's percentage to onProgress below.
        ProgressRequestBody r = new ProgressRequestBody(file, mimeType, this);
        String formName;
        // The multipart field name depends on the target: "file" for campaigns, "profilePicUpload"
        // for the profile image and "headerPicUpload" for the header image.
        switch (uploadType) {
            case CAMPAIGN:
                formName = "file";
                break;
            case PROFILE:
                formName = "profilePicUpload";
                break;
            case HEADER:
                formName = "headerPicUpload";
                break;
            default:
                formName = "";
        }
        // The part carries its own field name and the file's base name as the filename, which is
        // why the interface declares it with an unnamed @Part.
        MultipartBody.Part body = MultipartBody.Part.createFormData(formName, file.getName(), r);
        // Each text field is a separate plain-text part. imageLocation sends the same storage key
        // that the first step passed as the product query.
        RequestBody usersId = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody authToken = RequestBody.create(MediaType.parse("text/plain"), this.authToken);
        RequestBody userAgent = RequestBody.create(MediaType.parse("text/plain"), this.userAgent);
        RequestBody imageLocation = RequestBody.create(MediaType.parse("text/plain"), UploadSettings.storageKey);

        Call<BaseResponse> call;
        // Only the campaign call adds a campaign_id part, built from the id stored by startUpload.
        switch (uploadType) {
            case CAMPAIGN:
                RequestBody campaignId = RequestBody.create(MediaType.parse("text/plain"), this.campaignId);
                call = api.uploadCampaignImage(uploadUrl, body, campaignId, usersId, imageLocation);
                break;
            default:
                call = api.uploadImage(uploadUrl, body, usersId, imageLocation);
        }

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                // Same three checks as the first step. Only a body with a true success flag
                // reaches onComplete(true).
                if (!r.isSuccessful()) {
                    Logger2.info(TAG, "uploadFile: !r.isSuccessful(): "+r.code());
                    onUploadFailed();
                    return;
                }
                BaseResponse response = r.body();
                if (response == null) {
                    Logger2.info(TAG, "uploadFile: !response");
                    onUploadFailed();
                    return;
                }
                if (!response.getSuccess()) {
                    Logger2.info(TAG, "uploadFile: !response.isSuccess(): "+response.getError());
                    onUploadFailed();
                    return;
                }
                Logger2.info(TAG, "uploadFile: success");
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Logger2.error(TAG, "uploadFile: onFailure", t);
                onUploadFailed();
            }
        });
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
