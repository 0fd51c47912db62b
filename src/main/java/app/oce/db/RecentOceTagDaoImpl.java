/*
 * Implements RecentOceTagDao on a RoomDatabase. An insertion adapter binds each entity into an
 * INSERT OR REPLACE, and a shared DELETE statement empties the table. insertAll runs the delete
 * and then the inserts inside one transaction through CoroutinesRoom.execute, so a failure
 * part-way rolls back both and the old list remains. observeAll wraps the SELECT in a Flow that
 * reruns whenever recent_oce_tags changes and maps each row to an entity.
 */
package app.oce.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room-backed DAO over recent_oce_tags (name, last_used).
 */
public final class RecentOceTagDaoImpl implements RecentOceTagDao {
  /**
   * Every statement and transaction of this DAO runs on this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentOceTagEntity> __insertionAdapterOfOCETagEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RecentOceTagDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOCETagEntity = new EntityInsertionAdapter<RecentOceTagEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a conflicting row instead of failing, so duplicate tags within one
        // list leave the last one written.
        return "INSERT OR REPLACE INTO `recent_oce_tags` (`name`,`last_used`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final RecentOceTagEntity entity) {
        // Placeholders are 1-based and follow the column order of the INSERT: 1 is name and 2 is
        // last_used. A null getter value binds SQL NULL.
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getName());
        }
        if (entity.getLastUsed() == null) {
          statement.bindNull(2);
        } else {
          // The Long is unboxed and stored as an integer of epoch milliseconds.
          statement.bindLong(2, entity.getLastUsed());
        }
      }
    };
    // acquire hands out this compiled DELETE, or a fresh one while it is in use, and release
    // returns it for reuse.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_oce_tags";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<RecentOceTagEntity> tags,
      final Continuation<? super Unit> $completion) {
    // true tells CoroutinesRoom that this work opens a transaction. The suspend call completes
    // when call() returns, or it rethrows what call() throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in finally, so it goes
        // back even when the delete or the insert throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The stored tag list is replaced as a whole: emptied first, in the same transaction.
          _stmt.executeUpdateDelete();
          // Every tag is inserted in list order; an empty list leaves the table empty after the
          // delete.
          __insertionAdapterOfOCETagEntity.insert(tags);
          // Without this mark, endTransaction rolls back both the delete and the inserts.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RecentOceTagEntity>> observeAll() {
    final String _sql = "SELECT * FROM recent_oce_tags";
    // The query takes no bind arguments and is kept for the whole life of the flow, which reuses
    // it on every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the reads open no transaction. The table array names what invalidates the flow,
    // so any write to recent_oce_tags, insertAll included, brings a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"recent_oce_tags"}, new Callable<List<RecentOceTagEntity>>() {
      @Override
      public List<RecentOceTagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and the lookup throws if a column is
          // missing from the result.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
          // The list is sized to the row count; an empty table gives an empty list, not null.
          final List<RecentOceTagEntity> _result = new ArrayList<RecentOceTagEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // isNull is checked first so that a NULL column turns into null rather than a value
            // read from it.
            final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            final Long _tmpLastUsed = _cursor.isNull(_cursorIndexOfLastUsed) ? null : _cursor.getLong(_cursorIndexOfLastUsed);
            _result.add(new RecentOceTagEntity(_tmpName, _tmpLastUsed));
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is freed even when a column lookup or the
          // constructor throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this callable is finalized, because the flow may
        // rerun it at any time until then.
        _statement.release();
      }
    });
  }

  /**
   * No type converters are listed, since every column maps to a plain String or Long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
