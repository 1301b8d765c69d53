/*
 * Click handler that logs the given name and runs the stored script string in the ad view's
 * display web view.
 */
package com.braneria.android.sdk;

import android.view.View;

final class AdClickListener implements View.OnClickListener {

  private AdView view;
  private final String name;
  private final String eventName;

  AdClickListener(AdView view, String name, String eventName) {
    this.view = view;
    this.name = name;
    this.eventName = eventName;
  }

  public final void onClick(View v) {
    AdView.log.debug("onClick(%s)", name);
    view.displayWebView.executeJavascript(eventName);
  }
}
