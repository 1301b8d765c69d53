/*
 * WebView that runs scripts only after the current page has finished loading. It installs a
 * DelegatingWebViewClient as its real client and routes any client set later to that object as its
 * delegate. executeJavascript waits on the client's page-load signal before injecting the script
 * through a javascript: URL.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs javascript once the WebView has completed page loading.
 */
public class PageLoadWebView extends WebView {
  
  private static Logger log = new Logger(PageLoadWebView.class, Log.ERROR);

  private DelegatingWebViewClient clientDelegate = new DelegatingWebViewClient(this);

  public PageLoadWebView(Context context) {
    this(context, null);
  }

  private PageLoadWebView(Context context, AttributeSet attrs) {
    super(context, null);
    // Calls super directly because the overridden setWebViewClient would only record a delegate.
    super.setWebViewClient(clientDelegate);
  }

  @Override
  public void setWebViewClient(WebViewClient webViewClient) {
    // Keeps the page-load tracker installed, so outside clients receive callbacks through it
    // instead of replacing it.
    clientDelegate.setDelegate(webViewClient);
  }

  public final void executeJavascript(String js) {
    // Runs scripts one at a time. Each caller blocks here while a page is loading; if the wait is
    // interrupted, the error is logged and the script still runs.
    synchronized (this) {
      try {
        clientDelegate.awaitPageLoad();
      } catch (InterruptedException e) {
        log.error("Interrupted while waiting on page load.  " +
                  "Continuing with next load.");
      }
      loadUrl("javascript:" + js);
    }
  }
}
