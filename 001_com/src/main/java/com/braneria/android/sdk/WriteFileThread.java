/*
 * Background thread that downloads a URL with HTTP GET and stores the response body as a file
 * through the content provider. Only a 200 status leads to storage. The stored file's URI goes to
 * the success callback, and non-200 statuses, storage failures and exceptions each report to the
 * error callback.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

final class WriteFileThread extends Thread {

  private BridgeLib bridge;
  private final int callbackId;
  private final String filePath;
  private final String url;
  private final String successCallback;
  private final String errorCallback;

  WriteFileThread(BridgeLib bridge, int callbackId, String filePath,
      String url, String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.filePath = filePath;
    this.url = url;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    BridgeLib.log.verbose("starting writeFileWithUrl(%d, %s, %s, %s, %s)",
        callbackId, filePath, url, successCallback, errorCallback);
    InputStream inputStream = null;
    try {
      HttpGet httpMethod = new HttpGet(url);
      HttpResponse response = bridge.createHttpClient().execute(httpMethod);
      int statusCode = response.getStatusLine().getStatusCode();
      // Any other status is treated as a failure. For example, a 204 response sends "statusCode:
      // 204" to the error callback.
      if (statusCode != HttpStatus.SC_OK) {
        BridgeLib.log.warn("writeFileWithUrl(%s) response status: %d",
            url, statusCode);
        bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
            "statusCode: " + statusCode, false));
        return;
      }
      HttpEntity entity = response.getEntity();
      // This stream is handed to insertFile and closed in the finally block whatever the outcome.
      inputStream = entity.getContent();
      Uri localUri = AdContentProvider.getInstance().insertFile(
          filePath, inputStream, "text/html");
      // A null URI means the provider did not store the file.
      if (localUri == null) {
        BridgeLib.log.warn(
            "writeFileWithUrl(%s, %s) file write failed", filePath, url);
        bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
            "file write failed", false));
        return;
      }
      bridge.execJavascript(callbackId, successCallback, Util.toJsString(
          localUri.toString(), false));
    } catch (IOException | IllegalArgumentException ex) {
      BridgeLib.log.warn("writeFileWithUrl(%s, %s) failed due to %s",
          filePath, url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "file write failed: " + ex, false));
    } finally {
      Util.closeQuietly(inputStream);
    }
  }
}
