/*
 * Retrofit interface that fetches curated shots, sending all request parameters as one JSON string
 * query.
 */
package curated;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CuratedShotsService {

    @GET("campaign/curated/shots/")
    Call<CuratedShotsResponse> fetchCuratedShots(
            @Query("json") String jsonParam);
}
