package app.campaign.ui2;

import qg.o_2;
import qg.t_2;

import retrofit2.Call;

/**
 * Calls to copyReel return a Retrofit Call; nothing is sent until it is executed or enqueued.
 */
public interface ReelApi {
   @o_2("reel/copy")
   Call<ReelResponse> copyReel(@t_2("json") String json);
}
