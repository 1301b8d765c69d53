/*
 * Moves a sprite linearly from a start to an end position, angle and scale over a time window.
 * Each increment call writes the values into the target until done.
 */
package com.allatra.graphicsengine;

import android.os.SystemClock;

public class Translator{
	protected float startX;
	protected float startY;
	
	public float endX;
	public float endY;

	protected float startAngle;
	protected float endAngle;

	protected float startScale;
	protected float endScale;

	protected long startTime;
	protected long endTime; 

	protected Renderable target;

	protected boolean mDone = false;
	protected boolean mRunning = false;

	public Translator(){

	}

	/**
	 * The times are offsets. The first increment adds the current uptime to startTime and makes
	 * endTime relative to it: offsets 100 and 500 at uptime 10000 give 10100 to 10600.
	 */
	public Translator(Renderable target,
			float startX, float startY, float startAngle, float startScale,
			float endX, float endY, float endAngle, float endScale,
			long startTime, long endTime) {

		this.target = target;

		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;

		this.startTime = startTime;
		this.endTime = endTime;

		this.startAngle = startAngle;
		this.endAngle = endAngle;

		this.endScale = endScale;
		this.startScale = startScale;

	}
	/**
	 * currentTime must be on the SystemClock.uptimeMillis clock. Past the window, the end values
	 * are set, the sprite is shown and the animation ends.
	 */
	public void increment(long currentTime){
		if (!mRunning){
			mRunning = true;
			startTime += SystemClock.uptimeMillis();
			endTime += startTime;
		}
		if (mDone) return;
		if (currentTime > endTime){
			target.x = endX;
			target.y = endY;
			target.angle = endAngle;
			target.mScale = endScale;
			target.mVisible = true;
			mDone = true;
			return;
		}else if (currentTime < startTime) return;
					
		target.mVisible = true;
		
		currentTime -= startTime;
		// Example: 250 ms into a 500 ms move from x 0 to x 100 gives newX 50.
		float dx = (endX-startX)/(endTime-startTime);
		float newX = startX+dx*currentTime;
		
		float dy = (endY-startY)/(endTime-startTime);
		float newY = startY+dy*currentTime;

		float dAngle = (endAngle-startAngle)/(endTime-startTime);
		float newAngle = startAngle+dAngle*currentTime;

		float dScale = (endScale-startScale)/(endTime-startTime);
		float newScale = startScale+dScale*currentTime;

		target.x = newX;
		target.y = newY;
		target.angle = newAngle;
		target.mScale = newScale;

	}

	public boolean isDone() {
		return mDone;
	}

}
