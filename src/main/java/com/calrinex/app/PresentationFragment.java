/*
 * Shows a web page from the app's server in a WebView, hiding it behind a spinner while each page
 * loads and falling back to a page bundled in the app's assets if loading fails. Every link
 * followed inside the page loads in the same WebView. The view is held through a weak reference so
 * that onDestroyView can detach it and destroy it.
 */
package com.calrinex.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calrinex.R;
import com.calrinex.api.Client;

import java.lang.ref.WeakReference;

public class PresentationFragment extends Fragment {

    /**
     * Starts empty so that onDestroyView works even if no view was ever created; it does not by
     * itself keep the WebView alive.
     */
    WeakReference<WebView> webViewWeakReference = new WeakReference<>(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presentation, null);

        final WebView webView = view.findViewById(R.id.web);
        final ProgressBar progressBar = view.findViewById(R.id.progress);

        webViewWeakReference = new WeakReference<>(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // INVISIBLE keeps the WebView's layout space while the spinner shows.
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // The bundled page replaces the failed server page, and the WebView is made
                // visible again first so that the fallback can be seen.
                webView.loadUrl("file:///android_asset/presentation.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of passing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);
        webView.loadUrl(Client.getURL(getActivity(), "/presentation.php", true).toString());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        WebView webView = webViewWeakReference.get();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
