/*
 * Fetches one Version object from the API with an HTTPS GET and parses the JSON body with Client's
 * Gson. The static execute builds and starts the request in one call. The listener receives the
 * object, or null when reading or parsing fails.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Version;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class VersionClient extends Client<Version>
{
	private static final String ENDPOINT = "/version.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<Version> onResultListener)
	{
		new VersionClient(context, onResultListener).execute();
	}

	public VersionClient(Context context, ResultAsyncTask.OnResultListener<Version> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Version parseInputInBackground(InputStream inputStream) throws IOException
	{
		Version version = null;

		try {
			// Expects a single JSON object; any error leaves version null.
			version = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Version.class);
		}
		catch(Exception e) {
		}

		return version;
	}
}
