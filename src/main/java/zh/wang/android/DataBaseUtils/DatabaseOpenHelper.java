package zh.wang.android.DataBaseUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the stage database. The tables are made by DatabaseOperator.createDBandTable, so creating
 * and upgrading leave them alone. Each open returns null when the database cannot be opened.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes the next open call onUpgrade, which changes nothing here.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseOpenHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase openDataBase() {
		try {
			// This may create or open the file. A SQLiteException gives null instead, so callers
			// must check the result.
			return getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public SQLiteDatabase openDataBaseReadOnly() {
		try {
			// A failure here also gives null rather than an exception.
			return getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
	}
}
