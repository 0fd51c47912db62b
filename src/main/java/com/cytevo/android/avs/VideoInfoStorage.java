/*
 * Fetches metadata for one video by id from the storage API, either by blocking on the calling
 * thread or through Retrofit's enqueue. Both paths treat a missing body, or an ApiResponse whose
 * isSuccess is false, as failure. The blocking form reports failure by returning null, and the
 * asynchronous one by calling onFailure on the listener.
 */
package com.cytevo.android.avs;

import android.content.Context;

import com.cytevo.android.avs.models.Video;

import java.io.IOException;
import java.lang.ref.WeakReference;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoInfoStorage extends VideoStorageBase {

    /**
     * At most one of these methods is called per request, and none is called once the listener has
     * been garbage collected.
     */
    public interface VideoInfoListener {
        void onSuccess(Video videoData);
        void onFailure(Throwable throwable);
    }

    public VideoInfoStorage(Context context) {
        super(context);
    }

    /**
     * Blocks until the reply arrives. Returns null for an IOException, a non-2xx status, an empty
     * body or an unsuccessful payload, so callers can tell these cases apart only from the log.
     */
    public Video getVideoInfo(String videoId) {
        Logger2.info("NimbusVideoStorageInfo", "getVideoInfo: " + (videoId));

        Call<VideoInfoResponse> call = getApi().getVideoInfo(videoId);

        Response<VideoInfoResponse> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            Logger2.error("NimbusVideoStorageInfo", "getVideoInfo: IOException", e);
            return null;
        }

        if (!response.isSuccessful()) {
            Logger2.info("NimbusVideoStorageInfo", "getVideoInfo: !successful");
            return null;
        }

        // Parse response
        VideoInfoResponse data = response.body();
        if (data == null) {
            Logger2.info("NimbusVideoStorageInfo", "getVideoInfo: !response");
            return null;
        }

        if (!data.isSuccess()) {
            Logger2.info("NimbusVideoStorageInfo", String.format("getVideoInfo: !success: %s", data.getError()));
            return null;
        }
        Logger2.info("NimbusVideoStorageInfo", "getVideoInfo: success");

        return data.getVideo();
    }

    public void getVideoInfoAsync(String videoId, VideoInfoListener videoInfoListener) {
        Logger2.info("NimbusVideoStorageInfo", "getVideoInfoAsync: " + (videoId));

        // The pending call holds the listener only weakly, so the caller must keep its own strong
        // reference or the result is silently dropped.
        WeakReference<VideoInfoListener> listenerRef = new WeakReference<>(videoInfoListener);

        Call<VideoInfoResponse> call = getApi().getVideoInfo(videoId);
        call.enqueue(new Callback<VideoInfoResponse>() {
            @Override
            public void onFailure(Call<VideoInfoResponse> call, Throwable t) {
                Logger2.failure("NimbusVideoStorageInfo", "getVideoInfoAsync: failure", t);

                // Delivery
                VideoInfoListener listener = listenerRef.get();
                if (listener == null) {
                    Logger2.info("NimbusVideoStorageInfo", "getVideoInfoAsync: listener weak ref is null");
                    return;
                }
                listener.onFailure(t);
            }

            @Override
            public void onResponse(Call<VideoInfoResponse> call, Response<VideoInfoResponse> response) {
                // Delivery
                VideoInfoListener listener = listenerRef.get();
                if (listener == null) {
                    Logger2.info("NimbusVideoStorageInfo", "getVideoInfoAsync: listener weak ref is null");
                    return;
                }

                // Parse response
                VideoInfoResponse data = response.body();
                // There is no isSuccessful check: Retrofit leaves body() null for non-2xx
                // responses, so those reach the "No response" failure.
                if (data == null) {
                    Logger2.info("NimbusVideoStorageInfo", "getVideoInfoAsync: !response");
                    listener.onFailure(new Exception("No response"));
                    return;
                }

                if (!data.isSuccess()) {
                    Logger2.info("NimbusVideoStorageInfo", String.format("getVideoInfoAsync: !success: %s", data.getError()));
                    // The server's error text becomes the message of the exception passed to the
                    // listener.
                    listener.onFailure(new Exception(data.getError()));
                    return;
                }

                Logger2.info("NimbusVideoStorageInfo", "getVideoInfoAsync: success");

                listener.onSuccess(data.getVideo());
            }
        });
    }
}
