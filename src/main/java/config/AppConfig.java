package config;

/**
 * Build settings of the app.
 */
public class AppConfig {

    /**
     * Whether the Baidu ad-action reporting starts with the app. It needs the reporting key and
     * native library of a build made for that channel; this build carries neither.
     */
    public static boolean baiduActionEnabled = false;

    /**
     * The channel kind of this installation, read from the package at start (see ChannelUtils).
     */
    public static String channelType = "";
}
