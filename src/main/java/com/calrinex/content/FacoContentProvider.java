/*
 * Serves six SQLite tables through content URIs: three event tables that share one layout, plus
 * locations, partners and speakers. onCreate opens the database and registers URI routes. query,
 * bulkInsert and delete then map each URI to a table through uriMatcher. Whole-table URIs take the
 * caller's selection. Row URIs ending in a numeric id are narrowed to that _id. Each bulk insert
 * runs in a single transaction with one reused compiled statement, so a batch is committed in full
 * or not at all. Successful writes call notifyChange on the request URI, and cursors from query
 * watch that URI, so watched data refreshes after bulkInsert or delete.
 */
package com.calrinex.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class FacoContentProvider extends ContentProvider {

    /**
     * The tens digit picks the table and the units digit 1 means one row by _id. Locations,
     * partners and speakers have only whole-table codes, so a URI with an id on those tables
     * matches nothing.
     */
    public final static int SCHEDULE_EVENTS = 10;
    public final static int SCHEDULE_EVENT_ID = 11;
    public final static int LIVE_SURGERIES = 20;
    public final static int LIVE_SURGERY_ID = 21;
    public final static int SATELLITE_ACTIVITIES = 30;
    public final static int SATELLITE_ACTIVITY_ID = 31;
    public static final int LOCATIONS = 40;
    public static final int PARTNERS = 50;
    public static final int SPEAKERS = 60;

    /**
     * Built once in onCreate. getType appends the table name, giving for example
     * "vnd.android.cursor.dir/vnd." + authority + ".schedule_events" for a whole table and the
     * cursor.item form for one row.
     */
    private String multipleItemsTypeRoot;
    private String itemTypeRoot;

    /**
     * Starts with no routes; routes are added in onCreate only after the database opens. If
     * opening fails, every URI falls to NO_MATCH, so query returns null and bulkInsert and delete
     * return 0.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Opened once in onCreate and shared by every read and write below; stays null if opening
     * throws.
     */
    private SQLiteDatabase database;

    /**
     * Opening the database runs FacoDatabaseHelper's table creation or upgrade. Any exception,
     * including SQLiteOpenHelper refusing a version downgrade, makes the provider report failure.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        FacoDatabaseHelper helper = new FacoDatabaseHelper(context);

        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            return false;
        }

        // This is the same authority that every FacoContract getUri builds on, so URIs made there
        // match these routes.
        String authority = FacoContract.getAuthority(context);

        uriMatcher.addURI(authority, FacoContract.ScheduleEvents.TABLE_NAME, SCHEDULE_EVENTS);
        uriMatcher.addURI(authority, FacoContract.ScheduleEvents.TABLE_NAME + "/#", SCHEDULE_EVENT_ID);
        uriMatcher.addURI(authority, FacoContract.LiveSurgeries.TABLE_NAME, LIVE_SURGERIES);
        uriMatcher.addURI(authority, FacoContract.LiveSurgeries.TABLE_NAME + "/#", LIVE_SURGERY_ID);
        uriMatcher.addURI(authority, FacoContract.SatelliteActivities.TABLE_NAME, SATELLITE_ACTIVITIES);
        uriMatcher.addURI(authority, FacoContract.SatelliteActivities.TABLE_NAME + "/#", SATELLITE_ACTIVITY_ID);
        uriMatcher.addURI(authority, FacoContract.Locations.TABLE_NAME, LOCATIONS);
        uriMatcher.addURI(authority, FacoContract.Partners.TABLE_NAME, PARTNERS);
        uriMatcher.addURI(authority, FacoContract.Speakers.TABLE_NAME, SPEAKERS);

        multipleItemsTypeRoot = "vnd.android.cursor.dir/vnd." + FacoContract.getAuthority(context) + ".";
        itemTypeRoot = "vnd.android.cursor.item/vnd." + FacoContract.getAuthority(context) + ".";

        return true;
    }

    /**
     * An unmatched URI falls through the switch and yields null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SCHEDULE_EVENTS:
                return multipleItemsTypeRoot + FacoContract.ScheduleEvents.TABLE_NAME;
            case SCHEDULE_EVENT_ID:
                return itemTypeRoot + FacoContract.ScheduleEvents.TABLE_NAME;
            case LIVE_SURGERIES:
                return multipleItemsTypeRoot + FacoContract.LiveSurgeries.TABLE_NAME;
            case LIVE_SURGERY_ID:
                return itemTypeRoot + FacoContract.LiveSurgeries.TABLE_NAME;
            case SATELLITE_ACTIVITIES:
                return multipleItemsTypeRoot + FacoContract.SatelliteActivities.TABLE_NAME;
            case SATELLITE_ACTIVITY_ID:
                return itemTypeRoot + FacoContract.SatelliteActivities.TABLE_NAME;
            case LOCATIONS:
                return multipleItemsTypeRoot + FacoContract.Locations.TABLE_NAME;
            case PARTNERS:
                return multipleItemsTypeRoot + FacoContract.Partners.TABLE_NAME;
            case SPEAKERS:
                return multipleItemsTypeRoot + FacoContract.Speakers.TABLE_NAME;
        }
        return null;
    }

    /**
     * Single-row inserts store nothing and return null; rows enter the tables only through
     * bulkInsert.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Only whole-table codes are handled. Row-id URIs and unknown URIs leave the count at 0. A
     * failed batch also returns 0, and because notifyChange runs only for a positive count,
     * neither case wakes observers.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int totalCount = 0;
        switch (uriMatcher.match(uri)) {
            case SCHEDULE_EVENTS:
                totalCount = bulkInsertOnScheduleEvents(values);
                break;
            case LIVE_SURGERIES:
                totalCount = bulkInsertOnLiveSurgeries(values);
                break;
            case SATELLITE_ACTIVITIES:
                totalCount = bulkInsertOnSatelliteActivities(values);
                break;
            case LOCATIONS:
                totalCount = bulkInsertOnLocations(values);
                break;
            case PARTNERS:
                totalCount = bulkInsertOnPartners(values);
                break;
            case SPEAKERS:
                totalCount = bulkInsertOnSpeakers(values);
                break;
        }
        if (totalCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return totalCount;
    }

    /**
     * Every branch queries with distinct set to true and falls back to "_id ASC" only when the
     * caller gives no order. If the projection leaves out _id, identical rows collapse into one.
     * An unmatched URI leaves the cursor null and skips notification setup.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        String selectedItemId;
        switch (uriMatcher.match(uri)) {
            case SCHEDULE_EVENTS:
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.ScheduleEvents.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder, null);
                break;
            case SCHEDULE_EVENT_ID:
                // For row URIs the caller's selection and arguments are thrown away and replaced
                // by _id=? bound to the last path segment, so any filter passed in is ignored.
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.ScheduleEvents.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder, null);
                break;
            case LIVE_SURGERIES:
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.LiveSurgeries.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder, null);
                break;
            case LIVE_SURGERY_ID:
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.LiveSurgeries.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder, null);
                break;
            case SATELLITE_ACTIVITIES:

                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.SatelliteActivities.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case SATELLITE_ACTIVITY_ID:
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.SatelliteActivities.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case LOCATIONS:
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.Locations.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case PARTNERS:
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.Partners.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case SPEAKERS:
                if (sortOrder == null) {
                    sortOrder = "_id ASC";
                }
                cursor = database.query(true, FacoContract.Speakers.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
        }
        // Registering the request URI lets a later notifyChange on that same URI from bulkInsert
        // or delete mark this cursor as changed.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * No rows are ever changed; the method always reports 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Whole-table URIs pass the caller's selection through, and a null selection removes every row
     * of the table. Row URIs override it with _id=?. Observers hear of it only when at least one
     * row went away.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        String selectedItemId;
        switch (uriMatcher.match(uri)) {
            case SCHEDULE_EVENTS:
                deletedRows = database.delete(FacoContract.ScheduleEvents.TABLE_NAME, selection,
                        selectionArgs);
                break;

            case SCHEDULE_EVENT_ID:
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};
                deletedRows = database.delete(FacoContract.ScheduleEvents.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case LIVE_SURGERIES:
                deletedRows = database.delete(FacoContract.LiveSurgeries.TABLE_NAME, selection,
                        selectionArgs);
                break;

            case LIVE_SURGERY_ID:
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};

                deletedRows = database.delete(FacoContract.LiveSurgeries.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case SATELLITE_ACTIVITIES:
                deletedRows = database.delete(FacoContract.SatelliteActivities.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case SATELLITE_ACTIVITY_ID:
                selectedItemId = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{selectedItemId};

                deletedRows = database.delete(FacoContract.SatelliteActivities.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case LOCATIONS:
                deletedRows = database.delete(FacoContract.Locations.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case PARTNERS:
                deletedRows = database.delete(FacoContract.Partners.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case SPEAKERS:
                deletedRows = database.delete(FacoContract.Speakers.TABLE_NAME,
                        selection, selectionArgs);
                break;
        }
        if(deletedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletedRows;
    }

    /**
     * Inserts every ContentValues row into one of the three event tables inside one transaction.
     * Example: three rows where the second has no START key. getAsLong returns null, unboxing it
     * for bindLong throws NullPointerException, and the catch sets the count to 0. The transaction
     * then ends without being marked successful, so even the first row is not kept.
     */
    private int bulkInsertEvents(final String tablename, final ContentValues[] values) {

        int totalCount = 0;

        // The table name is pasted into the SQL, and only the three contract TABLE_NAME constants
        // reach here. The column list must match the Events columns. _id is left out, so SQLite
        // assigns it.
        final SQLiteStatement statement = database.compileStatement("INSERT INTO " + tablename +
                "(start, end, title, body, detail, url) VALUES (?, ?, ?, ?, ?, ?)");

        database.beginTransaction();

        try {
            // The single statement is reused for every row. All six indexes are bound on each
            // pass, so no value from an earlier row carries over.
            for (int i = 0; i < values.length; i++) {
                statement.bindLong(1, values[i].getAsLong(FacoContract.ScheduleEvents.START));
                statement.bindLong(2, values[i].getAsLong(FacoContract.ScheduleEvents.END));

                // Absent text keys bind NULL instead of failing, so only START and END are
                // required in each row.
                String value = values[i].getAsString(FacoContract.ScheduleEvents.TITLE);
                if (value != null) {
                    statement.bindString(3, value);
                } else {
                    statement.bindNull(3);
                }

                value = values[i].getAsString(FacoContract.ScheduleEvents.BODY);
                if (value != null) {
                    statement.bindString(4, value);
                } else {
                    statement.bindNull(4);
                }

                value = values[i].getAsString(FacoContract.ScheduleEvents.DETAIL);
                if (value != null) {
                    statement.bindString(5, value);
                } else {
                    statement.bindNull(5);
                }

                value = values[i].getAsString(FacoContract.ScheduleEvents.URL);
                if (value != null) {
                    statement.bindString(6, value);
                } else {
                    statement.bindNull(6);
                }

                // Only inserts that return a row id are counted; the -1 result is not.
                long result = statement.executeInsert();
                if (result > -1) {
                    totalCount++;
                }
            }
            // Reached only after every row has been bound and inserted; this mark is what lets
            // endTransaction commit.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The transaction is rolled back, so nothing was inserted
            totalCount = 0;
        } finally {
            // Runs on success and on failure alike: the transaction commits or rolls back, then
            // the compiled statement is closed.
            database.endTransaction();
            statement.close();
        }

        return totalCount;
    }

    /**
     * The three event wrappers differ only in the table name passed to the shared event insert.
     */
    private int bulkInsertOnScheduleEvents(final ContentValues[] values) {
        return bulkInsertEvents(FacoContract.ScheduleEvents.TABLE_NAME, values);
    }

    private int bulkInsertOnLiveSurgeries(final ContentValues[] values) {
        return bulkInsertEvents(FacoContract.LiveSurgeries.TABLE_NAME, values);
    }

    private int bulkInsertOnSatelliteActivities(final ContentValues[] values) {
        return bulkInsertEvents(FacoContract.SatelliteActivities.TABLE_NAME, values);
    }

    /**
     * Follows the event pattern for locations: one transaction, one reused statement, and a result
     * of 0 with nothing kept if any row throws.
     */
    private int bulkInsertOnLocations(final ContentValues[] values) {
        final SQLiteStatement statement = database.compileStatement("INSERT INTO locations" +
                "(type, name, description, url, thumbnail, latitude, longitude) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)");
        int inserted = 0;
        database.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                String value = values[i].getAsString(FacoContract.Locations.TYPE);
                if (value != null) {
                    statement.bindString(1, value);
                } else {
                    statement.bindNull(1);
                }
                value = values[i].getAsString(FacoContract.Locations.NAME);
                if (value != null) {
                    statement.bindString(2, value);
                } else {
                    statement.bindNull(2);
                }
                value = values[i].getAsString(FacoContract.Locations.DESCRIPTION);
                if (value != null) {
                    statement.bindString(3, value);
                } else {
                    statement.bindNull(3);
                }
                value = values[i].getAsString(FacoContract.Locations.URL);
                if (value != null) {
                    statement.bindString(4, value);
                } else {
                    statement.bindNull(4);
                }
                value = values[i].getAsString(FacoContract.Locations.THUMBNAIL);
                if (value != null) {
                    statement.bindString(5, value);
                } else {
                    statement.bindNull(5);
                }
                // LATITUDE and LONGITUDE are unboxed from getAsDouble, so a row missing either
                // coordinate aborts and rolls back the whole batch.
                statement.bindDouble(6, values[i].getAsDouble(FacoContract.Locations.LATITUDE));
                statement.bindDouble(7, values[i].getAsDouble(FacoContract.Locations.LONGITUDE));
                long result = statement.executeInsert();
                if(result > -1) {
                    ++inserted;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            inserted = 0;
        } finally {
            database.endTransaction();
            statement.close();
        }
        return inserted;
    }

    /**
     * Follows the same transactional pattern for partners; img and url may be absent, but level
     * may not.
     */
    private int bulkInsertOnPartners(final ContentValues[] values) {
        final SQLiteStatement statement = database.compileStatement("INSERT INTO partners" +
                "(img, url, level) " +
                "VALUES (?, ?, ?)");
        int inserted = 0;
        database.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                String value = values[i].getAsString(FacoContract.Partners.IMG);
                if (value != null) {
                    statement.bindString(1, value);
                } else {
                    statement.bindNull(1);
                }
                value = values[i].getAsString(FacoContract.Partners.URL);
                if (value != null) {
                    statement.bindString(2, value);
                } else {
                    statement.bindNull(2);
                }
                // A missing LEVEL gives null from getAsLong, and unboxing it throws, which rolls
                // back the batch and returns 0.
                statement.bindLong(3, values[i].getAsLong(FacoContract.Partners.LEVEL));
                long result = statement.executeInsert();
                if(result > -1) {
                    ++inserted;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            inserted = 0;
        } finally {
            database.endTransaction();
            statement.close();
        }
        return inserted;
    }

    /**
     * Both speaker columns are text bound as NULL when absent, so a missing key never aborts this
     * batch. Any exception still ends with 0 and a rollback.
     */
    private int bulkInsertOnSpeakers(final ContentValues[] values) {
        final SQLiteStatement statement = database.compileStatement("INSERT INTO speakers" +
                "(name, place) " +
                "VALUES (?, ?)");
        int inserted = 0;
        database.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                String value = values[i].getAsString(FacoContract.Speakers.NAME);
                if (value != null) {
                    statement.bindString(1, value);
                } else {
                    statement.bindNull(1);
                }
                value = values[i].getAsString(FacoContract.Speakers.PLACE);
                if (value != null) {
                    statement.bindString(2, value);
                } else {
                    statement.bindNull(2);
                }
                long result = statement.executeInsert();
                if(result > -1) {
                    ++inserted;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            inserted = 0;
        } finally {
            database.endTransaction();
            statement.close();
        }
        return inserted;
    }
}
