package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * web view client subclass
 */
final class AdWebViewClient extends WebViewClient {

    /**
     * back button
     */
    private final Button backButton;

    /**
     * owning AdView
     */
    private AdView adView;

    /**
     * progress bar
     */
    private final ProgressBar progressBar;

    /**
     * Web View
     */
    private final WebView webView;

    /**
     * constructor
     *
     * @param adView the {@link AdView}
     * @param progressBar the progress bar
     * @param backButton back button
     * @param webView the webview
     */
    AdWebViewClient(AdView adView, ProgressBar progressBar, Button backButton, WebView webView) {
        this.adView = adView;
        this.progressBar = progressBar;
        this.backButton = backButton;
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        AdView.log.debug("onPageFinished()");

        // Hide progress indicators once the page has loaded
        progressBar.setVisibility(View.GONE);
        adView.setProgressBarIndeterminateVisibility(false);
        backButton.setEnabled(webView.canGoBack());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        AdView.log.debug("onPageStarted()");

        // Show progress indicators while the page is loading
        adView.setProgressBarIndeterminateVisibility(true);
        progressBar.setVisibility(View.VISIBLE);
    }
}
