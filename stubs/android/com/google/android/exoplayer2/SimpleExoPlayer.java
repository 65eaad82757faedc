/* Player stand-in, 2.5 shapes: reads the media over HTTP, with no decoder. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;
    private boolean playWhenReady;
    private float volume = 1f;

    SimpleExoPlayer() { }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVolume(float volume) {
        // Only stored here, with no audio output, unlike ExoPlayer, where the volume scales the
        // sound.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Reads the source's media on a background thread: READY once data comes, ENDED when all is read. */
    public void prepare(MediaSource mediaSource) {
        final String url = ((ExtractorMediaSource) mediaSource).uri.toString();
        stopped = false;
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                byte[] buffer = new byte[8192];
                boolean ready = false;
                while (!stopped && in.read(buffer) != -1) {
                    if (!ready) {
                        ready = true;
                        // READY is reported at the first bytes read, with none of ExoPlayer's
                        // buffering or decoding.
                        tell(STATE_READY, null);
                    }
                }
                tell(STATE_ENDED, null);
            } catch (IOException e) {
                tell(STATE_IDLE, new ExoPlaybackException(e));
            }
        }).start();
    }

    public void stop() {
        // Only stops the reading and drops later events; ExoPlayer's stop also reports STATE_IDLE
        // to listeners.
        stopped = true;
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void tell(int state, ExoPlaybackException error) {
        mainHandler.post(() -> {
            if (stopped) {
                return;
            }
            for (EventListener listener : listeners) {
                if (error != null) {
                    listener.onPlayerError(error);
                } else {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
