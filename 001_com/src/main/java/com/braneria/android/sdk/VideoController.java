package com.braneria.android.sdk;

import android.media.MediaPlayer.OnCompletionListener;
import android.widget.VideoView;

/**
 * API for video management.
 */
class VideoController {

    /**
     * the video view
     */
    private VideoView videoView;

    /**
     * last recorded time
     */
    private float lastTime = 0;

    /**
     * sets the video view to control
     * @param videoView the video view
     */
    final void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Gets current position (in seconds) of the playback of this video
     */
    public float getCurrentTime() {
        if (this.videoView == null) {
            return this.lastTime;
        }
        this.lastTime = this.videoView.getCurrentPosition() / 1000f;
        return this.lastTime;
    }

    /**
     * Sets the playback time
     * 
     * @param time the new time (in seconds) for playing back this video
     */
    public void setCurrentTime(float time) {
        if (this.videoView == null) {
            return;
        }
        this.videoView.seekTo(Math.round(time * 1000));
    }

    /**
     * Sets a function callback that is fired when the playback has reached the
     * end of this video
     * 
     * @param onCompletionListener the function callback for playback
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        if (this.videoView != null) {
            this.videoView.setOnCompletionListener(onCompletionListener);
        }
    }

}
