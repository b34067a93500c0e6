/*
 * Starts playback through CarPresentation.startPlayback once a MediaPlayer finishes preparing.
 */
package com.ixtabex.auto;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer player) {
        CarPresentation.startPlayback(player);
    }
}
