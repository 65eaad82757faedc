/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public class VideoTrack {
    private final VideoSource source;
    private boolean enabled;

    VideoTrack(VideoSource source) {
        this.source = source;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        // Calls renderFrame once, not for each frame.
        renderer.callbacks.renderFrame(enabled ? source : null);
    }
}
