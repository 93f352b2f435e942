// Stand-in for JMessage's UserInfo (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

/** A chat account held by ImStore. */
public class UserInfo {
    private final long userID;
    private final String userName;
    private final String appKey;
    String nickname;
    String avatarPath;
    final Map<String, String> extras = new HashMap<>();

    UserInfo(long userID, String userName, String appKey, String nickname) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
        this.nickname = nickname == null ? "" : nickname;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /** An account made before the client named its app (JMessageClient.init) is of that app. */
    public String getAppKey() {
        return appKey.isEmpty() ? ImStore.appKey() : appKey;
    }

    public String getNickname() {
        return nickname;
    }

    /** Nickname, else user name. */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    /** The avatar on this device, or null when the user has none. */
    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public void getBigAvatarBitmap(GetAvatarBitmapCallback callback) {
        Bitmap bitmap = avatarPath == null ? null : BitmapFactory.decodeFile(avatarPath);
        if (bitmap == null) {
            callback.gotResult(ImStore.ERR_NO_AVATAR, "no avatar", null);
        } else {
            callback.gotResult(0, "", bitmap);
        }
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + "}";
    }
}
