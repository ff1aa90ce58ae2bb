/*
 * Shows a local HTML file, found through Syncer.getGuestSymposiumFile, in a WebView and hides the
 * page behind a progress bar while each page loads. Every link is loaded inside the same WebView.
 * The back key steps back through the WebView's history before handing back to the activity. A
 * weak reference to the WebView lets onDestroyView detach and destroy it when the view goes away.
 */
package com.calrinex.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calrinex.R;
import com.calrinex.content.Syncer;

import java.lang.ref.WeakReference;

public class GuestSymposiumFragment extends Fragment {

    /**
     * Starts empty, so onDestroyView finds null if no view was ever created.
     */
    WeakReference<WebView> webViewWeakReference = new WeakReference<>(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guest_symposium, null);

        final WebView webView = v.findViewById(R.id.web);
        final ProgressBar progressBar = v.findViewById(R.id.progress);

        webViewWeakReference = new WeakReference<>(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page is hidden while it loads and shown again both on finish and on error,
                // so the spinner never stays up after a failed load.
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // rather than handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN events act; every other key action is reported as handled.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }

                    return true;
                }

                // Keys other than back get their default handling.
                return false;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = view.findViewById(R.id.web);
        webView.loadUrl(Uri.fromFile(Syncer.getGuestSymposiumFile(view.getContext())).toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        WebView webView = webViewWeakReference.get();

        // The WebView is removed from its parent before destroy() releases its resources.
        if (webView != null) {
            ((ViewGroup) (webView.getParent())).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
