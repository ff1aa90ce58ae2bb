/*
 * Shows the events behind a content URI grouped by local calendar day, one row per day with its
 * event count, and opens EventsActivity for a tapped day. create stores the URI, an optional title
 * and an optional header text and URL in the arguments. onAttach starts a CursorLoader on that
 * URI, and onLoadFinished groups rows by their start column into EventDay entries in first-seen
 * order. An optional header row, added in onViewCreated, takes list position 0, so onListItemClick
 * shifts positions back by one before it looks up the day.
 */
package com.calrinex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.calrinex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EventDaysFragment extends ListFragment
{
	/**
	 * Request code for EventsActivity; because the hosting activity starts it, the result goes to
	 * that activity, not to this fragment.
	 */
	public static final int REQUEST_CODE_EVENTS = 1;

	private static final String HEADER_TEXT = "headerText";
	private static final String HEADER_URL = "headerUrl";
	private static final String URI = "uri";
	private static final String TITLE = "title";

	/**
	 * One list row: the formatted day label, how many cursor rows fell on it, and that day's local
	 * midnight in milliseconds.
	 */
	private static class EventDay
	{
		int eventCount;
		String day;
		long dayTimestamp;
	}

	private static class ViewHolder
	{
		TextView dayTextView;
		TextView countTextView;
	}

	/**
	 * A null list is shown as an empty list because getCount returns 0.
	 */
	private static class EventDaysAdapter extends BaseAdapter
	{
		List<EventDay> eventDays;

		private EventDaysAdapter(List<EventDay> eventDays)
		{
			this.eventDays = eventDays;
		}

		@Override
		public int getCount()
		{
			return eventDays != null ? eventDays.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return eventDays.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Context context = parent.getContext();
			ViewHolder viewHolder;

			// A row is inflated only when no recycled view is given; its ViewHolder is stored as
			// the tag so reuse skips findViewById.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_event_day, null);
				viewHolder = new ViewHolder();
				viewHolder.dayTextView = convertView.findViewById(R.id.day);
				viewHolder.countTextView = convertView.findViewById(R.id.count);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			EventDay eventDay = eventDays.get(position);
			viewHolder.dayTextView.setText(eventDay.day);
			// The count is passed twice: once to choose the plural form, once as the format
			// argument, so 1 and 3 may use different wording.
			viewHolder.countTextView.setText(parent.getContext().getResources().getQuantityString(R.plurals.events, eventDay.eventCount, eventDay.eventCount));

			return convertView;
		}
	}

	public static EventDaysFragment create(String title, Uri uri)
	{
		return create(title, uri, null, null);
	}

	public static EventDaysFragment create(String title, Uri uri, String headerText, String headerUrl)
	{
		EventDaysFragment fragment = new EventDaysFragment();
		Bundle args = new Bundle();
		args.putParcelable(URI, uri);

		if(!TextUtils.isEmpty(title)) {
			args.putString(TITLE, title);
		}

		// Text and URL are stored together or not at all, so a header row always has a URL to
		// open.
		if(!TextUtils.isEmpty(headerText) && !TextUtils.isEmpty(headerUrl)) {
			args.putString(HEADER_TEXT, headerText);
			args.putString(HEADER_URL, headerUrl);
		}

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		final Context context = activity;

		super.onAttach(activity);

		Bundle args = getArguments();

		if(args == null) {
			return;
		}

		final Uri uri = args.getParcelable(URI);

		// Without a URI no loader starts and the list stays empty.
		if(uri == null) {
			return;
		}

		// Loader id 0; initLoader reuses an existing loader with that id rather than starting a
		// new query.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>()
		{

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args)
			{
				return new CursorLoader(context, uri, null, null, null, null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
			{
				Calendar calendar = Calendar.getInstance();
				List<EventDay> eventDayList = new ArrayList<>();
				Map<String, EventDay> dayMap = new HashMap<>();

				// Rewinds first, because the same cursor can be delivered again after it was
				// already read to the end.
				cursor.moveToPosition(-1);

				while(cursor.moveToNext()) {
					long start = cursor.getLong(cursor.getColumnIndex("start"));
					// The key is the localized date with weekday, so all events on one local day
					// share an entry; for example, starts at 09:00 and 14:30 on one day give one
					// entry with eventCount 2.
					String day = StringUtils.capitalise(DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
					EventDay eventDay = dayMap.get(day);

					if(eventDay == null) {
						eventDay = new EventDay();
						eventDay.day = day;

						// Truncates start to local midnight; this is the timestamp later sent to
						// EventsActivity for the tapped day.
						calendar.setTimeInMillis(start);
						calendar.set(Calendar.MILLISECOND, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						eventDay.dayTimestamp = calendar.getTimeInMillis();

						dayMap.put(day, eventDay);
						// The list keeps first-seen order, so days appear in the cursor's order,
						// and the map only finds existing entries.
						eventDayList.add(eventDay);
					}

					eventDay.eventCount++;
				}

				setListAdapter(new EventDaysAdapter(eventDayList));
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader)
			{
				setListAdapter(null);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// This reads the header text that create stored; hasHeader uses the same test, so the
		// header view and the position shift stay consistent.
		String headerText = getArguments().getString(HEADER_TEXT);

		if(!TextUtils.isEmpty(headerText)) {
			View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_header, null);
			((TextView)headerView).setText(headerText);
			// The header occupies list position 0 and pushes every day row down by one.
			getListView().addHeaderView(headerView);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		ListView listView = getListView();
		// Removing dividers needs the list view, which exists from this point on.
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		setListAdapter(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// With a header, day rows start at position 1; for example, a tap at position 3 reads
		// EventDay index 2.
		if(hasHeader()) {
			if(position == 0) {
				openHeaderUrl();
				return;
			}
			else {
				position--;
			}
		}

		Intent intent = new Intent(getActivity(), EventsActivity.class);
		Bundle args = getArguments();
		intent.setData((Uri)args.getParcelable(URI));
		String title = args.getString(TITLE);

		if(title != null) {
			intent.putExtra(EventsActivity.EXTRA_TITLE, title);
		}

		// Passes the tapped day's midnight timestamp, which EventsActivity forwards to
		// EventsFragment.
		intent.putExtra(EventsActivity.EXTRA_DAY_TIMESTAMP, ((EventDay)getListAdapter().getItem(position)).dayTimestamp);
		// Started through the activity so that it, not this fragment, receives the result under
		// REQUEST_CODE_EVENTS.
		getActivity().startActivityForResult(intent, REQUEST_CODE_EVENTS);
	}

	private boolean hasHeader()
	{
		return !TextUtils.isEmpty(getArguments().getString(HEADER_TEXT));
	}

	private void openHeaderUrl()
	{
		String url = getArguments().getString(HEADER_URL);

		if(TextUtils.isEmpty(url)) {
			return;
		}

		Uri uri = Uri.parse(url);

		if(uri == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);

		// If no app can open the URL, the exception is caught and the tap does nothing.
		try {
			startActivity(intent);
		}
		catch(Exception e) {
		}
	}
}
