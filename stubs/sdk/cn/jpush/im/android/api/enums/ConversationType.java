// Stand-in for JMessage's ConversationType (JMessage is not served by any registry).
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
