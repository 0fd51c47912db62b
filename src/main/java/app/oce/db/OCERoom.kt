package app.oce.db

import android.content.Context
import com.cytevo.android.sauce.room.LocalStorage
import logging.Logger2

class OCERoom (private val context: Context) {

  private val logTag = "OCERoom"
  private val storage = LocalStorage.factory.getInstance(context)

  private val connectionDao = storage.syncDao
  private val sessionDao = storage.userDao
  private val deviceDao = storage.noteDao
  private val syncDao = storage.settingsDao

  /**
   * Empties the four stores one after another, so a failure stops at that point and leaves the
   * later stores untouched.
   */
  suspend fun clearConnectionDependentData() {
    Logger2.i(logTag, "clearConnectionDependentData")
    connectionDao.deleteAll()
    sessionDao.deleteAll()
    deviceDao.deleteAll()
    syncDao.clearAll()
  }
}
