/*
 * Runnable that starts the stored intent from the current ad view instance and logs any failure.
 */
package com.braneria.android.sdk;

import android.content.Intent;

/**
 * Fires intents under whatever the current ad view is.
 */
final class StartIntentRunnable implements Runnable {

  private final Intent intent;

  StartIntentRunnable(BridgeLib bridge, Intent intent) {
    this.intent = intent;
  }

  public final void run() {
    try {
      AdView.getCurrentInstance().startActivity(intent);
    } catch (Exception ex) {
      BridgeLib.log.logError(ex, "Failed starting intent: %s", intent);
    }
  }
}
