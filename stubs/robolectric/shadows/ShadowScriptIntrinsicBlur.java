/*
 * Stand-in for the device's RenderScript compute, which Robolectric (the host here) turns into
 * no-ops: a shadow of ScriptIntrinsicBlur, registered in robolectric.properties, with only the
 * calls that BlurBitmapTransform makes. forEach writes a box blur of the input allocation's
 * bitmap, with the radius given by setRadius, into the output allocation's bitmap.
 */
package shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur
{
    private float radius;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius)
    {
        // There is no range check here, unlike ScriptIntrinsicBlur, which rejects a radius outside
        // 0 < r <= 25.
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation input)
    {
        this.input = input;
    }

    @Implementation
    protected void forEach(Allocation output)
    {
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(output, "mBitmap");
        int w = in.getWidth();
        int h = in.getHeight();
        int[] pixels = new int[w * h];
        int[] rows = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.round(radius);
        // A box blur here, where ScriptIntrinsicBlur applies a Gaussian blur.
        boxBlur(pixels, rows, w, h, r, 1, w);
        boxBlur(rows, pixels, h, w, r, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each channel over the 2r+1 neighbours along one axis, fewer at the edges: count
     * lines of n pixels, a line starting lineStep after the one before, its pixels step apart.
     */
    private static void boxBlur(int[] src, int[] dst, int n, int count, int r, int step, int lineStep)
    {
        for (int line = 0; line < count; line++)
        {
            int base = line * lineStep;
            for (int i = 0; i < n; i++)
            {
                int from = Math.max(0, i - r);
                int to = Math.min(n - 1, i + r);
                int[] sum = new int[4];
                for (int j = from; j <= to; j++)
                {
                    int c = src[base + j * step];
                    for (int k = 0; k < 4; k++)
                    {
                        sum[k] += (c >>> (k * 8)) & 0xff;
                    }
                }
                int span = to - from + 1;
                int c = 0;
                for (int k = 0; k < 4; k++)
                {
                    c |= (sum[k] / span) << (k * 8);
                }
                dst[base + i * step] = c;
            }
        }
    }
}
