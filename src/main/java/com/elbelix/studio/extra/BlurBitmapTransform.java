/*
 * Picasso transformation that shrinks an image to 40 percent of its size, blurs it with
 * RenderScript's built-in blur at radius 20, and returns the blurred copy. It recycles the source
 * and the scaled intermediate bitmap.
 */
package com.elbelix.studio.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurBitmapTransform implements Transformation {
    /**
     * Example: a 1000x500 source is scaled to 400x200 before blurring, so the returned bitmap is
     * smaller than the source.
     */
    private static final float BITMAP_SCALE = 0.4f;
    private final RenderScript rs;
    private final int radius = 20;

    public BlurBitmapTransform(Context context) {
        rs = RenderScript.create(context);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal and key() is the constant "blur", so Picasso treats all
        // instances as the same transformation when it builds cache keys.
        return o instanceof BlurBitmapTransform;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);
        // Copying to ARGB_8888 gives the pixel layout that Element.U8_4 expects.
        Bitmap newBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitmap = Bitmap.createScaledBitmap(newBitmap, scaledWidth, scaledHeight, false);
        // Same-size bitmap that holds the output; copyTo overwrites its pixels.
        Bitmap blurred = Bitmap.createBitmap(bitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurred);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurred);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        // Picasso requires the input bitmap to be recycled when a different bitmap is returned.
        source.recycle();
        bitmap.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur";
    }
}
