/*
 * Implements the selected-tag DAO on Room for the one-column selected_oce_tags table. Inserts and
 * the clear run as suspending calls, each in its own transaction, and upserts wrap the inherited
 * upsertTags in a Room transaction. observeSelectedTags pairs each selected id with the
 * recent_oce_tags row whose name equals it. fillRecentTags loads those rows in a second query, and
 * the Flow re-emits whenever either table changes.
 */
package app.oce.db;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class SelectedOceTagDaoImpl extends SelectedOceTagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SelectedOceTagEntity> __insertionAdapterOfSelectedOCETagEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public SelectedOceTagDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectedOCETagEntity = new EntityInsertionAdapter<SelectedOceTagEntity>(__db) {
      @Override
      public String createQuery() {
        // When a row conflicts on a unique key, OR REPLACE replaces it instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `selected_oce_tags` (`id`) VALUES (?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SelectedOceTagEntity entity) {
        if (entity.getTagId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTagId());
        }
      }
    };
    // A shared statement is compiled once and handed out by acquire; each use must release it, as
    // clearAll does in its finally block.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM selected_oce_tags";
        return _query;
      }
    };
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // The true flag runs the callable as a transaction, and the result reaches the caller through
    // the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ending without setTransactionSuccessful rolls the delete back, and the statement is
          // released either way.
          __db.endTransaction();
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTags(final List<? extends SelectedOceTagEntity> tags,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All tags go in within one transaction, so a failure part-way leaves none of them
          // written.
          __insertionAdapterOfSelectedOCETagEntity.insert(tags);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertTags(final List<? extends SelectedOceTagEntity> tags,
      final Continuation<? super Unit> $completion) {
    // The inherited method's work runs inside one Room transaction, so its steps commit or roll
    // back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SelectedOceTagDaoImpl.super.upsertTags(tags, __cont), $completion);
  }

  @Override
  public Flow<List<SelectionAndOceTag>> observeSelectedTags() {
    final String _sql = "SELECT * FROM selected_oce_tags";
    // The query object is kept for the Flow's lifetime and released in finalize, because every
    // re-run reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing both tables makes the Flow re-run when either is written, so a change to a recent
    // tag's row also re-emits.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"recent_oce_tags",
        "selected_oce_tags"}, new Callable<List<SelectionAndOceTag>>() {
      @Override
      public List<SelectionAndOceTag> call() throws Exception {
        // Both reads run in one transaction, so the selected ids and the recent rows come from the
        // same state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ArrayMap<String, RecentOceTagEntity> _collectionRecentTags = new ArrayMap<String, RecentOceTagEntity>();
            // The first pass gathers every id as a key with a null value; duplicate ids collapse
            // into one key.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              _collectionRecentTags.put(_tmpKey, null);
            }
            // Rewinding to before the first row lets the second pass walk the same cursor again.
            _cursor.moveToPosition(-1);
            fillRecentTags(_collectionRecentTags);
            final List<SelectionAndOceTag> _result = new ArrayList<SelectionAndOceTag>(_cursor.getCount());
            // The second pass builds the result in cursor order: an id such as "a" with a matching
            // recent row yields one pair, and an id with no match is skipped.
            while (_cursor.moveToNext()) {
              final SelectedOceTagEntity _tmpOceTag;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final String _tmpTagId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                  _tmpTagId = null;
                } else {
                  _tmpTagId = _cursor.getString(_cursorIndexOfId);
                }
                _tmpOceTag = new SelectedOceTagEntity(_tmpTagId);
              } else {
                _tmpOceTag = null;
              }
              final RecentOceTagEntity _tmpTag;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // Ids with no recent_oce_tags row of the same name keep the null placed in the first
              // pass, and their selection is left out (a tag replaced or dropped from the recent list).
              _tmpTag = _collectionRecentTags.get(_tmpKey_1);
              if (_tmpTag != null) {
                _result.add(new SelectionAndOceTag(_tmpOceTag, _tmpTag));
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Replaces each key's null with the recent_oce_tags row whose name equals it, filling the map in
   * place; keys without a matching row keep null.
   */
  private void fillRecentTags(final ArrayMap<String, RecentOceTagEntity> map) {
    final Set<String> __mapKeySet = map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are loaded in chunks of 999 to stay below SQLite's bind argument limit.
    if (map.size() > 999) {
      ArrayMap<String, RecentOceTagEntity> __tmpInnerMap = new ArrayMap<String, RecentOceTagEntity>(999);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      while (__mapIndex < map.size()) {
        __tmpInnerMap.put(map.keyAt(__mapIndex), null);
        __mapIndex++;
        __tmpIndex++;
        // With 2,500 keys this recurses on chunks of 999 and 999, then on the 502 left after the
        // loop. Each chunk's results are copied back with putAll.
        if (__tmpIndex == 999) {
          fillRecentTags(__tmpInnerMap);
          map.putAll((SimpleArrayMap<String, RecentOceTagEntity>) __tmpInnerMap);
          __tmpInnerMap = new ArrayMap<String, RecentOceTagEntity>(999);
          __tmpIndex = 0;
        }
      }
      if (__tmpIndex > 0) {
        fillRecentTags(__tmpInnerMap);
        map.putAll((SimpleArrayMap<String, RecentOceTagEntity>) __tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `name`,`last_used` FROM `recent_oce_tags` WHERE `name` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // One placeholder per key, bound in key-set order starting at index 1.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs inside the transaction opened by observeSelectedTags.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "name");
      // Without a name column nothing can be matched, so every value stays null.
      if (_itemKeyIndex == -1) {
        return;
      }
      // The fixed indexes follow the column order of the SELECT above: name is 0 and last_used is
      // 1.
      final int _cursorIndexOfName = 0;
      final int _cursorIndexOfLastUsed = 1;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows are kept only for names that were asked for; a null column value becomes a null
        // field in the entity.
        if (map.containsKey(_tmpKey)) {
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final Long _tmpLastUsed;
          if (_cursor.isNull(_cursorIndexOfLastUsed)) {
            _tmpLastUsed = null;
          } else {
            _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
          }
          final RecentOceTagEntity _item_1 = new RecentOceTagEntity(_tmpName, _tmpLastUsed);
          map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * The list is empty because this DAO uses no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
