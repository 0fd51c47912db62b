/*
 * Defines the SQLite table that stores editor items and the static operations on it: schema
 * creation, version migration, insert, update, delete and a full read. EditorDatabaseHelper calls
 * createTable, upgradeTable or recreateTable as the platform opens the database. The row methods
 * work on DatabaseEditorItem, which turns itself into ContentValues for writes and is built from a
 * Cursor for reads. Methods given a SQLiteOpenHelper open and close their own connection. Methods
 * given a SQLiteDatabase leave closing to the caller, except addEditorItem when closeDb is true.
 */
package editor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cytevo.android.sauce.database.DatabaseEditorItem;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Holds only static members and is abstract, so it cannot be instantiated directly. Implementing
 * BaseColumns supplies the _ID column name used as the primary key.
 */
public abstract class EditorItemTable implements BaseColumns
{
    /**
     * Inserts one item inside a transaction and writes the new row id back into the item. If the
     * insert throws, the exception is logged and swallowed, nothing is committed, and the item is
     * given database id -1.
     */
    public static void addEditorItem( SQLiteDatabase db,
                                      DatabaseEditorItem editorItem,
                                      boolean closeDb )
    {
        Logger2.info( TAG, "addEditorItem: " + editorItem );
        ContentValues values = editorItem.toContentValues();
        Logger2.info( TAG, "addEditorItem: values: " + values );

        long newRowId = -1;
        db.beginTransaction();
        try {
            newRowId = db.insertOrThrow(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch ( Exception ex ) {
            Logger2.error( TAG, "addEditorItem: Exception", ex );
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, meaning the insert
            // returned. Running it in finally closes the transaction even after a failure.
            db.endTransaction();
        }

        // Closing happens after the transaction has ended, and it closes the caller's database
        // object itself.
        if ( closeDb ) {
            db.close();
        }

        editorItem.setDatabaseId( newRowId );
        Logger2.info( TAG, "addEditorItem: newRowId: " + newRowId );
    }

    /**
     * Deletes the row whose _id equals editorItemId, binding the id as a parameter. An id with no
     * row deletes nothing, and the database is left open.
     */
    public static void deleteEditorItem( SQLiteDatabase db, long editorItemId )
    {
        db.delete( TABLE_NAME,
                   _ID + " = ?",
                   new String[]{ String.valueOf( editorItemId ) } );
    }

    /**
     * Builds a new DatabaseEditorItem from each row in the order the query returns them; an empty
     * table gives an empty list because moveToFirst is false. Opens a readable database from the
     * helper and closes both the cursor and the database before returning.
     */
    static List<DatabaseEditorItem> getEditorItemList(SQLiteOpenHelper editorDatabaseHelper)
    {
        Logger2.info( TAG, "getEditorItemList" );
        List<DatabaseEditorItem> editorItemList =
                new ArrayList<DatabaseEditorItem>();

        SQLiteDatabase db = editorDatabaseHelper.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                editorItemList.add( new DatabaseEditorItem( cursor ) );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return editorItemList;
    }

    /**
     * Creates the full current schema for a fresh install. The same column list appears in
     * recreateTable and in the version-18 step of upgradeTable. A new column therefore has to be
     * added in all three places, and also needs its own ALTER TABLE case plus a raised version in
     * EditorDatabaseHelper.
     */
    public static void createTable(SQLiteDatabase db) {
        Logger2.debug( TAG, "* onCreate" );
        db.execSQL( "CREATE TABLE "     + TABLE_NAME + " ("
                        + _ID                    + " INTEGER PRIMARY KEY,"
                        + EDITOR_ITEM_DATE_TAKEN + " INTEGER,"
                        + EDITOR_ITEM_CAMPAIGN_ID + " TEXT,"
                        + EDITOR_ITEM_DEVICE_INFO + " TEXT,"
                        + EDITOR_ITEM_EDIT_ID    + " TEXT,"
                        + EDITOR_ITEM_EDIT_VIDEO_ID + " TEXT,"
                        + EDITOR_ITEM_EDIT_REEL_ID + " TEXT,"
                        + EDITOR_ITEM_FINAL_EDIT + " INTEGER,"
                        + EDITOR_ITEM_FILTER     + " INTEGER,"
                        + EDITOR_ITEM_MUSIC_GENRE + " TEXT,"
                        + EDITOR_ITEM_MUSIC_ASSET + " TEXT,"
                        + EDITOR_ITEM_MUSIC_LEVEL + " INTEGER,"
                        + EDITOR_ITEM_LATITUDE + " REAL,"
                        + EDITOR_ITEM_LONGITUDE + " REAL,"
                        + EDITOR_ITEM_LOCALITY + " TEXT,"
                        + EDITOR_ITEM_PLAYABLES  + " TEXT,"
                        + EDITOR_ITEM_QUICK_UPLOAD + " INTEGER,"
                        + EDITOR_ITEM_SHARE_COMPLETE + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_FACEBOOK + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_GALLERY + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_TWITTER + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_YOUTUBE + " INTEGER,"
                        + EDITOR_ITEM_SUFFERED_ERROR + " INTEGER,"
                        + EDITOR_ITEM_TAGS       + " TEXT,"
                        + EDITOR_ITEM_TITLE      + " TEXT,"
                        + EDITOR_ITEM_USERS_ID   + " TEXT,"
                        + EDITOR_ITEM_VIDEO_LEVEL + " INTEGER,"
                        + EDITOR_ITEM_WAITING_FOR_YOU_TUBE + " INTEGER"
                        + " )"
        );
    }

    // If we ever need to downgrade, let's just lose all our data and get our new version created!
    static void recreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug( TAG, "* onDowngrade" );
        // IF EXISTS keeps the drop from failing when the table was never created.
        db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );

        // Uses the same column list as createTable, so a downgraded database ends up with the
        // current schema and no rows.
        db.execSQL( "CREATE TABLE "     + TABLE_NAME + " ("
                        + _ID                    + " INTEGER PRIMARY KEY,"
                        + EDITOR_ITEM_DATE_TAKEN + " INTEGER,"
                        + EDITOR_ITEM_CAMPAIGN_ID + " TEXT,"
                        + EDITOR_ITEM_DEVICE_INFO + " TEXT,"
                        + EDITOR_ITEM_EDIT_ID    + " TEXT,"
                        + EDITOR_ITEM_EDIT_VIDEO_ID + " TEXT,"
                        + EDITOR_ITEM_EDIT_REEL_ID + " TEXT,"
                        + EDITOR_ITEM_FINAL_EDIT + " INTEGER,"
                        + EDITOR_ITEM_FILTER     + " INTEGER,"
                        + EDITOR_ITEM_MUSIC_GENRE + " TEXT,"
                        + EDITOR_ITEM_MUSIC_ASSET + " TEXT,"
                        + EDITOR_ITEM_MUSIC_LEVEL + " INTEGER,"
                        + EDITOR_ITEM_LATITUDE + " REAL,"
                        + EDITOR_ITEM_LONGITUDE + " REAL,"
                        + EDITOR_ITEM_LOCALITY + " TEXT,"
                        + EDITOR_ITEM_PLAYABLES  + " TEXT,"
                        + EDITOR_ITEM_QUICK_UPLOAD + " INTEGER,"
                        + EDITOR_ITEM_SHARE_COMPLETE + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_FACEBOOK + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_GALLERY + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_TWITTER + " INTEGER,"
                        + EDITOR_ITEM_SHARE_EDIT_YOUTUBE + " INTEGER,"
                        + EDITOR_ITEM_SUFFERED_ERROR + " INTEGER,"
                        + EDITOR_ITEM_TAGS       + " TEXT,"
                        + EDITOR_ITEM_TITLE      + " TEXT,"
                        + EDITOR_ITEM_USERS_ID   + " TEXT,"
                        + EDITOR_ITEM_VIDEO_LEVEL + " INTEGER,"
                        + EDITOR_ITEM_WAITING_FOR_YOU_TUBE + " INTEGER"
                        + " )"
        );
    }

    /**
     * Runs every schema step after oldVersion in order, using switch fall-through: control enters
     * at the first missing version and continues through case 25. Upgrading from 21 enters case
     * 22, which changes nothing, then adds campaignId, finalEdit and quickUpload in cases 23, 24
     * and 25. From 17, the table is built whole and the switch stops. If oldVersion+1 is below 18,
     * it reaches default and nothing changes.
     */
    static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug( TAG, "* onUpgrade: " + oldVersion + " -> " + newVersion );

        // Adding one turns the installed version into the first step still to be run.
        switch ( oldVersion + 1 ) {
            // CREATE TABLE without IF NOT EXISTS requires that no table exists yet. The break is
            // needed because SQLite rejects ADD for a column that already exists.
            case 18:
                db.execSQL( "CREATE TABLE "
                                    + TABLE_NAME + " ("
                                    + _ID                     + " INTEGER PRIMARY KEY,"
                                    + EDITOR_ITEM_DATE_TAKEN  + " INTEGER,"
                                    + EDITOR_ITEM_CAMPAIGN_ID + " TEXT,"
                                    + EDITOR_ITEM_DEVICE_INFO + " TEXT,"
                                    + EDITOR_ITEM_EDIT_ID     + " TEXT,"
                                    + EDITOR_ITEM_EDIT_VIDEO_ID + " TEXT,"
                                    + EDITOR_ITEM_EDIT_REEL_ID + " TEXT,"
                                    + EDITOR_ITEM_FINAL_EDIT + " INTEGER,"
                                    + EDITOR_ITEM_FILTER + " INTEGER,"
                                    + EDITOR_ITEM_MUSIC_GENRE + " TEXT,"
                                    + EDITOR_ITEM_MUSIC_ASSET + " TEXT,"
                                    + EDITOR_ITEM_MUSIC_LEVEL + " INTEGER,"
                                    + EDITOR_ITEM_LATITUDE + " REAL,"
                                    + EDITOR_ITEM_LONGITUDE + " REAL,"
                                    + EDITOR_ITEM_LOCALITY + " TEXT,"
                                    + EDITOR_ITEM_PLAYABLES + " TEXT,"
                                    + EDITOR_ITEM_QUICK_UPLOAD + " INTEGER,"
                                    + EDITOR_ITEM_SHARE_COMPLETE + " INTEGER,"
                                    + EDITOR_ITEM_SHARE_EDIT_FACEBOOK + " INTEGER,"
                                    + EDITOR_ITEM_SHARE_EDIT_GALLERY + " INTEGER,"
                                    + EDITOR_ITEM_SHARE_EDIT_TWITTER + " INTEGER,"
                                    + EDITOR_ITEM_SHARE_EDIT_YOUTUBE + " INTEGER,"
                                    + EDITOR_ITEM_SUFFERED_ERROR + " INTEGER,"
                                    + EDITOR_ITEM_TAGS + " TEXT,"
                                    + EDITOR_ITEM_TITLE + " TEXT,"
                                    + EDITOR_ITEM_USERS_ID + " TEXT,"
                                    + EDITOR_ITEM_VIDEO_LEVEL + " INTEGER,"
                                    + EDITOR_ITEM_WAITING_FOR_YOU_TUBE + " INTEGER"
                                    + " )"
                );
                // The new table already has every column added by the later steps
                break;
            // From here on there is no break, so each case falls into the next and every later
            // column is added too.
            case 19:
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_LOCALITY   + " TEXT" );
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_LATITUDE   + " REAL" );
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_LONGITUDE  + " REAL" );
            case 20:
                // DEFAULT 100 gives rows that already exist a level of 100 instead of null.
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_MUSIC_LEVEL + " INTEGER DEFAULT 100" );
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_VIDEO_LEVEL + " INTEGER DEFAULT 100" );
            case 21:
                // Rows that already exist start with shareComplete 0.
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_SHARE_COMPLETE + " INTEGER DEFAULT 0" );
            case 22:
                // no database change -- case 22 -> 23
            case 23:
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_CAMPAIGN_ID + " TEXT" );
            case 24:
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_FINAL_EDIT + " INTEGER" );
            // The last step matches version 25 in EditorDatabaseHelper. A new version needs a new
            // case here, placed before default.
            case 25:
                db.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD " + EDITOR_ITEM_QUICK_UPLOAD + " INTEGER" );
            default:
                break;
        }
    }

    /**
     * These strings are the column names stored in existing databases, so changing one without a
     * migration breaks queries on those databases. Note that EDITOR_ITEM_TITLE maps to editTitle.
     */
    static private final String EDITOR_ITEM_CAMPAIGN_ID  = "campaignId";
    static private final String EDITOR_ITEM_DATE_TAKEN   = "dateTaken";
    static private final String EDITOR_ITEM_DEVICE_INFO  = "deviceInfo";
    static private final String EDITOR_ITEM_EDIT_ID      = "editId";
    static private final String EDITOR_ITEM_EDIT_VIDEO_ID = "editVideoId";
    static private final String EDITOR_ITEM_EDIT_REEL_ID = "editReelId";
    static private final String EDITOR_ITEM_FILTER        = "filter";
    static private final String EDITOR_ITEM_FINAL_EDIT    = "finalEdit";
    static private final String EDITOR_ITEM_LOCALITY     = "locality";
    static private final String EDITOR_ITEM_LATITUDE      = "latitude";
    static private final String EDITOR_ITEM_LONGITUDE     = "longitude";
    static private final String EDITOR_ITEM_MUSIC_GENRE   = "musicGenre";
    static private final String EDITOR_ITEM_MUSIC_ASSET   = "musicAsset";
    static private final String EDITOR_ITEM_MUSIC_LEVEL   = "musicLevel";
    static private final String EDITOR_ITEM_PLAYABLES     = "playables";
    static private final String EDITOR_ITEM_QUICK_UPLOAD  = "quickUpload";
    static private final String EDITOR_ITEM_SHARE_COMPLETE  = "shareComplete";
    static private final String EDITOR_ITEM_SHARE_EDIT_FACEBOOK  = "shareEditFacebook";
    static private final String EDITOR_ITEM_SHARE_EDIT_GALLERY   = "shareEditGallery";
    static private final String EDITOR_ITEM_SHARE_EDIT_TWITTER   = "shareEditTwitter";
    static private final String EDITOR_ITEM_SHARE_EDIT_YOUTUBE   = "shareEditYouTube";
    static private final String EDITOR_ITEM_SUFFERED_ERROR       = "sufferedError";
    static private final String EDITOR_ITEM_TAGS    = "tags";
    static private final String EDITOR_ITEM_TITLE   = "editTitle";
    static private final String EDITOR_ITEM_USERS_ID     = "usersId";
    static private final String EDITOR_ITEM_VIDEO_LEVEL   = "videoLevel";
    static private final String EDITOR_ITEM_WAITING_FOR_YOU_TUBE = "waitingForYouTube";

    // Table name
    static private final String TABLE_NAME           = "editorItems";
    static private final String TAG                  = "EditorItemTable";

    /**
     * Overwrites the row whose _id equals the item's database id with all of the item's values.
     * Returns 1 on a match and 0 when no row has that id, such as an item holding -1 from a failed
     * insert. Opens a writable database from the helper and closes it before returning.
     */
    public static int updateEditorItem(SQLiteOpenHelper sqlOpenHelper,
                                       DatabaseEditorItem editorItem)
    {
        SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
        int rowsUpdated = db.update(TABLE_NAME,
                editorItem.toContentValues(),
                _ID + " = ?",
                new String[]{String.valueOf(editorItem.getDatabaseId())});
        db.close();
        return rowsUpdated;
    }
}
