/*
 * Background thread that sends an HTTP POST and reports the outcome through the bridge's
 * JavaScript callbacks. The body is sent as a string entity. Headers arrive as a JSON object
 * string and are applied one by one before the request is sent. The response body goes to the
 * success callback, encoded according to encodeResponse. JSON, I/O and argument failures each
 * reach the error callback with their own prefix.
 */
package com.braneria.android.sdk;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

final class PostUrlThread extends Thread {

  private BridgeLib bridge;
  private final int callbackId;
  private final String url;
  private final String headers;
  private final String body;
  private final boolean encodeResponse;
  private final String successCallback;
  private final String errorCallback;

  PostUrlThread(BridgeLib bridge, int callbackId, String url,
      String headers, String body, boolean encodeResponse,
      String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.url = url;
    this.headers = headers;
    this.body = body;
    this.encodeResponse = encodeResponse;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    BridgeLib.log.verbose("starting postUrl(%d, %s, %s, %s, %b, %s, %s)",
        callbackId, url, headers, body, encodeResponse, successCallback, errorCallback);
    try {
      HttpPost httpMethod = new HttpPost(url);
      httpMethod.setEntity(new StringEntity(body));
      // Headers must be a JSON object mapping names to values. For example,
      // {"Accept":"text/plain"} sets one header, and setHeader replaces any earlier value under
      // the same name.
      JSONObject jsonHeaders = new JSONObject(headers);
      for (Iterator<String> keys = jsonHeaders.keys(); keys.hasNext();) {
        String key = keys.next();
        httpMethod.setHeader(key, jsonHeaders.getString(key));
      }
      HttpResponse response = bridge.createHttpClient().execute(httpMethod);
      ResponseHandler<String> handler = new BasicResponseHandler();
      // BasicResponseHandler throws HttpResponseException, an IOException, for status 300 and
      // above, so those responses take the IO error path.
      String responseBody = handler.handleResponse(response);
      bridge.execJavascript(callbackId, successCallback, Util.toJsString(
          responseBody, encodeResponse));
    } catch (JSONException ex) {
      BridgeLib.log.error("postUrl(%s) response invalid: %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "JSON exception: " + ex, false));
    } catch (IOException | IllegalArgumentException ex) {
      BridgeLib.log.warn("postUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "IO exception: " + ex, false));
    }
  }
}
