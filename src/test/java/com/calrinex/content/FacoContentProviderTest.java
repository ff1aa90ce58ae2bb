/*
 * Drives the app's content provider through a ContentResolver with FacoContract URIs. The tests
 * cover bulk inserts into collection URIs, lookups and deletes by an appended row id, the MIME
 * type for each table, and how unknown paths, item URIs and incomplete rows are handled. event
 * builds a row with END fixed at 2 and a chosen START and TITLE. START may be null, which gives a
 * row that lacks a required number.
 */
package com.calrinex.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrinex.ApiServerStandIn.setupProviders;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FacoContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final String authority = FacoContract.getAuthority(context);

    @Before
    public void setUp() {
        setupProviders();
    }

    private static ContentValues event(String title, Long start) {
        ContentValues values = new ContentValues();
        values.put(FacoContract.Events.START, start);
        values.put(FacoContract.Events.END, 2L);
        values.put(FacoContract.Events.TITLE, title);
        return values;
    }

    @Test
    public void rowsComeBackByCollectionAndIdAndAreDeletedWithTheirTypes() {
        Uri events = FacoContract.LiveSurgeries.getUri(context);
        // bulkInsert returns the number of rows stored. Ids 1 and 2 follow insert order, which the
        // lookup of id 2 as "second" relies on.
        assertEquals(2, resolver.bulkInsert(events, new ContentValues[]{event("first", 1L), event("second", 1L)}));

        try (Cursor cursor = resolver.query(Uri.withAppendedPath(events, "2"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("second", cursor.getString(cursor.getColumnIndex(FacoContract.Events.TITLE)));
            // A column never put in the row comes back as null.
            assertNull(cursor.getString(cursor.getColumnIndex(FacoContract.Events.BODY)));
        }
        // Types follow the vnd.android.cursor.dir or item prefix plus vnd.<authority>.<table>: dir
        // for a collection, item for a single id.
        assertEquals("vnd.android.cursor.dir/vnd." + authority + ".live_surgeries", resolver.getType(events));
        assertEquals("vnd.android.cursor.item/vnd." + authority + ".live_surgeries", resolver.getType(Uri.withAppendedPath(events, "2")));
        assertEquals("vnd.android.cursor.dir/vnd." + authority + ".speakers", resolver.getType(FacoContract.Speakers.getUri(context)));

        // Deleting by id removes exactly that row, and one row remains in the collection.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(events, "1"), null, null));
        try (Cursor cursor = resolver.query(events, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        Uri unknown = Uri.parse("content://" + authority + "/nothing");
        // An unmatched path gives no type and a null cursor instead of an exception.
        assertNull(resolver.getType(unknown));
        assertNull(resolver.query(unknown, null, null, null, null));
        // Inserting into an item URI stores nothing and reports 0.
        assertEquals(0, resolver.bulkInsert(Uri.withAppendedPath(events, "1"), new ContentValues[]{event("x", 1L)}));
    }

    @Test
    public void batchWithRowMissingRequiredNumberInsertsNothing() {
        Uri schedule = FacoContract.ScheduleEvents.getUri(context);
        // The second row lacks START, and the whole batch reports 0, including the valid first
        // row. The count of 0 further down confirms that nothing was kept.
        assertEquals(0, resolver.bulkInsert(schedule, new ContentValues[]{event("ok", 1L), event("no start", null)}));
        ContentValues partner = new ContentValues();
        partner.put(FacoContract.Partners.IMG, "logo.png");
        // A partner row with only IMG is rejected, so Partners needs some other column.
        assertEquals(0, resolver.bulkInsert(FacoContract.Partners.getUri(context), new ContentValues[]{partner}));
        // every speaker column is optional text
        assertEquals(1, resolver.bulkInsert(FacoContract.Speakers.getUri(context), new ContentValues[]{new ContentValues()}));
        try (Cursor cursor = resolver.query(schedule, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
