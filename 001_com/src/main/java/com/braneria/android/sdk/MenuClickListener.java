package com.braneria.android.sdk;

import android.view.View;

/**
 * The ad view's Menu button: shows or hides the action panel, as the MENU key does.
 */
final class MenuClickListener implements View.OnClickListener {
	private final AdView adView;

	MenuClickListener(AdView adView) {
		this.adView = adView;
	}

	public void onClick(View v) {
		adView.toggleActionPanel();
	}
}
