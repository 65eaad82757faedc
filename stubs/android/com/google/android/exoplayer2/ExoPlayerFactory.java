/* Player stand-in, 2.5 shapes: reads the media over HTTP, with no decoder. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Context and track selector are ignored here, unlike ExoPlayer, which builds renderers
        // and uses the selector.
        return new SimpleExoPlayer();
    }
}
