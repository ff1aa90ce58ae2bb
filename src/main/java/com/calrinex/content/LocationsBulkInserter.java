/*
 * Turns an array of Location objects into one ContentValues row each for the locations content
 * URI. It does this by supplying the ContentProviderBulkInserter base class with the URI, the row
 * count and the row for each index. The work is started with execute() and reports an Integer to
 * the listener.
 */
package com.calrinex.content;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import egle.android.content.ContentProviderBulkInserter;
import egle.android.util.ResultAsyncTask;

public class LocationsBulkInserter extends ContentProviderBulkInserter {

    /**
     * Builds the inserter and starts it at once; Syncer uses this form and ignores the Integer it
     * receives.
     */
    public static void execute(Location[] locations, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        (new LocationsBulkInserter(locations, context, onResultListener)).execute();
    }

    private Uri mContentUri;
    private Location[] mLocations;

    public LocationsBulkInserter(Location[] locations, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        super(context, true, onResultListener);
        // Resolved once from the context, so every row of this run targets the same URI.
        mContentUri = FacoContract.Locations.getUri(context);
        mLocations = locations;
    }

    @Override
    protected Uri getContentUri() {
        return mContentUri;
    }

    @Override
    protected int getContentValuesCount() {
        return mLocations.length;
    }

    @Override
    protected ContentValues getContentValues(int position) {
        // Valid positions are 0 through getContentValuesCount()-1; with three locations that is 0,
        // 1 and 2.
        Location location = mLocations[position];
        ContentValues values = new ContentValues();
        // These seven keys are the only columns written; any other Location data is not copied.
        values.put("type", location.getType());
        values.put("name", location.getName());
        values.put("description", location.getDescription());
        values.put("url", location.getUrl());
        values.put("thumbnail", location.getThumbnail());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        return values;
    }
}
