// Stand-in for JMessage's ContentType (JMessage is not served by any registry).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, custom, eventNotification, prompt, unknown
}
