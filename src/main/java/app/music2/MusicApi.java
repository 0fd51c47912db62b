/*
 * Declares three Retrofit GET endpoints. Each sends its request parameters as one JSON string in
 * the "json" query parameter, and getMusic also substitutes the id into the path.
 */
package app.music2;

import music.model.MusicGenresResponse;
import music.model.MusicItemResponse;
import music.model.MusicListResponse;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MusicApi {
    @GET("music/{musicId}")
    Call<MusicItemResponse> getMusic(
            @Path("musicId") String musicId,
            @Query("json") String params
    );

    @GET("get_music_list")
    Call<MusicListResponse> getMusicList(@Query("json") String params);

    @GET("get_music_genres")
    Call<MusicGenresResponse> getMusicGenres(@Query("json") String params);
}
