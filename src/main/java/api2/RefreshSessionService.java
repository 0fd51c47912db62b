/*
 * Retrofit suspend endpoint that posts a form field named json to refresh_session and decodes the
 * reply as RefreshSessionResponse.
 */
package api2;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RefreshSessionService {

  @POST("refresh_session")
  @FormUrlEncoded
  Object refreshSession(
      @Field("json") String json,
      Continuation<? super RefreshSessionResponse> cont);
}
