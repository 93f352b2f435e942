// Stand-in for the Tencent QQ SDK's QQToken (the QQ open SDK is not served by any registry).
package com.tencent.connect.auth;

public class QQToken {
}
