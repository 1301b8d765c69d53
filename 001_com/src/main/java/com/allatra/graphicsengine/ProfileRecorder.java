package com.allatra.graphicsengine;

import android.os.SystemClock;

/**
 * Per-slot frame timing: start(slot) and stop(slot) add up the time a slot takes within a frame,
 * endFrame() closes the frame, and getAverageTime(slot) is the mean per frame in milliseconds.
 */
public class ProfileRecorder {
	public static final ProfileRecorder sSingleton = new ProfileRecorder();

	static final int SLOTS = 8;

	private final long[] mStart = new long[SLOTS];
	private final long[] mFrameTime = new long[SLOTS];
	private final long[] mTotalTime = new long[SLOTS];
	private int mFrames;

	public synchronized void start(int slot) {
		mStart[slot] = SystemClock.uptimeMillis();
	}

	public synchronized void stop(int slot) {
		mFrameTime[slot] += SystemClock.uptimeMillis() - mStart[slot];
	}

	public synchronized void endFrame() {
		for (int i = 0; i < SLOTS; i++) {
			mTotalTime[i] += mFrameTime[i];
			mFrameTime[i] = 0;
		}
		mFrames++;
	}

	public synchronized int getAverageTime(int slot) {
		return mFrames == 0 ? 0 : (int) (mTotalTime[slot] / mFrames);
	}
}
