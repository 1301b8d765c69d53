package com.nullwire.trace;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the com.nullwire.trace crash reporter: register() remembers where traces are
 * saved and sent, sends the traces an earlier run saved, and installs DefaultExceptionHandler
 * for uncaught exceptions.
 */
public class ExceptionHandler {
	static String sUrl;
	static File sDir;

	public static boolean register(Context context, String url) {
		sUrl = url;
		sDir = new File(context.getFilesDir(), "traces");
		sDir.mkdirs();
		new Thread(new Runnable() {
			public void run() {
				DefaultExceptionHandler.sendSaved();
			}
		}, "trace sender").start();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof DefaultExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current));
		}
		return true;
	}
}
