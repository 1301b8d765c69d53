/*
 * WebView client that forwards every listed callback to an optional delegate, and also tracks
 * whether a page is loading so that script callers can wait. A semaphore carries that state: it
 * starts with one permit, onPageStarted drains it and onPageFinished releases one. awaitPageLoad
 * takes a permit and returns it at once, so it blocks only while a load is in progress. With no
 * delegate set, each callback falls back to the WebViewClient base behavior.
 */
package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Semaphore;

final class DelegatingWebViewClient extends WebViewClient {

  /**
   * Starts with one permit so that waiters pass straight through before any page has started
   * loading.
   */
  private Semaphore pageLoadSemaphore;
  /**
   * Receives every forwarded callback once set; while it is null, the base class handles the
   * callback instead.
   */
  private WebViewClient delegate;

  DelegatingWebViewClient(PageLoadWebView pageLoadWebView) {
    pageLoadSemaphore = new Semaphore(1);
  }

  /**
   * Acquire followed by release leaves the permit count as it was. It returns at once when a
   * permit is free, and otherwise blocks until onPageFinished releases one.
   */
  final void awaitPageLoad() throws InterruptedException {
    pageLoadSemaphore.acquire();
    pageLoadSemaphore.release();
  }

  final void setDelegate(WebViewClient delegate) {
    this.delegate = delegate;
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url,
      boolean isReload) {
    if (delegate != null) {
      delegate.doUpdateVisitedHistory(view, url, isReload);
    } else {
      super.doUpdateVisitedHistory(view, url, isReload);
    }
  }

  @Override
  public void onFormResubmission(WebView view, Message dontResend,
      Message resend) {
    if (delegate != null) {
      delegate.onFormResubmission(view, dontResend, resend);
    } else {
      super.onFormResubmission(view, dontResend, resend);
    }
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    if (delegate != null) {
      delegate.onLoadResource(view, url);
    } else {
      super.onLoadResource(view, url);
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Releases before forwarding, so threads blocked in awaitPageLoad are woken even if the
    // delegate's callback is slow or throws.
    pageLoadSemaphore.release();
    if (delegate != null) {
      delegate.onPageFinished(view, url);
    } else {
      super.onPageFinished(view, url);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // Removing all permits, for example going from 1 to 0, makes later awaitPageLoad calls block
    // until this load reaches onPageFinished.
    pageLoadSemaphore.drainPermits();
    if (delegate != null) {
      delegate.onPageStarted(view, url, favicon);
    } else {
      super.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode,
      String description, String failingUrl) {
    if (delegate != null) {
      delegate.onReceivedError(view, errorCode, description, failingUrl);
    } else {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view,
      HttpAuthHandler handler, String host, String realm) {
    if (delegate != null) {
      delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    } else {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    if (delegate != null) {
      delegate.onScaleChanged(view, oldScale, newScale);
    } else {
      super.onScaleChanged(view, oldScale, newScale);
    }
  }

  @Override
  public void onTooManyRedirects(WebView view, Message cancelMsg,
      Message continueMsg) {
    if (delegate != null) {
      delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
    } else {
      super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    if (delegate != null) {
      delegate.onUnhandledKeyEvent(view, event);
    } else {
      super.onUnhandledKeyEvent(view, event);
    }
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    if (delegate != null) {
      return delegate.shouldOverrideKeyEvent(view, event);
    } else {
      return super.shouldOverrideKeyEvent(view, event);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (delegate != null) {
      // Returning the delegate's answer lets it take over navigation; without a delegate, the base
      // class makes the decision.
      return delegate.shouldOverrideUrlLoading(view, url);
    } else {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
