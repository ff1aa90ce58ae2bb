/*
 * Base for the API clients: builds endpoint URLs from app string resources and turns off caching
 * for every request. Subclasses pass a URL, method and listener to the constructor, and parse
 * response bodies with the Gson from getGson, which is built once per instance and then reused.
 */
package com.calrinex.api;

import android.content.Context;

import com.calrinex.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class Client<Response> extends RESTRequest<Response>
{
	private Gson gson;

	public static URL getURL(Context context, String endpoint, boolean secure)
	{
		String protocol = secure ? "https://" : "http://";

		try {
			return new URL(protocol + context.getString(R.string.api_url_host) + context.getString(R.string.api_url_base_path_segment) + endpoint);
		}
		catch(MalformedURLException e) {
			throw new NullPointerException("url");
		}
	}

	protected Client(URL url, RESTRequest.RequestMethod requestMethod, ResultAsyncTask.OnResultListener<Response> onResultListener)
	{
		super(url, requestMethod, onResultListener);

		setUseCachesEnabled(false);
	}

	/**
	 * Built lazily on first call; JSON date strings must match the pattern of day, a space, then
	 * hours and minutes.
	 */
	protected Gson getGson()
	{
		if(gson != null) {
			return gson;
		}

		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd HH:mm");
		gson = builder.create();
		return gson;
	}
}
