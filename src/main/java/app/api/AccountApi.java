/*
 * Declares Retrofit endpoints for one account's terms, project-default permissions and uploader
 * waitlist settings, each addressed by the accountId path segment. Every call carries its payload
 * as a single string named json: as a query parameter on GET and DELETE, and as a form-encoded
 * field on POST. Each method takes a Continuation and delivers its typed response through it, so
 * callers must invoke these as suspend-style calls.
 */
package app.api;

import api.response2.PermissionsResponse;
import api.response2.ProjectDefaultsTermsResponse;
import api.response2.WaitlistSettingsResponse;

import api2.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {
    @POST("account/{accountId}/terms")
    @FormUrlEncoded
    Object updateTerms(@Path("accountId") String accountId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

    /**
     * The permission type fills a second path segment here and in updatePermissions, while
     * getPermissions reads the whole permissions path without one.
     */
    @DELETE("account/{accountId}/projectDefaults/permissions/{permissionType}")
    Object deletePermissions(@Path("accountId") String accountId, @Path("permissionType") String permissionType, @Query("json") String json, Continuation<? super BaseResponse> continuation);

    @GET("account/{accountId}/uploaders/waitlist/settings")
    Object getWaitlistSettings(@Path("accountId") String accountId, @Query("json") String json, Continuation<? super WaitlistSettingsResponse> continuation);

    /**
     * Terms share one path for read, update and delete; only the HTTP method and where json
     * travels differ.
     */
    @DELETE("account/{accountId}/terms")
    Object deleteTerms(@Path("accountId") String accountId, @Query("json") String json, Continuation<? super BaseResponse> continuation);

    @GET("account/{accountId}/projectDefaults/permissions")
    Object getPermissions(@Path("accountId") String accountId, @Query("json") String json, Continuation<? super PermissionsResponse> continuation);

    @GET("account/{accountId}/terms")
    Object getTerms(@Path("accountId") String accountId, @Query("json") String json, Continuation<? super ProjectDefaultsTermsResponse> continuation);

    /**
     * Read and write of waitlist settings use the same path, with json moving from the query
     * string to the form body.
     */
    @POST("account/{accountId}/uploaders/waitlist/settings")
    @FormUrlEncoded
    Object updateWaitlistSettings(@Path("accountId") String accountId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

    @POST("account/{accountId}/projectDefaults/permissions/{permissionType}")
    @FormUrlEncoded
    Object updatePermissions(@Path("accountId") String accountId, @Path("permissionType") String permissionType, @Field("json") String json, Continuation<? super BaseResponse> continuation);
}
