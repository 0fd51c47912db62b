/*
 * Retrofit GET to "api" relative to the base URL, declared as a Kotlin suspend function seen from
 * Java.
 */
package api.response;

import retrofit2.http.GET;

import kotlin.coroutines.Continuation;

public interface CountApi {
    @GET("api")
    Object fetchCount(Continuation<? super GetApiResponse> continuation);
}
