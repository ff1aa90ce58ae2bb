/*
 * Turns an array of Event objects into ContentValues rows for one of the three event tables and
 * hands them to ContentProviderBulkInserter. The Type given to the constructor fixes the target
 * content URI once. The overrides supply that URI, the row count and each row by position. Each
 * row is shaped for FacoContentProvider.bulkInsertEvents, which binds the two dates as required
 * longs. The static execute builds the inserter and starts it, passing the listener that receives
 * an Integer result.
 */
package com.calrinex.content;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import egle.android.content.ContentProviderBulkInserter;
import egle.android.util.ResultAsyncTask;

import java.util.Date;

public class EventsBulkInserter extends ContentProviderBulkInserter {

    /**
     * Each constant selects one table URI in the constructor; all three tables share the Events
     * columns.
     */
    public enum Type {
        SCHEDULE_EVENT, LIVE_SURGERY, SATELLITE_ACTIVITY
    }

    /**
     * Set once in the constructor from the Type; every enum value assigns it.
     */
    private Uri mContentUri;
    private Event[] mEvents;

    /**
     * Shortcut that builds the inserter and calls execute() on it in one step.
     */
    public static void execute(EventsBulkInserter.Type type, Event[] events,
                               Context context, ResultAsyncTask.OnResultListener<Integer> listener) {
        new EventsBulkInserter(type, events, context, listener).execute();
    }

    public EventsBulkInserter(Type type, Event[] events, Context context,
                              ResultAsyncTask.OnResultListener<Integer> listener) {
        super(context, true, listener);

        switch (type) {
            case SCHEDULE_EVENT:
                mContentUri = FacoContract.ScheduleEvents.getUri(context);
                break;
            case LIVE_SURGERY:
                mContentUri = FacoContract.LiveSurgeries.getUri(context);
                break;
            case SATELLITE_ACTIVITY:
                mContentUri = FacoContract.SatelliteActivities.getUri(context);
                break;
        }

        // The array is kept by reference, so changes made to it before rows are read show up in
        // the inserted data.
        mEvents = events;
    }

    @Override
    protected Uri getContentUri() {
        return mContentUri;
    }

    @Override
    protected int getContentValuesCount() {
        return mEvents.length;
    }

    /**
     * Called with positions from 0 to getContentValuesCount() - 1; the row count equals the events
     * array length.
     */
    @Override
    protected ContentValues getContentValues(int position) {
        Event event = mEvents[position];
        ContentValues cv = new ContentValues();
        Date start = event.getStart();
        Date end = event.getEnd();

        // A null date is stored as 0L rather than left out, because the provider unboxes START and
        // END straight into bindLong, and a missing key would abort the whole batch.
        if (start != null) {
            cv.put(FacoContract.ScheduleEvents.START, start.getTime());
        } else {
            cv.put(FacoContract.ScheduleEvents.START, 0L);
        }

        if (end != null) {
            cv.put(FacoContract.ScheduleEvents.END, end.getTime());
        } else {
            cv.put(FacoContract.ScheduleEvents.END, 0L);
        }

        // The ScheduleEvents keys also serve the other two types, because every event table
        // inherits the same column names from Events.
        cv.put(FacoContract.ScheduleEvents.TITLE, event.getTitle());
        cv.put(FacoContract.ScheduleEvents.BODY, event.getBody());
        cv.put(FacoContract.ScheduleEvents.DETAIL, event.getDetail());
        cv.put(FacoContract.ScheduleEvents.URL, event.getUrl());
        return cv;
    }

}
