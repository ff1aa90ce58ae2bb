/*
 * Maps an array of Partner objects to ContentValues rows for the partners content URI. It feeds
 * the ContentProviderBulkInserter base class the URI, the array length as the row count, and one
 * row per index, and reports an Integer to the listener once execute() has run.
 */
package com.calrinex.content;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import egle.android.content.ContentProviderBulkInserter;
import egle.android.util.ResultAsyncTask;

public class PartnersBulkInserter extends ContentProviderBulkInserter {

    public static void execute(Partner[] partners, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        (new PartnersBulkInserter(partners, context, onResultListener)).execute();
    }

    private Uri mContentUri;
    private Partner[] mPartners;

    public PartnersBulkInserter(Partner[] partners, Context context, ResultAsyncTask.OnResultListener<Integer> onResultListener) {
        super(context, true, onResultListener);
        // Resolved once from the context, so every row goes to the same URI.
        mContentUri = FacoContract.Partners.getUri(context);
        mPartners = partners;
    }

    @Override
    protected Uri getContentUri() {
        return mContentUri;
    }

    @Override
    protected int getContentValuesCount() {
        return mPartners.length;
    }

    @Override
    protected ContentValues getContentValues(int position) {
        // Only img, url and level are copied for each partner; any other Partner data is dropped.
        Partner partner = mPartners[position];
        ContentValues values = new ContentValues();
        values.put("img", partner.getImg());
        values.put("url", partner.getUrl());
        values.put("level", partner.getLevel());
        return values;
    }
}
