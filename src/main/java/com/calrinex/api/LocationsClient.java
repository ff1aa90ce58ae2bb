/*
 * Fetches the list of locations with an HTTPS GET and parses the JSON array into Location objects
 * with Client's Gson. The static execute builds the request and starts it; the listener gets the
 * array, or null when reading or parsing fails.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Location;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LocationsClient extends Client<Location[]>
{
	private static final String ENDPOINT = "/locations.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<Location[]> onResultListener)
	{
		new LocationsClient(context, onResultListener).execute();
	}

	public LocationsClient(Context context, ResultAsyncTask.OnResultListener<Location[]> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Location[] parseInputInBackground(InputStream inputStream) throws IOException
	{
		Location[] locations = null;

		try {
			// Array class token is enough here because arrays keep their element type at runtime.
			locations = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Location[].class);
		}
		catch(Exception e) {
		}

		return locations;
	}
}
