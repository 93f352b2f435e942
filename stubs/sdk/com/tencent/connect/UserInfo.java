// Stand-in for the Tencent QQ SDK's com.tencent.connect.UserInfo (the QQ open SDK is not served by
// any registry). QQ is not available here, so the request is cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
