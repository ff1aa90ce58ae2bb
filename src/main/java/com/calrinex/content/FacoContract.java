/*
 * Defines the shared names for the provider's data: the authority, table names, column keys,
 * content URIs and the SQL that creates and drops each table. FacoDatabaseHelper runs the SQL,
 * FacoContentProvider routes URIs by the table names, and EventsBulkInserter fills rows using the
 * column keys. The three event tables get their columns and SQL templates from the abstract Events
 * class, while the other three tables spell out their own.
 */
package com.calrinex.content;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.calrinex.R;

public final class FacoContract {

	/**
	 * The authority comes from a string resource. The provider's routes and every getUri below
	 * both read it, so the two always agree.
	 */
	public final static String getAuthority(Context context) {
		return context
				.getString(R.string.faco_content_provider_authority);
	}

	/**
	 * Holds the column layout shared by the schedule, live-surgery and satellite tables; _ID comes
	 * from BaseColumns.
	 */
	public static abstract class Events implements BaseColumns {

		/**
		 * START and END hold milliseconds from Date.getTime, as written by EventsBulkInserter,
		 * with 0 standing for an absent date.
		 */
		public final static String START = "start";
		public final static String END = "end";
		public final static String TITLE = "title";
		public final static String BODY = "body";
		public final static String DETAIL = "detail";
		public final static String URL = "url";

		/**
		 * %s receives the table name. _id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts
		 * that omit it get a new id. The column names here must match the literal column list in
		 * FacoContentProvider.bulkInsertEvents.
		 */
		public final static String SQL_CREATE_FORMAT = "CREATE TABLE IF NOT EXISTS %s ("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ START
				+ " INTEGER,"
				+ END
				+ " INTEGER,"
				+ TITLE
				+ " TEXT,"
				+ BODY
				+ " TEXT,"
				+ DETAIL
				+ " TEXT,"
				+ URL + " TEXT)";

		/**
		 * IF EXISTS keeps the drop from failing on a database where the table was never created.
		 */
		public final static String SQL_DROP_FORMAT = "DROP TABLE IF EXISTS %s";

	}

	public static final class ScheduleEvents extends Events {

		public final static String TABLE_NAME = "schedule_events";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		/**
		 * Produces "CREATE TABLE IF NOT EXISTS schedule_events (_id INTEGER PRIMARY KEY, start
		 * INTEGER, ...)" from the shared template.
		 */
		public static String getSQLCreate() {
			return String.format(SQL_CREATE_FORMAT, TABLE_NAME);
		}

		public static String getSQLDrop() {
			return String.format(SQL_DROP_FORMAT, TABLE_NAME);
		}

	}

	/**
	 * Same layout and helpers as ScheduleEvents; only the table name differs.
	 */
	public static final class LiveSurgeries extends Events {

		public final static String TABLE_NAME = "live_surgeries";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		public static String getSQLCreate() {
			return String.format(SQL_CREATE_FORMAT, TABLE_NAME);
		}

		public static String getSQLDrop() {
			return String.format(SQL_DROP_FORMAT, TABLE_NAME);
		}

	}

	/**
	 * Same layout and helpers again, for the satellite_activities table.
	 */
	public static final class SatelliteActivities extends Events {

		public final static String TABLE_NAME = "satellite_activities";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		public static String getSQLCreate() {
			return String.format(SQL_CREATE_FORMAT, TABLE_NAME);
		}

		public static String getSQLDrop() {
			return String.format(SQL_DROP_FORMAT, TABLE_NAME);
		}

	}

	/**
	 * Declared without a single-row route in the provider, so only whole-table URIs reach this
	 * table.
	 */
	public static final class Locations implements BaseColumns {

		public final static String TABLE_NAME = "locations";
		public final static String TYPE = "type";
		public final static String NAME = "name";
		public final static String DESCRIPTION = "description";
		public final static String URL = "url";
		public final static String THUMBNAIL = "thumbnail";
		public final static String LATITUDE = "latitude";
		public final static String LONGITUDE = "longitude";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		/**
		 * The column order and names must match the literal INSERT in
		 * FacoContentProvider.bulkInsertOnLocations. Latitude and longitude are declared DOUBLE,
		 * which SQLite stores with real affinity.
		 */
		public final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + TYPE
				+ " TEXT," + NAME + " TEXT," + DESCRIPTION + " TEXT," + URL
				+ " TEXT," + THUMBNAIL + " TEXT," + LATITUDE + " DOUBLE,"
				+ LONGITUDE + " DOUBLE)";

		public final static String SQL_DROP = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

	}

	public static final class Partners implements BaseColumns {

		public final static String TABLE_NAME = "partners";
		public final static String IMG = "img";
        public final static String URL = "url";
		public final static String LEVEL = "level";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		/**
		 * LEVEL is an INTEGER column, bound with bindLong and required in every inserted row.
		 */
		public final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + IMG
				+ " TEXT," + URL + " TEXT," + LEVEL + " INTEGER)";

		public final static String SQL_DROP = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

	}

	public static final class Speakers implements BaseColumns {

		public final static String TABLE_NAME = "speakers";
		public final static String NAME = "name";
		public final static String PLACE = "place";

		public static Uri getUri(Context context) {
			return Uri.parse("content://" + getAuthority(context) + "/"
					+ TABLE_NAME);
		}

		/**
		 * Both columns are TEXT; the provider binds NULL when a key is absent.
		 */
		public final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + NAME
				+ " TEXT," + PLACE + " TEXT)";

		public final static String SQL_DROP = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

	}

}
