/*
 * Wraps SQLiteOpenHelper for a named database file. Create and upgrade do nothing, so a version
 * change leaves the existing tables as they are.
 */
package jp.melnozo.amber_project_1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file by name. GameDataStore makes every table itself, so a new file starts
 * empty.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
	DatabaseHelper(Context context, String name, int version) {
		// A null cursor factory gives the platform's default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
