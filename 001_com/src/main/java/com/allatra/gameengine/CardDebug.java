package com.allatra.gameengine;

/**
 * Debug switches: SUGGESTION marks the strategy's bid and card, AUTOPLAY lets the strategy play
 * the local seat. Both stay off in a release.
 */
public class CardDebug {
	public static boolean SUGGESTION = false;
	public static boolean AUTOPLAY = false;
}
