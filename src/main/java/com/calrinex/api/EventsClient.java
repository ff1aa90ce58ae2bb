/*
 * Loads one of three event lists from the API with an HTTPS GET and parses the JSON array into
 * Event objects. The Type enum carries each list's endpoint path, and the constructor hands it to
 * Client.getURL. The static execute builds the request and starts it in one call.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Event;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class EventsClient extends Client<Event[]>
{
	/**
	 * Each constant holds the path that is appended after the API base path.
	 */
	public enum Type
	{
		SCHEDULE("/schedule.php"), LIVE_SURGERIES("/live_surgeries.php"), SATELLITE_ACTIVITIES("/satellite_activities.php");

		public final String endpoint;

		private Type(String endpoint)
		{
			this.endpoint = endpoint;
		}
	}

	public static void execute(Type type, Context context, ResultAsyncTask.OnResultListener<Event[]> onResultListener)
	{
		new EventsClient(type, context, onResultListener).execute();
	}

	public EventsClient(Type type, Context context, ResultAsyncTask.OnResultListener<Event[]> onResultListener)
	{
		super(getURL(context, type.endpoint, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Event[] parseInputInBackground(InputStream inputStream) throws IOException
	{
		Event[] events = null;

		try {
			// Gson reads directly from the stream into an Event array; any exception leaves events
			// null, so the listener receives null.
			events = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Event[].class);
		}
		catch(Exception e) {
		}

		return events;
	}
}
