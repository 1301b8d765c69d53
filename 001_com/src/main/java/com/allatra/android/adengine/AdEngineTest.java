/*
 * Test activity that sets up ad mediation and exercises an interstitial. onCreate loads the shared
 * ad settings through AdMediator.init before asking AdMediator for an interstitial mediator,
 * because the mediator is configured from those settings. One button shows an interstitial on
 * demand. The pause, resume and destroy callbacks forward to AdMediator, which reaches only the
 * AdLayouts whose context is this activity.
 */
package com.allatra.android.adengine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Leadbolt.AdController;
import com.facebook.android.R;
import com.nullwire.trace.ExceptionHandler;

public class AdEngineTest extends Activity {
	
	public String crashString = "http://www.publisher.example/crash/crash.php";

	InterstialMediator inter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The crash-report endpoint can be overridden by the "spades.crashUrl" system property and
		// otherwise falls back to crashString.
		ExceptionHandler.register(this, System.getProperty("spades.crashUrl", crashString));
        super.onCreate(savedInstanceState);
        AdMediator.test = true;
        AdMediator.init(this, R.raw.admediator_config);
        // Must follow AdMediator.init, since getInterstialMediator configures the new mediator
        // from the settings that init stored.
        inter = AdMediator.getInterstialMediator(this);
        setContentView(R.layout.adengine_test);
        
        Button interstialButton = (Button) findViewById(R.raw.deal);
        interstialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inter.showInterstial();
			}
		});
        Button bt = (Button)findViewById(R.raw.play);
        bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    }
	
	
	/**
	 * AdMediator.onDestroy destroys the AdLayouts hosted by this activity; the interstitial
	 * mediator is then released and its reference dropped.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AdMediator.onDestroy(this);
		inter.onDestroy();
		inter = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("adengine test", "OnPause");
		AdMediator.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdMediator.onResume(this);
		Log.e("adengine test", "onResume");
	}
	
	AdController myController;
	
	void doLeadbolt() {
		LinearLayout parent = (LinearLayout)findViewById(R.raw.admediator_config);
		parent.post(new Runnable() {
			
			@Override
			public void run() {
				myController = new AdController(AdEngineTest.this, "YOUR_LEADBOLT_SECTION_ID");
				myController.loadAd();
			}
		});
	}
}
