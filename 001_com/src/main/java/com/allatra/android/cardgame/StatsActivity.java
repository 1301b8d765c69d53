/*
 * Activity whose onCreate only passes the saved state to the base class.
 */
package com.allatra.android.cardgame;

import android.app.Activity;
import android.os.Bundle;

public class StatsActivity extends Activity {
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    }
}
