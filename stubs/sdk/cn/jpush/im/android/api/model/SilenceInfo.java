// Stand-in for JMessage's SilenceInfo (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

/** A member who may not send messages in a group until the end time. */
public class SilenceInfo {
    private final UserInfo userInfo;
    private final long silenceEndTime;

    SilenceInfo(UserInfo userInfo, long silenceEndTime) {
        this.userInfo = userInfo;
        this.silenceEndTime = silenceEndTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getUserID() {
        return userInfo.getUserID();
    }

    public long getSilenceEndTime() {
        return silenceEndTime;
    }
}
