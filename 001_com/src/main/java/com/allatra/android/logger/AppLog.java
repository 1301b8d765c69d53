/*
 * Keeps a bounded in-memory list of recent messages and writes them, with heap figures, into a
 * text report. log() sends each message to logcat, trims the oldest entries, and stores the
 * caller's file and line. appendLog() writes the entries oldest first. reset() empties the list.
 */
package com.allatra.android.logger;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class AppLog {

	static private LinkedList<LogInfo> log = new LinkedList();
	
	static class LogInfo {
		long date;
		String msg;
		int line;
		String file;
	}
	
	static Date d = new Date();
	
	/**
	 * log() trims to this size before adding, so the list peaks at maxEntries + 1 entries, which
	 * is 501.
	 */
	static int maxEntries = 500;
	
	public static void appendLog(BufferedWriter buf)
	throws IOException {
		buf.append("-- Log Info--\n");
		buf.append("Current Time:");	
		buf.append(DateFormat.format("h:mm:ss", System.currentTimeMillis()));
		buf.append("\n");
		
		buf.append("Native Heap Free :");
		buf.append(Long.toString(android.os.Debug.getNativeHeapFreeSize()));
		buf.append(" Global Heap free:");
		buf.append(Long.toString(android.os.Debug.getGlobalFreedSize()));
		buf.append("\n");
		
		Iterator<LogInfo> i = log.iterator();
		while(i.hasNext()) {
			LogInfo info = i.next();
			// Each entry prints as time, file:line, then the message, for example "3:07:15
			// Game.java:88 dealt". The 12-hour format has no AM/PM marker.
			buf.append(DateFormat.format("h:mm:ss", info.date));
			buf.append(" ");
			buf.append(info.file);
			buf.append(":");
			buf.append(Integer.toString(info.line));
			buf.append(" ");
			buf.append(info.msg);
			buf.append("\n");
		}
	}

	public static void log(String msg) {
		
		Log.e("appLoc", msg);
		
		// drop the oldest entries over the limit, reusing the last removed one
		LogInfo info = null;
		while(log.size() > maxEntries) {
			info = log.remove();
		}
		
		if(info == null) {
			info = new LogInfo();
		}
		
		info.date = System.currentTimeMillis();
		info.msg = msg;
		StackTraceElement stackElements[] = Thread.currentThread().getStackTrace();
		
		// index 3 is the caller of log()
		info.line = stackElements[3].getLineNumber();
		info.file = stackElements[3].getFileName();
		log.add(info);
	}

	static void reset() {
		log.clear();
	}

}
