// Stand-in for JMessage's MessageStatus (JMessage is not served by any registry).
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_success
}
