package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * @api Client
 * @class GSSDK
 * @description SDK public interface
 *              <p>
 *              Any Android application wishing to take advantage of the
 *              advertising SDK must first initialize this class via initialize(Context, String) prior 
 *              to invoking any API
 *              methods. 
 */
public abstract class GSSDK {
    public static final int GS_ACTIVITY_RESULT = 412;

    /**
     * retrieve prepared GSSDK singleton instance; instance may be null if
     * initialize() was not called or internally the SDK was unable to complete
     * its initialization process
     * 
     * @return the prepared GSSDK instance
     */
    public static GSSDK getSharedInstance() {
        return GSSDKImpl.getInstance();
    }

    /**
     * must be called by client before using any other SDK API (typically called
     * from Activity#onCreate)
     * 
     * @param context the Android Context
     * @param appId the application identifier
     * @return the GSSDK singleton instance
     */
    public static GSSDK initialize(Context context, String appId) {
        return GSSDKImpl.initializeInstance(context, appId);
    }
    
    /**
     * returns the current readiness state of the SDK
     */
    public abstract boolean isAdReady();

    /**
     * displays the prepared ad view
     * @param parent the parent Activity from which the ad view will be displayed
     */
    public abstract boolean displayAd(Activity parent);
    
    /**
     * sets the ad view device orientation
     * @param newOrientation ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, LANDSCAPE, or the default SENSOR
     * @see ActivityInfo
     */
    public abstract void setOrientation(int newOrientation);
}
