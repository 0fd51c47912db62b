/*
 * Declares the Room operations on selected_oce_repositories: a flow that watches all rows, and
 * suspending calls that store or delete the whole set.
 */
package app.oce.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Selected repository storage over the selected_oce_repositories table, implemented by SelectedOceRepositoryDaoImpl.
 */
@Dao
interface SelectedOceRepositoryDao {
  /**
   * Emits the full row list again each time Room sees the table change.
   */
  @Query("SELECT * FROM selected_oce_repositories")
  fun observeAll(): Flow<List<SelectedOceRepositoryEntity>>

  /** Replaces the stored selection with the given items, in one transaction. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(items: List<SelectedOceRepositoryEntity>)

  @Query("DELETE FROM selected_oce_repositories")
  suspend fun deleteAll()
}
