/*
 * Global density multiplier read by sprite constructors; set it before building sprites.
 */
package com.allatra.graphicsengine;

import android.util.DisplayMetrics;

public class ScreenDensity {

	public static DisplayMetrics metrics;
	public static int res;
	public static float Scale = 1.0f;
	
}
