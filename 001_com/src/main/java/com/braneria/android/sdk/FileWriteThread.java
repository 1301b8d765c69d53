package com.braneria.android.sdk;

import android.net.Uri;

/**
 * new thread body to write a string to a file
 */
final class FileWriteThread extends Thread {

    /**
     * owning bridge
     */
    private BridgeLib bridge;

    /**
     * JS callback ID
     */
    private final int callbackId;

    /**
     * name of the file to write
     */
    private final String filename;

    /**
     * callback function to return on success
     */
    private final String successCallback;

    /**
     * callback function to return on failure
     */
    private final String failCallback;

    /**
     * file content to write as a string
     */
    private final String contents;

    /**
     * construct
     *
     * @param bridge owning bridge
     * @param callbackId JS callback ID
     * @param filename name of the file to write
     * @param successCallback callback function to return on success
     * @param failCallback callback function to return on failure
     * @param contents file content to write as a string
     */
    FileWriteThread(BridgeLib bridge, int callbackId, String filename, String successCallback, String failCallback, String contents) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.filename = filename;
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.contents = contents;
    }

    @Override
    public final void run() {
        BridgeLib.log.verbose("starting writeFileWithContent(%d, %s, %s, %s)", callbackId, filename, successCallback, failCallback);

        Uri localUri = AdContentProvider.getInstance().insertFile(filename, contents.getBytes(), "text/html");
        if (localUri == null) {
            BridgeLib.log.warn("writeFileWithContent(%s) file write failed", filename);
            this.bridge.execJavascript(this.callbackId, this.failCallback, Util.toJsString("file write failed", false));
        }
        else {
            this.bridge.execJavascript(this.callbackId, this.successCallback, Util.toJsString(localUri.toString(), false));
        }
    }
}
