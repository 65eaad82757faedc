/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents { }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
