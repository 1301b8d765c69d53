package com.braneria.android.sdk;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * completion listener
 */
final class VideoCompletionListener implements OnCompletionListener {

    /**
     * host chrome client
     */
    private FullscreenChromeClient host;

    /**
     * constructor
     *
     * @param host host chrome client
     */
    VideoCompletionListener(FullscreenChromeClient host) {
        this.host = host;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        host.adView.chromeClient.onHideCustomView();
    }
}
