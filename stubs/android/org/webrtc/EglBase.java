/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

public class EglBase {
    public interface Context { }

    /**
     * Creates no EGL context here.
     */
    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return new Context() { };
    }

    public void release() { }
}
