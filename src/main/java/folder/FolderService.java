package folder;

import api2.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Campaign folders ("favourite", "recent"). Each method suspends through Continuation.
 */
public interface FolderService {
    @FormUrlEncoded
    @POST("folder/{folder_id}")
    Object addToFolder(@Path("folder_id") String folderId, @Field("json") String json, Continuation<? super BaseResponse> continuation);

    @DELETE("folder/{folder_id}")
    Object removeFromFolder(@Path("folder_id") String folderId, @Query("json") String json, Continuation<? super BaseResponse> continuation);

    @GET("folder/{folder_id}")
    Object getFolderCampaigns(@Path("folder_id") String folderId, @Query("json") String json, Continuation<? super FolderCampaignListResponse> continuation);
}
