/*
 * Declares reel endpoints: a GET reading a reel's likes and two form-encoded POSTs that set a
 * trick title or edit a reel. Each sends one json string and resumes through a Continuation.
 */
package app.api;

import api.response2.GetReelLikesResponse;

import api2.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ReelEditApi {
    @GET("get_reel_likes")
    Object getReelLikes(@Query("json") String json, Continuation<? super GetReelLikesResponse> continuation);

    @POST("set_trick_title")
    @FormUrlEncoded
    Object setTrickTitle(@Field("json") String json, Continuation<? super BaseResponse> continuation);

    @POST("edit_reel")
    @FormUrlEncoded
    Object editReel(@Field("json") String json, Continuation<? super BaseResponse> continuation);
}
