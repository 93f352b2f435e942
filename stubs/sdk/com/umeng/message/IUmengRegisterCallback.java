// Stand-in for UMeng push's IUmengRegisterCallback (the UMeng SDK is not served by any registry).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
