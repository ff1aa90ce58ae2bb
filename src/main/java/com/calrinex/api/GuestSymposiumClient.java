/*
 * Fetches the guest symposium content with an HTTPS GET and gives the listener the raw response
 * body as a String, decoded with the platform default charset.
 */
package com.calrinex.api;

import android.content.Context;

import com.google.android.gms.common.util.IOUtils;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class GuestSymposiumClient extends Client<String>
{
	private static final String ENDPOINT = "/guest_symposium.php";

	public static void execute(Context context, ResultAsyncTask.OnResultListener<String> onResultListener)
	{
		new GuestSymposiumClient(context, onResultListener).execute();
	}

	public GuestSymposiumClient(Context context, ResultAsyncTask.OnResultListener<String> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.GET, onResultListener);
	}

	@Override
	protected String parseInputInBackground(InputStream inputStream) throws IOException
	{
		try {
			// Any failure while reading gives null instead of a partial string.
			return new String(IOUtils.toByteArray(inputStream));
		}
		catch(Exception e) {
			return null;
		}
	}
}
