package com.braneria.android.sdk;

import android.view.View;

final class AdClickListener implements View.OnClickListener {

  private AdView view;
  private final String clickUrl;
  private final String targetUrl;

  AdClickListener(AdView view, String clickUrl, String targetUrl) {
    this.view = view;
    this.clickUrl = clickUrl;
    this.targetUrl = targetUrl;
  }

  public final void onClick(View v) {
    AdView.log.debug("onClick(%s)", clickUrl);
    view.displayWebView.executeJavascript(targetUrl);
  }
}
