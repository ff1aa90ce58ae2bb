/*
 * Fetches a single Info object from the API's info endpoint with an HTTPS GET and parses the JSON
 * body with Client's Gson. The listener gets the parsed object, or null if parsing fails.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Info;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoClient extends Client<Info>
{
	private static final String ENDPOINT = "/info.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<Info> onResultListener)
	{
		new InfoClient(context, onResultListener).execute();
	}

	public InfoClient(Context context, ResultAsyncTask.OnResultListener<Info> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Info parseInputInBackground(InputStream inputStream) throws IOException
	{
		Info info = null;

		try {
			// Expects one JSON object, not an array; a read or parse error leaves info null.
			info = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Info.class);
		}
		catch(Exception e) {
		}

		return info;
	}
}
