// Stand-in for UMeng push's IUmengCallback (the UMeng SDK is not served by any registry).
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
