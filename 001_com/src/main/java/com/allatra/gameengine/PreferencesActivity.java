/*
 * Shows the preference screen named by rscId. onCreate reads rscId, so assigning it before launch
 * picks a different screen.
 */
package com.allatra.gameengine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {

	static public int rscId = R.xml.preferences;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(rscId);
    }
    
}
