/* WebRTC stand-in: a front and a back camera, with no native library. */
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows the camera it renders as a solid picture: blue for the front camera, green for the back, while it captures. */
public class SurfaceViewRenderer extends View implements VideoRenderer.Callbacks {
    private final Paint paint = new Paint();
    private VideoSource source;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) { }

    public void release() {
        source = null;
        postInvalidate();
    }

    /**
     * Ignored, as are the scaling type and init, which WebRTC's renderer uses to mirror, scale and
     * set up EGL drawing.
     */
    public void setMirror(boolean mirror) { }

    public void setScalingType(RendererCommon.ScalingType scalingType) { }

    @Override
    public void renderFrame(VideoSource source) {
        this.source = source;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source != null && source.capturer instanceof Camera1Capturer && ((Camera1Capturer) source.capturer).capturing) {
            String camera = ((Camera1Capturer) source.capturer).deviceName;
            canvas.drawColor(camera.endsWith("front") ? Color.rgb(30, 136, 229) : Color.rgb(67, 160, 71));
            canvas.drawText(camera, 8, 32, paint);
        }
    }
}
