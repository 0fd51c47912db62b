/*
 * Captures List<MusicGenreItem> so Gson keeps the element type for genres.
 */
package app.music

import com.google.gson.reflect.TypeToken
import com.cytevo.android.music.MusicGenreItem

class GenreListTypeToken : TypeToken<List<MusicGenreItem>>()
