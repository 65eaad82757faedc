/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

/** Keeps what a camera capturer is doing: which camera, whether it captures, at which size and rate. */
public class Camera1Capturer implements CameraVideoCapturer {
    public String deviceName;
    public boolean capturing;
    public int width;
    public int height;
    public int framerate;

    Camera1Capturer(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // Swaps at once and ignores the handler, which WebRTC calls back when its asynchronous
        // switch ends.
        deviceName = Camera1Enumerator.CAMERAS[deviceName.equals(Camera1Enumerator.CAMERAS[0]) ? 1 : 0];
    }
}
