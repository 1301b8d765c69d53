/*
 * Runnable that stops the web view with the given id and starts loading the stored URL in it.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadUrlRunnable implements Runnable {

  private final int webViewId;
  private final String url;

  LoadUrlRunnable(BridgeLib bridge, int webViewId, String url) {
    this.webViewId = webViewId;
    this.url = url;
  }

  public final void run() {
    WebView webView = GSSDKImpl.getInstance().getWebView(webViewId, true);
    // Stopping first keeps an unfinished earlier load from finishing over the new URL.
    webView.stopLoading();
    webView.loadUrl(url);
  }
}
