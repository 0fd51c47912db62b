/*
 * Returns a new empty array on each call; @JvmStatic lets Java callers call
 * StorageMigrations.all() directly.
 */
package dbmigrations

import androidx.room.migration.Migration

/**
 * Schema migrations for LocalStorage. No earlier schema than the current one is known here, so
 * there is no migration step to apply.
 */
object StorageMigrations {
    @JvmStatic
    fun all(): Array<Migration> = arrayOf()
}
