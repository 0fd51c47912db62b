/*
 * Implements the selected-item DAO on Room against the selected_items table. Each row holds a
 * media id, a campaign id and three columns for an embedded SelectedVideoEntity. Each write runs
 * as a suspend call through CoroutinesRoom.execute inside its own transaction; the delete
 * statements are shared statements that are acquired per call and released in finally.
 * observeByCampaign returns a Flow that runs its query again whenever selected_items changes. One
 * Converters instance maps MediaIdentifier and SourceKind to column values and back, for writes
 * and reads alike.
 */
package selecteditems.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.util.MediaIdentifier;

import database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class SelectedItemDao_Impl extends SelectedItemDao {
   private final RoomDatabase database;
   /**
    * Writes rows with INSERT OR REPLACE, so a row that conflicts on a unique or primary key is
    * overwritten rather than rejected.
    */
   private final EntityInsertionAdapter<SelectedItemEntity> insertionAdapter;
   /**
    * Turns MediaIdentifier into a string column and SourceKind into an integer column, and back
    * again.
    */
   private final Converters converters = new Converters();
   /**
    * Each delete statement is compiled once and reused; releasing it after use lets the next
    * acquire get the cached statement again.
    */
   private final SharedSQLiteStatement deleteAllAdapter;
   private final SharedSQLiteStatement deleteItemAdapter;
   private final SharedSQLiteStatement deleteByCampaignAdapter;

   @Override
   public Object insert(final SelectedItemEntity entity, Continuation<? super Unit> $completion) {
      // The true flag runs the callable as transactional work on Room's transaction executor; the
      // explicit begin and end calls wrap the single insert.
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SelectedItemDao_Impl.this.database.beginTransaction();

            Unit result;
            try {
               SelectedItemDao_Impl.this.insertionAdapter.insert(entity);
               // If insert throws, this line is skipped and endTransaction in finally rolls the
               // write back.
               SelectedItemDao_Impl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SelectedItemDao_Impl.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object insertAll(final List<? extends SelectedItemEntity> videos, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SelectedItemDao_Impl.this.database.beginTransaction();

            Unit result;
            try {
               // The whole list is written in one transaction, so when any row fails, none of the
               // rows from this call are kept.
               SelectedItemDao_Impl.this.insertionAdapter.insert(videos);
               SelectedItemDao_Impl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SelectedItemDao_Impl.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteAll(Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // Acquired before the transaction starts and released in finally after it ends, so the
            // statement is returned even when the delete throws.
            SupportSQLiteStatement _stmt = SelectedItemDao_Impl.this.deleteAllAdapter.acquire();
            SelectedItemDao_Impl.this.database.beginTransaction();

            Unit result;
            try {
               // Removes every row for every campaign.
               _stmt.executeUpdateDelete();
               SelectedItemDao_Impl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SelectedItemDao_Impl.this.database.endTransaction();
               SelectedItemDao_Impl.this.deleteAllAdapter.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteItem(final String campaignId, final MediaIdentifier mediaId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = SelectedItemDao_Impl.this.deleteItemAdapter.acquire();
            // A null id binds SQL NULL, and because "campaign_id = NULL" is never true in SQL,
            // such a call deletes nothing.
            if (campaignId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, campaignId);
            }

            // The media id goes through the same converter that insert uses, so the string
            // compared here matches the stored value.
            String _tmp = SelectedItemDao_Impl.this.converters.fromMediaIdentifier(mediaId);
            if (_tmp == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindString(2, _tmp);
            }

            // Binding happens outside the transaction; only execution and commit run inside it.
            SelectedItemDao_Impl.this.database.beginTransaction();

            Unit result;
            try {
               // Removes only rows that match both ids; when no row matches, the call still
               // completes normally.
               _stmt.executeUpdateDelete();
               SelectedItemDao_Impl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SelectedItemDao_Impl.this.database.endTransaction();
               SelectedItemDao_Impl.this.deleteItemAdapter.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteByCampaign(final String campaignId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = SelectedItemDao_Impl.this.deleteByCampaignAdapter.acquire();
            // A null id binds NULL, which matches no row under "=".
            if (campaignId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, campaignId);
            }

            SelectedItemDao_Impl.this.database.beginTransaction();

            Unit result;
            try {
               // Clears a single campaign's selection and leaves rows of other campaigns in place.
               _stmt.executeUpdateDelete();
               SelectedItemDao_Impl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SelectedItemDao_Impl.this.database.endTransaction();
               SelectedItemDao_Impl.this.deleteByCampaignAdapter.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Flow<List<SelectedItemEntity>> observeByCampaign(String id) {
      // The query is acquired and bound once per Flow, outside the callable, so every re-run
      // reuses the same bound argument.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM selected_items WHERE campaign_id = ?", 1);
      int _argIndex = 1;
      if (id == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, id);
      }

      // false means reads need no transaction; the table list makes Room run the callable again
      // and emit a new list after each change to selected_items.
      return CoroutinesRoom.createFlow(this.database, false, new String[]{"selected_items"}, new Callable<List<SelectedItemEntity>>() {
         @Override
         public List<SelectedItemEntity> call() {
            // Runs on every emission; the cursor is closed in finally even if mapping a row
            // throws.
            Cursor cursor = DBUtil.query(SelectedItemDao_Impl.this.database, _statement, false, null);

            List<SelectedItemEntity> _result;
            try {
               // Column indexes are looked up by name once per run; a missing column throws
               // instead of reading the wrong column.
               int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
               int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(cursor, "campaign_id");
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
               int _cursorIndexOfEditItem = CursorUtil.getColumnIndexOrThrow(cursor, "edit_item");
               int _cursorIndexOfFeedCard = CursorUtil.getColumnIndexOrThrow(cursor, "feed_card");
               // Sized to the row count; no matching rows gives an empty list, not null.
               _result = new ArrayList<>(cursor.getCount());

               while (cursor.moveToNext()) {
                  String _tmp;
                  if (cursor.isNull(_cursorIndexOfMediaId)) {
                     _tmp = null;
                  } else {
                     _tmp = cursor.getString(_cursorIndexOfMediaId);
                  }

                  // A NULL media_id reaches the converter as null.
                  MediaIdentifier _tmpMediaId = SelectedItemDao_Impl.this.converters.toMediaIdentifier(_tmp);
                  String _tmpCampaignId;
                  if (cursor.isNull(_cursorIndexOfCampaignId)) {
                     _tmpCampaignId = null;
                  } else {
                     _tmpCampaignId = cursor.getString(_cursorIndexOfCampaignId);
                  }

                  SelectedVideoEntity _item_2;
                  // The embedded video entity is absent only when all of its columns are null
                  if (cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfEditItem) && cursor.isNull(_cursorIndexOfFeedCard)) {
                     _item_2 = null;
                  } else {
                     // Reached when at least one of the three video columns is non-null; type is
                     // read with no null check of its own.
                     int _tmp_2 = cursor.getInt(_cursorIndexOfType);
                     SelectedVideo.SourceKind _tmpType = SelectedItemDao_Impl.this.converters.toSourceKind(_tmp_2);
                     String _tmpEditItem;
                     if (cursor.isNull(_cursorIndexOfEditItem)) {
                        _tmpEditItem = null;
                     } else {
                        _tmpEditItem = cursor.getString(_cursorIndexOfEditItem);
                     }

                     String _tmpFeedCard;
                     if (cursor.isNull(_cursorIndexOfFeedCard)) {
                        _tmpFeedCard = null;
                     } else {
                        _tmpFeedCard = cursor.getString(_cursorIndexOfFeedCard);
                     }

                     // A row written with a null video entity has all three columns NULL and is
                     // read back with a null entity.
                     _item_2 = new SelectedVideoEntity(_tmpType, _tmpEditItem, _tmpFeedCard);
                  }

                  _result.add(new SelectedItemEntity(_tmpMediaId, _tmpCampaignId, _item_2));
               }
            } finally {
               cursor.close();
            }

            return _result;
         }

         @Override
         protected void finalize() {
            // Returns the shared query object to Room when the callable is finalized.
            _statement.release();
         }
      });
   }

   /**
    * Reports no converters for Room to supply; this class creates its Converters instance
    * directly.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   public SelectedItemDao_Impl(RoomDatabase __db) {
      this.database = __db;
      // Placeholders are bound in the order of the column list: media_id, campaign_id, type,
      // edit_item and then feed_card.
      this.insertionAdapter = new EntityInsertionAdapter<SelectedItemEntity>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `selected_items` (`media_id`,`campaign_id`,`type`,`edit_item`,`feed_card`) VALUES (?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, SelectedItemEntity entity) {
            // A null converted media id is stored as NULL.
            String _tmp = SelectedItemDao_Impl.this.converters.fromMediaIdentifier(entity.getMediaId());
            if (_tmp == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, _tmp);
            }

            if (entity.getCampaignId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getCampaignId());
            }

            // Without a video entity all three columns are written as NULL, which is the state
            // observeByCampaign checks to rebuild a null entity.
            SelectedVideoEntity videoEntity = entity.getSelectedVideoEntity();
            if (videoEntity != null) {
               // The kind is stored as the number its converter returns.
               statement.bindLong(3, SelectedItemDao_Impl.this.converters.fromSourceKind(videoEntity.getType()));
               if (videoEntity.getEditItem() == null) {
                  statement.bindNull(4);
               } else {
                  statement.bindString(4, videoEntity.getEditItem());
               }

               if (videoEntity.getFeedCard() == null) {
                  statement.bindNull(5);
               } else {
                  statement.bindString(5, videoEntity.getFeedCard());
               }
            } else {
               statement.bindNull(3);
               statement.bindNull(4);
               statement.bindNull(5);
            }

         }
      };
      this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM selected_items";
         }
      };
      this.deleteItemAdapter = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Matching on both columns removes one campaign's entry for a media id and leaves any
            // other campaign's row for the same media untouched.
            return "DELETE FROM selected_items WHERE campaign_id = ? AND media_id = ?";
         }
      };
      this.deleteByCampaignAdapter = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM selected_items WHERE campaign_id = ?";
         }
      };
   }
}
