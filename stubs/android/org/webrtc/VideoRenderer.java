/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public class VideoRenderer {
    /** Takes the source whose camera it shows, in place of the frames the native library hands on. */
    public interface Callbacks {
        void renderFrame(VideoSource source);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
