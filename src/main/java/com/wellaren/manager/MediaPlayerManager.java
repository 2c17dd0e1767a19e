/*
 * Holds one audio source and a MediaPlayer that is made lazily for it. setSource releases any
 * current player, so the next play builds a fresh player for the new source and starts it once
 * asynchronous preparation ends. A play on an existing player resumes it, and pause acts only
 * while sound is playing.
 */
package com.wellaren.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The app's audio player: one source at a time, played with android.media.MediaPlayer.
 */
public final class MediaPlayerManager {
    public String source;
    public String title;
    public boolean autoPlay;
    /**
     * Null until the first play after construction or after setSource.
     */
    private MediaPlayer player;

    public void setSource(String source, String title) {
        if (player != null) {
            player.release();
            player = null;
        }
        this.source = source;
        this.title = title;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void play() throws IOException {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A null source from a missing setSource fails here with the player already made.
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once and start runs in onPrepared, so play never blocks on
            // loading.
            player.prepareAsync();
        } else {
            player.start();
        }
    }

    public void pause() {
        // A pause during preparation does nothing, so playback still starts when onPrepared fires.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
