// Stand-in for the Tencent QQ SDK's IUiListener (the QQ open SDK is not served by any registry).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
