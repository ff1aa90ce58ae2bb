/*
 * Fetches the ad list from the API with an HTTPS GET and turns the JSON body into a list of Ad
 * objects for the listener. The static execute builds a client and starts it in one call. Parsing
 * uses the Gson instance that Client creates on first use.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.content.Ad;
import com.google.gson.reflect.TypeToken;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class AdsClient extends Client<List<Ad>>
{
	private static final String ENDPOINT = "/ads.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<List<Ad>> onResultListener)
	{
		new AdsClient(context, onResultListener).execute();
	}

	public AdsClient(Context context, ResultAsyncTask.OnResultListener<List<Ad>> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected List<Ad> parseInputInBackground(InputStream inputStream) throws IOException
	{
		// The anonymous TypeToken subclass keeps the generic List<Ad> type at runtime, so Gson
		// builds each element as an Ad rather than a map.
		Type listType = new TypeToken<List<Ad>>()
		{
		}.getType();
		List<Ad> ads = null;

		try {
			ads = getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), listType);
		}
		catch(Exception e) {
		}

		return ads;
	}
}
