/*
 * Suspending page fetch, so callers must invoke it from a coroutine.
 */
package app.feed

import com.cytevo.android.sauce.timeline.EditItem

/**
 * Supplies one page of a feed; query is the optional search text.
 */
interface FeedService {
    suspend fun fetchFeedList(startIndex: Int, maxResults: Int, query: String?): List<EditItem>
}
