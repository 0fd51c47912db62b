/*
 * Declares user authentication endpoints: an email lookup returned as a Call, plus oce login and
 * registration as suspend-style POSTs that both yield a LoginResponse. Each request carries a
 * single json string.
 */
package app.api;

import api.response2.LoginResponse;
import api.response2.UserAuthEmailResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface UserAuthApi {
    @GET("user_auth/email")
    Call<UserAuthEmailResponse> getEmailAuth(@Query("json") String json);

    @POST("user_auth/oce/login")
    @FormUrlEncoded
    Object loginOce(@Field("json") String json, Continuation<? super LoginResponse> continuation);

    @POST("user_auth/register")
    @FormUrlEncoded
    Object register(@Field("json") String json, Continuation<? super LoginResponse> continuation);
}
