/*
 * A Room database that gives access to six DAOs and is opened once per process through a
 * double-checked singleton. A logout helper wipes every table on the IO dispatcher.
 */
package com.cytevo.android.sauce.room

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import app.oce.db.SelectedOceCollectionDao

import app.oce.db.RecentOceTagDao
import selecteditems.db.SelectedItemDao
import app.oce.db.SelectedOceChannelDao
import app.oce.db.SelectedOceRepositoryDao
import app.oce.db.SelectedOceTagDao

import dbmigrations.StorageMigrations

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class LocalStorage : RoomDatabase() {

    abstract fun getSyncDao(): SelectedOceRepositoryDao
    abstract fun getUserDao(): SelectedOceCollectionDao
    abstract fun getNoteDao(): SelectedOceChannelDao
    abstract fun getSettingsDao(): SelectedOceTagDao
    abstract fun getPlaybackDao(): RecentOceTagDao
    abstract fun getTrickDao(): SelectedItemDao

    /**
     * Room's clearAllTables refuses to run on the main thread, so it is moved to Dispatchers.IO.
     */
    suspend fun onLogout() {
        withContext(Dispatchers.IO) {
            clearAllTables()
        }
    }

    companion object {
        @Volatile private var INSTANCE: LocalStorage? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is built, and
         * the second check inside the lock stops two threads from each building a database. The
         * application context keeps an Activity from being held by the singleton.
         */
        fun getOrCreate(context: Context): LocalStorage =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LocalStorage::class.java, "sauce_local_storage")
                    .addMigrations(*StorageMigrations.all())
                    .build().also {
                        INSTANCE = it
                    }
            }
    }
}
