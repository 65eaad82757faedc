/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class Options { }

    public static void initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration) { }

    public PeerConnectionFactory(Options options) { }

    public void dispose() { }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    /**
     * The id is dropped, and the track keeps only its source.
     */
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(source);
    }
}
