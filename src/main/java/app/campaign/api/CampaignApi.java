package app.campaign.api;

import api.response2.CampaignLimitationsResponse;
import api.response2.CampaignUserUploadersResponse;
import api.response2.FeedListResponse;
import api.response2.WaitlistCountResponse;
import api.response2.WaitlistResponse;

import api2.BaseResponse;

import app.campaign.create.CampaignIdResponse;
import app.campaign.invite.ErrorCodeResponse;
import app.campaign.join.JoinCampaignResponse;
import app.campaign.list.CampaignListResponse;
import app.campaign.preview.PreviewCampaignResponse;
import app.campaign.uploaders.CampaignUploadersResponse;
import app.campaign3.CampaignWrapper;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Defines all of the routes that this client expects to be available from the campaigns API.
 */
public interface CampaignApi {


  /**
   * Creates a new campaign and returns its ID.
   *
   * @param jsonData The JSON-encoded request.
   */
  @POST("campaign")
  Call<CampaignIdResponse> createCampaign(@Query("json") String jsonData);

  /**
   * Gets details for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}")
  Call<CampaignWrapper> getCampaign(@Path("campaign_id") String campaignId, @Query("json") String jsonData);


  /**
   * Gets the lite details for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/lite")
  Call<ErrorCodeResponse> getCampaignLite(@Path("campaign_id") String campaignId, @Query("json") String jsonData);

  /**
   * Gets the invite for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/invite")
  Call<ErrorCodeResponse> getCampaignInvite(@Path("campaign_id") String campaignId, @Query("json") String jsonData);

  /**
   * Gets a campaign preview for the campaign with the given unique invite code.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/preview/{code}")
  Call<PreviewCampaignResponse> getCampaignPreview(@Path("code") String campaignInviteCode, @Query("json") String jsonData);

  /**
   * Join the campaign with the given unique invite code.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/join/{code}")
  Call<JoinCampaignResponse> joinCampaign(@Path("code") String campaignInviteCode, @Query("json") String jsonData);

  /**
   * Updates a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @POST("campaign/{campaign_id}")
  Call<BaseResponse> updateCampaign(@Path("campaign_id") String campaignId, @Query("json") String jsonData);

  /**
   * Deletes a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @DELETE("campaign/{campaign_id}")
  Call<BaseResponse> deleteCampaign(@Path("campaign_id") String campaignId, @Query("json") String jsonData);

  /**
   * Copies the demo campaign.
   * @param jsonData The JSON-encoded request.
   */
  @FormUrlEncoded
  @POST("campaign/demo/copy")
  Call<BaseResponse> copyDemoCampaign(@Field("json") String jsonData);

  // ========================================================================
  // Campaign Uploaders
  // ========================================================================

  /**
   * Gets the list of the uploaders for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/uploaders")
  Object getCampaignUploaders(@Path("campaign_id") String campaignId, @Query("json") String jsonData, Continuation<? super CampaignUploadersResponse> continuation);


  /**
   * Gets the limitation info for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/limitations")
  Object getLimitations(@Path("campaign_id") String campaignId, @Query("json") String jsonData, Continuation<? super CampaignLimitationsResponse> continuation);

  /**
   * Gets the list of campaigns for the current user.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/user")
  Object getUserCampaigns(@Query("json") String jsonData, Continuation<? super CampaignListResponse> continuation);

  /**
   * Gets the uploaders info for the current user.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/user/uploaders")
  Call<CampaignUserUploadersResponse> getUserUploaders(@Query("json") String jsonData);

  /**
   * Invites uploaders to a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @FormUrlEncoded
  @POST("campaign/{campaign_id}/uploaders/invite")
  Call<BaseResponse> inviteUploaders(@Path("campaign_id") String campaignId, @Field("json") String jsonData);

  /**
   * Updates the permissions for a particular Uploader.
   *
   * @param jsonData The JSON-encoded request.
   */
  @POST("campaign/{campaign_id}/uploaders/{users_id}/permissions")
  Call<BaseResponse> updateUploaderPermissions(@Path("campaign_id") String campaignId, @Path("users_id") String userId, @Query("json") String jsonData);

  /**
   * Removes an uploader from a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @DELETE("campaign/{campaign_id}/uploaders/{users_id}")
  Call<BaseResponse> removeUploader(@Path("campaign_id") String campaignId, @Path("users_id") String userId, @Query("json") String jsonData);

  /**
   * Sends a message for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @POST("campaign/{campaign_id}/message")
  Call<BaseResponse> sendMessage(@Path("campaign_id") String campaignId,
                                 @Query("json") String jsonData);

  // =========================================================
  // Waitlist
  // =========================================================

  /**
   * Gets the waitlist for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/uploaders/waitlist")
  Object getWaitlist(@Path("campaign_id") String campaignId, @Query("json") String jsonData, Continuation<? super WaitlistResponse> continuation);

  /**
   * Count of users on a campaign's waitlist. The trailing Continuation parameter makes Retrofit
   * treat this as a Kotlin suspend function, so it must be called from a coroutine. The declared
   * Object return type is how a suspend function looks from Java. The actual result is the
   * WaitlistCountResponse delivered through the continuation. The JSON-encoded request travels in
   * the query string, not in a body.
   */
  @GET("campaign/{campaign_id}/uploaders/waitlist/count")
  Object getWaitlistCount(@Path("campaign_id") String campaignId, @Query("json") String jsonData, Continuation<? super WaitlistCountResponse> continuation);

  /**
   * Approves a user on the waitlist.
   *
   * @param jsonData The JSON-encoded request.
   */
  @FormUrlEncoded
  @POST("campaign/{campaign_id}/uploaders/waitlist/{users_id}/approve")
  Object approveWaitlistUser(@Path("campaign_id") String campaignId, @Path("users_id") String userId, @Field("json") String jsonData, Continuation<? super BaseResponse> continuation);

  /**
   * Rejects a user on the waitlist.
   *
   * @param jsonData The JSON-encoded request.
   */
  @FormUrlEncoded
  @POST("campaign/{campaign_id}/uploaders/waitlist/{users_id}/reject")
  Object rejectWaitlistUser(@Path("campaign_id") String campaignId, @Path("users_id") String userId, @Field("json") String jsonData, Continuation<? super BaseResponse> continuation);

  // ========================================================================
  // Campaign Videos
  // ========================================================================

  /**
   * Gets the videos for a campaign.
   *
   * @param jsonData The JSON-encoded request.
   */
  @GET("campaign/{campaign_id}/videos")
  Object getVideos(@Path("campaign_id") String campaignId, @Query("json") String jsonData, Continuation<? super FeedListResponse> continuation);

  /**
   * Updates a campaign video.
   *
   * @param jsonData The JSON-encoded request.
   */
  @POST("campaign/{campaign_id}/videos/{reel_id}")
  Call<BaseResponse> updateVideo(@Path("campaign_id") String campaignId,
                                 @Path("reel_id") String reelId,
                                 @Query("json") String jsonData);

  /**
   * Deletes a campaign video.
   *
   * @param jsonData The JSON-encoded request.
   */
  @DELETE("campaign/{campaign_id}/videos/{reel_id}")
  Call<BaseResponse> deleteVideo(@Path("campaign_id") String campaignId,
                                 @Path("reel_id") String reelId,
                                 @Query("json") String jsonData);

  /**
   * Pin a campaign video.
   *
   * @param jsonData The JSON-encoded request.
   */
  @FormUrlEncoded
  @POST("campaign/{campaign_id}/pinned/")
  Object pinVideo(@Path("campaign_id") String campaignId,
                  @Field("json") String jsonData, Continuation<? super BaseResponse> continuation);

  /**
   * Unpin a campaign video.
   *
   * @param jsonData The JSON-encoded request.
   */
  @DELETE("campaign/{campaign_id}/pinned/{reel_id}")
  Object unpinVideo(@Path("campaign_id") String campaignId,
                    @Path("reel_id") String reelId,
                    @Query("json") String jsonData, Continuation<? super BaseResponse> continuation);

  // =====================================================================
  // Limitations notifications
  // =====================================================================

  @FormUrlEncoded
  @POST("campaign/{campaign_id}/notify/uploaders_limit")
  Object notifyUploadersLimit(@Path("campaign_id") String campaignId, @Field("json") String jsonData, Continuation<? super BaseResponse> continuation);

  @FormUrlEncoded
  @POST("campaign/{campaign_id}/notify/videos_limit")
  Object notifyVideosLimit(@Path("campaign_id") String campaignId, @Field("json") String jsonData, Continuation<? super BaseResponse> continuation);

}
