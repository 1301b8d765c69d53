/*
 * Background thread that extracts a zip archive, read through the content provider, into files
 * under a destination directory. Each file entry is streamed straight into provider.insertFile.
 * The first bad entry name or failed write stops the extraction and sends the error callback. On
 * success, the URI of the destination directory is sent to the success callback.
 */
package com.braneria.android.sdk;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class UnzipFileThread extends Thread {

  private BridgeLib bridge;
  private final int callbackId;
  private final String zipPath;
  private final String destDir;
  private final String successCallback;
  private final String errorCallback;

  UnzipFileThread(BridgeLib bridge, int callbackId, String zipPath,
      String destDir, String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.zipPath = zipPath;
    this.destDir = destDir;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    BridgeLib.log.verbose("starting unzipFile(%d, %s, %s, %s, %s)", callbackId, 
        zipPath, destDir, successCallback, errorCallback);
    FileInputStream fis = null;
    ZipInputStream zis = null;
    try {
      AdContentProvider provider = AdContentProvider.getInstance();
      // zipPath is resolved through the provider's URI scheme, not opened as a plain file path.
      fis = provider.openInputStream(provider.buildUri(zipPath));
      zis = new ZipInputStream(new BufferedInputStream(fis));
      ZipEntry zipEntry = null;
      while ((zipEntry = zis.getNextEntry()) != null) {
        // Directory entries are skipped; only file entries are written.
        if (!zipEntry.isDirectory()) {

          BridgeLib.log.verbose("extracting %s from %s", zipEntry, zipPath);
          // Rejecting an entry stops the loop, and files extracted before it remain in place.
          if (!isContainedEntryName(zipEntry.getName())) {
            BridgeLib.log.warn(
                "unzipFile(%s, %s) invalid entry name: %s", zipPath, destDir,
                zipEntry.getName());
            bridge.execJavascript(callbackId, errorCallback,
                Util.toJsString("file unzip failed", false));
            return;
          }
          // For example, destDir "ads/x" and entry "img/a.png" give "ads/x/img/a.png".
          String outputFilePath = String.format("%s/%s", destDir, zipEntry.getName());
          // insertFile reads from zis, which yields only the current entry's bytes until
          // getNextEntry is called again.
          if (!(provider.insertFile(outputFilePath, zis, "text/html") !=
            null)) {
            BridgeLib.log.warn(
                "unzipFile(%s, %s) file write failed: %s", zipPath, destDir,
                outputFilePath);
            bridge.execJavascript(callbackId, errorCallback,
                Util.toJsString("file unzip failed", false));
            return;
          }
        }
      }
      bridge.execJavascript(callbackId, successCallback, Util
          .toJsString(provider.buildUri(destDir).toString(), false));
    } catch (IOException ex) {
      BridgeLib.log.warn("unzipFile(%s, %s) failed due to %s",
          zipPath, destDir, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsString(
          "file write failed: " + ex, false));
    } finally {
      // Closed in the finally block so streams opened before a failure or an early return are
      // still released.
      Util.closeQuietly(zis);
      Util.closeQuietly(fis);
    }
  }

  /**
   * Returns false for null, or when any segment split on "/" or "\" is exactly "..". For example,
   * "a/../b" fails, while "a/b..c" passes.
   */
  private static boolean isContainedEntryName(String name) {
    if (name == null) {
      return false;
    }
    for (String segment : name.split("[/\\\\]")) {
      if (segment.equals("..")) {
        return false;
      }
    }
    return true;
  }
}
