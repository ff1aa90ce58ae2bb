/*
 * Opens the faco.sqlite database through SQLiteOpenHelper. On first creation it builds all six
 * contract tables. On any version increase it drops each table and creates it again, which
 * discards every stored row. FacoContentProvider triggers this the first time it asks for a
 * writable database.
 */
package com.calrinex.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FacoDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next database open run onUpgrade. Lowering it hits
	 * SQLiteOpenHelper's default downgrade, which throws, and the provider then reports failure
	 * from its onCreate.
	 */
	public final static int DATABASE_VERSION = 10;
	public final static String DATABASE_NAME = "faco.sqlite";

	public FacoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FacoContract.ScheduleEvents.getSQLCreate());
		db.execSQL(FacoContract.LiveSurgeries.getSQLCreate());
		db.execSQL(FacoContract.SatelliteActivities.getSQLCreate());
		db.execSQL(FacoContract.Locations.SQL_CREATE);
		db.execSQL(FacoContract.Partners.SQL_CREATE);
		db.execSQL(FacoContract.Speakers.SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(FacoContract.ScheduleEvents.getSQLDrop());
		db.execSQL(FacoContract.ScheduleEvents.getSQLCreate());
		db.execSQL(FacoContract.LiveSurgeries.getSQLDrop());
		db.execSQL(FacoContract.LiveSurgeries.getSQLCreate());
		db.execSQL(FacoContract.SatelliteActivities.getSQLDrop());
		db.execSQL(FacoContract.SatelliteActivities.getSQLCreate());
		db.execSQL(FacoContract.Locations.SQL_DROP);
		db.execSQL(FacoContract.Locations.SQL_CREATE);
		db.execSQL(FacoContract.Partners.SQL_DROP);
		db.execSQL(FacoContract.Partners.SQL_CREATE);
		db.execSQL(FacoContract.Speakers.SQL_DROP);
		db.execSQL(FacoContract.Speakers.SQL_CREATE);

	}

}
