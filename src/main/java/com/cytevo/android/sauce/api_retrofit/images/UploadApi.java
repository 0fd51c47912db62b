/*
 * Retrofit declarations for the two upload steps. The two GETs return an upload URL, and the two
 * multipart POSTs send the file to the URL passed at call time through @Url.
 */
package com.cytevo.android.sauce.api_retrofit.images;

import api2.BaseResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface UploadApi {
    /**
     * The leading slash resolves this path against the host of the base URL, replacing any path
     * the base URL has.
     */
    @GET("/p/url")
    Call<UploadUrlResponse> fetchUploadUrl(@Query("usersid") String usersId, @Query("product") String product);

    @GET("/campaign/p/url")
    Call<UploadUrlResponse> fetchCampaignUploadUrl(@Query("campaign_id") String campaignId, @Query("usersid") String usersId, @Query("product") String product);

    /**
     * The file part has no name here because its field name is already set by
     * MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST
    Call<BaseResponse> uploadImage(@Url String url, @Part MultipartBody.Part file, @Part("usersid") RequestBody usersId, @Part("product") RequestBody product);

    @Multipart
    @POST
    Call<BaseResponse> uploadCampaignImage(@Url String url, @Part MultipartBody.Part file, @Part("campaign_id") RequestBody campaignId, @Part("usersid") RequestBody usersId, @Part("product") RequestBody product);
}
