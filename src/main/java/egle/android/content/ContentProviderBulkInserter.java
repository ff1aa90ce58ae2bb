package egle.android.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import egle.android.util.ResultAsyncTask;

/**
 * Inserts rows through the ContentResolver in the background; the result is the inserted count.
 * With replace set, the rows at the URI are deleted first, so the new rows take their place.
 */
public abstract class ContentProviderBulkInserter extends ResultAsyncTask<Integer> {

	private Context context;
	private boolean replace;

	public ContentProviderBulkInserter(Context context, boolean replace, OnResultListener<Integer> onResultListener) {
		super(onResultListener);
		this.context = context;
		this.replace = replace;
	}

	protected abstract Uri getContentUri();

	protected abstract int getContentValuesCount();

	protected abstract ContentValues getContentValues(int position);

	@Override
	protected Integer doInBackground(Void... params) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = getContentUri();
		ContentValues[] values = new ContentValues[getContentValuesCount()];

		for (int i = 0; i < values.length; i++) {
			values[i] = getContentValues(i);
		}

		if (replace) {
			contentResolver.delete(uri, null, null);
		}

		return contentResolver.bulkInsert(uri, values);
	}
}
