/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;
}
