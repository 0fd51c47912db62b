/*
 * Captures List<MusicItem> so Gson keeps the element type for track lists.
 */
package app.music

import com.google.gson.reflect.TypeToken
import com.cytevo.android.music.MusicItem

class MusicListTypeToken : TypeToken<List<MusicItem>>()
