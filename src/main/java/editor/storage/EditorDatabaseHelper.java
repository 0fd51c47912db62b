/*
 * Opens the on-device SQLite file "Antix.db" at schema version 25 and passes table creation,
 * upgrade and downgrade to EditorItemTable. Raising that number is what makes the platform call
 * onUpgrade with the previous version.
 */
package editor.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EditorDatabaseHelper extends SQLiteOpenHelper {
    public EditorDatabaseHelper(Context context) {
        super(context, "Antix.db", null, 25);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EditorItemTable.createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EditorItemTable.recreateTable(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EditorItemTable.upgradeTable(db, oldVersion, newVersion);
    }
}
