/*
 * Sends this device's push registration id to the API with a POST and reports whether the server
 * answered HTTP 200. The constructor reads the API key resource and the Android ID up front. The
 * key travels in an ApiKey request header, and the registration id and device id travel in a
 * form-style body. The result is true only for status 200.
 */
package com.calrinex.api;

import android.content.Context;
import android.provider.Settings;

import com.calrinex.R;

import egle.android.net.RESTRequest;
import egle.android.util.ResultAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class GcmClient extends Client<Boolean>
{
	private static final String ENDPOINT = "/gcm.php";

	private String apiKey;
	private String registrationId;
	private String deviceId;

	public static void execute(String registrationId, Context context, ResultAsyncTask.OnResultListener<Boolean> onResultListener)
	{
		new GcmClient(registrationId, context, onResultListener).execute();
	}

	public GcmClient(String registrationId, Context context, ResultAsyncTask.OnResultListener<Boolean> onResultListener)
	{
		super(getURL(context, ENDPOINT, true), RESTRequest.RequestMethod.POST, onResultListener);

		this.apiKey = context.getString(R.string.api_key);
		this.registrationId = registrationId;
		// ANDROID_ID may come back null, which is why device_id is optional in the body.
		this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	protected void configureConnectionInBackground(HttpURLConnection connection)
	{
		super.configureConnectionInBackground(connection);
		connection.addRequestProperty("ApiKey", apiKey);
	}

	@Override
	protected void doOutputInBackground(OutputStream outputStream)
	{
		// Body has the form "registration_id=X" or "registration_id=X&device_id=Y". Values are
		// concatenated exactly as they are stored.
		String parameters = "registration_id=" + registrationId;

		if(deviceId != null) {
			parameters += "&device_id=" + deviceId;
		}

		try {
			outputStream.write(parameters.getBytes());
		}
		catch(IOException e) {
		}
	}

	@Override
	protected Boolean parseInputInBackground(InputStream inputStream) throws IOException
	{
		// Only the status code matters here; the response body is never read.
		if(getResponseCode() == HttpURLConnection.HTTP_OK) {
			return true;
		}
		else {
			return false;
		}
	}
}
