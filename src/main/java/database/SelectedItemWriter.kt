/*
 * Default chain: insert wraps one item and calls insertAll, insertAll calls upsertTags, and
 * upsertTags runs clearAll and then insertTags. So with the defaults, insert(x) replaces the
 * stored selection with just x.
 */
package database

/**
 * Base of the DAOs that write selected items. Each pair of defaults delegates one way: a subclass
 * overrides insertAll or insertTags, and deleteAll or clearAll, and inherits the other.
 */
abstract class SelectedItemWriter<T> {
    open suspend fun insert(item: T): Unit = insertAll(listOf(item))

    /** Stores the given items as the whole selection, replacing what was stored. */
    open suspend fun insertAll(items: List<T>): Unit = upsertTags(items)

    open suspend fun deleteAll(): Unit = clearAll()

    open suspend fun clearAll(): Unit = deleteAll()

    open suspend fun insertTags(tags: List<T>): Unit = insertAll(tags)

    /** Clears the stored items, then inserts the given ones. */
    open suspend fun upsertTags(tags: List<T>) {
        clearAll()
        insertTags(tags)
    }
}
