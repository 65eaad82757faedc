/* GIF view stand-in: a small replacement that shows the GIF its layout names (app:gif) and moves it once play() is called. */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    private Movie movie;
    private long start = -1;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gifAttr = getResources().getIdentifier("gif", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {gifAttr});
        int gif = a.getResourceId(0, 0);
        a.recycle();
        if (gif != 0) {
            movie = Movie.decodeStream(getResources().openRawResource(gif));
        }
    }

    public void play() {
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        if (start >= 0 && movie.duration() > 0) {
            movie.setTime((int) ((SystemClock.uptimeMillis() - start) % movie.duration()));
            postInvalidateOnAnimation();
        }
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
    }
}
