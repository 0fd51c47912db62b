package app.music2;

import music.model.MusicGenresResponse;
import music.model.MusicItemResponse;
import music.model.MusicListResponse;

import og.b_2;

import qg.f_2;
import qg.s_2;
import qg.t_2;

/**
 * Every call takes the request parameters as a single JSON string, which callers build with
 * JSONObject.toString().
 */
public interface MusicApi {
    @f_2("music/{musicId}")
    b_2<MusicItemResponse> getMusic(
            @s_2("musicId") String musicId,
            @t_2("json") String params
    );

    @f_2("get_music_list")
    b_2<MusicListResponse> getMusicList(@t_2("json") String params);

    @f_2("get_music_genres")
    b_2<MusicGenresResponse> getMusicGenres(@t_2("json") String params);
}
