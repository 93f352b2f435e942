// Stand-in for the support library's renderscript v8 ScriptIntrinsicBlur (android.support.v8.renderscript is not served by any
// registry). Plain: the output gets the input pixels unblurred.
package android.support.v8.renderscript;

import android.graphics.Canvas;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** 0 < radius <= 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        new Canvas(output.bitmap).drawBitmap(input.bitmap, 0, 0, null);
    }

    public void destroy() {
        input = null;
    }
}
