/*
 * Room DAO for the selected collections. It gives a Flow of the whole table, a suspend write that
 * swaps in a new list, and a suspend clear.
 */
package app.oce.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Selected collection storage over the selected_oce_collections table, implemented by SelectedOceCollectionDaoImpl.
 */
@Dao
interface SelectedOceCollectionDao {
  /**
   * No ORDER BY here, so callers get rows in whatever order SQLite returns them.
   */
  @Query("SELECT * FROM selected_oce_collections")
  fun observeAll(): Flow<List<SelectedOceCollectionEntity>>

  /** Replaces the stored selection with the given items, in one transaction. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(items: List<SelectedOceCollectionEntity>)

  /**
   * Removes every row; on an empty table it changes nothing and still completes.
   */
  @Query("DELETE FROM selected_oce_collections")
  suspend fun deleteAll()
}
