package com.Leadbolt;

import android.content.Context;

/** Stand-in for the Leadbolt SDK: no ad server, so loadAd() shows nothing. */
public class AdController {
	final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
	}
}
