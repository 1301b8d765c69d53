/*
 * Background thread that fetches a URL with HTTP GET and reports the result through the bridge's
 * JavaScript callback mechanism. The response body goes to the success callback, either encoded or
 * raw according to encodeResponse. Any failure is sent to the error callback as a message string.
 */
package com.braneria.android.sdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

final class GetUrlThread extends Thread {

  private BridgeLib bridge;
  private final int callbackId;
  private final String url;
  private final boolean encodeResponse;
  private final String successCallback;
  private final String errorCallback;

  GetUrlThread(BridgeLib bridge, int callbackId, String url, 
      boolean encodeResponse, String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.url = url;
    this.encodeResponse = encodeResponse;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    BridgeLib.log.verbose("starting getUrl(%d, %s, %b, %s, %s)", callbackId, url,
        encodeResponse, successCallback, errorCallback);
    try {
      HttpGet httpMethod = new HttpGet(url);
      // Uses the bridge's client factory, so client settings come from the bridge and not from
      // this thread.
      HttpResponse response = bridge.createHttpClient().execute(httpMethod);
      ResponseHandler<String> handler = new BasicResponseHandler();
      // BasicResponseHandler returns the body as a string and throws HttpResponseException, an
      // IOException, for status codes of 300 or above, so those responses reach the error
      // callback.
      String responseBody = handler.handleResponse(response);
      bridge.execJavascript(callbackId, successCallback, Util.toJsString(
          responseBody, encodeResponse));
    } catch (IOException ex) {
      BridgeLib.log.warn("getUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "IO exception: " + ex, false));
    } catch (IllegalArgumentException ex) {
      BridgeLib.log.warn("getUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "IO exception: " + ex, false));
    }
  }
}
