package com.nullwire.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the com.nullwire.trace handler: a trace is saved as a file and posted
 * (form fields tag and stacktrace) to the URL given to ExceptionHandler.register; a trace that
 * could not be sent stays saved for the next register().
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mDefault;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		mDefault = defaultHandler;
	}

	public void uncaughtException(Thread t, Throwable e) {
		save("uncaught", e);
		if (mDefault != null) {
			mDefault.uncaughtException(t, e);
		}
	}

	/** Reports an exception that the app caught itself, under the given tag. */
	public void caughtException(Thread t, Throwable e, String tag) {
		final File file = save(tag, e);
		if (file != null) {
			new Thread(new Runnable() {
				public void run() {
					send(file);
				}
			}, "trace sender").start();
		}
	}

	static synchronized File save(String tag, Throwable e) {
		if (ExceptionHandler.sDir == null) {
			return null;
		}
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		File file = new File(ExceptionHandler.sDir, System.nanoTime() + ".stacktrace");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write((tag + "\n" + trace).getBytes("UTF-8"));
			return file;
		} catch (IOException io) {
			return null;
		}
	}

	static void sendSaved() {
		File[] files = ExceptionHandler.sDir == null ? null : ExceptionHandler.sDir.listFiles();
		if (files != null) {
			for (File file : files) {
				send(file);
			}
		}
	}

	static void send(File file) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			int newline = text.indexOf('\n');
			String body = "tag=" + URLEncoder.encode(text.substring(0, newline), "UTF-8")
					+ "&stacktrace=" + URLEncoder.encode(text.substring(newline + 1), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(ExceptionHandler.sUrl).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			if (connection.getResponseCode() / 100 == 2) {
				file.delete();
			}
			connection.disconnect();
		} catch (IOException | RuntimeException e) {
			// kept for the next try
		}
	}
}
