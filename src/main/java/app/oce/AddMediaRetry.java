/*
 * Wraps the caller's listener for an add-media request and keeps the repository id, media ids and
 * optional channel, collection and tag lists so the request can be rebuilt. Each event goes to
 * RetrofitAPI.checkRetrofitResponse along with a lambda that calls OceCommandsApi.addToOce again
 * with those saved values. The result reaches the caller only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import com.cytevo.android.sauce.util.MediaIdentifier;

import api2.ApiResponse;
import api2.BaseResponse;
import api2.RetrofitAPI;

import java.util.List;

import results.ResultCompat;

import app.api.OceApi;

public final class AddMediaRetry implements ApiResponse.ResponseListener<BaseResponse> {
    final OceApi api;
    /**
     * channels, collections and tags may be null; addToOce then leaves their keys out of the
     * request.
     */
    final List<String> channels;
    final Context context;
    final List<String> collections;
    final ApiResponse.ResponseListener<BaseResponse> listener;
    final List<MediaIdentifier> mediaIds;
    final String repositoryId;
    final List<String> tags;

    AddMediaRetry(Context context, ApiResponse.ResponseListener<BaseResponse> responseListener, OceApi oceApi, String repositoryId, List<MediaIdentifier> mediaIds, List<String> channels, List<String> collections, List<String> tags) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.repositoryId = repositoryId;
        // The lists are stored by reference, so a resend reads their contents at that later time.
        this.mediaIds = mediaIds;
        this.channels = channels;
        this.collections = collections;
        this.tags = tags;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        BaseResponse baseResponse = null;
        // A failure maps to a null response; otherwise the result itself is the response.
        if (!ResultCompat.isFailure(result)) {
            baseResponse = (BaseResponse) result;
        }
        // The resend lambda passes the caller's listener, so addToOce wraps it in a new
        // AddMediaRetry. When the check is not complete, this method forwards nothing.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, baseResponse, () -> OceCommandsApi.instance.addToOce(this.context, this.api, this.repositoryId, this.mediaIds, this.channels, this.collections, this.tags, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<BaseResponse> responseListener = this.listener;
            if (responseListener != null) {
                // The result is passed through unchanged with its original status.
                responseListener.onEvent(result, i);
            }
        }
    }
}
