/*
 * Maps an array of Speaker objects to ContentValues rows for the speakers content URI. It supplies
 * the ContentProviderBulkInserter base class with the URI, the array length as the row count, and
 * one row per index, and reports an Integer to the listener after execute().
 */
package com.calrinex.content;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import egle.android.content.ContentProviderBulkInserter;
import egle.android.util.ResultAsyncTask;

public class SpeakersBulkInserter extends ContentProviderBulkInserter {

    public static void execute(Speaker[] speakers, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        (new SpeakersBulkInserter(speakers, context, onResultListener)).execute();
    }

    private Uri mContentUri;
    private Speaker[] mSpeakers;

    public SpeakersBulkInserter(Speaker[] speakers, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        super(context, true, onResultListener);
        // Resolved once from the context, so the whole batch targets one URI.
        mContentUri = FacoContract.Speakers.getUri(context);
        mSpeakers = speakers;
    }

    @Override
    protected Uri getContentUri() {
        return mContentUri;
    }

    @Override
    protected int getContentValuesCount() {
        return mSpeakers.length;
    }

    @Override
    protected ContentValues getContentValues(int position) {
        Speaker speaker = mSpeakers[position];
        ContentValues values = new ContentValues();
        // getNombre fills the name column and getLocalidad fills the place column; no other
        // Speaker data is stored.
        values.put("name", speaker.getNombre());
        values.put("place", speaker.getLocalidad());
        return values;
    }
}
