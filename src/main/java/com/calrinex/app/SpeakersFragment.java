/*
 * Shows the synced speakers as a two-line list. An adapter that starts with no cursor maps the
 * name column into the first text view and the place column into the second. A loader queries the
 * speakers URI and swaps each cursor it delivers into that adapter, and clears the adapter when
 * the loader is reset.
 */
package com.calrinex.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.calrinex.content.FacoContract;

/**
 * Lists the synced speakers, each with its name and place.
 */
public class SpeakersFragment extends ListFragment {

    @Override
    public void onAttach(Activity activity) {
        // Kept as a final local so the anonymous loader callbacks below can use it to build the
        // CursorLoader and its URI.
        final Context context = activity;

        super.onAttach(activity);

        // The adapter starts without a cursor and with flags 0, so it does not watch for changes
        // itself. Fresh data arrives only through the loader callbacks.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_2, null,
                new String[]{FacoContract.Speakers.NAME, FacoContract.Speakers.PLACE},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);

        // initLoader with id 0 keeps a loader that already exists under that id instead of
        // creating a new one.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(context, FacoContract.Speakers.getUri(context), null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // swapCursor leaves the previous cursor open, because the CursorLoader owns the
                // cursors it delivers and closes them.
                adapter.swapCursor(cursor);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Drops the adapter's reference before the loader releases the cursor.
                adapter.swapCursor(null);
            }
        });
    }
}
