/*
 * Queued step for CardMover: a runnable plus flags saying whether it waits for animations and
 * blocks the next.
 */
package com.allatra.graphicsengine;

public class DisplayAction {

	public Runnable r;
	boolean mWaitToStartNext;
	boolean mWaitTilEmpty;
	String name;
	public DisplayAction(Runnable aRunnable,boolean waitTilEnpty,boolean waitToStartNext,String aName){
		r = aRunnable;
		mWaitTilEmpty = waitTilEnpty;
		mWaitToStartNext = waitToStartNext;
		name = aName;
		
	}
}
