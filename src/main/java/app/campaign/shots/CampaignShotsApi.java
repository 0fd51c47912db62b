/*
 * Declares the Retrofit endpoints for a campaign's shots: listing them, listing one shot's videos,
 * and creating, updating and deleting a shot. Every method takes its request parameters as a
 * single JSON string in the json query parameter, next to the path ids. The methods returning
 * Object with a trailing Continuation are Kotlin suspend functions as seen from Java; the rest
 * return a Call the caller must execute or enqueue.
 */
package app.campaign.shots;

import api.response2.FeedListResponse;
import api2.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Call;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit API service interface for all campaign shots.
 */
public interface CampaignShotsApi {
    @GET("campaign/{campaign_id}/shots/")
    Object getShotsSuspend(
            @Path("campaign_id") String campaignId,
            @Query("json") String json,
            Continuation<? super CampaignShotsResponse> continuation);

    @GET("campaign/{campaign_id}/shots/{shot_id}/videos/")
    Object getShotVideos(
            @Path("campaign_id") String campaignId,
            @Path("shot_id") String shotId,
            @Query("json") String json,
            Continuation<? super FeedListResponse> continuation);

    @GET("campaign/{campaign_id}/shots/")
    Call<CampaignShotsResponse> getShotsCall(
            @Path("campaign_id") String campaignId,
            @Query("json") String json);

    /**
     * The response is read as a ShotRef, which carries the new shot's id.
     */
    @POST("campaign/{campaign_id}/shots/")
    Call<ShotRef> createShot(
            @Path("campaign_id") String campaignId,
            @Query("json") String json);

    @POST("campaign/{campaign_id}/shots/{shot_id}/")
    Call<BaseResponse> updateShot(
            @Path("campaign_id") String campaignId,
            @Path("shot_id") String shotId,
            @Query("json") String json);

    @DELETE("campaign/{campaign_id}/shots/{shot_id}/")
    Call<BaseResponse> deleteShot(
            @Path("campaign_id") String campaignId,
            @Path("shot_id") String shotId,
            @Query("json") String json);
}
