/*
 * Shows one event's detail in a WebView. It reads title, detail and url from the first row of the
 * content URI in the intent, then loads the URL if there is one and otherwise renders detail as
 * inline HTML. The activity finishes early when there is no URI, no row or no title. The inner
 * WebViewClient falls back to the detail HTML on a load error, so detail is made non-null before
 * any load starts.
 */
package com.calrinex.app;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calrinex.R;

public class EventDetailActivity extends AppCompatActivity
{
	private String title;
	private String detail;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_detail);

		WebView webView = findViewById(R.id.web);
		Uri uri = getIntent().getData();

		if(uri == null) {
			finish();
			return;
		}

		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		if(!cursor.moveToFirst()) {
			cursor.close();
			finish();
			return;
		}

		try {
			// getColumnIndexOrThrow throws when a column is missing; clearing title below makes
			// the empty-title check finish the activity.
			title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			detail = cursor.getString(cursor.getColumnIndexOrThrow("detail"));
			url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		}
		catch(Exception e) {
			title = null;
			detail = null;
		}
		cursor.close();

		if(TextUtils.isEmpty(title)) {
			finish();
			return;
		}

		if(detail == null) {
			// An empty string keeps the error fallback and the inline load from rendering null.
			detail = "";
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		webView.setWebViewClient(new WebViewClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache");
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		settings.setLoadsImagesAutomatically(true);

		if(TextUtils.isEmpty(url)) {
			// Null base URL with "about:blank" as the history entry: detail is shown as a
			// self-contained HTML document.
			webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", "about:blank");
		}
		else {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if(menuItem.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(menuItem);
		}

		finish();

		return true;
	}

	private class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
		}

		/**
		 * Replaces a page that failed to load with the stored detail HTML.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			view.loadDataWithBaseURL(null, detail, "text/html", "utf-8", "about:blank");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView load links itself instead of handing them to
			// another app.
			return false;
		}
	}
}
