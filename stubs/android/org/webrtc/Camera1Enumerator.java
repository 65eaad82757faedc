/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    static final String[] CAMERAS = {"Camera 0, Facing back", "Camera 1, Facing front"};

    public Camera1Enumerator(boolean captureToTexture) { }

    @Override
    public String[] getDeviceNames() {
        // A fixed pair, not the device's cameras as in WebRTC.
        return CAMERAS.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName);
    }
}
