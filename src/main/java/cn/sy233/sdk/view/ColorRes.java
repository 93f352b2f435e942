package cn.sy233.sdk.view;

/**
 * Colours of the game SDK's dialogs drawn in code, and the preset amounts (yuan) of the charge
 * dialog.
 */
public class ColorRes {
    /** Dims the game behind a dialog opened alone. */
    public static final int BACKGROUND = 0x80000000;
    public static final int primary = 0xFF20C2CC;
    public static final int light = 0xFFFFFFFF;
    public static final int text = 0xFF333333;
    public static final int hint = 0xFF999999;

    public static final String[] AMOUNTS = new String[]{"10", "30", "50", "100", "200", "500"};
}
