/*
 * Shows the events from a content URI as a list, optionally limited to one local calendar day,
 * with actions on each row to add an event to the device calendar or open its detail. create()
 * packs the URI, a day timestamp and an optional label for the detail button into the fragment
 * arguments. onAttach turns the timestamp into the start and end bounds of that day and starts a
 * loader whose query filters rows to those bounds. The loader passes each cursor to EventsAdapter,
 * which binds every row to a Holder that keeps the row's fields for its click listeners. The host
 * activity must implement Delegate, which receives section numbers from "calrinex" scheme links.
 */
package com.calrinex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.calrinex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EventsFragment extends Fragment {

    /**
     * Argument keys written by create() and read back in onAttach.
     */
    private static final String URI = "uri";
    private static final String DAY_TIMESTAMP = "dayTimestamp";
    private static final String DETAIL_TITLE = "detailTitle";

    /**
     * A value of 0 means no day filter. Both bounds are set in onAttach, before onCreateView, and
     * read by the loader's where clause and by the title in onCreateView.
     */
    private long dayStart = 0;
    private long dayEnd = 0;
    private EventsAdapter adapter;
    private Uri uri;
    private String detailTitle;

    /**
     * The label is stored only when it is non-null, so getString returns null later and the button
     * keeps the text from its layout.
     */
    public static EventsFragment create(Uri uri, long dayTimestamp, String detailTitle) {
        EventsFragment f = new EventsFragment();
        Bundle b = new Bundle();
        b.putParcelable(URI, uri);
        b.putLong(DAY_TIMESTAMP, dayTimestamp);

        if (detailTitle != null) {
            b.putString(DETAIL_TITLE, detailTitle);
        }

        f.setArguments(b);
        return f;
    }

    /**
     * Same as the three-argument form with no custom label for the detail button.
     */
    public static EventsFragment create(Uri uri, long dayTimestamp) {
        return create(uri, dayTimestamp, null);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Checking here makes a wrong host fail at attach time, so the unchecked cast in
        // getDelegate cannot fail later.
        if (!(context instanceof Delegate)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + Delegate.class.getCanonicalName());
        }

        // The adapter is built before the arguments are checked, so onCreateView always has one.
        // Without arguments no loader starts and the list stays empty.
        adapter = new EventsAdapter(context);

        Bundle b = getArguments();

        if (b == null) {
            return;
        }

        long dayTimestamp = b.getLong(DAY_TIMESTAMP, 0);
        detailTitle = b.getString(DETAIL_TITLE);

        // For example, a timestamp at 14:30:15.250 gives dayStart at 00:00:00.000 and dayEnd at
        // 23:59:59.000 of the same day in the default time zone. The milliseconds stay 0 because
        // they were cleared first. A timestamp of 0 or below leaves both bounds at 0.
        if (dayTimestamp > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayTimestamp);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            dayStart = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            dayEnd = cal.getTimeInMillis();
        }

        uri = b.getParcelable(URI);

        if (uri != null) {
            // Loader id 0: initLoader reuses an existing loader with this id instead of creating a
            // new one.
            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                    // A null where clause returns every row of the URI. With a day set, an event
                    // must both start and end inside the day, so an event that crosses midnight is
                    // left out.
                    String where = null;

                    // Restrict to events within the selected day, if any
                    if (dayStart > 0) {
                        where = "(start >= " + dayStart +
                                ") AND (end <= " + dayEnd + ")";
                    }

                    return new CursorLoader(context, uri, null, where, null, null);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // changeCursor closes the cursor it replaces.
                    EventsFragment.this.adapter.changeCursor(data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Clears the list so the adapter no longer holds a cursor the loader is about
                    // to drop.
                    EventsFragment.this.adapter.changeCursor(null);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, null);
        TextView title = v.findViewById(R.id.title);

        // The title shows the weekday and date of dayStart with its first letter capitalised, and
        // is hidden when no day filter is set.
        if (dayStart > 0) {
            title.setText(StringUtils.capitalise(DateUtils.formatDateTime(inflater.getContext(),
                    dayStart, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY)));
        }
        else {
            title.setVisibility(View.GONE);
        }

        ListView listView = v.findViewById(R.id.list);
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * The cast relies on the Delegate check in onAttach.
     */
    private Delegate getDelegate() {
        return (Delegate) getActivity();
    }

    /**
     * One Holder per row view. bindView refills its data fields each time the view is reused, so
     * the click listeners always read the values of the row shown at click time.
     */
    private class Holder {

        long id;
        long start;
        long end;
        String title;
        String body;
        String detail;
        String url;

        TextView timeTextView;
        View titleBgView;
        TextView titleTextView;
        ImageButton addImageButton;
        TextView bodyTextView;
        Button detailButton;

        /**
         * Acts only for rows with a positive start and a title. After the user confirms, an
         * ACTION_EDIT intent with the event item type, prefilled with title, begin and end times
         * and not all-day, asks a calendar app to create the event.
         */
        View.OnClickListener onAddClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((start > 0) && (title != null)) {
                    final Context context = v.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.add_to_calendar);
                    builder.setMessage(title);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("title", title);
                            intent.putExtra("beginTime", start);
                            intent.putExtra("endTime", end);
                            intent.putExtra("allDay", false);
                            startActivity(intent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        };

        View.OnClickListener onDetailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    final Uri u = Uri.parse(url);

                    if (u != null) {
                        if ("calrinex".equals(u.getScheme())) {
                            try {
                                getDelegate().loadSection(Integer.parseInt(u.getHost()));
                            }
                            catch (Exception e) {
                                // ignore
                            }
                            // Returns even when parsing fails, so a bad calrinex link opens
                            // nothing else.
                            return;
                        }
                        else if (u.getHost() != null && !u.getHost().toLowerCase().endsWith("events-app.example")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, u);
                            startActivity(i);
                            return;
                        }
                    }
                }

                // The row id is appended to the list URI as a last path segment; for example, id
                // 42 adds "/42".
                if (uri != null) {
                    Intent i = new Intent(getActivity(), EventDetailActivity.class);
                    i.setData(Uri.withAppendedPath(uri, Long.toString(id)));
                    startActivity(i);
                }
            }
        };
    }

    public interface Delegate {

        public void loadSection(int index);

    }

    /**
     * Created with no cursor and with auto-requery off; cursors arrive only through changeCursor
     * from the loader.
     */
    private class EventsAdapter extends CursorAdapter {

        /**
         * Used both to show times and to detect header rows in bindView. It formats in the default
         * time zone, the same zone the day bounds use.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        public EventsAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_event, null);

            Holder holder = new Holder();
            holder.timeTextView = v.findViewById(R.id.time);
            holder.titleBgView = v.findViewById(R.id.title_bg);
            holder.titleTextView = v.findViewById(R.id.title);
            holder.addImageButton = v.findViewById(R.id.add);
            holder.bodyTextView = v.findViewById(R.id.body);
            holder.detailButton = v.findViewById(R.id.detail);

            // detailTitle is applied when a row view is created, so every row gets the same label.
            if (detailTitle != null) {
                holder.detailButton.setText(detailTitle);
            }

            // Listeners are attached once per view and read the Holder fields that bindView keeps
            // current.
            v.findViewById(R.id.add).setOnClickListener(holder.onAddClick);
            v.findViewById(R.id.detail).setOnClickListener(holder.onDetailClick);

            v.setTag(holder);

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            final Holder holder = (Holder) v.getTag();

            // The cursor must contain the start, end, _id, title, body, detail and url columns.
            holder.start = cursor.getLong(cursor.getColumnIndex("start"));
            holder.end = cursor.getLong(cursor.getColumnIndex("end"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            holder.title = cursor.getString(cursor.getColumnIndex("title"));
            holder.body = cursor.getString(cursor.getColumnIndex("body"));
            holder.detail = cursor.getString(cursor.getColumnIndex("detail"));
            holder.url = cursor.getString(cursor.getColumnIndex("url"));

            // For example, a start time of 09:30 gives "09:30", so the row is a normal event
            // showing "09:30 - 10:15". Only an entry at exactly midnight local time becomes a
            // header.
            final String start = dateFormat.format(new Date(holder.start));

            // Entries starting at 00:00 are rendered as section headers
            if (!start.equals("00:00")) {
                final String end = dateFormat.format(new Date(holder.end));

                holder.titleBgView.setBackgroundColor(getResources().getColor(R.color.primary));
                holder.titleTextView.setTextAppearance(context,
                        android.R.style.TextAppearance_Medium_Inverse);

                // With no title, the time range moves into the title view and the separate time
                // line is cleared.
                if ((holder.title != null) && (holder.title.length() > 0)) {
                    holder.timeTextView.setText(start + " - " + end);
                    holder.titleTextView.setText(holder.title);
                }
                else {
                    holder.timeTextView.setText(null);
                    holder.titleTextView.setText(start + " - " + end);
                }

                holder.addImageButton.setVisibility(View.VISIBLE);

                // The detail button appears when either detail or url has text.
                if (((holder.detail != null) && (holder.detail.length() > 0)) ||
                    ((holder.url != null) && (holder.url.length() > 0))) {
                    holder.detailButton.setVisibility(View.VISIBLE);
                }
                else {
                    holder.detailButton.setVisibility(View.GONE);
                }

                // The body is interpreted as HTML markup.
                holder.bodyTextView.setText(holder.body != null ? Html.fromHtml(holder.body) : null);
            }
            else {
                // Header rows show only the upper-cased title on the accent background, with the
                // time, body and both buttons cleared or hidden.
                holder.timeTextView.setText("");
                holder.titleBgView.setBackgroundColor(getResources().getColor(R.color.accent));
                holder.titleTextView.setTextAppearance(context,
                        android.R.style.TextAppearance_Large_Inverse);
                holder.titleTextView.setText(holder.title != null ? holder.title.toUpperCase() : null);
                holder.addImageButton.setVisibility(View.GONE);
                holder.detailButton.setVisibility(View.GONE);
                holder.bodyTextView.setText("");
            }
        }

    }

}
