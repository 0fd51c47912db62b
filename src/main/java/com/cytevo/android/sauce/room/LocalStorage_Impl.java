/*
 * Room database implementation behind LocalStorage, holding six tables: selected OCE repositories,
 * collections, channels and tags, recently used tags, and selected items. Each DAO getter lazily
 * creates one DAO instance bound to this database. createOpenHelper supplies the callbacks Room
 * uses to create, drop, open and validate the schema at version 2, and clearAllTables empties
 * every table. The table names in the CREATE statements, the DROP statements, the invalidation
 * tracker list and onValidateSchema must be changed together.
 */
package com.cytevo.android.sauce.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.oce.db.RecentOceTagDao;
import app.oce.db.SelectedOceChannelDao;
import app.oce.db.SelectedOceChannelDaoImpl;
import app.oce.db.SelectedOceCollectionDao;
import app.oce.db.SelectedOceCollectionDaoImpl;
import app.oce.db.SelectedOceRepositoryDao;
import app.oce.db.SelectedOceRepositoryDaoImpl;
import app.oce.db.SelectedOceTagDao;
import app.oce.db.SelectedOceTagDaoImpl;
import app.oce.db.RecentOceTagDaoImpl;
import selecteditems.db.SelectedItemDao;
import selecteditems.db.SelectedItemDao_Impl;

public final class LocalStorage_Impl extends LocalStorage {
   /**
    * Each DAO is cached in its own field. The fields are volatile so that a thread skipping the
    * lock in a getter still sees a fully constructed instance written by another thread.
    */
   private volatile SelectedOceRepositoryDao selectedOceRepositoryDao;
   private volatile SelectedOceCollectionDao selectedOceCollectionDao;
   private volatile SelectedOceChannelDao selectedOceChannelDao;
   private volatile RecentOceTagDao recentOceTagDao;
   private volatile SelectedOceTagDao selectedOceTagDao;
   private volatile SelectedItemDao selectedItemDao;

   /**
    * Uses double-checked locking. The unlocked read serves the common case, and the second null
    * check inside synchronized(this) stops two racing threads from each building a DAO, so every
    * caller gets the same instance. The other five getters follow the same pattern.
    */
   @Override
   public RecentOceTagDao getPlaybackDao() {
      if (this.recentOceTagDao != null) {
         return this.recentOceTagDao;
      } else {
         synchronized(this) {
            if (this.recentOceTagDao == null) {
               this.recentOceTagDao = new RecentOceTagDaoImpl(this);
            }

            return this.recentOceTagDao;
         }
      }
   }

   @Override
   public SelectedItemDao getTrickDao() {
      if (this.selectedItemDao != null) {
         return this.selectedItemDao;
      } else {
         synchronized(this) {
            if (this.selectedItemDao == null) {
               this.selectedItemDao = new SelectedItemDao_Impl(this);
            }

            return this.selectedItemDao;
         }
      }
   }

   @Override
   public SelectedOceChannelDao getNoteDao() {
      if (this.selectedOceChannelDao != null) {
         return this.selectedOceChannelDao;
      } else {
         synchronized(this) {
            if (this.selectedOceChannelDao == null) {
               this.selectedOceChannelDao = new SelectedOceChannelDaoImpl(this);
            }

            return this.selectedOceChannelDao;
         }
      }
   }

   @Override
   public SelectedOceCollectionDao getUserDao() {
      if (this.selectedOceCollectionDao != null) {
         return this.selectedOceCollectionDao;
      } else {
         synchronized(this) {
            if (this.selectedOceCollectionDao == null) {
               this.selectedOceCollectionDao = new SelectedOceCollectionDaoImpl(this);
            }

            return this.selectedOceCollectionDao;
         }
      }
   }

   @Override
   public SelectedOceRepositoryDao getSyncDao() {
      if (this.selectedOceRepositoryDao != null) {
         return this.selectedOceRepositoryDao;
      } else {
         synchronized(this) {
            if (this.selectedOceRepositoryDao == null) {
               this.selectedOceRepositoryDao = new SelectedOceRepositoryDaoImpl(this);
            }

            return this.selectedOceRepositoryDao;
         }
      }
   }

   @Override
   public SelectedOceTagDao getSettingsDao() {
      if (this.selectedOceTagDao != null) {
         return this.selectedOceTagDao;
      } else {
         synchronized(this) {
            if (this.selectedOceTagDao == null) {
               this.selectedOceTagDao = new SelectedOceTagDaoImpl(this);
            }

            return this.selectedOceTagDao;
         }
      }
   }

   /**
    * Deletes every row but keeps the tables and schema. The deletes run in one transaction, so a
    * failure part way through rolls back all of them rather than leaving some tables emptied.
    */
   @Override
   public void clearAllTables() {
      // Room's assertNotMainThread throws when this is called on the main thread, since the work
      // below blocks on disk.
      super.assertNotMainThread();
      SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `selected_oce_repositories`");
         _db.execSQL("DELETE FROM `selected_oce_collections`");
         _db.execSQL("DELETE FROM `selected_oce_channels`");
         _db.execSQL("DELETE FROM `recent_oce_tags`");
         _db.execSQL("DELETE FROM `selected_oce_tags`");
         _db.execSQL("DELETE FROM `selected_items`");
         // Without this mark, endTransaction rolls back every DELETE above.
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Runs in finally, even after a failed delete. The FULL checkpoint copies the write-ahead
         // log back into the main database file, and the cursor is closed at once because only the
         // side effect matters.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // SQLite refuses VACUUM inside a transaction. It is skipped when this call ran inside an
         // outer transaction that is still open after endTransaction; otherwise it rebuilds the
         // file without the freed pages.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }

      }
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      Map<String, String> shadowTablesMap = new HashMap<>(0);
      Map<String, Set<String>> viewTables = new HashMap<>(0);
      // All six tables are listed so that observers of any of them are notified after writes
      // through Room. There are no shadow tables or views, hence the two empty maps.
      return new InvalidationTracker(this, shadowTablesMap, viewTables, "selected_oce_repositories", "selected_oce_collections", "selected_oce_channels", "recent_oce_tags", "selected_oce_tags", "selected_items");
   }

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // Delegate(2) sets schema version 2. The two strings passed after the delegate are the
      // identity hash, the first matching the value stored in room_master_table and compared on
      // each open, and the legacy hash.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("CREATE TABLE IF NOT EXISTS `selected_oce_repositories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `selected_oce_collections` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `selected_oce_channels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_oce_tags` (`name` TEXT NOT NULL, `last_used` INTEGER, PRIMARY KEY(`name`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `selected_oce_tags` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
            // media_id is the sole primary key, so inserting a second item with an existing
            // media_id cannot add a new row.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `selected_items` (`media_id` TEXT NOT NULL, `campaign_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `edit_item` TEXT, `feed_card` TEXT, PRIMARY KEY(`media_id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac8107f293e3af615c50ba3a441ba3ac')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `selected_oce_repositories`");
            _db.execSQL("DROP TABLE IF EXISTS `selected_oce_collections`");
            _db.execSQL("DROP TABLE IF EXISTS `selected_oce_channels`");
            _db.execSQL("DROP TABLE IF EXISTS `recent_oce_tags`");
            _db.execSQL("DROP TABLE IF EXISTS `selected_oce_tags`");
            _db.execSQL("DROP TABLE IF EXISTS `selected_items`");
            // mCallbacks is null when the builder was given no callbacks, so the null check skips
            // the notification loop.
            if (LocalStorage_Impl.this.mCallbacks != null) {
               int _size = LocalStorage_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  LocalStorage_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         protected void onCreate(SupportSQLiteDatabase _db) {
            if (LocalStorage_Impl.this.mCallbacks != null) {
               int _size = LocalStorage_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  LocalStorage_Impl.this.mCallbacks.get(_i).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // mDatabase and the invalidation tracker are set before the user callbacks run, so a
            // callback's onOpen can already query the database and rely on change tracking.
            LocalStorage_Impl.this.mDatabase = _db;
            LocalStorage_Impl.this.internalInitInvalidationTracker(_db);
            if (LocalStorage_Impl.this.mCallbacks != null) {
               int _size = LocalStorage_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  LocalStorage_Impl.this.mCallbacks.get(_i).onOpen(_db);
               }
            }

         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Runs before migrations and removes the FTS sync triggers Room maintains, so they do
            // not fire while tables are being altered.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsSelectedOceRepositoryEntity = new HashMap<>(3);
            // The Column arguments are name, SQL type, not-null flag, position in the primary key
            // (1 for the sole key column, 0 otherwise), default value, and origin. Here id is the
            // TEXT NOT NULL key, as in the CREATE statement.
            _columnsSelectedOceRepositoryEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
            _columnsSelectedOceRepositoryEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
            // description is nullable, so its not-null flag is false. Flipping the flag without
            // changing the CREATE statement makes validation fail for this table.
            _columnsSelectedOceRepositoryEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
            Set<TableInfo.ForeignKey> _foreignKeysSelectedOceRepositoryEntity = new HashSet<>(0);
            Set<TableInfo.Index> _indicesSelectedOceRepositoryEntity = new HashSet<>(0);
            TableInfo _infoSelectedOceRepositoryEntity = new TableInfo("selected_oce_repositories", _columnsSelectedOceRepositoryEntity, _foreignKeysSelectedOceRepositoryEntity, _indicesSelectedOceRepositoryEntity);
            TableInfo _existingSelectedOceRepositoryEntity = TableInfo.read(_db, "selected_oce_repositories");
            if (!_infoSelectedOceRepositoryEntity.equals(_existingSelectedOceRepositoryEntity)) {
               return new RoomOpenHelper.ValidationResult(false, "selected_oce_repositories(com.cytevo.android.sauce.room.oce.SelectedOCERepositoryEntity).\n Expected:\n" + _infoSelectedOceRepositoryEntity + "\n Found:\n" + _existingSelectedOceRepositoryEntity);
            } else {
               HashMap<String, TableInfo.Column> _columnsSelectedOceCollectionEntity = new HashMap<>(3);
               _columnsSelectedOceCollectionEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
               _columnsSelectedOceCollectionEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
               _columnsSelectedOceCollectionEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
               Set<TableInfo.ForeignKey> _foreignKeysSelectedOceCollectionEntity = new HashSet<>(0);
               Set<TableInfo.Index> _indicesSelectedOceCollectionEntity = new HashSet<>(0);
               TableInfo _infoSelectedOceCollectionEntity = new TableInfo("selected_oce_collections", _columnsSelectedOceCollectionEntity, _foreignKeysSelectedOceCollectionEntity, _indicesSelectedOceCollectionEntity);
               TableInfo _existingSelectedOceCollectionEntity = TableInfo.read(_db, "selected_oce_collections");
               if (!_infoSelectedOceCollectionEntity.equals(_existingSelectedOceCollectionEntity)) {
                  return new RoomOpenHelper.ValidationResult(false, "selected_oce_collections(com.cytevo.android.sauce.room.oce.SelectedOCECollectionEntity).\n Expected:\n" + _infoSelectedOceCollectionEntity + "\n Found:\n" + _existingSelectedOceCollectionEntity);
               } else {
                  HashMap<String, TableInfo.Column> _columnsSelectedOceChannelEntity = new HashMap<>(3);
                  _columnsSelectedOceChannelEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                  _columnsSelectedOceChannelEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                  _columnsSelectedOceChannelEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                  Set<TableInfo.ForeignKey> _foreignKeysSelectedOceChannelEntity = new HashSet<>(0);
                  Set<TableInfo.Index> _indicesSelectedOceChannelEntity = new HashSet<>(0);
                  TableInfo _infoSelectedOceChannelEntity = new TableInfo("selected_oce_channels", _columnsSelectedOceChannelEntity, _foreignKeysSelectedOceChannelEntity, _indicesSelectedOceChannelEntity);
                  TableInfo _existingSelectedOceChannelEntity = TableInfo.read(_db, "selected_oce_channels");
                  if (!_infoSelectedOceChannelEntity.equals(_existingSelectedOceChannelEntity)) {
                     return new RoomOpenHelper.ValidationResult(false, "selected_oce_channels(com.cytevo.android.sauce.room.oce.SelectedOCEChannelEntity).\n Expected:\n" + _infoSelectedOceChannelEntity + "\n Found:\n" + _existingSelectedOceChannelEntity);
                  } else {
                     HashMap<String, TableInfo.Column> _columnsOCETagEntity = new HashMap<>(2);
                     // recent_oce_tags is keyed by name, so name carries primary-key position 1
                     // and last_used is a nullable INTEGER.
                     _columnsOCETagEntity.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                     _columnsOCETagEntity.put("last_used", new TableInfo.Column("last_used", "INTEGER", false, 0, null, 1));
                     Set<TableInfo.ForeignKey> _foreignKeysOCETagEntity = new HashSet<>(0);
                     Set<TableInfo.Index> _indicesOCETagEntity = new HashSet<>(0);
                     TableInfo _infoOCETagEntity = new TableInfo("recent_oce_tags", _columnsOCETagEntity, _foreignKeysOCETagEntity, _indicesOCETagEntity);
                     TableInfo _existingOCETagEntity = TableInfo.read(_db, "recent_oce_tags");
                     if (!_infoOCETagEntity.equals(_existingOCETagEntity)) {
                        return new RoomOpenHelper.ValidationResult(false, "recent_oce_tags(com.cytevo.android.sauce.room.oce.OCETagEntity).\n Expected:\n" + _infoOCETagEntity + "\n Found:\n" + _existingOCETagEntity);
                     } else {
                        HashMap<String, TableInfo.Column> _columnsSelectedOceTagEntity = new HashMap<>(1);
                        _columnsSelectedOceTagEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                        Set<TableInfo.ForeignKey> _foreignKeysSelectedOceTagEntity = new HashSet<>(0);
                        Set<TableInfo.Index> _indicesSelectedOceTagEntity = new HashSet<>(0);
                        TableInfo _infoSelectedOceTagEntity = new TableInfo("selected_oce_tags", _columnsSelectedOceTagEntity, _foreignKeysSelectedOceTagEntity, _indicesSelectedOceTagEntity);
                        TableInfo _existingSelectedOceTagEntity = TableInfo.read(_db, "selected_oce_tags");
                        if (!_infoSelectedOceTagEntity.equals(_existingSelectedOceTagEntity)) {
                           return new RoomOpenHelper.ValidationResult(false, "selected_oce_tags(com.cytevo.android.sauce.room.oce.SelectedOCETagEntity).\n Expected:\n" + _infoSelectedOceTagEntity + "\n Found:\n" + _existingSelectedOceTagEntity);
                        } else {
                           HashMap<String, TableInfo.Column> _columnsSelectedItemEntity = new HashMap<>(5);
                           // media_id is the key at position 1. campaign_id and type are not null,
                           // while edit_item and feed_card may be null, exactly as the CREATE
                           // statement declares them.
                           _columnsSelectedItemEntity.put("media_id", new TableInfo.Column("media_id", "TEXT", true, 1, null, 1));
                           _columnsSelectedItemEntity.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", true, 0, null, 1));
                           _columnsSelectedItemEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                           _columnsSelectedItemEntity.put("edit_item", new TableInfo.Column("edit_item", "TEXT", false, 0, null, 1));
                           _columnsSelectedItemEntity.put("feed_card", new TableInfo.Column("feed_card", "TEXT", false, 0, null, 1));
                           Set<TableInfo.ForeignKey> _foreignKeysSelectedItemEntity = new HashSet<>(0);
                           Set<TableInfo.Index> _indicesSelectedItemEntity = new HashSet<>(0);
                           TableInfo _infoSelectedItemEntity = new TableInfo("selected_items", _columnsSelectedItemEntity, _foreignKeysSelectedItemEntity, _indicesSelectedItemEntity);
                           TableInfo _existingSelectedItemEntity = TableInfo.read(_db, "selected_items");
                           if (!_infoSelectedItemEntity.equals(_existingSelectedItemEntity)) {
                              return new RoomOpenHelper.ValidationResult(false, "selected_items(com.cytevo.android.sauce.room.selecteditems.SelectedItemEntity).\n Expected:\n" + _infoSelectedItemEntity + "\n Found:\n" + _existingSelectedItemEntity);
                           } else {
                              // Reached only when all six tables match, so no message is needed.
                              return new RoomOpenHelper.ValidationResult(true, null);
                           }
                        }
                     }
                  }
               }
            }
         }
      }, "ac8107f293e3af615c50ba3a441ba3ac", "75d6481613fd158cda00948a9cb6fcac");
      // Wraps the callback in a SupportSQLiteOpenHelper configured with the context and file name
      // from the builder. The helper is created by the builder's factory, so these callbacks work
      // with whatever helper implementation was configured.
      SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
      return config.sqliteOpenHelperFactory.create(_sqliteConfig);
   }

   @Override
   public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      // No auto-migrations are declared, so this list and the required spec set are both empty.
      // Version changes depend on migrations or a destructive fallback set on the builder.
      return Arrays.asList();
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet<>();
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      // Maps each DAO interface to the type converters its implementation needs, so Room can
      // check, when the database is built, that every required converter was supplied.
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(SelectedOceRepositoryDao.class, SelectedOceRepositoryDaoImpl.getRequiredConverters());
      _typeConvertersMap.put(SelectedOceCollectionDao.class, SelectedOceCollectionDaoImpl.getRequiredConverters());
      _typeConvertersMap.put(SelectedOceChannelDao.class, SelectedOceChannelDaoImpl.getRequiredConverters());
      _typeConvertersMap.put(RecentOceTagDao.class, RecentOceTagDaoImpl.getRequiredConverters());
      _typeConvertersMap.put(SelectedOceTagDao.class, SelectedOceTagDaoImpl.getRequiredConverters());
      _typeConvertersMap.put(SelectedItemDao.class, SelectedItemDao_Impl.getRequiredConverters());
      return _typeConvertersMap;
   }
}
