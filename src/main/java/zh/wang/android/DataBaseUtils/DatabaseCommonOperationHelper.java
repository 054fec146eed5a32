package zh.wang.android.DataBaseUtils;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Statements shared by the database operators.
 */
public class DatabaseCommonOperationHelper {

	/**
	 * Makes the table unless it is already there; each column is given with its type, e.g.
	 * "stage_no integer primary key".
	 */
	public static void createTable(SQLiteDatabase db, String tableName, String[] columns) {
		// IF NOT EXISTS makes a repeat call do nothing, even when the given columns differ from
		// the existing table's.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + TextUtils.join(", ", columns) + ")");
	}
}
