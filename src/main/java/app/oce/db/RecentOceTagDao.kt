/*
 * Room DAO for recent tags. observeAll streams the table as a Flow of lists, and insertAll is a
 * suspend write of a whole list.
 */
package app.oce.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Recently used tag storage over the recent_oce_tags table, implemented by RecentOceTagDaoImpl.
 */
@Dao
interface RecentOceTagDao {
  /**
   * There is no ORDER BY, so rows come in whatever order SQLite returns them.
   */
  @Query("SELECT * FROM recent_oce_tags")
  fun observeAll(): Flow<List<RecentOceTagEntity>>

  /** Replaces the stored tags with the given ones, in one transaction. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(tags: List<RecentOceTagEntity>)
}
