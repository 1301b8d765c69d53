package com.allatra.spades;

/**
 *  This just logs moves and other stuff in the game. It is only
 *  used for logging and analysis, it doesn't affect anything
 *  but can help in tracking bugs.
 */
public class DebugLog {

	/**
	 * Static, so it is shared by every game in the process and grows until reset() is called.
	 */
	static StringBuilder sb = new StringBuilder();

	static void log(String log) {
		sb.append(log);
		sb.append("\n");
	}

	static void reset() {
		sb.setLength(0);
	}
}
