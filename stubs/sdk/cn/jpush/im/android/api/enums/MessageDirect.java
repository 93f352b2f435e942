// Stand-in for JMessage's MessageDirect (JMessage is not served by any registry).
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
