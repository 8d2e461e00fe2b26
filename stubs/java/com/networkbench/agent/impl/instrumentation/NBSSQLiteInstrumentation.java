// Stand-in for the networkbench (Tingyun) APM agent's SQLite wrapper
// (com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation, vendor agent, not on Maven
// Central). Pass-through to the given database, no timing.
package com.networkbench.agent.impl.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NBSSQLiteInstrumentation {
	public static void execSQL(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}
}
