/*
 * Retrofit call that posts JSON as a query parameter to copy a reel.
 */
package app.campaign.ui2;

import retrofit2.http.POST;
import retrofit2.http.Query;

import retrofit2.Call;

public interface ReelApi {
   @POST("reel/copy")
   Call<ReelResponse> copyReel(@Query("json") String json);
}
