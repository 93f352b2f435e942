// Stand-in for the support library's renderscript v8 Element (android.support.v8.renderscript is not served by any registry).
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    /** Four unsigned bytes per pixel (ARGB). */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
