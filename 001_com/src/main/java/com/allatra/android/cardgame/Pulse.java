package com.allatra.android.cardgame;

import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.Translator;

/**
 * This class makes it possible to "Pulse" a sprite (make it get bigger and
 * smaller).
 * 
 */
public class Pulse extends Translator {
	// The renderer that we run through
	CanvasSurfaceView.Renderer mRender;

	/**
	 * Constructor.
	 * 
	 * @param target
	 *            the sprite to move
	 * @param xSrc
	 *            start x location
	 * @param ySrc
	 *            start y location
	 * @param xDst
	 *            end x of transaction
	 * @param yDst
	 *            end y of tranastion
	 * @param scaleS
	 *            Start scaling
	 * @param scaleE
	 *            End scaling
	 * @param alphaS
	 * @param alphaE
	 * @param startTime
	 *            Start time, in milliseconds
	 * @param endTime
	 *            End time, in milliseconds
	 * @param r
	 *            The main game thread ( so we can update sprites)
	 */
	public Pulse(Renderable target, float xSrc, float ySrc, float xDst, float yDst, float scaleS, float scaleE,
			float alphaS, float alphaE, long startTime, long endTime, CanvasSurfaceView.Renderer r) {
		super(target, xSrc, ySrc, xDst, yDst, scaleS, scaleE, alphaS, alphaE, startTime, endTime);
		// Must be non-null, because every increment calls it.
		mRender = r;
	}

	/**
	 * Increment to a new location
	 */
	@Override
	public void increment(long curTime) {
		// The base class moves the target first. When done, the target is removed from the renderer. Until
		// then addSprite is called on every increment, so the renderer has to accept repeated
		// adds.
		super.increment(curTime);
		if (isDone()) {
			mRender.removeSprite(target);
		} else {
			mRender.addSprite(target);
		}
	}
}
