/*
 * Fetches the partner list with an HTTPS GET and parses the JSON array into Partner objects with
 * Client's Gson. The static execute builds and starts the request in one call; the listener gets
 * the array, or null when parsing fails.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Partner;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PartnersClient extends Client<Partner[]>
{
	/**
	 * Public, so other code can read the path that is appended after the API base path.
	 */
	public static final String ENDPOINT = "/partners.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<Partner[]> onResultListener)
	{
		new PartnersClient(context, onResultListener).execute();
	}

	public PartnersClient(Context context, ResultAsyncTask.OnResultListener<Partner[]> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected Partner[] parseInputInBackground(InputStream inputStream) throws IOException
	{
		Partner[] partners = null;

		try {
			partners = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), Partner[].class);
		}
		catch(Exception e) {
		}

		return partners;
	}
}
