/*
 * Implements the selected-repository DAO on a RoomDatabase with one reusable insert-or-replace
 * adapter and one shared DELETE statement. insertAll and deleteAll run their work through
 * CoroutinesRoom.execute, each inside a transaction. That transaction is ended, and the statement
 * released, in a finally block, so a failure rolls back and still frees the statement. observeAll
 * returns a Flow that reruns its query and maps every row to an entity whenever the table is
 * invalidated.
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
 * Room-backed DAO over selected_oce_repositories (id, name, description).
 */
public final class SelectedOceRepositoryDaoImpl implements SelectedOceRepositoryDao {
  private final RoomDatabase __db;

  /**
   * Writes id, name and description by position; with INSERT OR REPLACE, a row that clashes with a
   * stored one on a unique key overwrites it instead of failing.
   */
  private final EntityInsertionAdapter<SelectedOceRepositoryEntity> __insertionAdapterOfSelectedOceRepositoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SelectedOceRepositoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectedOceRepositoryEntity = new EntityInsertionAdapter<SelectedOceRepositoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `selected_oce_repositories` (`id`,`name`,`description`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SelectedOceRepositoryEntity entity) {
        // Each column is bound as SQL NULL when its getter returns null. Parameter indexes 1 to 3
        // follow the column order in the INSERT text above, so reordering one means reordering the
        // other.
        if (entity.getEntityId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEntityId());
        }
        if (entity.getEntityName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEntityName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
      }
    };
    // Compiled once and handed out through acquire and release, so insertAll and deleteAll share
    // the one DELETE statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM selected_oce_repositories";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<SelectedOceRepositoryEntity> items,
      final Continuation<? super Unit> $completion) {
    // The true argument runs the callable on Room's transaction dispatcher; the block also opens
    // its own transaction around the delete and the inserts.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released only after it ends,
        // on success or on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The stored selection is replaced as a whole: emptied first, in the same transaction.
          _stmt.executeUpdateDelete();
          // Rows are inserted in list order. An empty list leaves the table empty, and if two
          // items clash on a unique key, the later one stays.
          __insertionAdapterOfSelectedOceRepositoryEntity.insert(items);
          // Without this call, endTransaction rolls back, so an exception from the delete or any
          // insert brings the previous selection back.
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
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Runs inside the same begin, mark-successful and end sequence as insertAll, so a
          // failing delete leaves the rows in place.
          _stmt.executeUpdateDelete();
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
  public Flow<List<SelectedOceRepositoryEntity>> observeAll() {
    final String _sql = "SELECT * FROM selected_oce_repositories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the query outside a transaction; the table-name array tells Room which table's
    // invalidation reruns the callable and emits a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"selected_oce_repositories"}, new Callable<List<SelectedOceRepositoryEntity>>() {
      @Override
      public List<SelectedOceRepositoryEntity> call() throws Exception {
        // The same acquired query object is executed again on every rerun, which is why it is not
        // released after one call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          // Presized to the cursor's row count, so no resizing happens while the rows are mapped.
          final List<SelectedOceRepositoryEntity> _result = new ArrayList<SelectedOceRepositoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // A NULL column becomes a null string and is passed to the entity constructor
            // unchanged.
            final String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
            final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
            _result.add(new SelectedOceRepositoryEntity(_tmpId, _tmpName, _tmpDescription));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is given back only when the callable is garbage-collected, since the flow
      // may rerun it any number of times until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns no type converters because every column is read and written as a plain string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
