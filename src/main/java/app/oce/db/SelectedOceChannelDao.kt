/*
 * Room DAO for the selected channels. observeAll streams the table as lists, insertAll writes a
 * new selection and deleteAll clears it; both writes are suspend calls.
 */
package app.oce.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Selected channel storage over the selected_oce_channels table, implemented by SelectedOceChannelDaoImpl.
 */
@Dao
interface SelectedOceChannelDao {
  /**
   * The SELECT is unordered, so rows come in whatever order SQLite returns them.
   */
  @Query("SELECT * FROM selected_oce_channels")
  fun observeAll(): Flow<List<SelectedOceChannelEntity>>

  /** Replaces the stored selection with the given items, in one transaction. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(items: List<SelectedOceChannelEntity>)

  /**
   * Clears the whole table; calling it on an empty table is allowed and changes nothing.
   */
  @Query("DELETE FROM selected_oce_channels")
  suspend fun deleteAll()
}
