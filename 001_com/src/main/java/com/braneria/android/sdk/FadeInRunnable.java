package com.braneria.android.sdk;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * fades in the menu panel of the owning AdView
 */
final class FadeInRunnable implements Runnable {

    /**
     * the owning AdView
     */
    private AdView adView;

    /**
     * constructs new instance
     */
    FadeInRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        adView.menuPanel.setVisibility(View.VISIBLE);
        adView.menuPanel.startAnimation(animation);
    }
}
