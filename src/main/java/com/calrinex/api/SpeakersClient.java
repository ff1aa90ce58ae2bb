/*
 * Fetches the speaker list with an HTTPS GET and parses the JSON array into Speaker objects with
 * Client's Gson. The static execute builds and starts the request in one call. The listener
 * receives the array, or null when the stream cannot be read or parsed.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Speaker;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class SpeakersClient extends Client<Speaker[]>
{
	private static final String ENDPOINT = "/speakers.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<Speaker[]> onResultListener)
	{
		new SpeakersClient(context, onResultListener).execute();
	}

	public SpeakersClient(Context context, ResultAsyncTask.OnResultListener<Speaker[]> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Speaker[] parseInputInBackground(InputStream inputStream) throws IOException
	{
		Speaker[] speakers = null;

		try {
			// Any exception here leaves speakers null.
			speakers = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Speaker[].class);
		}
		catch(Exception e) {
		}

		return speakers;
	}
}
