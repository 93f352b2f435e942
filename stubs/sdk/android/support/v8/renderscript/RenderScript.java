// Stand-in for the support library's renderscript v8 RenderScript (android.support.v8.renderscript is not served by any registry).
package android.support.v8.renderscript;

import android.content.Context;

/** A RenderScript context; the stand-in runs its scripts in plain Java. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing is held by the plain Java context. */
    public void destroy() {
    }
}
