/*
 * Collects messages, newline-separated, in one static buffer; reset empties it.
 */
package com.allatra.android.cardgame;

public class DebugLog {

	static StringBuilder sb = new StringBuilder();
	public static void log(String message) {
		sb.append(message);
		sb.append("\n");
	}
	public static void reset() {
		sb.setLength(0);
	}
	
}
