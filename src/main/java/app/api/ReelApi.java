/*
 * One suspend-style GET fetching a reel; the request travels as the json query parameter.
 */
package app.api;

import api.response2.GetReelResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface ReelApi {
    @GET("get_reel")
    Object getReel(@Query("json") String json, Continuation<? super GetReelResponse> continuation);
}
