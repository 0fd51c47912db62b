/*
 * Clears connection-dependent data by calling deleteAll on three DAOs and clearAll on a fourth,
 * all taken from the LocalStorage instance built for this context, in a fixed order.
 */
package app.oce.db

import android.content.Context
import com.cytevo.android.sauce.room.LocalStorage
import logging.Logger2

class OCERoom (private val context: Context) {

  private val logTag = "OCERoom"
  private val storage = LocalStorage.getOrCreate(context)

  private val connectionDao = storage.getSyncDao()
  private val sessionDao = storage.getUserDao()
  private val deviceDao = storage.getNoteDao()
  private val syncDao = storage.getSettingsDao()

  /**
   * Runs the four calls one after another in the same coroutine; if one throws, the later ones do
   * not run.
   */
  suspend fun clearConnectionDependentData() {
    Logger2.i(logTag, "clearConnectionDependentData")
    connectionDao.deleteAll()
    sessionDao.deleteAll()
    deviceDao.deleteAll()
    syncDao.clearAll()
  }
}
