/* Player stand-in, 2.5 shapes: reads the media over HTTP, with no decoder. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, while ExoPlayer's view attaches the player and shows it.
     */
    public void setPlayer(SimpleExoPlayer player) { }

    public void hideController() { }
}
