/*
 * Turns a banner web view's page loads into ad outcomes: a resource URL containing blank.gif, or a
 * load error, flags the page as failed, and when the page finishes the banner is told the ad
 * either failed or was received. Navigations are handed to the system as ACTION_VIEW intents
 * instead of loading in the banner.
 */
package com.braneria.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * web view client subclass
 */
final class BannerWebViewClient extends WebViewClient {

    /**
     * container view
     */
    private BannerView banner = null;

    /**
     * set when the page signals a failure (blank.gif resource or load error)
     */
    private boolean pageFailed = false;

    /**
     * constructs new instance
     *
     * @param banner the banner view
     */
    BannerWebViewClient(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (url.contains("blank.gif")) {
            this.pageFailed = true;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (pageFailed) {
            banner.notifyAdFailed();
            // Clearing the flag lets the next page load start unflagged.
            this.pageFailed = false;
        }
        else {
            BannerView.notifyAdReceived(banner);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.pageFailed = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        banner.context.startActivity(intent);
        // Returning true stops the web view from loading the URL itself.
        return true;
    }
}
