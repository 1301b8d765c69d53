/*
 * Plain holder for one listed game's name, description and identifier.
 */
package com.allatra.android.net;

public class GameInfo {
	public String name;
	public String desc;
	public String identifier;
	public GameInfo(String n, String d, String i) {
		name = n;
		desc = d;
		identifier = i;
	}
}
