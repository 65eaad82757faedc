/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler { }

    interface CameraSwitchHandler { }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
