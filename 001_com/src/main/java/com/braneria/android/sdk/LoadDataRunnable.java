/*
 * Runnable that stops any load in progress on the web view with the given id and shows the stored
 * string as page content.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadDataRunnable implements Runnable {

  private final int webViewId;
  private final String data;

  LoadDataRunnable(BridgeLib bridge, int webViewId, String data) {
    this.webViewId = webViewId;
    this.data = data;
  }

  public final void run() {
    WebView webView = GSSDKImpl.getInstance().getWebView(webViewId, true);
    webView.stopLoading();
    // A null MIME type makes WebView treat the data as text/html.
    webView.loadDataWithBaseURL(null, data, null, "utf-8", null);
  }
}
