package analytics3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

class EventDatabase extends SQLiteOpenHelper {
    // table private constants
    private static final String TABLE_NAME = "events";
    private static final String KEY_EVENT_ID = "EventId";
    private static final String KEY_EVENT_BODY = "EventBody";
    private static final String KEY_TIME_CREATED = "createdTime";
    private static final String DATABASE_NAME = "ora.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * SQLite fills createdTime at insert time with second precision. EventId only grows.
     */
    private static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s BLOB, %s DATETIME DEFAULT CURRENT_TIMESTAMP);",
            TABLE_NAME, KEY_EVENT_ID, KEY_EVENT_BODY, KEY_TIME_CREATED);

    private final SQLiteDatabase database;

    EventDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opens the database at construction, so onCreate runs here on first use and any failure
        // surfaces from the constructor.
        database = getWritableDatabase();
    }

    /**
     * Load events from the event database.
     * @param numberToLoad maximum number of events to load
     * @return loaded events
     */
    EventBatch loadEvents(final long numberToLoad) {
        final EventBatch batch = new EventBatch();
        Cursor cursor = null;

        try {

            // Returns the oldest rows by createdTime first. In SQLite a negative limit, such as
            // -1, means no limit.
            cursor = database.query(
                    TABLE_NAME,  // Table Name
                    null,// Columns to return
                    null,        // Columns for the WHERE clause
                    null,        // Values for the WHERE clause
                    null,        // columns to Group By
                    null,        // columns to Filter By
                    KEY_TIME_CREATED,  // columns to Sort By
                    String.valueOf(numberToLoad)); // The limit clause

            while (cursor.moveToNext()) {
                // Events are keyed by row id, so the batch orders them by id.
                final long id = cursor
                            .getLong(cursor.getColumnIndex(KEY_EVENT_ID));
                final String body = cursor.getString(cursor.getColumnIndex(KEY_EVENT_BODY));
                final Event event = new Event();
                try {
                    JSONObject object = new JSONObject(body);
                    Iterator<String> iterator = object.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // A non-string value throws ClassCastException, which is not caught here.
                        event.put(key, (String) object.get(key));
                    }

                } catch (JSONException ex) {
                    AppLog.error("ORAEventDatabaseAccesso", "JSONException: Unable to parse json ", ex);
                }
                // A body that fails to parse leaves the event empty, and empty events are skipped.
                if (event.getParams().size() != 0) {
                    batch.addEvent(id, event);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return batch;
    }

    /**
     * Returns the number of events in the event database.
     *
     * @return The number of events in the event database.
     */
    int getEventCount() {
        return (int) DatabaseUtils.queryNumEntries(database, TABLE_NAME);
    }

    /**
     * Insert a new parameter into the event database.
     *
     * @param event
     *            A key-value paired parameter.
     */
    void insertEvent(final Event event) {
        final ContentValues values = new ContentValues();

        database.beginTransaction();
        try {
            // The body is the params as JSON text; null values are not stored.
            values.put(KEY_EVENT_BODY, OraUtils.mapToJson(event.getParams()).toString());
            if (-1 == database.insert(TABLE_NAME, null, values)) {
                throw new IllegalStateException("Unable to insert parameter into database.");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes specified number of events from the event store that have the oldest updated times.
     * @param numberToDelete - number of events to delete.
     */
    void deleteOldestEvents(final long numberToDelete) {
        // Deletes the first N rows by createdTime. A count of 0 deletes nothing. A negative count
        // deletes every row, since SQLite treats a negative LIMIT as unbounded.
        final String deleteQuery =
                String.format("DELETE FROM %s WHERE %s IN (SELECT %s FROM %s ORDER BY %s LIMIT %s);",
                        TABLE_NAME, KEY_EVENT_ID, KEY_EVENT_ID, TABLE_NAME, KEY_TIME_CREATED,
                        numberToDelete);
        database.execSQL(deleteQuery);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS lets this run safely against an existing table.
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }
}
