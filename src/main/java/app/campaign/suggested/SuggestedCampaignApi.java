/*
 * Retrofit declarations for the suggested-campaign endpoints; both take the standard request
 * parameters as a JSON string in the json query parameter.
 */
package app.campaign.suggested;

import kotlin.coroutines.Continuation;

import app.campaign3.CampaignWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SuggestedCampaignApi {

    /**
     * Declared as a Kotlin suspend function: the Continuation parameter and Object return are how
     * it appears from Java.
     */
    @GET("campaign/suggested/")
    Object fetchSuggestedCampaigns(@Query("json") String json,
                                                        Continuation<? super SuggestedCampaignListResponse> continuation);

    @POST("campaign/suggested/{campaign_id}/copy/")
    Call<CampaignWrapper> copyCampaign(@Path("campaign_id") String campaignId,
                                                                               @Query("json") String json);
}
