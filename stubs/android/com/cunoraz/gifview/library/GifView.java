/* GIF view stand-in: shows the GIF that its layout names (app:gif) and moves it once play() is called. */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gifAttr = getResources().getIdentifier("gif", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {gifAttr});
        int gif = a.getResourceId(0, 0);
        a.recycle();
        try {
            setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), gif)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void play() {
        if (getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).start();
        }
    }
}
