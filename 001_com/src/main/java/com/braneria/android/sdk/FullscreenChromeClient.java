package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A WebChromeClient that displays the view fullscreen upon
 * calling onShowCustomView and hides it upon calling
 * onHideCustomView.
 */
final class FullscreenChromeClient extends WebChromeClient {

        final AdView adView;
        private WebChromeClient.CustomViewCallback viewCallback;

        FullscreenChromeClient(AdView adView) {
                super();
                this.adView = adView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                if (this.adView.customView != null) {
                        // a custom view is already shown
                        callback.onCustomViewHidden();
                        return;
                }

                this.adView.customView = view;
                this.viewCallback = callback;

                // set up the completion listener for a video
                if ((view instanceof FrameLayout)) {
                        FrameLayout frame = (FrameLayout) view;
                        if ( (frame.getFocusedChild() instanceof VideoView) ) {
                                this.adView.videoController.setVideoView((VideoView) frame.getFocusedChild());
                                this.adView.videoController.setOnCompletionListener(new VideoCompletionListener(this));
                        }
                }

                this.adView.rootLayout.addView(this.adView.customView);

                this.adView.contentLayout.setVisibility(View.GONE);
                this.adView.customView.setVisibility(View.VISIBLE);
                this.adView.customView.bringToFront();
        }

        @Override
        public synchronized void onHideCustomView() {
                super.onHideCustomView();
                if (this.adView.customView != null) {
                        
                        this.adView.videoController.setVideoView(null);
                        
                        this.adView.customView.setVisibility(View.GONE);
                        this.adView.rootLayout.removeView(this.adView.customView);
                        this.adView.customView = null;
                        
                        this.viewCallback.onCustomViewHidden();
                        this.adView.contentLayout.setVisibility(View.VISIBLE);

                }
        }
}
