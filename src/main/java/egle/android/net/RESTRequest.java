package egle.android.net;

import egle.android.util.ResultAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * HTTP worker: one request to a URL in the background, whose response body a subclass parses in
 * parseInputInBackground. The listener gets the parsed result, or null when the request failed
 * with an I/O error. A response outside 2xx is parsed too, from its error body.
 */
public abstract class RESTRequest<Response> extends ResultAsyncTask<Response> {

	public static enum RequestMethod {
		GET, POST
	}

	private static final String CHARSET = "UTF-8";

	private URL url;
	private RequestMethod requestMethod;
	private boolean useCachesEnabled = true;
	private int responseCode = -1;

	public RESTRequest(URL url, RequestMethod requestMethod, OnResultListener<Response> onResultListener) {
		super(onResultListener);
		this.url = url;
		this.requestMethod = requestMethod;
	}

	public void setUseCachesEnabled(boolean useCachesEnabled) {
		this.useCachesEnabled = useCachesEnabled;
	}

	public String getCharset() {
		return CHARSET;
	}

	/**
	 * The HTTP status of the response, or -1 before one arrived.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Sets the request method and caching, and for a POST the content type. Subclasses that
	 * override it call it first.
	 */
	protected void configureConnectionInBackground(HttpURLConnection connection) {
		try {
			connection.setRequestMethod(requestMethod.name());
		} catch (ProtocolException e) {
			// GET and POST are valid for every HttpURLConnection
		}
		connection.setUseCaches(useCachesEnabled);

		if (requestMethod == RequestMethod.POST) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", getOutputContentType());
		}
	}

	/**
	 * The content type of a POST body.
	 */
	protected String getOutputContentType() {
		return "application/x-www-form-urlencoded;charset=" + getCharset();
	}

	/**
	 * Writes the body of a POST; nothing by default.
	 */
	protected void doOutputInBackground(OutputStream outputStream) {
	}

	protected abstract Response parseInputInBackground(InputStream inputStream) throws IOException;

	@Override
	protected Response doInBackground(Void... params) {
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) url.openConnection();
			configureConnectionInBackground(connection);

			if (requestMethod == RequestMethod.POST) {
				OutputStream outputStream = connection.getOutputStream();
				doOutputInBackground(outputStream);
				outputStream.close();
			}

			responseCode = connection.getResponseCode();
			InputStream inputStream = responseCode >= 200 && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();

			if (inputStream == null) {
				inputStream = new ByteArrayInputStream(new byte[0]);
			}

			try {
				return parseInputInBackground(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
