/*
 * Declares Retrofit endpoints for session handling, reels and movies, and for a set of oce/v1
 * resources covering auth, tasks, repositories and sending. Every request carries its payload as
 * one string named json, placed in the query string for GET and DELETE and in a form-encoded body
 * for POST. Two call styles are mixed: methods returning Call let the caller choose between a
 * blocking execute and an asynchronous enqueue, while methods taking a Continuation return their
 * result through it as suspend-style calls.
 */
package app.api;

import api.response2.AddOceConnectionResponse;
import api.response2.FeedListResponse;
import api.response2.GetOceChannelsResponse;
import api.response2.GetOceCollectionsResponse;
import api.response2.GetOceConnectionResponse;
import api.response2.GetOceRepositoriesResponse;
import api.response2.GetOceTasksResponse;
import api.response2.InsertMovieResponse;
import api.response2.LoginResponse;
import api.response2.PresentationResponse;

import api2.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OceApi {
    /**
     * oce/v1/auth is one resource that is read, created and deleted through GET, POST and DELETE
     * on the same path.
     */
    @DELETE("oce/v1/auth")
    Call<BaseResponse> deleteAuth(@Query("json") String json);

    @GET("get_user_reels")
    Object getUserReels(@Query("json") String json, Continuation<? super FeedListResponse> continuation);

    @POST("oce/v1/auth")
    @FormUrlEncoded
    Call<AddOceConnectionResponse> createAuth(@Field("json") String json);

    @POST("unregister")
    @FormUrlEncoded
    Object unregister(@Field("json") String json, Continuation<? super BaseResponse> continuation);

    /**
     * retryTask and getTask address the same task through the taskId path segment, differing only
     * in the added retry suffix and the HTTP method.
     */
    @POST("oce/v1/tasks/{taskId}/retry")
    @FormUrlEncoded
    Call<BaseResponse> retryTask(@Path("taskId") String taskId, @Field("json") String json);

    @POST("oce/v1/send")
    @FormUrlEncoded
    Call<BaseResponse> sendMessage(@Field("json") String json);

    @POST("login")
    @FormUrlEncoded
    Object login(@Field("json") String json, Continuation<? super LoginResponse> continuation);

    @GET("oce/v1/auth")
    Call<GetOceConnectionResponse> getAuth(@Query("json") String json);

    /**
     * Collections and channels are both listed per repository, with repositoryId filling the path
     * segment.
     */
    @GET("oce/v1/repositories/{repositoryId}/collections")
    Call<GetOceCollectionsResponse> getCollections(@Path("repositoryId") String repositoryId, @Query("json") String json);

    @POST("logout")
    @FormUrlEncoded
    Object logout(@Field("json") String json, Continuation<? super BaseResponse> continuation);

    @POST("insert_movie")
    @FormUrlEncoded
    Object insertMovie(@Field("json") String json, Continuation<? super InsertMovieResponse> continuation);

    @GET("oce/v1/tasks/{taskId}")
    Call<GetOceTasksResponse> getTask(@Path("taskId") String taskId, @Query("json") String json);

    @GET("oce/v1/repositories/{repositoryId}/channels")
    Call<GetOceChannelsResponse> getChannels(@Path("repositoryId") String repositoryId, @Query("json") String json);

    @GET("oce/v1/repositories")
    Call<GetOceRepositoriesResponse> getRepositories(@Query("json") String json);

    /**
     * The trailing slash in presentation/ is part of the relative path and is resolved against the
     * base URL exactly as written.
     */
    @POST("presentation/")
    @FormUrlEncoded
    Call<PresentationResponse> createPresentation(@Field("json") String json);
}
