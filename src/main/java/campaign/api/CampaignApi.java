/*
 * Retrofit service for campaign endpoints written as suspend functions. The trailing Continuation
 * lets Kotlin callers suspend on each call, and the Object return carries either the result or the
 * suspension marker. Every call puts the campaign id in the path and sends one "json" string: as a
 * query parameter on GET and DELETE, and as a form field on POST. That form field is why each POST
 * is @FormUrlEncoded. Response bodies deserialize into the declared response types.
 */
package campaign.api;

import api.response2.ProjectDefaultsTermsResponse;
import api.response2.UploadsDisabledResponse;
import api.response2.WaitlistSettingsResponse;

import app.campaign3.CampaignWrapper;

import api2.BaseResponse;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface CampaignApi {
   @GET("campaign/{campaignId}/uploaders/waitlist/settings")
   Object getWaitlistSettings(@Path("campaignId") String campaignId, @Query("json") String json, Continuation<? super WaitlistSettingsResponse> continuation);

   @POST("campaign/{campaignId}/uploaders/waitlist/settings")
   @FormUrlEncoded
   Object postWaitlistSettings(@Path("campaignId") String campaignId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

   @GET("campaign/{campaignId}/terms")
   Object getTerms(@Path("campaignId") String campaignId, @Query("json") String json, Continuation<? super ProjectDefaultsTermsResponse> continuation);

   @POST("campaign/{campaignId}/defaultPermissions")
   @FormUrlEncoded
   Object postDefaultPermissions(@Path("campaignId") String campaignId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

   @GET("campaign/{campaign_id}/upload/disable")
   Object getUploadDisable(@Path("campaign_id") String campaignId, @Query("json") String json, Continuation<? super UploadsDisabledResponse> continuation);

   @GET("campaign/{campaignId}")
   Object getCampaign(@Path("campaignId") String campaignId, @Query("json") String json, Continuation<? super CampaignWrapper> continuation);

   /**
    * DELETE carries json as a query parameter because it sends no form body.
    */
   @DELETE("campaign/{campaignId}/terms")
   Object deleteTerms(@Path("campaignId") String campaignId, @Query("json") String json, Continuation<? super BaseResponse> continuation);

   /**
    * Unlike the other POSTs, this one returns a CampaignWrapper rather than a BaseResponse.
    */
   @POST("campaign/{campaign_id}/copy")
   @FormUrlEncoded
   Object postCopyCampaign(@Path("campaign_id") String campaignId, @Field("json") String json, Continuation<? super CampaignWrapper> continuation);

   @POST("campaign/{campaignId}/terms")
   @FormUrlEncoded
   Object postTerms(@Path("campaignId") String campaignId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

   /**
    * Writes to the same path that getUploadDisable reads, using the form-encoded json field.
    */
   @POST("campaign/{campaign_id}/upload/disable")
   @FormUrlEncoded
   Object postUploadDisable(@Path("campaign_id") String campaignId, @Field("json") String json, Continuation<? super BaseResponse> continuation);
}
